/*
 * Wraps a response in one generic envelope holding a result code, a message, an optional trace id,
 * an optional total count for paged queries and the payload. The static sucess and error factories
 * take the code from CommonConsts, or from the caller, and pass only some fields to a private
 * constructor. Any field a factory does not pass stays null. A public no-argument constructor and
 * setters also let an instance be filled field by field.
 */
package com.ai.bss.es.esmanage.utils;

/**
 * 通用的接口返回实体类
 *
 */
public class EsResponseResult<T> {

    //响应结果码
    private String resultCode;
    //响应结果信息
    private String resultMsg;
    //追踪标识
    private Long traceId;
    //分页查询时的总记录数
    private Long totalResultNumber;
    //返回值
    private T result;


    /**
     * Leaves traceId, totalResultNumber and result null. The message-only sucess and error
     * factories use it.
     */
    private EsResponseResult(String resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    private EsResponseResult(String resultCode, String resultMsg, T result) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.result = result;
    }

    private EsResponseResult(String resultCode, String resultMsg,
                             Long totalResultNumber, T result) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.totalResultNumber = totalResultNumber;
        this.result = result;
    }

    /**
     * This is the only constructor that sets traceId. The three-argument sucess and error
     * overloads reach it.
     */
    private EsResponseResult(String resultCode, String resultMsg,
                             Long traceId, Long totalResultNumber, T result) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.traceId = traceId;
        this.totalResultNumber = totalResultNumber;
        this.result = result;
    }


    public static <T> EsResponseResult<T> sucess() {
        return new EsResponseResult<T>(CommonConsts.RESULT_CODE_SUCCESSFUL, CommonConsts.RESULT_MSG_SUCCESSFUL);
    }

    public static <T> EsResponseResult<T> sucess(String resultMsg) {
        return new EsResponseResult<T>(CommonConsts.RESULT_CODE_SUCCESSFUL, resultMsg);
    }

    public static <T> EsResponseResult<T> sucess(T result) {
        return new EsResponseResult<T>(CommonConsts.RESULT_CODE_SUCCESSFUL, CommonConsts.RESULT_MSG_SUCCESSFUL, result);
    }

    /**
     * The primitive long is boxed when passed on, so a count of 25 with a list yields
     * totalResultNumber 25 and leaves traceId null.
     */
    public static <T> EsResponseResult<T> sucess(long totalResultNumber, T result) {
        return new EsResponseResult<T>(CommonConsts.RESULT_CODE_SUCCESSFUL, CommonConsts.RESULT_MSG_SUCCESSFUL,
            totalResultNumber, result);
    }

    /**
     * Unlike the overload above, either Long here may be null, and it is then stored as null.
     */
    public static <T> EsResponseResult<T> sucess(Long traceId, Long totalResultNumber, T result) {
        return new EsResponseResult<T>(CommonConsts.RESULT_CODE_SUCCESSFUL,
            CommonConsts.RESULT_MSG_SUCCESSFUL, traceId, totalResultNumber, result);
    }


    public static <T> EsResponseResult<T> error() {
        return new EsResponseResult<T>(CommonConsts.RESULT_CODE_FAILED, CommonConsts.RESULT_MSG_FAILED);
    }

    public static <T> EsResponseResult<T> error(String errorMsg) {
        return new EsResponseResult<T>(CommonConsts.RESULT_CODE_FAILED, errorMsg);
    }

    /**
     * The caller's code is stored as given, in place of CommonConsts.RESULT_CODE_FAILED.
     */
    public static <T> EsResponseResult<T> error(String resultCode, String errorMsg) {
        return new EsResponseResult<T>(resultCode, errorMsg);
    }

    public static <T> EsResponseResult<T> error(String resultCode, String errorMsg, Long traceId) {
        // Sets totalResultNumber to 0 rather than null and result to null, so a reader of the
        // count gets 0 here.
        return new EsResponseResult<T>(resultCode, errorMsg, traceId, 0L, null);
    }

    /**
     * Leaves every field null until the setters below fill them.
     */
    public EsResponseResult() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public Long getTraceId() {
        return traceId;
    }

    public Long getTotalResultNumber() {
        return totalResultNumber;
    }

    public T getResult() {
        return result;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setTraceId(Long traceId) {
        this.traceId = traceId;
    }

    public void setTotalResultNumber(Long totalResultNumber) {
        this.totalResultNumber = totalResultNumber;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
