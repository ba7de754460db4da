/*
 * Thread-safe map over a ConcurrentHashMap, which rejects null keys and values. getAll returns a
 * detached HashMap copy.
 */
package app.crawler.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheStore<K, V> {
	private final Map<K, V> entries = new ConcurrentHashMap<K, V>();

	public V get(K key) {
		return entries.get(key);
	}

	public void put(K key, V value) {
		entries.put(key, value);
	}

	public void remove(K key) {
		entries.remove(key);
	}

	public Map<K, V> getAll() {
		return new HashMap<K, V>(entries);
	}

	/**
	 * Creates the nested map at most once per key, so every caller shares it.
	 */
	@SuppressWarnings("unchecked")
	public Map<?, ?> getMap(K key) {
		return (Map<?, ?>) entries.computeIfAbsent(key, k -> (V) new ConcurrentHashMap<Object, Object>());
	}
}
