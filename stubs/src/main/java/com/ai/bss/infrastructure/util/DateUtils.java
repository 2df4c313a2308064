// Stand-in for the maker's com.ai.bss.infrastructure.util.DateUtils, which is not served.
package com.ai.bss.infrastructure.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 当前时间，按 pattern 格式化
     */
    public static String getCurFullDateString(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
