/*
 * List row holding one square thumbnail: the constructor inflates the layout and sizes the image
 * view once, and setData loads a bitmap through DDBitmapUtils from the string it is given.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.utils.DDBitmapUtils;

public class InputImgItem extends ViewHolder {
    @InjectByName
    ImageView input_img;

    public InputImgItem(Context mContext) {
        holder = DDUIApplication.getView(R.layout.seekhelp4_input_img_item);
        Injection.init2(this, holder);
        // five square thumbnails per row
        int width = (DDScreenUtils.WIDTH - DDScreenUtils.toDip(20)
                - DDScreenUtils.toDip(10) * 4) / 5;
        // The width takes away 20 dip and four 10-dip gaps before dividing by 5, rounding down; if
        // WIDTH is 1080 and toDip gives 60 and 30, width is (1080 - 60 - 120) / 5 = 180, used for
        // both sides.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width,
                width);
        input_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ll.gravity = Gravity.CENTER;
        input_img.setLayoutParams(ll);

    }

    @Override
    public void setData(int position, Object data) {
        // The cast requires a String item; any other type throws ClassCastException.
        String url = (String) data;
        Bitmap bit = DDBitmapUtils.getSmallBitmap(url);
        input_img.setImageBitmap(bit);

    }

}
