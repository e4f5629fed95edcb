/**
 * Stand-in for the portal's module framework: an embedded Felix framework,
 * started with no bundles, whose service registry serves every kernel lookup.
 */

package as.asac.newsletter.host;

import com.liferay.portal.kernel.module.util.SystemBundleProvider;

import java.nio.file.Files;

import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class HostSystemBundleProvider implements SystemBundleProvider {

	@Override
	public synchronized Bundle getSystemBundle() {
		if (_framework != null) {
			return _framework;
		}

		try {
			Map<String, String> configuration = new HashMap<>();

			// Framework state goes to a new temporary directory for each JVM, not to a configured
			// folder as in the portal, so nothing carries over between runs.
			configuration.put(
				Constants.FRAMEWORK_STORAGE,
				String.valueOf(Files.createTempDirectory("felix")));
			configuration.put(
				Constants.FRAMEWORK_STORAGE_CLEAN,
				Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

			FrameworkFactory frameworkFactory = new FrameworkFactory();

			_framework = frameworkFactory.newFramework(configuration);

			_framework.start();
		}
		catch (Exception exception) {
			throw new IllegalStateException(exception);
		}

		return _framework;
	}

	@Override
	public int order() {
		return 1;
	}

	private static Framework _framework;

}
