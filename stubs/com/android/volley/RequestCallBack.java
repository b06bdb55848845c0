package com.android.volley;

import com.alsavo.http.NetCode;
import com.alsavo.http.data.ResultBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Replacement of the app framework (stubs/): the answer of one request. Every answer is
 * {"code":..,"msg":..,"data":..}; resultData is its data part and getData() the whole text.
 */
public abstract class RequestCallBack<T> {
    protected String resultData;
    private String data;

    public String getData() {
        return data;
    }

    public void onResponse(String raw) {
        data = raw;
        ResultBean bean;
        try {
            bean = new ResultBean(raw);
        } catch (Exception e) {
            onError(NetCode.DATA_ERROR);
            return;
        }
        if (bean.code == NetCode.RESULT_OK.code) {
            resultData = bean.data;
            onSuccess(bean.code, bean.msg, resultData);
        } else {
            onFail(bean.code, bean.msg);
        }
    }

    /** The type argument that the anonymous subclass gives. */
    protected Type typeArgument() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onError(NetCode netCode);

    protected abstract void onSuccess(int code, String msg, String data);

    protected abstract void onFail(int code, String msg);
}
