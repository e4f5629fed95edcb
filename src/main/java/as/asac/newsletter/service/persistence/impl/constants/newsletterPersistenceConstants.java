/*
 * OSGi filter strings built from the service bundle's symbolic name, letting components select
 * services, including its service configuration, that originate from this bundle.
 */
package as.asac.newsletter.service.persistence.impl.constants;

public class newsletterPersistenceConstants {
	public static final String BUNDLE_SYMBOLIC_NAME =
		"as.asac.newsletter.service";

	public static final String ORIGIN_BUNDLE_SYMBOLIC_NAME_FILTER =
		"(origin.bundle.symbolic.name=" + BUNDLE_SYMBOLIC_NAME + ")";

	public static final String SERVICE_CONFIGURATION_FILTER =
		"(&" + ORIGIN_BUNDLE_SYMBOLIC_NAME_FILTER +
			"(name=service))";

}
