package com.talrivex.agent.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small static helpers of the agent.
 */
public class Common {

    /**
     * The current time formatted by a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
