/*
 * Builds a SpannableString in which a padded label is drawn as a colored block with its own click
 * handler, and the body after it has a separate one. getSpannable joins three spaces, the label,
 * five spaces and the body, then puts every label style on the first first.length()+6 characters;
 * the inner BetterHighlightSpan paints that block using the outer forcolor.
 */
package com.alsavo.app.mc4.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.alsavo.ui.utils.DDScreenUtils;

public class ItemSpannableString {

	private String first, second;// 前面的标签部分和后面的正文部分

	private int backcolor, forcolor;// 背景色、前景色

	private float relSize;// 标签文字的相对大小

	private View.OnClickListener labelOnClick;// 标签点击事件

	private View.OnClickListener itemOnClick;

	public ItemSpannableString(String first, String second, int backcolor,
			int forcolor, float size, View.OnClickListener labelOnClick,
			View.OnClickListener itemOnClick) {
		this.forcolor = forcolor;
		this.backcolor = backcolor;
		this.first = first;
		this.second = second;
		this.relSize = size;
		this.labelOnClick = labelOnClick;
		this.itemOnClick = itemOnClick;
	}

	public SpannableString getSpannable() {

		// Tabs, newlines and carriage returns become spaces so the body stays on one line; this
		// rewrites the field, and a null body throws here.
		second = second.replaceAll("[\\t\\n\\r]", " ");
		// With first "ab" the label spans cover indices 0 to 7, index 8 is a space outside every
		// span, and the body click span runs from 9 to the end.
		String final_Str = "   " + first + "     " + second;
		SpannableString spanText = new SpannableString(final_Str);
		spanText.setSpan(new BackgroundColorSpan(backcolor), 0, first.length()+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置背景色
		spanText.setSpan(new BetterHighlightSpan(backcolor), 0, first.length()+6,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置自定义标签高度,背景色
		// Clickable spans react only when the TextView uses a LinkMovementMethod; a null listener
		// makes the click do nothing.
		spanText.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (labelOnClick != null) {
					labelOnClick.onClick(widget);
				}
			}

			// Not calling super skips ClickableSpan's link color and underline, so the text keeps
			// its span or default color.
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, 0, first.length()+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置背景色的点击事件
		
		spanText.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				if (itemOnClick != null) {
					itemOnClick.onClick(widget);
				}
				
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);	
			}
		}, first.length()+7 , final_Str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new RelativeSizeSpan(relSize), 0, first.length()+6,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(forcolor), 0, first.length()+6,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return spanText;
	}

	public class BetterHighlightSpan extends ReplacementSpan {

		private int backgroundColor;

		public BetterHighlightSpan(int backgroundColor) {
			this.backgroundColor = backgroundColor;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			// Width is the text measured with the given paint; fm is left untouched, so the span
			// does not change the line height.
			return Math.round(paint.measureText(text, start, end));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			float fontSpacing = paint.getFontSpacing();
			// The block runs from top + 1 × DENSITY down to one font spacing above the line
			// bottom, as wide as the measured text.
			float newBottom = bottom - fontSpacing;
			float newTop = top + 1 * DDScreenUtils.DENSITY;
			RectF rect = new RectF(x, newTop, x + paint.measureText(text, start, end),
					newBottom);
			// The passed paint's color is overwritten, first for the block and then with the outer
			// forcolor for the text, which is drawn 2 × DENSITY above the baseline y.
			paint.setColor(backgroundColor);
			canvas.drawRect(rect, paint);
			paint.setColor(forcolor);
			canvas.drawText(text, start, end, x, y - 2 * DDScreenUtils.DENSITY, paint);

		}
	}
}
