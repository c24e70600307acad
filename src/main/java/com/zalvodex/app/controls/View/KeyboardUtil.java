/*
 * A numeric on-screen keyboard bound to one text field, replacing the system input method for it.
 * The constructors load a keyboard XML, suppress the system keyboard on the field and install a
 * focus listener. Gaining focus calls showSoftKeyboard and losing it calls hideSoftKeyboard.
 * Showing adds a tap-to-dismiss layer and the keyboard container to the activity's decor view,
 * scrolls the page up if needed and stores that scroll in the field's tag. Hiding reads the tag
 * back to undo the scroll before removing both views. Key presses edit the field through keyCode.
 * The confirm and cancel buttons and the hide callback report to optional listeners.
 */
package com.zalvodex.app.controls.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 自定义数字键盘
 */
public class KeyboardUtil {
    /**
     * 判断当前键盘是否显示
     */
    private volatile boolean isShow = false;

    /**
     * Rebuilt by the type-taking constructor and setKeyboardType, and attached to the KeyboardView
     * on each show.
     */
    private Keyboard mKeyboard;
    private KeyboardView mKeyboardView;
    private Context mContext;
    private TextView mEditText;
    /**
     * Inflated once and reused. Having a parent means the keyboard is on screen, which
     * showSoftKeyboard and hideSoftKeyboard both test.
     */
    private View mViewContainer;
    /**
     * Transparent layer added behind the keyboard. Tapping it hides the keyboard and fires the
     * hide callback.
     */
    private LinearLayout emptyLayout;
    private HideKeyboardCallback mHideKeyboardCallback;
    // 空白视图onClickListener
    private View.OnClickListener emptyLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftKeyboardAndCallback();
        }
    };
    /**
     * Null when the two-argument constructor was used, which showSoftKeyboard treats like NORMAL.
     */
    private KeyboardType keyboardType;

    /**
     * Always uses the keyboard_number layout and leaves keyboardType null.
     */
    public KeyboardUtil(Context context, TextView edit) {
        this.mEditText = edit;
        this.mContext = context;
        this.mKeyboard = new Keyboard(context, R.xml.keyboard_number);
        hideSystemSoftKeyboard(edit);
        setAutoShowOnFocus(true);
    }

    public KeyboardUtil(Context context, TextView edit, KeyboardType keyboardType) {
        this.mEditText = edit;
        this.mContext = context;
        this.keyboardType = keyboardType;
        switch (keyboardType){
            case NORMAL:
                this.mKeyboard = new Keyboard(context, R.xml.keyboard_number);
                break;
            case MINUS:
                this.mKeyboard = new Keyboard(context, R.xml.keyboard_number_minus);
                break;
        }
        hideSystemSoftKeyboard(edit);
        setAutoShowOnFocus(true);
    }

    /**
     * 在页面底部显示键盘，并添加空白遮罩（点击后隐藏键盘）
     */
    public void showSoftKeyboard() {
        // Returning when already attached avoids adding the same view to the decor a second time,
        // which would throw.
        if (mViewContainer == null) {
            mViewContainer = LayoutInflater.from(mContext).inflate(R.layout.keyboard_view, null);
            mViewContainer.setFitsSystemWindows(true);
        } else if(mViewContainer.getParent() != null){
            return;
        }
        // The Context must be an Activity and its decor view a FrameLayout, or these casts throw.
        final FrameLayout content = (FrameLayout) ((Activity) mContext).getWindow().getDecorView();
        mKeyboardView = (KeyboardView) mViewContainer.findViewById(R.id.keyboard_content);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        // 判断底部有没有虚键盘，有的话放在虚键盘的上面，否则占满整个底部
        if (AppUtil.hasSoftKeys(((Activity) mContext).getWindowManager())) {
            params.setMargins(0, 0, 0, AppUtil.getNavigationBarHeight(mContext));
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        // 空白遮罩底部高度
        if (emptyLayout == null) {
            emptyLayout = new LinearLayout(mContext);
        }
        // Computed for layout params that are not passed to addView, so the layer is added with
        // the container's default params.
        int emptyHeight = content.getHeight() - mViewContainer.getHeight();
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, emptyHeight);
        emptyLayoutParams.gravity = Gravity.TOP;
        // adds the view to the layout
        if (emptyLayout != null) {
            emptyLayout.setOnClickListener(emptyLayoutListener);
            // Added before the keyboard container so the container sits above it in drawing order
            // and receives its own touches.
            content.addView(emptyLayout);
        }
        content.addView(mViewContainer, params);
        content.setTag(R.id.tag_keyboard_view, mViewContainer);
        // Scrolls the decor's first child, the page content, up so the field stays visible. A
        // non-positive result is stored as 0 so hideSoftKeyboard knows nothing was scrolled.
        int offset = getMoveHeight(mEditText);
        if (offset > 0) {
            content.getChildAt(0).scrollBy(0, offset);
        } else {
            offset = 0;
        }
        // The field's tag is used for this scroll offset, so anything else setting that tag to a
        // non-Integer makes hideSoftKeyboard throw a ClassCastException.
        mEditText.setTag(offset);

        Button btnOk = (Button) mViewContainer.findViewById(R.id.keyboard_btn_ok);
        Button btnCancel = (Button) mViewContainer.findViewById(R.id.keyboard_btn_cancel);
        // MINUS hides the OK button and removes its listener, while NORMAL and a null type show
        // it. The cancel button is always wired.
        if (keyboardType != null) {
            switch (keyboardType) {
                case NORMAL:
                    btnOk.setVisibility(View.VISIBLE);
                    btnOk.setOnClickListener(okBtnClickListener);
                    break;
                case MINUS:
                    btnOk.setVisibility(View.GONE);
                    btnOk.setOnClickListener(null);
                    break;
            }
        } else {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(okBtnClickListener);
        }
        btnCancel.setOnClickListener(cancelBtnClickListener);
        isShow = true;
    }

    /**
     * No-op unless the container is attached, so extra calls, such as from focus loss after a tap
     * on the layer, are harmless.
     */
    public void hideSoftKeyboard() {
        if (mViewContainer != null && mViewContainer.getParent() != null) {

            Object tagObj = mEditText.getTag();
            int offset = tagObj != null ? (int) mEditText.getTag() : 0;

            if (offset > 0) {
                ViewGroup decorView = (ViewGroup) mViewContainer.getParent();
                decorView.getChildAt(0).scrollBy(0, offset * -1);
                // Resetting the tag to 0 prevents a later hide from scrolling the page down a
                // second time.
                mEditText.setTag(0);
            }
            ((ViewGroup) (mViewContainer.getParent())).removeView(emptyLayout);
            ((ViewGroup) (mViewContainer.getParent())).removeView(mViewContainer);

            isShow = false;
        }
    }

    /**
     * The callback fires even when hideSoftKeyboard did nothing because the keyboard was not
     * showing.
     */
    public void hideSoftKeyboardAndCallback() {
        hideSoftKeyboard();
        if (hasHideKeyboardCallback()) {
            mHideKeyboardCallback.callback();
        }
    }

    private KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // postInvalidate asks the KeyboardView to redraw after each key; all other action
            // events are ignored.
            if (mEditText != null) {
                keyCode(primaryCode, mEditText);
            }
            if (mKeyboardView != null) {
                mKeyboardView.postInvalidate();
            }
        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };


    /**
     * 点击键盘之后的事件具体实现
     */
    private void keyCode(int primaryCode, TextView editText)
    {
        // Handles a key in two groups. When text is selected and the field has focus, a digit or
        // delete replaces or removes the selection. Otherwise delete removes one character before
        // the cursor and a digit is inserted at it. Confirm and minus act the same either way.
        // Unrecognised codes are inserted as the char with that code, so code 49 inserts "1".
        Editable editable = editText.getEditableText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With a selection, a normal key deletes the selection and inserts the character in its
        // place.
        if (end - start > 0 && editText.hasFocus()) {
            // Confirm and minus key codes come from integer resources and are compared on every
            // press, before the digit fallback.
            if (primaryCode == mContext.getResources().getInteger(R.integer.keycode_confirm)) {
                if (hasBtnOkClickListener()) {
                    okClickListener.clickBtnOk();
                }
            } else if (primaryCode == mContext.getResources().getInteger(R.integer.keycode_minus)) {
                if (editText.hasFocus() && editText.getText() != null) {
                    // 包含负号，按下取消
                    if (editText.getText().toString().contains(mContext.getResources().getString(R.string.keyboard_minus))) {
                        // Minus toggles a leading sign. Example: "12" becomes "-12", and pressing
                        // again deletes the first character to give "12". This relies on the minus
                        // being at index 0 when present anywhere in the text.
                        editable.delete(0, 1);
                    } else {
                        editable.insert(0, "-");
                    }
                }
            } else {
                editable.delete(start, end);
                if (primaryCode != Keyboard.KEYCODE_DELETE) {
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Nothing is deleted at cursor position 0 or when the text is empty, so start - 1
            // never goes negative.
            if (editText.hasFocus() && !TextUtils.isEmpty(editable) && start > 0) {
                editable.delete(start - 1, start);
            }
        } else if (primaryCode == mContext.getResources().getInteger(R.integer.keycode_confirm)) {
            if (hasBtnOkClickListener()) {
                okClickListener.clickBtnOk();
            }
        } else if (primaryCode == mContext.getResources().getInteger(R.integer.keycode_minus)) {
            if (editText.hasFocus() && editText.getText() != null) {
                // 包含负号，按下取消
                if (editText.getText().toString().contains(mContext.getResources().getString(R.string.keyboard_minus))) {
                    editable.delete(0, 1);
                } else {
                    editable.insert(0, "-");
                }
            }
        } else {
            // Without focus the key is dropped, since the cursor position would not be meaningful.
            if (editText.hasFocus()) {
                editable.insert(start, Character.toString((char) primaryCode));
            }

        }
    }

    /**
     * 计算显示键盘时页面需要向上移动的高度
     *
     * @return 返回需要向上移动的高度, 不需要返回0
     */
    private int getMoveHeight(View v) {
        // 1 取整个页面可见区域
        Rect r = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int[] location = new int[2];

        // 2 获取目标编辑框在页面的位置
        v.getLocationOnScreen(location);

        // 2-1 获取编辑框底部位置
        location[1] = location[1] + v.getHeight() + v.getPaddingBottom() + v.getPaddingTop();

        // 3 减去键盘高度
        location[1] -= mKeyboard.getHeight();

        // 4 小于0，不需要进行移动
        if (location[1] < 0) {
            return 0;
        }

        // 5 编辑框底部加键盘高度超出可见区域的部分（另加55dp）
        location[1] = location[1] + mKeyboard.getHeight() - r.bottom + (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 55, mContext.getResources().getDisplayMetrics());
        return location[1] > 0 ? location[1] : 0;
    }

    /**
     * 让指定输入框取消自带输入法
     */
    private void hideSystemSoftKeyboard(TextView edit) {
        //如果SDK版本低于11，清除输入类型
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            //反射调用 setShowSoftInputOnFocus(false)
            try {
                Method method = TextView.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(edit, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置自动弹出键盘的监听器
     */
    private void setAutoShowOnFocus(boolean on) {
        // Installing the listener replaces any focus listener the field already had. It only
        // reacts when the view is an EditText, even though the field is typed as TextView.
        if (mEditText == null) {
            return;
        }
        if (on) {
            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (v instanceof EditText) {
                        if (hasFocus) {
                            showSoftKeyboard();
                        } else {
                            hideSoftKeyboard();
                        }
                    }
                }
            });
        } else {
            mEditText.setOnFocusChangeListener(null);
        }
    }

    // 添加按钮监听
    private View.OnClickListener cancelBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasBtnCancelClickListener()) {
                cancelClickListener.clickBtnCancel();
            }
        }
    };

    private View.OnClickListener okBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasBtnOkClickListener()) {
                okClickListener.clickBtnOk();
            }
        }
    };

    // 确定按钮监听
    private BtnOkClickListener okClickListener;
    // 取消按钮监听
    private BtnCancelClickListener cancelClickListener;

    private boolean hasBtnOkClickListener() {
        return okClickListener != null ? true : false;
    }

    private boolean hasBtnCancelClickListener() {
        return cancelClickListener != null ? true : false;
    }

    public void setOkClickListener(BtnOkClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelClickListener(BtnCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    /**
     * 确定
     */
    public interface BtnOkClickListener {
        void clickBtnOk();
    }

    /**
     * 取消
     */
    public interface BtnCancelClickListener {
        void clickBtnCancel();
    }

    /**
     * True from the end of showSoftKeyboard until a hide that actually removed the views. The flag
     * is volatile, so reads from another thread see the latest write.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setHideKeyboardCallback(HideKeyboardCallback hideKeyboardCallback) {
        mHideKeyboardCallback = hideKeyboardCallback;
    }

    public boolean hasHideKeyboardCallback() {
        return mHideKeyboardCallback != null;
    }

    public interface HideKeyboardCallback {
        void callback();
    }

    /**
     * Swaps the Keyboard and the OK-button behaviour used by the next show. If the keyboard is
     * already on screen, showSoftKeyboard returns early, so the change applies only after hiding
     * and showing again.
     */
    public void setKeyboardType(KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
        switch (keyboardType){
            case NORMAL:
                this.mKeyboard = new Keyboard(mContext, R.xml.keyboard_number);
                break;
            case MINUS:
                this.mKeyboard = new Keyboard(mContext, R.xml.keyboard_number_minus);
                break;
        }
    }

    public enum KeyboardType {
        NORMAL,
        MINUS
    }
}
