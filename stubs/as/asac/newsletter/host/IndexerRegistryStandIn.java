/**
 * Stand-in for the portal's indexer registry: there is no search engine here,
 * so every model gets the kernel's no-op indexer.
 */

package as.asac.newsletter.host;

import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.dummy.DummyIndexer;

public class IndexerRegistryStandIn {

	public Indexer<?> nullSafeGetIndexer(Class<?> clazz) {
		return new DummyIndexer();
	}

}
