/**
 * Stand-in for the portal's CounterLocalService: one counter a name, kept in
 * memory for the life of the host.
 */

package as.asac.newsletter.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CounterLocalServiceStandIn {

	public long increment(String name) {
		AtomicLong counter = _counters.computeIfAbsent(
			name, key -> new AtomicLong());

		return counter.incrementAndGet();
	}

	private final Map<String, AtomicLong> _counters = new ConcurrentHashMap<>();

}
