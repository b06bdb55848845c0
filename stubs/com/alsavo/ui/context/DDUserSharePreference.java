package com.alsavo.ui.context;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.utils.DDJsonUtils;

/** Replacement of the app framework (stubs/): the signed-in member, kept in preferences. */
public class DDUserSharePreference {
    private final SharedPreferences sp;

    private DDUserSharePreference() {
        sp = DDUIApplication.getContext().getSharedPreferences("dd_user", 0);
    }

    public static DDUserSharePreference getSp() {
        return new DDUserSharePreference();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        DDUserBean user = getUser();
        return user == null ? "" : user.accessToken;
    }

    /** Null when no one is signed in. */
    public DDUserBean getUser() {
        return DDJsonUtils.parseBean(sp.getString("user", ""), DDUserBean.class);
    }

    public void saveUser(DDUserBean user) {
        sp.edit().putString("user", DDJsonUtils.GSON.toJson(user)).commit();
    }

    public void clear() {
        sp.edit().clear().commit();
    }
}
