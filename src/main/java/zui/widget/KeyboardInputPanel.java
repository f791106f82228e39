package zui.widget;

import android.widget.EditText;

/**
 * 键盘输入面板。
 */
public interface KeyboardInputPanel {

    /**
     * 该输入面板将要绑定的编辑框。
     * @param editText 编辑框
     */
    void setBindEditText(EditText editText);

    /**
     * 设置编辑框可输入文字的最大数量。
     * @param maxLength 最大数量
     */
    void setEditTextMaxLength(int maxLength);

    /**
     * 设置编辑框可输入文字的最小数量。
     * @param minLength 最小数量
     */
    void setEditTextMinLength(int minLength);

    /**
     * 设置编辑框显示的文字。
     * @param text 编辑框显示的文字。
     */
    void setInputText(CharSequence text);

    /**
     * 清空已经输入的文字。
     */
    void clearInput();

    /**
     * 取消面板显示。
     */
    void dismissPanel();

    /**
     * 字符按键监听。
     */
    void setOnKeyCharPressListener(KeyCharPressListener listener);

    /**
     * 完成按键按下监听
     */
    void setOnKeyDonePressListener(KeyDonePressListener listener);

    /**
     * 删除按键按下监听
     */
    void setOnKeyDeletePressListener(KeyDeletePressListener listener);

    /**
     * 设置触觉反馈监听。
     */
    void setOnKeyPressHapticFeedbackListener(HapticFeedbackListener listener);

    /**
     * 设置声音反馈监听
     */
    void setOnKeyPressPlaySoundEffectListener(PlaySoundEffectListener listener);

    /**
     * 字符按键监听。
     */
    interface KeyCharPressListener {
        /**
         * 字符按键被按下
         * @param keyChar 按键字符。
         */
        boolean onKeyChar(String keyChar);
    }

    /**
     * 完成按键监听。
     */
    interface KeyDonePressListener {
        /**
         * 完成按键被按下。
         */
        boolean onDone();
    }

    /**
     * 删除按键监听。
     */
    interface KeyDeletePressListener {
        /**
         * 删除按键被按下。
         */
        boolean onDelete();
    }

    /**
     * 产生触觉反馈时调用
     */
    interface HapticFeedbackListener {
        /**
         * 针对触摸键盘产生触觉反馈时。
         */
        void onHapticFeedback();
    }

    /**
     * 产生声音效果时调用
     */
    interface PlaySoundEffectListener {
        /**
         * 针对触摸键盘产生声音效果时。
         */
        void onPlaySoundEffect();
    }

}
