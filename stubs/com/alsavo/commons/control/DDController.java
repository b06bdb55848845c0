package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.server.SeekhelpServer;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.utils.DDJsonUtils;

/** Replacement of the app framework (stubs/): the app's navigation to shared screens. */
public class DDController {

    /**
     * Stand-in for the sign-in service, which is not rebuilt: it signs in the first member of the
     * forum server's seed at once and announces it with ACTION_USER_INFO.
     */
    public static void goToLogin(Activity activity) {
        String member = SeekhelpServer.readSeed().getAsJsonArray("members").get(0).toString();
        DDUserSharePreference.getSp().saveUser(DDJsonUtils.parseBean(member, DDUserBean.class));
        activity.sendBroadcast(new Intent(DDConstants.ACTION_USER_INFO));
    }

    /** Offers the text, its link and its image link to the apps that take ACTION_SEND. */
    public static void share(Activity activity, String title, String text, String url,
            String imageUrl, String type) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.join(" ", new String[] {text, url, imageUrl}).trim());
        activity.startActivity(Intent.createChooser(send, title));
    }
}
