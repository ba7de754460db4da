/*
 * Wraps one JDO PersistenceManager, and all the transaction methods act on its current
 * transaction. Callers pair begin with commit, check isActive to roll back after a failure, and
 * call close once when finished.
 */
package app.crawler.data;

import javax.jdo.PersistenceManager;

public class PersistenceContext {
	private final PersistenceManager manager;

	public PersistenceContext(PersistenceManager manager) {
		this.manager = manager;
	}

	public PersistenceManager getManager() {
		return manager;
	}

	public void begin() {
		manager.currentTransaction().begin();
	}

	public void commit() {
		manager.currentTransaction().commit();
	}

	public boolean isActive() {
		return manager.currentTransaction().isActive();
	}

	public void rollback() {
		manager.currentTransaction().rollback();
	}

	public void close() {
		manager.close();
	}
}
