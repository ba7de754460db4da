/*
 * Process-wide singleton that keeps one JDO PersistenceManagerFactory per session ID and returns a
 * new PersistenceManager, wrapped in a PersistenceContext, on each open.
 */
package app.crawler.data;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManagerFactory;

public final class PersistenceContextFactory {
	private static final PersistenceContextFactory INSTANCE = new PersistenceContextFactory();

	private final Map<String, PersistenceManagerFactory> factories = new ConcurrentHashMap<String, PersistenceManagerFactory>();

	public static PersistenceContextFactory getInstance() {
		return INSTANCE;
	}

	public PersistenceContext open(String sessionId) {
		// computeIfAbsent builds a session's factory at most once, even when opens run
		// concurrently.
		return new PersistenceContext(factories.computeIfAbsent(sessionId, this::createFactory).getPersistenceManager());
	}

	private PersistenceManagerFactory createFactory(String sessionId) {
		// Copies every javax.jdo.* system property as an override of the named configuration. They
		// are read only when the factory is first built, so later changes never reach it.
		Properties overrides = new Properties();
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("javax.jdo.")) {
				overrides.setProperty(name, System.getProperty(name));
			}
		}
		return JDOHelper.getPersistenceManagerFactory(overrides, sessionId);
	}
}
