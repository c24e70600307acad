/*
 * An editable text field with a leading icon and a trailing clear button, both drawn as compound
 * drawables, and each reports taps to an optional listener. The constructors read the background,
 * padding and start and end drawables from XML attributes when given; init then fills in default
 * drawables, applies the padding and hides the clear button. After that, focus changes and text
 * edits show the clear button only while the field has focus and holds text. onTouchEvent tests
 * where a finger-up lands against the padding around each drawable. A tap on the clear button
 * empties the text unless a ClearClickListener handles it.
 */
package com.zalvodex.app.controls.ClearEditTextWithIcon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.DensityUtil;

/**
 * 自定义整改后包含图片的编辑框,属性如下
 * <pre>
 *     android:drawableStart
 *     android:drawableEnd(默认显示为清除editext的小图)
 *     android:background(设置背景)
 *     android:drawablePadding(图标与editext间距)
 *     android:paddingLeft(左边距)
 *     android:paddingRight(右边距)
 *     android:paddingTop(上边距)
 *     android:paddingBottom(下边距)
 * </pre>
 *
 * 对外提供的事件包括:
 * <pre>
 *     ClearClickListener(点击清除小图的事件)
 *     IconClickListener(点击图标的事件)
 * </pre>
 */


public class ClearEditTextWithIcon extends AppCompatEditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * 背景
     **/
    private Drawable backgroundDrawable;

    /**
     * 左边按钮的icon
     */
    private Drawable iconDrawable;

    /**
     * 右边的清除icon
     */
    private Drawable clearDrawable;

    /**
     * These defaults are dp values converted in initAttrs; the one-argument constructor skips
     * initAttrs, so there they reach init as plain pixel counts (10, 12, 8 and 0).
     */
    private int drawablePad = 10;

    private int padLeft = 12;

    private int padRight = 8;

    private int padTop, padBottom;

    @SuppressWarnings("unused")
    private String TAG;

    private IconClickListener iconClickListener;


    private ClearClickListener clearClickListener;

    public ClearEditTextWithIcon(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ClearEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(attrs);
        init();
    }

    public ClearEditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(attrs);
        init();
    }

    public IconClickListener getIconClickListener() {
        return iconClickListener;
    }

    public void setIconClickListener(IconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public ClearClickListener getClearClickListener() {
        return clearClickListener;
    }

    public void setClearClickListener(ClearClickListener clearClickListener) {
        this.clearClickListener = clearClickListener;
    }

    private Context context;

    /**
     * 获得自定义的样式属性
     */
    void initAttrs(AttributeSet attrs) {
        /**
         * 在R.attr中检索都有关的属性值
         */
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.background, android.R.attr.paddingLeft,
                        android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom,
                        android.R.attr.drawablePadding, android.R.attr.drawableStart, android.R.attr.drawableEnd});
        // The indices follow the order of the attribute array above: 0 is background, 1 to 4 are
        // left, top, right and bottom padding, 5 is drawablePadding, 6 is drawableStart and 7 is
        // drawableEnd.
        backgroundDrawable = typedArray.getDrawable(0);
        iconDrawable = typedArray.getDrawable(6);
        clearDrawable = typedArray.getDrawable(7);
        drawablePad = typedArray.getDimensionPixelSize(5, DensityUtil.dipToPx(context, drawablePad));
        padLeft = typedArray.getDimensionPixelSize(1, DensityUtil.dipToPx(context, padLeft));
        padRight = typedArray.getDimensionPixelSize(3, DensityUtil.dipToPx(context, padRight));
        padTop = typedArray.getDimensionPixelSize(2, 0);
        padBottom = typedArray.getDimensionPixelSize(4, 0);

    }

    void init() {
        /**
         * 设置背景
         */
        if (backgroundDrawable == null) {
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_search);
        }
        setBackground(backgroundDrawable);

        //设置左边的图标
        if (iconDrawable == null)
            iconDrawable = getResources().getDrawable(R.drawable.icon_search_new);
        // Bounds must be set, because setCompoundDrawables draws drawables with the bounds they
        // already have; here each keeps its minimum size.
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        /**
         * 设置右边清除按钮图标
         */
        if (clearDrawable == null)
            clearDrawable = getResources().getDrawable(R.drawable.lixian);
        clearDrawable.setBounds(0, 0, clearDrawable.getMinimumWidth(), clearDrawable.getMinimumHeight());

        //设置drawable
        setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], clearDrawable, getCompoundDrawables()[3]);

        //设置drawable间隙
        setCompoundDrawablePadding(drawablePad);

        //设置padding
        setPadding(padLeft, padTop, padRight, padBottom);

        //设置右侧清除按钮是否隐藏
        setClearIconVisible(false);

        //设置监听
        setOnFocusChangeListener(this);
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        if (start != null) {
            iconDrawable = start;
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        }
        if (end != null) {
            clearDrawable = end;
            clearDrawable.setBounds(0, 0, clearDrawable.getMinimumWidth(), clearDrawable.getMinimumHeight());
        }
        setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], clearDrawable, getCompoundDrawables()[3]);

        setClearIconVisible(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Its signature matches TextView's own text-change hook, so it runs on edits; while the field
     * is unfocused the clear button is left as it is.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[0] != null) {
                // The icon zone runs from the left padding to the total left padding, which adds
                // the icon width and drawablePadding. For example, padding 12, an icon 40 wide and
                // a gap of 10 accept x from 12 to 62, the gap included.
                boolean isInnerWidth = (event.getX() > getPaddingLeft() && event.getX() < getTotalPaddingLeft());
                boolean isInnerHeight = (event.getY() > 0 && event.getY() < getHeight());
                boolean isClearAction = (isInnerWidth && isInnerHeight);
                if (isClearAction) {
                    // With no icon listener the touch falls through to the clear-button test and
                    // then to normal handling.
                    if (null != iconClickListener)
                        return iconClickListener.click(event);
                }
            }
            // A non-null right drawable means the clear button is shown, because
            // setClearIconVisible removes it while hidden.
            if (getCompoundDrawables()[2] != null) {
                if (getText().length() > 0) {
                    boolean isInnerWidth = (event.getX() > getWidth() - getTotalPaddingRight())
                            && (event.getX() < ((getWidth() - getPaddingRight())));
                    boolean isInnerHeight =
                            (event.getY() > 0) && (event.getY() < (getHeight()));
                    boolean isClearAction = (isInnerWidth && isInnerHeight);
                    if (isClearAction) {
                        // A clear listener takes the place of the default clearing, and its result
                        // ends the handling; otherwise the text is emptied and the touch still
                        // goes to the superclass.
                        if (null != clearClickListener)
                            return clearClickListener.click(event);
                        else
                            this.setText("");
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }
}
