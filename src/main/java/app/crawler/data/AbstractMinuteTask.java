/*
 * Base for tasks that keep a crawler context and act on one schedule bean for each execute call.
 */
package app.crawler.data;

import com.soso.common.cron.schedule.ScheduleBean;

public abstract class AbstractMinuteTask {
	private final ContextBase context;

	protected AbstractMinuteTask(ContextBase context) {
		this.context = context;
	}

	public abstract void execute(ScheduleBean bean);
}
