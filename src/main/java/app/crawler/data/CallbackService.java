/*
 * Holds one CallbackSender, created with the service, for callers to share.
 */
package app.crawler.data;

public class CallbackService {
	private final CallbackSender sender = new CallbackSender();

	public CallbackSender getSender() {
		return sender;
	}
}
