// Stand-in for the maker's com.ai.abc.util.datatype.TimestampUtils, which is not served.
package com.ai.abc.util.datatype;

import java.sql.Timestamp;

public class TimestampUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" 格式的字符串转为 Timestamp
     */
    public static Timestamp dateTimeStringToTimestamp(String dateTimeString) {
        return Timestamp.valueOf(dateTimeString);
    }
}
