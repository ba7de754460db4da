/*
 * Tracks tasks in memory under ids from an AtomicLong, so the first id is 1 and removed ids are
 * never handed out again; each task is a four-element array of its arguments.
 */
package app.crawler.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TaskService {
	private final AtomicLong lastId = new AtomicLong();
	private final Map<Long, Object[]> tasks = new ConcurrentHashMap<Long, Object[]>();

	public Long createTask(Long rootId, Long siteId, String type, String queueName) {
		Long taskId = lastId.incrementAndGet();
		tasks.put(taskId, new Object[] { rootId, siteId, type, queueName });
		return taskId;
	}

	public void removeTask(Long taskId) {
		tasks.remove(taskId);
	}
}
