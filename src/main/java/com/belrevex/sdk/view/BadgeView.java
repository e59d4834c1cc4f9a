/*
 * Draws a rounded badge with text over the top-right corner of another view. Given a target, init
 * wraps the target and this view in a new FrameLayout placed where the target was, then hides the
 * badge until the caller shows it. setText keeps the text in drawText and gives TextView an empty
 * string. onDraw then paints only the shape and text that drawRedCircle sizes from the target's
 * width, redCircleSize and badgeMargin.
 */
package com.belrevex.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	
	private final static int DEFAULT_BADGE_COLOR = Color.RED;
	
	
    private final static int DEFAULT_MARGIN_DIP = 2;
	private final static int DEFAULT_TEXT_COLOR = Color.WHITE;

    private View target;

    private int badgeColor;
    /**
     * Half the badge height in pixels, from 3 dip. It is also the corner radius and the width per
     * character.
     */
    private int redCircleSize;

    private int badgeMargin;

    /**
     * Created by applyTo. It stays null when there is no target or the target had no ViewGroup
     * parent, and setVisibilityParent then does nothing.
     */
    private FrameLayout container;
    
    private String drawText;
    
    // 定义画笔
    Paint paint = new Paint();
    
    
    // constructors
    public BadgeView(Context context) {
    	this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
    	this(context, attrs, android.R.attr.textViewStyle);
    }
    
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
    	this(context, attrs, defStyle, null);
    }
    
    public BadgeView(Context context, View target) {
    	this(context, null, android.R.attr.textViewStyle, target);
    }
    
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target) {
    	super(context, attrs, defStyle);

        init(target);
    }
    
    
    @Override
    public void setText(CharSequence text, BufferType type) {
    	
    	// 文字由 onDraw 自行绘制，TextView 本身不显示内容
    	drawText = text == null ? "" : text.toString();
    	super.setText("", type);
    }
    
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        
        drawRedCircle(canvas);
    }
    
    private void drawRedCircle(Canvas canvas) {
    	
    	if(target == null) {
    		return;
    	}
    	
    	paint.setAntiAlias(true); // 抗锯齿
        paint.setColor(badgeColor); // 画笔
        
        // The width is (length + 1) units of redCircleSize, or 2 units for empty text, so an empty
        // badge is a circle. Example: target 100 px wide, redCircleSize 6, badgeMargin 4, text
        // "12" gives left = 100 - 3*6 - 4 = 78, right 96, top 4, bottom 16.
        float left = target.getWidth() - (drawText.length()==0? 2: drawText.length() + 1) * redCircleSize - badgeMargin ;
        float top = badgeMargin;
        float right = target.getWidth() - badgeMargin;
        float bottom = 2*redCircleSize+ badgeMargin;
        
        // 绘制矩形
        RectF rf = new RectF(left, top, right, bottom);
        
        // 圆角半径
        canvas.drawRoundRect(rf, redCircleSize, redCircleSize, paint);
        
        
        paint.setColor(DEFAULT_TEXT_COLOR);
        // Integer arithmetic: a size of 6 gives a text size of 9.
        paint.setTextSize(redCircleSize * 3 / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        
        // The baseline is offset by the average of the font's top and bottom, so the glyphs sit
        // centred between rf.top and rf.bottom.
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // 文字在矩形内垂直居中的基线
        int baseline = (int) ((rf.bottom + rf.top - fontMetrics.bottom - fontMetrics.top) / 2);
        // Lands on rf's horizontal middle when this view is as wide as the target.
        canvas.drawText(drawText, getWidth()-rf.width()/2 - badgeMargin, baseline, paint);
    }

    
    
    private void init(View target) {
        this.target = target;

        badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);

        badgeColor = DEFAULT_BADGE_COLOR;
        
        redCircleSize = dipToPixels(3);

        // With a target, the badge stays hidden until setVisibility(VISIBLE) is called. Without
        // one, it is visible but drawRedCircle draws nothing.
        if (target != null) {
            applyTo(target);
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);

        }
    }
    
    public void setVisibilityParent(int visibility) {
    	if(container != null) {
    		container.setVisibility(visibility);
    	}
    	
    }


    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();

        // Without a ViewGroup parent nothing is wrapped.
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);

            group.removeView(target);
            
            // 用 FrameLayout 包住目标视图和角标
            container = new FrameLayout(getContext());
            container.addView(target);
            // Added after the target so it draws on top of it.
            container.addView(this);
            // The container takes the target's old index and layout params, so it keeps the
            // target's place in the parent.
            group.addView(container, index, lp);
            group.invalidate();
        }
    }

    public void setBadgeBackgroundColor(int color) {
        // There is no invalidate here, so the new colour shows on the next redraw.
        this.badgeColor = color;
    }


    private int dipToPixels(int dip) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        // Truncates: 3 dip at density 1.5 is 4.5 px, which becomes 4.
        return (int) px;
    }
}
