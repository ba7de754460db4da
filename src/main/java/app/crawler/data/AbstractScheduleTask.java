/*
 * Works out and stores each schedule bean's next run time from either a per-site interval in
 * minutes or a cron expression registered for the bean's type. Subclasses supply the beans, the
 * time zone, the site checks and the persistence.
 */
package app.crawler.data;

import com.soso.common.cron.schedule.ScheduleBean;

import java.text.ParseException;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.quartz.CronExpression;

public abstract class AbstractScheduleTask {
	private final Map<ScheduleType, String> schedules = new EnumMap<ScheduleType, String>(ScheduleType.class);

	protected abstract void registerTasks(ContextBase context);

	public abstract List<ScheduleBean> getPendingBeans();

	protected abstract TimeZone getTimeZone();

	protected abstract void updateBeanTimes(ScheduleBean bean);

	protected abstract boolean isSiteEnabled(Long siteId);

	protected abstract int getInterval(Long siteId);

	protected void addSchedule(ScheduleType type, String cronExpression) {
		schedules.put(type, cronExpression);
	}

	/**
	 * A disabled site returns false and leaves the bean untouched. The interval is multiplied as a
	 * long, so 5 at now=1,000,000 gives 1,300,000. An interval of zero or less, or a null site,
	 * uses the cron for the bean's type in getTimeZone instead.
	 */
	public boolean reschedule(ScheduleBean bean) throws ParseException {
		Long siteId = bean.getSiteId();
		if (siteId != null && !isSiteEnabled(siteId)) {
			return false;
		}
		long now = System.currentTimeMillis();
		int interval = siteId == null ? 0 : getInterval(siteId);
		long nextTime = now + interval * 60000L;
		if (interval <= 0) {
			CronExpression cron = new CronExpression(schedules.get(ScheduleType.valueOf(bean.getType())));
			cron.setTimeZone(getTimeZone());
			nextTime = cron.getNextValidTimeAfter(new Date(now)).getTime();
		}
		bean.setLastTime(now);
		bean.setNextTime(nextTime);
		updateBeanTimes(bean);
		return true;
	}
}
