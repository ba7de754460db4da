/*
 * Runs the every-minute maintenance job: execute checks stale URL entries, flushes the cache
 * manager, then sends callbacks that have waited long enough. Each step catches and reports its
 * own exceptions, so a failure in one step does not skip the steps after it. The steps share state
 * through the context, which holds the cache store entries keyed by CacheKey names, the last-seen
 * map and the callback cache.
 */
package app.crawler.data;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;

public class MinuteTaskRunner extends AbstractMinuteTask {

	private CrawlerContext context;
	
	public MinuteTaskRunner(CrawlerContext context) {
		super(context);
		this.context= context;
	}

	@Override
	public void execute(ScheduleBean bean) {
		
		try {
			CrawlerLog.info("Every Mins Task Start");
			
			checkStaleUrls();
			flushCache();
			CrawlerLog.info("retryCrawler");
			sendCallbacks();
		} catch(Exception e) {
			ErrorReporter.report(e);
		}
	}
	
	private void checkStaleUrls() {
		try {
			// The LCDATE entry holds epoch millis. For example, with a stored value of
			// 10:00:00.000 and a current time of 10:01:00.500, the gap is 60500 ms, which is over
			// 60000, so the snapshot time is renewed and the LOGS entry is dropped.
			Long checkTime= (Long) context.getCacheStore().get(CacheKey.LCDATE.name());
			if(checkTime == null) {
				context.setLcDate(context.newSnapshotTime());
			}else if(System.currentTimeMillis() -checkTime> 60000L) {
				context.setLcDate(context.newSnapshotTime());
				context.getServices().getUrlCache().remove(CacheKey.LOGS.name()); 
			}
			
			Set<Long> urls= context.getLastSeenMap().keySet();
			@SuppressWarnings("unchecked")
			Map<String, Long> lastSeenMap= (Map<String, Long>) context.getCacheStore().getMap(CacheKey.LCDATE2.name());
				
			if(urls != null && !urls.isEmpty()) {
				for(Long id: urls) {
					Long lastSeen= lastSeenMap.get(String.valueOf(id));
					// An id with no recorded time only has its context cache evicted. An id last
					// seen more than a minute ago also loses its URL cache entry.
					if(lastSeen == null) {
						context.evictCache(id);
					}else if(System.currentTimeMillis()- lastSeen > 60000L) {
						context.evictCache(id);
						context.getServices().getUrlCache().remove(id);
					}
				}
			}			
			
		}catch(Exception e) {
			ErrorReporter.report(e);
		}
	}


	private void flushCache() {
		try {
			context.getCacheManager().flush();
		}catch(Exception e) {
			ErrorReporter.report(e);
		}
	}
	
	private void sendCallbacks() {
		try {
			Map<String, Object[]> callbacks= context.getServices().getCallbackCache().getAll();
			
			// Defaults to 5 minutes. A non-numeric property value throws, and the catch below then
			// ends the whole run before any callback is sent.
			int maxMinutes= 5;
			String value= context.getServices().getSystemConfig().getProperty("system.property.callbackTime");
			if(value != null)
				maxMinutes= Integer.parseInt(value);
			
			if(callbacks != null) {
				
				Date date= new Date();
				
				SiteService siteService= context.getSiteService();
										
				for(String key: callbacks.keySet()) {
					Object[] callbackInfo= callbacks.get(key);
					// Array layout: [0] is the queued time in millis, [1] to [7] are the send
					// arguments, [8] is the attempt index, [9] is the total and [10] is the
					// percent.
					Long time=  (Long)callbackInfo[0];
					CrawlerLog.info("time:" + time +", date:" + date + ", mins:" + maxMinutes);
					if(isCallbackDue(time, date, maxMinutes)) {
						
						String callbackUrl= (String)callbackInfo[1];
						Long callbackTime= (Long)callbackInfo[2];				
						Boolean async= (Boolean) callbackInfo[3];
						String contentType= (String)callbackInfo[4];					
						Integer commandId= (Integer) callbackInfo[5];			
						String commandLine= (String)callbackInfo[6];
						Boolean charsetAutoDetection= (Boolean) callbackInfo[7];
						Integer index= (Integer) callbackInfo[8];
						Integer total= (Integer) callbackInfo[9];
						Integer percent= (Integer) callbackInfo[10];
						
						// The index is incremented before the check, so stored values 0 to 2 are
						// resent as 1 to 3, and a stored value of 3 or more is not sent.
						index++;
						
						if(index < 4) {
							Crawler_CrawlUrlTable crawlUrl= context.getCrawlUrlService().findUrlById(Long.valueOf(key));
						
							if(crawlUrl != null) {
							
								Crawler_SiteTable site= siteService.findSite(crawlUrl.getSiteId());
								
								context.getCallbackService().getSender().sendCallback(
										crawlUrl.getSiteId(), crawlUrl.getId(), crawlUrl.getUrl(), callbackUrl, async, charsetAutoDetection, commandLine, commandId, 
										contentType, callbackTime, 0, 1, 0, site != null ? site.getDelay() : null, 
										index, total, percent);
							}						
						}
						
						// A due entry is removed whether or not it was sent.
						context.getServices().getCallbackCache().remove(key);
					}
				}
			}
		}catch(Exception e) {
			ErrorReporter.report(e);
		}
	}
	
	/**
	 * A callback is due once the date is not before millis plus maxMinutes. For example, with a
	 * queued time of 10:00 and maxMinutes of 5, it is not due at 10:04:59 but is due from
	 * 10:05:00.
	 */
	private static boolean isCallbackDue(long millis, Date date, int maxMinutes) {
		GregorianCalendar calendar= new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		calendar.add(Calendar.MINUTE, maxMinutes);
		if(date.before(calendar.getTime()))
			return false;
		
		return true;
	}


}
