/*
 * Loads the due schedule beans for a category and stores their run times through the shared
 * session.
 */
package app.crawler.data;

import com.soso.common.cron.schedule.ScheduleBean;

import java.util.List;

public class ScheduleService {
	private final DataStoreSession session;

	public ScheduleService(DataStoreSession session) {
		this.session = session;
	}

	public List<ScheduleBean> findBeans(long time, String category) {
		String query = "select from " + ScheduleBean.class.getName() + " where category=='" + category + "'";
		// For category "2" with no beans yet, seeds one bean without a site for each ScheduleType.
		// Their nextTime starts at 0, so the query below returns all of them at once.
		if ("2".equals(category) && session.count(query) == 0) {
			for (ScheduleType type : ScheduleType.values()) {
				session.save(new ScheduleBean(type.name(), category, null));
			}
		}
		return session.queryList(query + " && nextTime <= " + time);
	}

	public void updateTimes(Long id, Long lastTime, Long nextTime) {
		ScheduleBean bean = (ScheduleBean) session.getById(ScheduleBean.class, id);
		bean.setLastTime(lastTime);
		bean.setNextTime(nextTime);
		session.save(bean);
	}
}
