package kd.swc.hsbp.common.util;

import java.util.Date;

/** Stand-in for the salary base library's date utilities. */
public class SWCDateTimeUtils {
    public static Date addHour(Date date, long hours) {
        return new Date(date.getTime() + hours * 3600000L);
    }
}
