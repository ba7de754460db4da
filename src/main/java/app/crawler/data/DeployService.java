/*
 * Holds one DeployQueue per service instance and hands it out through its getter.
 */
package app.crawler.data;

public class DeployService {
	private final DeployQueue deployQueue = new DeployQueue();

	public DeployQueue getDeployQueue() {
		return deployQueue;
	}
}
