/*
 * Builds the rows of a timeline list of PageListDetailBean items, choosing one of four row widgets
 * from each item's dataType. getItemViewType clamps dataType into the range the list view accepts,
 * getItemView creates the matching widget, and getView either creates a holder or reuses the one
 * stored in a recycled row's tag. Before binding, getView writes spacing and date-label visibility
 * into the bean itself by comparing its timeLine with the previous item's, so the bean is changed
 * by being drawn.
 */
package com.alsavo.app.mc4;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.app.mc4.bean.PageListDetailBean;
import com.alsavo.app.mc4.widget.PageItemComment;
import com.alsavo.app.mc4.widget.PageItemImage;
import com.alsavo.app.mc4.widget.PageItemJoint;
import com.alsavo.app.mc4.widget.PageItemSeekhelp;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDScreenUtils;

public class HomePageAdapter extends DataAdapter {

    /**
     * Passed to every row widget getItemView creates; only the two-argument constructor sets it.
     */
    private Context mContext;
    /**
     * Must cover every value getItemView switches on (0 to 3); getItemViewType maps a dataType
     * outside that range to 0.
     */
    private static final int LIST_TYPE_COUNT = 4;

    public HomePageAdapter(Context c, ViewHolderDelegate delegate) {
        super(delegate);
        mContext = c;
    }

    public HomePageAdapter(ViewHolderDelegate delegate) {
        super(delegate);
    }

    /**
     * Holds the item before the one getView is binding; it is overwritten on each call with a
     * position above 0 and read only there.
     */
    private PageListDetailBean lastBean;

    @Override
    public int getItemViewType(int position) {
        PageListDetailBean bean = (PageListDetailBean) getItem(position);
        // A dataType outside 0 to 3 gets the help-request row's type, as getItemView builds it.
        return bean.dataType < 0 || bean.dataType >= LIST_TYPE_COUNT
                ? SeekhelpUtil.LIST_TYPE_SEEKHELP : bean.dataType;
    }

    /**
     * ListView requires every getItemViewType result to be below this count, so it must stay equal
     * to LIST_TYPE_COUNT.
     */
    public int getViewTypeCount() {
        return LIST_TYPE_COUNT;
    }

    /**
     * Creates a new holder on each call; getView calls it only when no recycled row is offered.
     */
    public ViewHolder getItemView(int position) {
        ViewHolder holder;
        int styleType = getItemViewType(position);
        switch (styleType) {
            case SeekhelpUtil.LIST_TYPE_SEEKHELP:
                holder = new PageItemSeekhelp(mContext);
                break;
            case SeekhelpUtil.LIST_TYPE_IMAGE:
                holder = new PageItemImage(mContext);
                break;
            case SeekhelpUtil.LIST_TYPE_COMMENT:
                holder = new PageItemComment(mContext);
                break;
            case SeekhelpUtil.LIST_TYPE_JOINT:
                holder = new PageItemJoint(mContext);
                break;
            default:
                holder = new PageItemSeekhelp(mContext);
                break;
        }
        return holder;
    }

    /**
     * A new row takes holder.holder as its view and keeps the holder in its tag. If creating the
     * holder throws, the trace is printed and nothing is bound.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            try {
                holder = getItemView(position);
                convertView = holder.holder;
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // ListView only offers a recycled row of the same view type, so the tagged holder's
            // class matches this position's type.
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            PageListDetailBean bean = (PageListDetailBean) items.get(position);
            // Items sharing the previous item's date are drawn tighter and without the date label
            if (position > 0) {
                lastBean = (PageListDetailBean) getItem(position - 1);
                // The two dates are compared through their toString() text; equal text counts as
                // the same date.
                if (TextUtils.equals(
                        lastBean.timeLine.toString(), bean.timeLine.toString())) {
                    bean.paddingTop = DDScreenUtils.toDip(5);
                    bean.isTimeShow = false;
                } else {
                    bean.paddingTop = DDScreenUtils.toDip(25);
                }
            } else {
                // The first row has no previous item, so it always gets 20 dp and keeps its date
                // label.
                bean.paddingTop = DDScreenUtils.toDip(20);
            }
            holder.setData(position, bean);
        }
        return convertView;
    }
}
