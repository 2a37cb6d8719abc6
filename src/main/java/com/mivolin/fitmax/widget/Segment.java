/*
 * Two-option segmented control: a horizontal LinearLayout holding two equal-width, centered labels
 * with left and right backgrounds. Tapping a label selects it, deselects the other and reports
 * position 0 or 1 to an optional listener. Every constructor ends in init, which builds both
 * labels before any setter can reach them. Selection state lives only in each label's own selected
 * flag, which the shared color state list reacts to. Neither label is selected until the first
 * tap.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolin.fitmax.R;

import org.xmlpull.v1.XmlPullParser;

public class Segment extends LinearLayout {

    /**
     * Left label (position 0) and right label (position 1); created once in init and never
     * replaced.
     */
    private TextView textView1, textView2;

    /**
     * Optional; when null, taps still switch the selection but nobody is told.
     */
    private OnSegmentViewClickListener onSegmentViewClickListener;//点击事件调用类

    public Segment(Context context) {
        super(context);
        init();
    }

    public Segment(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Segment(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Segment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        textView1 = new TextView(getContext());
        textView2 = new TextView(getContext());
        // Zero width with weight 1 on both labels makes the row split its width evenly between
        // them, whatever the text length.
        textView1.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        textView2.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        try {
            // One color state list is parsed from an XML resource and shared by both labels; if
            // loading or parsing throws, both keep their default text color and construction
            // continues.
            XmlPullParser xrp = getResources().getXml(R.drawable.seg_text_color);
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            textView1.setTextColor(csl);
            textView2.setTextColor(csl);
        } catch (Exception e) {

        }
        textView1.setGravity(Gravity.CENTER);
        textView2.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, while setTextSize below uses dp, so the padding does not scale
        // with screen density the way the text does.
        textView1.setPadding(3, 6, 3, 6);
        textView2.setPadding(3, 6, 3, 6);
        setTextSize(13);


        textView1.setBackgroundResource(R.drawable.seg_left);
        textView2.setBackgroundResource(R.drawable.seg_right);

        // Clears any existing children so the layout holds just the two labels, left then right.
        removeAllViews();
        addView(textView1);
        addView(textView2);

        textView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label that is already selected does nothing and fires no callback,
                // so the listener only sees real changes.
                if (!textView1.isSelected()) {
                    textView1.setSelected(true);
                    textView2.setSelected(false);
                    if(onSegmentViewClickListener != null){
                        onSegmentViewClickListener.onSegmentViewClieck(Segment.this, 0);
                    }
                }
            }
        });


        textView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left label's handler, reporting position 1 instead of 0.
                if (!textView2.isSelected()) {
                    textView2.setSelected(true);
                    textView1.setSelected(false);
                    if(onSegmentViewClickListener != null){
                        onSegmentViewClickListener.onSegmentViewClieck(Segment.this, 1);
                    }

                }
            }
        });

    }

    /**
     * Applies the size in density-independent pixels to both labels, so 13 gives 13dp text; init
     * calls this with 13 as the default.
     */
    public void setTextSize(int dp) {
        if (textView1 != null)
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        if (textView2 != null)
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }


    public void setText1(String text1) {
        if (this.textView1 != null) {
            this.textView1.setText(text1);
        }
    }

    /**
     * The int goes to TextView.setText(int), so it must be a string resource id, not a number to
     * display.
     */
    public void setText1(int text1) {
        if (this.textView1 != null) {
            this.textView1.setText(text1);
        }
    }

    /**
     * Returns the left label's current text, or null if the label was never created.
     */
    public CharSequence getText1(String text1) {
        return this.textView1 != null ? textView1.getText() : null;
    }

    public void setText2(String text2) {
        if (this.textView2 != null) {
            this.textView2.setText(text2);
        }
    }

    public void setText2(int text2) {
        if (this.textView2 != null) {
            this.textView2.setText(text2);
        }
    }

    public CharSequence getText2(String text2) {
        return this.textView2 != null ? textView2.getText() : null;
    }

    public OnSegmentViewClickListener getOnSegmentViewClickListener() {
        return onSegmentViewClickListener;
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener onSegmentViewClickListener) {
        this.onSegmentViewClickListener = onSegmentViewClickListener;
    }

    /**
     * Exposes the label itself; changing its selected state through it bypasses the click handler,
     * so no callback fires.
     */
    public TextView getTextView1() {
        return textView1;
    }

    public TextView getTextView2() {
        return textView2;
    }

    public interface OnSegmentViewClickListener {  //定义一个接口

        /**
         * @param segmentView segment的view（即this）
         * @param clickPosition 0：点击的是textView1
         *                      1：点击的是textView2
         */
        void onSegmentViewClieck(View segmentView, int clickPosition);
    }
}
