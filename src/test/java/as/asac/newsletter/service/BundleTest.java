/*
 * Reads the build output on the test classpath. It checks that the component descriptor of
 * AddresseLocalServiceImpl names its persistence and user service references. It also checks that
 * the manifest beside it carries the expected symbolic name and exports the service package.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.service.persistence.impl.constants.newsletterPersistenceConstants;

import com.liferay.portal.kernel.util.StringUtil;

import java.io.InputStream;

import java.net.URL;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Reads what bnd writes into the classes folder, the jar's manifest and
 * component descriptors.
 */
public class BundleTest {

	@Test
	public void testManifestAndComponentDescriptors() throws Exception {
		// getResource gives null when the descriptor is missing, and the openStream call that
		// follows then throws NullPointerException.
		URL url = BundleTest.class.getResource(
			"/OSGI-INF/as.asac.newsletter.service.impl." +
				"AddresseLocalServiceImpl.xml");

		String descriptor = StringUtil.read(url.openStream());

		Assertions.assertTrue(
			descriptor.contains("name=\"addressePersistence\""));
		Assertions.assertTrue(descriptor.contains("name=\"userLocalService\""));

		// Resolved against the descriptor's URL: up from OSGI-INF, then into META-INF of the same
		// classes root.
		try (InputStream inputStream = new URL(
				url, "../META-INF/MANIFEST.MF"
			).openStream()) {

			Manifest manifest = new Manifest(inputStream);

			Attributes attributes = manifest.getMainAttributes();

			Assertions.assertEquals(
				newsletterPersistenceConstants.BUNDLE_SYMBOLIC_NAME,
				attributes.getValue("Bundle-SymbolicName"));
			// The trailing semicolon makes this match only the exact package name, not a
			// subpackage such as as.asac.newsletter.service.persistence.
			Assertions.assertTrue(
				attributes.getValue(
					"Export-Package"
				).contains(
					"as.asac.newsletter.service;"
				));
		}
	}

}
