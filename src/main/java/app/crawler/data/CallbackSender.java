/*
 * Posts crawl progress as a JSON body to a callback URL, on a new thread or on the caller's
 * thread, and logs or reports the outcome without throwing.
 */
package app.crawler.data;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallbackSender {
	public void sendCallback(Long siteId, Long urlId, String url, String callbackUrl, Boolean async,
			Boolean charsetAutoDetection, String commandLine, Integer commandId, String contentType,
			Long callbackTime, int retryCount, int pageCount, int errorCount, Integer delay,
			Integer index, Integer total, Integer percent) {
		// LinkedHashMap keeps the JSON fields in insertion order. Gson's default skips null
		// entries, so unset fields are left out of the body.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("siteId", siteId);
		body.put("urlId", urlId);
		body.put("url", url);
		body.put("callbackUrl", callbackUrl);
		body.put("async", async);
		body.put("charsetAutoDetection", charsetAutoDetection);
		body.put("commandLine", commandLine);
		body.put("commandId", commandId);
		body.put("contentType", contentType);
		body.put("callbackTime", callbackTime);
		body.put("retryCount", retryCount);
		body.put("pageCount", pageCount);
		body.put("errorCount", errorCount);
		body.put("delay", delay);
		body.put("index", index);
		body.put("total", total);
		body.put("percent", percent);
		Runnable post = () -> post(callbackUrl, contentType, JsonHelper.toJson(body));
		// With async true, each call starts its own thread and returns at once; otherwise the
		// caller waits for the whole HTTP round trip.
		if (async) {
			new Thread(post).start();
		} else {
			post.run();
		}
	}

	/**
	 * Builds a fresh HttpClient on every call, sends contentType as the header, discards the
	 * response body and logs only the status; every exception is reported and swallowed.
	 */
	private void post(String callbackUrl, String contentType, String json) {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(callbackUrl))
					.header("Content-Type", contentType)
					.POST(HttpRequest.BodyPublishers.ofString(json)).build();
			HttpResponse<Void> response = HttpClient.newHttpClient().send(request,
					HttpResponse.BodyHandlers.discarding());
			CrawlerLog.info("Callback " + callbackUrl + ": " + response.statusCode());
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
}
