/*
 * Checks the import task and the clean-up task against the data service. Every task comes from one
 * helper whose third row is the head {0=file, 1=SI001}, with SI001 mapped to item id 11. Saved
 * cover records are read back through count filters.
 */
package kd.swc.hsas.business;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsas.business.cal.thread.CalResultCoverImportTask;
import kd.swc.hsas.business.task.ResultCoverImportRecordCleanTask;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ResultCoverTasksTest {
    /**
     * The data service keeps records per entity name in a static map, so records saved by earlier
     * tests stay visible. Each assertion therefore filters on values unique to its own test.
     */
    private final SWCDataServiceHelper records = new SWCDataServiceHelper("hsas_coverimportrec");
    /**
     * JUnit 4 creates a new instance for each test method, so each test starts with a fresh latch
     * of one.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    @Test
    public void cleanUpRemovesOnlyRecordsOlderThanTwoHours() {
        DynamicObject old = new DynamicObject();
        // 7,201,000 ms is two hours and one second, just past two hours, while the record the task
        // saves next is new.
        old.set("createtime", new Date(System.currentTimeMillis() - 7201000L));
        records.save(Arrays.asList(old));
        task(Arrays.asList(row("101", "5"))).call();

        new ResultCoverImportRecordCleanTask().execute(new RequestContext(), null);

        assertEquals(1, records.count(new QFilter[] {new QFilter("salaryfileid", "=", 101L)}));
        assertEquals(0, records.count(new QFilter[] {new QFilter("createtime", "=", old.get("createtime"))}));
    }

    @Test
    public void importSavesValidRowsRoundedAndReportsNonNumericRow() {
        Map<String, Object> result =
            task(Arrays.asList(row("201", "10.005", "x"), row("202", "x"), row("203", ""))).call();

        // Row 201 keeps item 11 and ignores column 2. Row 202 fails on "x" and reports rowIndex 1,
        // its position in the slice. Blank row 203 is kept with no items.
        assertEquals("{201=[11], 203=[]}", result.get("importData").toString());
        assertEquals("1", ((List<Map<?, ?>>) result.get("errDataList")).get(0).get("rowIndex"));
        assertEquals(1, records.count(new QFilter[] {new QFilter("amount", "=", new BigDecimal("10.01"))}));
    }

    @Test
    public void failedSaveStillCountsDownAndReturns() {
        // With a null slice, the task is expected to return one error and an empty importData
        // rather than throw, and still count down. A countDown past zero has no effect.
        assertEquals(Collections.emptyMap(), task(null).call().get("importData"));
        assertEquals(1, ((List<?>) task(null).call().get("errDataList")).size());
        assertEquals(0, countDownLatch.getCount());
    }

    @Test
    public void roundingModeById() {
        CalResultCoverImportTask task = task(null);
        assertEquals(RoundingMode.HALF_UP, task.getRoundingMode(1010L));
        assertEquals(RoundingMode.DOWN, task.getRoundingMode(1020L));
        assertEquals(RoundingMode.UP, task.getRoundingMode(1030L));
        assertEquals(RoundingMode.HALF_UP, task.getRoundingMode(0L));
    }

    private CalResultCoverImportTask task(List<Map<Integer, String>> dataRow) {
        return new CalResultCoverImportTask("trace", "1", 0, countDownLatch, 2, 1L,
            Collections.singletonMap("SI001", Collections.singletonMap("id", "11")), dataRow,
            Arrays.asList(row(), row(), row("file", "SI001")), true, new RequestContext());
    }

    private static Map<Integer, String> row(String... cells) {
        Map<Integer, String> row = new HashMap<>();
        for (String cell : cells) {
            row.put(row.size(), cell);
        }
        return row;
    }
}
