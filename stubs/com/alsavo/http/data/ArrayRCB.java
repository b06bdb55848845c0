package com.alsavo.http.data;

import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** Replacement of the app framework (stubs/): an answer whose data is a list of T. */
public abstract class ArrayRCB<T> extends RequestCallBack<T> {

    @Override
    protected void onSuccess(int code, String msg, String data) {
        ArrayList<T> list;
        try {
            list = DDJsonUtils.GSON.fromJson(data,
                    TypeToken.getParameterized(ArrayList.class, typeArgument()).getType());
        } catch (RuntimeException e) {
            onError(NetCode.DATA_ERROR);
            return;
        }
        onSuccess(list);
    }

    protected abstract void onSuccess(ArrayList<T> list);
}
