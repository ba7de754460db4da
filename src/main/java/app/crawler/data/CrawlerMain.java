/*
 * Starts a single-thread timer that, every minute from startup, reschedules each pending bean. It
 * runs the minute task only for beans that were rescheduled and whose type is EVERY_MINS_TASK.
 */
package app.crawler.data;

import com.soso.common.cron.schedule.ScheduleBean;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class CrawlerMain {
	public static void main(String[] args) {
		CrawlerContext context = new CrawlerContext();
		MinuteTaskRunner runner = new MinuteTaskRunner(context);
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
			// Catching everything keeps the timer alive, because scheduleAtFixedRate cancels all
			// later runs once a task throws.
			try {
				CrawlerScheduler scheduler = CrawlerScheduler.getInstance(context);
				for (ScheduleBean bean : scheduler.getPendingBeans()) {
					if (scheduler.reschedule(bean) && ScheduleType.EVERY_MINS_TASK.name().equals(bean.getType())) {
						runner.execute(bean);
					}
				}
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
		}, 0, 1, TimeUnit.MINUTES);
	}
}
