package com.quataren.mathhero;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width and height, again
 * whenever the text or the view's size changes. The size given in the layout is the largest used.
 */
public class AutoResizeTextView extends TextView {
    //! 縮小後のラベルの比率（"AC"キー）
    private static final float smaller_ratio = 0.6f;
    //! 縮小の刻み(px)
    private static final float step = 1f;
    private final float max_text_size;
    //! キーパッドのラベルかどうか
    private boolean btn;
    //! ラベルを小さく表示するかどうか
    private boolean smaller;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        max_text_size = getTextSize();
    }

    public void setBtn(boolean btn) {
        this.btn = btn;
        refit(getWidth(), getHeight());
    }

    public void setSmaller(boolean smaller) {
        this.smaller = smaller;
        refit(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit(w, h);
    }

    /** Starts from the largest size and steps down until the text's width and line height fit. */
    private void refit(int w, int h) {
        int width = w - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = h - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) return;
        float size = max_text_size;
        if (btn && smaller) size *= smaller_ratio;
        String text = getText().toString();
        Paint paint = new Paint(getPaint());
        paint.setTextSize(size);
        while (size > step && (paint.measureText(text) > width || paint.getFontSpacing() > height)) {
            size -= step;
            paint.setTextSize(size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
