/*
 * Draws the numeric value on the thumb of a SeekBar whose max is set to 300. The shown number is
 * the progress plus the absolute value of the stored minimum, 30 by default, so the bar reads from
 * 30 to 330. onDraw lets the SeekBar draw first, then places the text over the thumb.
 */
package tech.calnevia.sopu.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import tech.calnevia.sopu.R;

/**
 * 带字体效果的SeekBar
 */
public class TextThumbSeekBar extends SeekBar {

    private int mThumbSize;
    /**
     * Kept here instead of in SeekBar's own minimum, so progress still starts at 0 and only the
     * printed number is offset.
     */
    private int mSeekBarMin = 30;
    private TextPaint mTextPaint;


    /**
     * Every constructor ends up setting max to 300.
     */
    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
        this.setMax(300);
    }

    public TextThumbSeekBar(Context context) {
        this(context, null);
        this.setMax(300);

    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setMax(300);

        mThumbSize = getResources().getDimensionPixelSize(R.dimen.width25);
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.txtSize16));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }



    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //最小值取绝对值，显示的数值为进度加最小值
        int realMin = mSeekBarMin < 0 ? mSeekBarMin * -1 : mSeekBarMin;
        String text = String.valueOf(this.getProgress() + realMin);

        final  Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int maxThumbOffset = this.getPaddingLeft() - this.getThumbOffset();
        int minThumbOffset = this.getPaddingRight() - this.getThumbOffset();
        int thumbWidth     = this.getWidth() - maxThumbOffset - minThumbOffset;
        float ratio        = (float)this.getProgress() / this.getMax();

        // thumbX moves along the track as the ratio goes from 0 to 1. add shifts the text by half
        // the thumb size, right at the start and left at the end. At progress 150 of 300 the ratio
        // is 0.5, the shift is 0, and the text reads 180 at mid-track.
        float thumbX       = ratio * thumbWidth + maxThumbOffset;
        float add          = mThumbSize * (0.5f-ratio);
        // Adds half the text bounds height to the view's vertical middle to place the baseline.
        float textY        = this.getHeight() / 2.0f + bounds.height() / 2.0f;
        canvas.drawText(text, thumbX + add, textY, mTextPaint);
    }

    @Override
    public void setMin(int min) {

        this.mSeekBarMin = min;
        // The max is set back to 300 on each call, so the range stays fixed whatever minimum is
        // given.
        super.setMax(300);

    }


}
