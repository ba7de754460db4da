/*
 * Keeps in-memory counters keyed "name:key", summed atomically by merge. Calling recordEvent(3,
 * "fetch", 7) twice leaves "fetch:7" at 6.
 */
package app.crawler.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatService {
	private final Map<String, Long> counters = new ConcurrentHashMap<String, Long>();

	public void recordStat(int count, String name, String key) {
		counters.merge(name + ":" + key, (long) count, Long::sum);
	}

	public void recordEvent(int count, String name, Long siteId) {
		recordStat(count, name, String.valueOf(siteId));
	}
}
