/*
 * setViewPager joins the strip to a pager. The pager's scroll callbacks store position and offset
 * and ask for a redraw, and its selection callback recolours the tab texts. Tab clicks set the
 * pager's current item. dispatchDraw paints the underline after the children, one tab wide,
 * (position + offset) tab widths from the left. Both the click index and the line position assume
 * one page per tab.
 */
package com.belrevex.sdk.pay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.sdk.pay.util.Utils;

/**
 * Tab strip over a ViewPager: three equal TextView tabs (all, success, failed), the selected
 * one recoloured and underlined; the underline follows the pager's scrolling.
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final String[] DEFAULT_TITLES = {"全部", "成功", "失败"};
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF6600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private ViewPager viewPager;
    /**
     * Last scroll state reported by the pager: position is the page at the left and offset is the
     * fraction from 0 to 1 toward the next page.
     */
    private int position;
    private float offset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        paint.setColor(COLOR_SELECTED);
        // The underline is 2 dp high, converted to pixels once here.
        lineHeight = Utils.dipToPx(context, 2);
        // The tabs exist right after inflation: the caller creates one page per child
        for (int i = 0; i < DEFAULT_TITLES.length; i++) {
            // Copied into a final local so each click listener keeps its own tab index.
            final int index = i;
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setText(DEFAULT_TITLES[i]);
            tab.setTextColor(COLOR_NORMAL);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before setViewPager do nothing.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the strip's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager pager, int pos) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // Setting the item that is already current may fire no callback, so the highlight and the
        // underline are set directly afterwards.
        pager.setCurrentItem(pos);
        highlight(pos);
        scroll(pos, 0);
    }

    public void setTitles(String... titles) {
        // Titles beyond the tab count are ignored, and tabs without a new title keep their old
        // text.
        for (int i = 0; i < titles.length && i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(titles[i]);
        }
    }

    private void highlight(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * invalidate makes the next frame call dispatchDraw with the new values.
     */
    private void scroll(int pos, float off) {
        position = pos;
        offset = off;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Integer division: a 1000 px strip gives 333 px tabs. Halfway from page 0 to page 1
        // (offset 0.5), the line spans 166.5 to 499.5.
        int tabWidth = getWidth() / getChildCount();
        float left = (position + offset) * tabWidth;
        // Occupies the bottom lineHeight pixels and covers the tabs' lower edge, since the
        // children were drawn first.
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), paint);
    }
}
