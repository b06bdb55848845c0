package com.alsavo.http.data;

import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;

/** Replacement of the app framework (stubs/): an answer whose data is one T. */
public abstract class ObjectRCB<T> extends RequestCallBack<T> {

    @Override
    protected void onSuccess(int code, String msg, String data) {
        T bean;
        try {
            bean = DDJsonUtils.GSON.fromJson(data, typeArgument());
        } catch (RuntimeException e) {
            onError(NetCode.DATA_ERROR);
            return;
        }
        onSuccess(bean);
    }

    protected abstract void onSuccess(T t);
}
