/**
 * Stand-in for the portal's finder cache: it keeps nothing, so every finder
 * reads the database.
 */

package as.asac.newsletter.host;

import com.liferay.portal.kernel.dao.orm.FinderPath;
import com.liferay.portal.kernel.service.persistence.BasePersistence;

public class FinderCacheStandIn {

	public Object getResult(
		FinderPath finderPath, Object[] arguments,
		BasePersistence<?> basePersistence) {

		return null;
	}

	public void putResult(
		FinderPath finderPath, Object[] arguments, Object result) {
	}

}
