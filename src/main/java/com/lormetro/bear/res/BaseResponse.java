/*
 * Generic response envelope with code, errCode, two message fields, a typed data payload and the
 * request name. The getters and setters do no checks. code and errCode start empty, while message,
 * msg, data and reqName start null until set.
 */
package com.lormetro.bear.res;

/**
 * 通用返回：{"code":"1","errCode":"","message":"..","data":{..}}
 */
public class BaseResponse<T> {

    private String code = "";
    private String errCode = "";
    /**
     * message and msg are independent fields, and neither setter fills the other, so readers must
     * check both.
     */
    private String message;
    private String msg;
    private T data;
    // 请求名，由 HttpDispatcher 填入
    private String reqName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getReqName() {
        return reqName;
    }

    public void setReqName(String reqName) {
        this.reqName = reqName;
    }
}
