/*
 * Base context that owns one data-store session, opened under the subclass's session ID, and one
 * string-keyed cache store for as long as the context lives.
 */
package app.crawler.data;

public abstract class ContextBase {
	private final DataStoreSession session;
	private final CacheStore<String, Object> cacheStore = new CacheStore<String, Object>();

	protected ContextBase(String sessionId) {
		this.session = new DataStoreSession(sessionId);
	}

	public DataStoreSession getSession() {
		return session;
	}

	public CacheStore<String, Object> getCacheStore() {
		return cacheStore;
	}
}
