/*
 * Thread-safe in-memory FIFO of deploy requests; each entry is an Object array of the six
 * arguments in parameter order, with siteId first.
 */
package app.crawler.data;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeployQueue {
	private final Queue<Object[]> entries = new ConcurrentLinkedQueue<Object[]>();

	public void enqueue(Long siteId, Long dataId, String deployQueueName, String siteQueueName, Long rootSiteId,
			Long taskId) {
		entries.add(new Object[] { siteId, dataId, deployQueueName, siteQueueName, rootSiteId, taskId });
	}
}
