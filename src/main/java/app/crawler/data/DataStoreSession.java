/*
 * Runs JDO lookups, queries and saves for one named session. The self-contained methods open a
 * fresh PersistenceContext from the factory and close it in finally. findById, queryPage and
 * executeQuery work on a PersistenceManager supplied by the caller and leave closing it to the
 * caller.
 */
package app.crawler.data;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public class DataStoreSession {
	private final String sessionId;

	public DataStoreSession(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Object getById(Class<?> type, Object id) {
		PersistenceContext context = open();
		try {
			return findById(context.getManager(), type, id);
		} finally {
			context.close();
		}
	}

	/**
	 * Turns the not-found exception into null, so callers test for null instead of catching.
	 */
	public Object findById(PersistenceManager pm, Class<?> type, Object id) {
		try {
			return pm.getObjectById(type, id);
		} catch (JDOObjectNotFoundException e) {
			return null;
		}
	}

	public <T> List<T> queryList(String query) {
		return queryRangeWithParams(query, 0, Integer.MAX_VALUE, new Object[0]);
	}

	public <T> List<T> queryRange(String query, int from, int to) {
		return queryRangeWithParams(query, from, to, new Object[0]);
	}

	/**
	 * setRange is start-inclusive and end-exclusive: from 20 to 30 returns at most ten rows, the
	 * 21st through the 30th. The ArrayList copy is made before close because query results are
	 * tied to the manager.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> queryRangeWithParams(String query, int from, int to, Object[] params) {
		PersistenceContext context = open();
		try {
			Query q = context.getManager().newQuery(query);
			q.setRange(from, to);
			return new ArrayList<T>((List<T>) q.executeWithArray(params));
		} finally {
			context.close();
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryPage(PersistenceManager pm, String query, int from, int to) {
		Query q = pm.newQuery(query);
		q.setRange(from, to);
		// The raw result stays usable only while pm remains open.
		return (List<T>) q.execute();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> executeQuery(PersistenceManager pm, String query, Object param) {
		return (List<T>) pm.newQuery(query).execute(param);
	}

	public long count(String query) {
		PersistenceContext context = open();
		try {
			Query q = context.getManager().newQuery(query);
			q.setResult("count(this)");
			return (Long) q.execute();
		} finally {
			context.close();
		}
	}

	public void save(Object bean) {
		PersistenceContext context = open();
		try {
			// If commit is never reached, the transaction is still active, so finally rolls it
			// back before closing.
			context.begin();
			context.getManager().makePersistent(bean);
			context.commit();
		} finally {
			if (context.isActive()) {
				context.rollback();
			}
			context.close();
		}
	}

	private PersistenceContext open() {
		return PersistenceContextFactory.getInstance().open(sessionId);
	}
}
