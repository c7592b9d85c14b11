/*
 * Scheduled task that deletes hsas_coverimportrec records whose createtime is more than two hours
 * in the past, counting the matches first and deleting only when that count is positive.
 */
package kd.swc.hsas.business.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 清理薪酬引擎结果补录导入相关临时记录
 */
public class ResultCoverImportRecordCleanTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(ResultCoverImportRecordCleanTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("ResultCoverImportRecordCleanTask...Start");
        SWCDataServiceHelper coverImportRecordHelper =
            new SWCDataServiceHelper("hsas_coverimportrec");

        // 清理2小时之前的记录
        Date now = new Date();
        // The negative offset moves back in time: a run at 14:30 gives a 12:30 cutoff, so a record
        // created at 12:29 is deleted and one created at 12:31 is kept.
        Date twoHourBefore = SWCDateTimeUtils.addHour(now, -2L);

        // 记录创建时间在两小时之前
        QFilter filter = new QFilter("createtime", "<", twoHourBefore);
        int count = coverImportRecordHelper.count(new QFilter[] {filter});
        LOGGER.info("twoHourBefore_count:{}", count);
        // With no matching records the delete call is skipped, and the logged count shows how many
        // rows were targeted.
        if (count > 0) {
            coverImportRecordHelper.deleteByFilter(new QFilter[] {filter});
        }
        LOGGER.info("ResultCoverImportRecordCleanTask...End");
    }
}
