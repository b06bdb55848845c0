package com.alsavo.http;

/** Replacement of the app framework (stubs/): the outcomes of a request. */
public enum NetCode {
    RESULT_OK(200, "成功"),
    DATA_ERROR(-2, "数据解析出错"),
    NET_ERROR(-1, "网络连接失败");

    public final int code;
    public final String codeStr;

    NetCode(int code, String codeStr) {
        this.code = code;
        this.codeStr = codeStr;
    }
}
