/*
 * Hands out a new ResultCoverService per call, which stamps coverType on every log record it
 * saves.
 */
package kd.swc.hsas.business.cal.helper;

import kd.swc.hsas.business.cal.service.ResultCoverService;

/**
 * 薪酬引擎结果补录工具
 */
public class CalResultCoverHelper {
    public static ResultCoverService getResultCoverService(String coverType) {
        return new ResultCoverService(coverType);
    }
}
