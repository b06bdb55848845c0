package com.alsavo.http.data;

import org.json.JSONException;
import org.json.JSONObject;

/** Replacement of the app framework (stubs/): the envelope of a server answer. */
public class ResultBean {
    public int code;
    public String msg;
    public String data;

    public ResultBean(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        code = object.getInt("code");
        msg = object.optString("msg");
        Object value = object.opt("data");
        data = value == null || value == JSONObject.NULL ? "" : value.toString();
    }
}
