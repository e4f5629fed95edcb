/**
 * Stand-in for the portal's ClassNameLocalService, and for the one member of
 * Portal the module reaches (class name ids): one stable id a class name.
 */

package as.asac.newsletter.host;

import com.liferay.portal.kernel.model.ClassName;
import com.liferay.portal.model.impl.ClassNameImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassNameLocalServiceStandIn {

	public ClassName getClassName(String value) {
		return _classNames.computeIfAbsent(
			value,
			key -> {
				ClassName className = new ClassNameImpl();

				className.setClassNameId(_classNames.size() + 1);
				className.setValue(key);

				return className;
			});
	}

	public long getClassNameId(String value) {
		ClassName className = getClassName(value);

		return className.getClassNameId();
	}

	private final Map<String, ClassName> _classNames =
		new ConcurrentHashMap<>();

}
