/*
 * Lets a signed-in member write a post, pick one section from a grid, attach gallery pictures, and
 * send everything to seekhelp/create. onCreate drops the first entry of SECTION_LIST and marks one
 * section as chosen. The grid and publish both read that choice through each bean's isChoose flag.
 * Picked images are copied into the cache directory and their paths kept in imageAdapter, and
 * publish sends them as files. The send button stays disabled while a request is pending.
 */
package com.alsavo.app.mc4;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.app.mc4.widget.InputImgItem;
import com.alsavo.app.mc4.widget.InputMenuSectionItem;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDScreenUtils;
import com.android.volley.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Writes a post into one of the sections in SECTION_LIST (the first, 全部板块, is no section to post
 * into), with pictures from the gallery; SECTION_DATA is chosen at the start. Closes with RESULT_OK
 * once the server has stored the post.
 */
public class SeekhelpPublishActivity extends DDBaseActivity {
    /**
     * Menu id of the send button and request code of the gallery pick; both are used only inside
     * this screen.
     */
    private static final int MENU_SEND = 3000;
    private static final int INTENT_PICK_IMAGE = 3001;

    /**
     * The same bean objects back the section grid, so their isChoose flags are what the grid draws
     * and what publish reads.
     */
    private ArrayList<SeekhelpSectionBean> sections;
    private DataAdapter sectionAdapter;
    private DataAdapter imageAdapter;
    private EditText content;
    private TextView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seekhelp4_publish_layout);
        ArrayList<SeekhelpSectionBean> all = (ArrayList<SeekhelpSectionBean>) getIntent()
                .getSerializableExtra(SeekhelpUtil.SECTION_LIST);
        // SECTION_LIST must be present and hold at least its first entry, or subList fails; the
        // copy leaves the intent's list untouched.
        sections = new ArrayList<SeekhelpSectionBean>(all.subList(1, all.size()));
        SeekhelpSectionBean active = (SeekhelpSectionBean) getIntent()
                .getSerializableExtra(SeekhelpUtil.SECTION_DATA);
        // Defaults to the first postable section. For example, if SECTION_DATA is the dropped 全部板块
        // entry, or absent, no id matches and index 0 is chosen.
        int chosen = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (active != null && TextUtils.equals(active.id, sections.get(i).id)) {
                chosen = i;
            }
        }
        // Called before the grid exists, so it only sets the flags that the adapter will draw.
        choose(chosen);

        sectionAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new InputMenuSectionItem(mContext);
            }
        });
        sectionAdapter.appendData(sections);
        GridView sectionGrid = (GridView) findViewById(R.id.publish_sections);
        sectionGrid.setAdapter(sectionAdapter);
        sectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the flag, then redraws the grid so only the tapped section shows as
                // chosen.
                choose(position);
                sectionAdapter.notifyDataSetChanged();
            }
        });

        content = (EditText) findViewById(R.id.publish_content);
        imageAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new InputImgItem(mContext);
            }
        });
        ((GridView) findViewById(R.id.publish_images)).setAdapter(imageAdapter);
        findViewById(R.id.publish_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, INTENT_PICK_IMAGE);
            }
        });
    }

    @Override
    protected void initActionBar() {
        actionBar.setTitle("发帖");
        actionBar.setBackgroundColor(SeekhelpFragment.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.seekhelp4_navbar_back_nor));
        send = new TextView(mContext);
        send.setTextSize(16);
        send.setText("发送");
        send.setTextColor(Color.WHITE);
        send.setPadding(DDScreenUtils.toDip(10), DDScreenUtils.toDip(10),
                DDScreenUtils.toDip(10), DDScreenUtils.toDip(10));
        actionBar.addCustomerMenu(MENU_SEND, send);
    }

    /**
     * For an in-range position exactly one section ends up flagged; an out-of-range position
     * clears them all.
     */
    private void choose(int position) {
        for (int i = 0; i < sections.size(); i++) {
            sections.get(i).isChoose = i == position;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, adds nothing.
        if (requestCode != INTENT_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // 图片拷贝到缓存目录，以文件形式上传
        File file = new File(getCacheDir(), "publish_" + System.currentTimeMillis() + ".img");
        // The picked content is copied into a cache file named after the current millisecond, so
        // publish can send it later as a File; REPLACE_EXISTING overwrites a file with the same
        // name.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            // Any failure while opening or copying shows a toast and adds no image.
            DDToast.showToast(mContext, "图片读取失败");
            return;
        }
        // Only the path string is stored; publish casts each item back to String.
        imageAdapter.appendData(Collections.singletonList(file.getPath()));
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        if (mid == MENU_SEND) {
            publish();
        }
    }

    private void publish() {
        // Content of only whitespace is refused, but the text that is sent is not trimmed.
        if (TextUtils.isEmpty(content.getText().toString().trim())) {
            DDToast.showToast(mContext, R.string.tip_no_content);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("accessToken", DDUserSharePreference.getSp().getToken());
        // Every flagged section is put under section_id; choose leaves at most one flagged.
        for (SeekhelpSectionBean section : sections) {
            if (section.isChoose) {
                params.put("section_id", section.id);
            }
        }
        params.put("content", content.getText().toString());
        // Each picked file is added under the same key, images, in the order it was picked.
        for (Object path : imageAdapter.items) {
            params.add("images", new File((String) path));
        }
        // Stays disabled until the answer comes back. Failure turns it on again; success closes
        // the screen.
        send.setClickable(false);
        DDHttp.POST(DDConstants.API_HOST + "seekhelp/create", params, new RequestCallBack<ResultBean>() {
            @Override
            protected void onSuccess(int code, String msg, String data) {
                if (activityIsNULL()) return;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(NetCode netCode) {
                // A network error ends in the same toast, and the button is enabled again through
                // onFail.
                onFail(0, netCode.codeStr);
            }

            @Override
            protected void onFail(int code, String msg) {
                if (activityIsNULL()) return;
                send.setClickable(true);
                DDToast.showToast(mContext, msg);
            }
        });
    }
}
