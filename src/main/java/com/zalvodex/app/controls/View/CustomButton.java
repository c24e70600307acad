/*
 * A button that draws an optional left and right drawable itself, beside the text span centred in
 * the view, rather than through compound drawables. The constructor reads both drawables and a
 * left and right margin from styled attributes and hands the drawables to setDrawable, which sizes
 * them and requests layout. onMeasure grows the view to fit them. onLayout turns their widths and
 * the margins into extra horizontal padding on top of the padding captured at construction. onDraw
 * places each drawable relative to the measured text width.
 */
package com.zalvodex.app.controls.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zalvodex.app.R;

public class CustomButton extends AppCompatButton {
    private float textMarginRight;
    private float textMarginLeft;
    int textPaddingRight;
    int textPaddingLeft;
    Drawable mDrawableRight;
    Drawable mDrawableLeft;
    /**
     * Padding as it was right after construction. onLayout adds to these base values rather than
     * to the current padding, so repeated layout passes do not pile padding on padding.
     */
    int pl, pr;

    /**
     * Holds any object a caller attaches. Nothing in this class reads it.
     */
    private Object customAttribute;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Object getCustomAttribute() {
        return customAttribute;
    }

    public void setCustomAttribute(Object customAttribute) {
        this.customAttribute = customAttribute;
    }

    /**
     * Without attributes, the drawables and margins stay null and zero, and only the base padding
     * is recorded.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
            try {
                textMarginRight = a.getDimension(3, 0);
                textMarginLeft = a.getDimension(2, 0);
                Drawable left = a.getDrawable(0);
                Drawable right = a.getDrawable(1);
                setDrawable(left, right);
            } finally {
                a.recycle();
            }
        }
        // Captured after setDrawable has run, but setDrawable does not touch padding, so these are
        // the XML or style paddings.
        pl = getPaddingLeft();
        pr = getPaddingRight();

    }

    /**
     * Keeps the size computed by the superclass unless the drawables need more. The width must fit
     * both intrinsic widths summed, and the height must fit the taller one. Example: drawables of
     * 40x30 and 20x50 require at least 60x50.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = 0;
        int measuredHeight = 0;

        if (mDrawableRight != null) {
            measuredWidth += mDrawableRight.getIntrinsicWidth();
            measuredHeight = mDrawableRight.getIntrinsicHeight();
        }

        if (mDrawableLeft != null) {
            measuredWidth += mDrawableLeft.getIntrinsicWidth();
            int h = mDrawableLeft.getIntrinsicHeight();
            measuredHeight = measuredHeight > h ? measuredHeight : h;
        }

        setMeasuredDimension(Math.max(getMeasuredWidth(), measuredWidth), Math.max(getMeasuredHeight(), measuredHeight));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mDrawableRight != null) {
            textPaddingRight = mDrawableRight.getIntrinsicWidth() / 2;
        }
        if (mDrawableLeft != null) {
            textPaddingLeft = mDrawableLeft.getIntrinsicWidth() / 2;
        }
        // With both drawables present, neither width is added, so the padding grows only by the
        // margins.
        if (mDrawableLeft != null && mDrawableRight != null) {
            textPaddingLeft = textPaddingRight = 0;
        }

        // The cast binds before the division, so the margin is truncated first and then halved in
        // integer arithmetic. Example: base padding 8, left drawable 48 wide, margin 10.7 gives 8
        // + 24*2 + 10/2 = 61.
        setPadding(pl + textPaddingLeft * 2 + (int) textMarginLeft / 2, getPaddingTop(), pr + textPaddingRight * 2 + (int) textMarginRight / 2, getPaddingBottom());
    }

    /**
     * Each drawable's bounds start at 0,0 (see setDrawable), so the canvas is translated to the
     * target spot, drawn on, and restored so the next drawing is unaffected.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawableRight != null) {
            Rect rect = mDrawableRight.getBounds();
            float txtw = getPaint().measureText(getText().toString());
            // Right drawable starts at the right end of the text, pulled back by half its width
            // plus half the right margin. Example: width 300, text 100, drawable 40 wide, margin
            // 0: 150 + 50 - 20 = 180.
            float dx = getWidth() / 2 + txtw / 2 - textPaddingRight + textMarginRight / 2;
            // Clamp so the drawable never runs past the right edge.
            if (dx + rect.width() >= getWidth()) dx = getWidth() - rect.width();
            // Bounds top is 0, so half of bottom is half the drawable height, and this centres it
            // vertically.
            float dy = getHeight() / 2 - rect.bottom / 2;
            canvas.save();
            canvas.translate(dx, dy);
            mDrawableRight.draw(canvas);
            canvas.restore();
        }

        if (mDrawableLeft != null) {
            Rect rect = mDrawableLeft.getBounds();
            float txtw = getPaint().measureText(getText().toString());
            // Mirror of the right side, ending the drawable at the text's left end. It is clamped
            // at 0 below so it never starts left of the view.
            float dx = getWidth() / 2 - txtw / 2 + textPaddingLeft - textMarginLeft / 2f - rect.width();
            if (dx <= 0) dx = 0;
            float dy = getHeight() / 2 - rect.bottom / 2;
            canvas.save();
            canvas.translate(dx, dy);
            mDrawableLeft.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Both drawables take the button's current drawable state and intrinsic-size bounds at the
     * origin. Registering this view as their callback lets them request redraws. A null argument
     * clears that side.
     */
    public void setDrawable(final Drawable left, final Drawable right) {
        int[] stats = getDrawableState();

        if (left != null) {
            left.setState(stats);
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            left.setCallback(this);
        }

        if (right != null) {
            right.setState(stats);
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            right.setCallback(this);
        }

        mDrawableRight = right;
        mDrawableLeft = left;
        // Drawable sizes feed onMeasure and onLayout, so a new layout pass is needed, not just a
        // redraw.
        requestLayout();
    }
}
