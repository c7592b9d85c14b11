/*
 * Turns one slice of imported rows into cover records and log records, then saves both. Column 0
 * of each row holds the salary file id. Each other column is matched through the head row's label
 * to a salary item, rounded to precision, and kept unless blank. A row with a bad number goes to
 * errDataList and adds nothing else.
 */
package kd.swc.hsas.business.cal.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬引擎结果补录服务
 */
public class ResultCoverService {
    private final String coverType;

    public ResultCoverService(String coverType) {
        this.coverType = coverType;
    }

    public void doSaveImportResultCoverData(String traceId, int dataIndex, List<Long> needReCalList,
        int precision, Map<String, Map<String, String>> salaryItemMap, Map<Integer, String> head,
        List<Map<Integer, String>> dataRow, Long taskId, List<DynamicObject> validCoverDataList,
        List<Map<String, String>> errDataList, List<DynamicObject> coverLogDataList,
        Map<Long, List<Long>> importData, Boolean taxCalEnable) {
        // One timestamp serves the whole slice, so all records and logs from one call share the
        // same createtime.
        Date now = new Date();
        for (int rowIndex = 0; rowIndex < dataRow.size(); rowIndex++) {
            // The map is local to each row, so a parse failure midway drops the amounts already
            // read from that row.
            Map<Long, BigDecimal> amounts = new HashMap<>(16);
            Long salaryFileId;
            try {
                salaryFileId = Long.valueOf(dataRow.get(rowIndex).get(0));
                for (Map.Entry<Integer, String> cell : dataRow.get(rowIndex).entrySet()) {
                    Map<String, String> salaryItem = salaryItemMap.get(head.get(cell.getKey()));
                    // Skips column 0, columns whose head label has no salary item, and blank
                    // cells. With head {0=file, 1=SI001} and precision 2, the row {0=201,
                    // 1=10.005, 2=x} stores 10.01 for item 11 and ignores x.
                    if (cell.getKey() > 0 && salaryItem != null && !cell.getValue().trim().isEmpty()) {
                        amounts.put(Long.valueOf(salaryItem.get("id")),
                            new BigDecimal(cell.getValue().trim()).setScale(precision, RoundingMode.HALF_UP));
                    }
                }
            } catch (NumberFormatException exception) {
                Map<String, String> errData = new HashMap<>(4);
                errData.put("dataIndex", String.valueOf(dataIndex));
                errData.put("rowIndex", String.valueOf(rowIndex));
                errData.put("message", exception.getMessage());
                errDataList.add(errData);
                continue;
            }
            for (Map.Entry<Long, BigDecimal> amount : amounts.entrySet()) {
                DynamicObject coverData = new DynamicObject();
                coverData.set("taskid", taskId);
                coverData.set("salaryfileid", salaryFileId);
                coverData.set("salaryitemid", amount.getKey());
                coverData.set("amount", amount.getValue());
                coverData.set("createtime", now);
                validCoverDataList.add(coverData);
            }
            // A file id repeated within one slice replaces its earlier entry here, while its cover
            // records stay in the list.
            importData.put(salaryFileId, new ArrayList<>(amounts.keySet()));
            DynamicObject coverLog = new DynamicObject();
            coverLog.set("traceid", traceId);
            coverLog.set("taskid", taskId);
            coverLog.set("covertype", coverType);
            coverLog.set("salaryfileid", salaryFileId);
            coverLog.set("createtime", now);
            coverLogDataList.add(coverLog);
            // The value is unboxed here, so taxCalEnable must not be null.
            if (taxCalEnable) {
                needReCalList.add(salaryFileId);
            }
        }
        // Saves everything in the caller's lists once, after the loop, including any entries added
        // before this call.
        new SWCDataServiceHelper("hsas_coverimportrec").save(validCoverDataList);
        new SWCDataServiceHelper("hsas_coverimportlog").save(coverLogDataList);
    }
}
