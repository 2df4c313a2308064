/*
 * Holds the string and numeric constants shared by the utilities: result codes and messages, CSV
 * separators and line ending, date patterns, organization level names, the UTF-8 charset name and
 * the JSON content type. The private constructor means the class is used only through its static
 * fields.
 */
package com.ai.bss.es.esmanage.utils;

/**
 * 常量类
 * 主要包括：结果码、结果描述、csv分隔符、日期格式、组织层级等常量
 */
public class CommonConsts {

    /**
     * 成功的结果码
     */
    public static final String RESULT_CODE_SUCCESSFUL = "0";
    /**
     * 失败的结果码
     */
    public static final String RESULT_CODE_FAILED = "1";

    /**
     * 成功的结果描述
     */
    public static final String RESULT_MSG_SUCCESSFUL = "成功";
    /**
     * 失败的结果描述
     */
    public static final String RESULT_MSG_FAILED = "失败";

    /**
     * Comma placed between columns of a CSV row.
     */
    public static final String CSV_COLUMN_SEPARATOR = ",";

    /**
     * Pipe character, a second column separator kept beside the comma.
     */
    public static final String CSV_COLUMN_SEPARATOR2 = "|";

    /**
     * Carriage return plus line feed, written after each CSV row.
     */
    public static final String CSV_RN = "\r\n";
    /**
     * 最小值
     */
    public static final double EPSILON = 2.2204e-16;

    //---------------日期格式----------
    /**
     * 系统日期格式：yyyyMMdd_HHmmss
     */
    public static final String DATE_FORMAT_YYYYMMDD_HHMMSS = "yyyyMMdd_HHmmss";
    /**
     * 系统日期格式：yyyyMM
     */
    public static final String DATE_FORMAT_YYYYMM = "yyyyMM";
    /**
     * 系统日期格式：yyyyMMdd
     */
    public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";

    /**
     * 生成csv文件失败的结果描述
     */
    public static final String RESULT_MSG_CREATE_CSV_FAILED = "生成csv文件失败";

    /**
     * 组织层级
     */
    public static final String USPA_ORG_TYPE_PLATFORM_ORG = "PLATFORM_ORG";
    /**
     * Further organization level value, next to PLATFORM_ORG above.
     */
    public static final String USPA_ORG_TYPE_INDUSTRY_ORG = "INDUSTRY_ORG";
    /**
     * Third organization level value in the same group.
     */
    public static final String USPA_ORG_TYPE_CUSTOMER_ORG = "CUSTOMER_ORG";

    /**
     * UTF-8
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * http 请求 json数据 正文中的 Content-Type
     */
    public static final String HTTP_CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    //禁止此类被实例化
    private CommonConsts() {
        //forbid to create
    }
}
