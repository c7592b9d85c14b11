/*
 * Processes one shard of imported result-cover rows on a worker thread and reports what came out
 * of it. call() restores the caller's request context, picks a ResultCoverService by cover type
 * through CalResultCoverHelper, and hands it the shard's rows, the third header row and this
 * instance's collections to fill. call() then returns a map holding only the import data and the
 * error list. A CountDownLatch shared with the other shards is counted down in a finally block
 * after the save attempt. getRoundingMode maps a rounding id to a java RoundingMode.
 */
package kd.swc.hsas.business.cal.thread;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsas.business.cal.helper.CalResultCoverHelper;
import kd.swc.hsas.business.cal.service.ResultCoverService;

/**
 * 
 * 薪酬引擎结果补录导入线程执行
 *
 * Each instance holds its own result collections, so build one task per shard; calling it
 * twice reuses the same collections.
 */
public class CalResultCoverImportTask implements Callable<Map<String, Object>> {
    private static final Log log = LogFactory.getLog(CalResultCoverImportTask.class);

    /**
     * 重新计算薪资档案
     */
    List<Long> needReCalList = new ArrayList<>(10);

    /**
     * 有效补录数据
     */
    List<DynamicObject> validCoverDataList = new ArrayList<>(10);

    /**
     * 导入结果
     */
    Map<String, Object> importResult = new HashMap<>(16);

    /**
     * 结果补录导入日志
     */
    List<DynamicObject> coverLogDataList = new ArrayList<>(10);

    /**
     * 导入的错误数据信息
     */
    List<Map<String, String>> errDataList = new ArrayList<>(10);

    /**
     * 有效导入数据
     */
    Map<Long, List<Long>> importData = new HashMap<>(16);

    /**
     * 分片线程计数器
     */
    private CountDownLatch countDownLatch;

    /**
     * 配置金额小数精度
     */
    private int precision;

    /**
     * 结果补录任务ID
     */
    private Long taskId;

    /**
     * 薪酬项目
     */
    private Map<String, Map<String, String>> salaryItemMap;

    /**
     * 导入数据
     */
    private List<Map<Integer, String>> dataRow;

    /**
     * 导入数据表头
     */
    private List<Map<Integer, String>> dataHead;

    /**
     * 分片序号
     */
    private int dataIndex;

    /**
     * 是否启用个税计算
     */
    private Boolean taxCalEnable;

    /**
     * 导入补录类型
     */
    private String coverType;

    /**
     * 上下文信息
     */
    private RequestContext requestContext;

    /**
     * 链路信息
     */
    private String traceId;

    /**
     * @param traceId 链路信息
     * @param coverType 导入结果补录类型
     * @param dataIndex 分片序号
     * @param countDownLatch 全局共享线程状态
     * @param precision 精度
     * @param taskId 结果补录任务ID
     * @param salaryItemMap 薪酬项目
     * @param dataRow 导入的数据
     * @param dataHead 导入的数据表头
     * @param taxCalEnable 是否启用个税计算
     * @param requestContext 上下文信息
     */
    public CalResultCoverImportTask(String traceId, String coverType, int dataIndex,
        CountDownLatch countDownLatch, int precision, Long taskId,
        Map<String, Map<String, String>> salaryItemMap, List<Map<Integer, String>> dataRow,
        List<Map<Integer, String>> dataHead, Boolean taxCalEnable, RequestContext requestContext) {
        super();
        // The latch is shared with the other shard tasks; each call() counts it down once, in its
        // finally block.
        this.countDownLatch = countDownLatch;
        this.precision = precision;
        this.taskId = taskId;
        this.salaryItemMap = salaryItemMap;
        this.dataRow = dataRow;
        this.dataHead = dataHead;
        this.taxCalEnable = taxCalEnable;
        this.requestContext = requestContext;
        this.dataIndex = dataIndex;
        this.coverType = coverType;
        this.traceId = traceId;
    }

    @Override
    public Map<String, Object> call() {
        // 设置租户上下文
        RequestContext.copyAndSet(requestContext);
        log.info("begin resultCover import traceId:{}", traceId);
        ResultCoverService resultCoverService =
            CalResultCoverHelper.getResultCoverService(coverType);

        // The service receives the third header row (index 2); a head list with fewer than three
        // rows throws IndexOutOfBoundsException here, which the catch below turns into an error
        // entry.
        try {
            // 表头第3行
            resultCoverService.doSaveImportResultCoverData(traceId, dataIndex, needReCalList,
                precision, salaryItemMap, dataHead.get(2),
                dataRow, taskId, validCoverDataList, errDataList, coverLogDataList, importData,
                taxCalEnable);
        } catch (Exception exception) {
            log.error("importResultCoverData_error", exception);
            // Clearing importData makes a failed shard report no valid rows, even rows the service
            // had already added before throwing; the error entry carries exception.toString(),
            // which is the class name plus message.
            importData.clear();
            errDataList.add(Collections.singletonMap("message", exception.toString()));
        } finally {
            // Counted down whether the save succeeded or failed, so whoever awaits all shards is
            // not left blocked by a failing one.
            countDownLatch.countDown();
        }
        // Only importData and errDataList go into the returned map; needReCalList,
        // validCoverDataList and coverLogDataList stay on this instance.
        importResult.put("importData", importData);
        importResult.put("errDataList", errDataList);
        return importResult;
    }

    private String getTraceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 数据舍入方式
     * 
     * @param dataRoundId 舍入方式ID
     * @return 舍入方式，未知时为四舍五入
     */
    public RoundingMode getRoundingMode(long dataRoundId) {
        // Ids are compared exactly: 1020 returns DOWN and 1030 returns UP, while 1010 and any
        // other value such as 0 both return HALF_UP.
        if (dataRoundId == 1010L) {
            return RoundingMode.HALF_UP;
        }
        if (dataRoundId == 1020L) {
            return RoundingMode.DOWN;
        }
        if (dataRoundId == 1030L) {
            return RoundingMode.UP;
        }
        return RoundingMode.HALF_UP;
    }
}
