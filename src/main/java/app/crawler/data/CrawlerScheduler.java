/*
 * Supplies a cron-style scheduler with its task list and its data. Construction registers one
 * schedule per task type from the context's task configuration, and the overrides answer the base
 * class's questions about pending beans, time zone, stored run times, site enablement and site
 * interval by delegating to context services. One shared instance is created lazily by
 * getInstance, and reset replaces it with a new one built from the same context, which reads the
 * task configuration again.
 */
package app.crawler.data;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CrawlerScheduler extends AbstractScheduleTask {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CrawlerScheduler instance= null;

    private CrawlerContext context;

    private CrawlerScheduler(ContextBase context) {
        // The cast means any context that is not a CrawlerContext fails here with a
        // ClassCastException.
        this.context= (CrawlerContext)context;
        registerTasks(this.context);
    }

    /**
     * The context argument is used only by the call that creates the instance; later calls ignore
     * it and return the existing one.
     */
    public static CrawlerScheduler getInstance(ContextBase context){

        if(instance == null){

            synchronized (CrawlerScheduler.class){
                // Checked again under the lock so two threads that both saw null create only one
                // instance.
                if(instance ==null){
                    instance = new CrawlerScheduler(context);
                }
            }
        }

        return instance;
    }

    public void reset(){
        instance = new CrawlerScheduler(context);
    }

    @Override
    protected void registerTasks(ContextBase context) {

        TaskConfig config = ((CrawlerContext)context).getTaskConfig();


        addSchedule(ScheduleType.CRAWL, config.getCrawlSchedule());
        addSchedule(ScheduleType.DEPOLY, config.getDeploySchedule());
        addSchedule(ScheduleType.REMOVE_DATA, config.getRemoveDataSchedule());
        addSchedule(ScheduleType.UPDATE_URL, config.getUpdateUrlSchedule());
        addSchedule(ScheduleType.PERSISTENT_CACHE, config.getPersistentCacheSchedule());
        addSchedule(ScheduleType.RETRY_DEPOLY, config.getRetryDeploySchedule());
        addSchedule(ScheduleType.STATISTIC_INFO, config.getStatisticSchedule());
        addSchedule(ScheduleType.EVERY_MINS_TASK, config.getEveryMinsSchedule());
        addSchedule(ScheduleType.SPIDER_CHECK_FREE, config.getSpiderCheckSchedule());
        addSchedule(ScheduleType.SPIDER_RESET, config.getSpiderResetSchedule());
        addSchedule(ScheduleType.GAE_CHECK_CRAWLDATALOG, config.getGaeCheckSchedule());
    }

    @Override
    public List<ScheduleBean> getPendingBeans() {

        // All three lookups use the same timestamp, so they share one cutoff.
        long currentTime= System.currentTimeMillis();

        List<ScheduleBean> urlResBeans= context.getScheduleService().findBeans(currentTime, "0");
        List<ScheduleBean> resBeans= context.getScheduleService().findBeans(currentTime, "1");
        List<ScheduleBean> globalBeans= context.getScheduleService().findBeans(currentTime, "2");

        // Results are combined as the "1" beans, then the "2" beans, then the "0" beans, which
        // differs from the order of the queries.
        List<ScheduleBean> beans= new ArrayList<ScheduleBean>();
        beans.addAll(resBeans);
        beans.addAll(globalBeans);
        beans.addAll(urlResBeans);

        return beans;
    }

    @Override
    protected TimeZone getTimeZone() {
        return context.getConfigService().getTimeZone();
    }

    @Override
    protected void updateBeanTimes(ScheduleBean bean) {
        context.getScheduleService().updateTimes(bean.getId(), bean.getLastTime(), bean.getNextTime());
    }

    @Override
    protected boolean isSiteEnabled(Long siteId) {
        return context.getServices().getSiteCache().isEnabled(siteId);
    }

    @Override
    protected int getInterval(Long siteId) {

        // Stays 0 when no site is found for the id or its interval is null.
        int interval= 0;

        Crawler_SiteTable site= context.getSiteService().findSite(siteId);
        if(site!= null) {
            if(site.getInterval()!= null)
                interval= site.getInterval();
        }

        return interval;
    }

}
