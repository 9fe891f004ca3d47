/*
 * Wraps a chat input bar that lives inside a given root view: a text field, a switch-to-voice
 * image, a send button and an add button. show and hide change the root's visibility together with
 * the soft keyboard, and hiding reads that visibility back. registerTextInputEvent connects both
 * the keyboard's send or done action and the send button to one path. That path checks whether the
 * user is blocked, then calls tryPostText, which strips trailing newlines, hands non-empty text to
 * the poster and clears the field.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 *
 * 键盘输入组件
 *
 * 包括输入框、语音切换、添加、提交控件
 *
 */
public class KeyBoardInputView {

    final InputMethodManager imm;
    final View root;
    final ImageView switch2Voice;
    final EditText editText;
    final Button postTextButton;
    final ImageButton addImageButton;

    /**
     * 输入框提交消息
     */
    public interface TextMessagePoster {
        public void post(String msg);
    }

    /**
     * The root layout must contain views with these four ids; each is looked up once here and
     * reused by every other method.
     */
    public KeyBoardInputView(View root, InputMethodManager imm) {
        super();
        this.root = root;
        this.imm = imm;
        switch2Voice = (ImageView) root.findViewById(R.id.btn_switch_to_voice);
        editText = (EditText) root.findViewById(R.id.text);
        postTextButton = (Button) root.findViewById(R.id.post_comment);
        addImageButton = (ImageButton) root.findViewById(R.id.btn_add);
    }

    /**
     * 显示键盘
     */
    public void show() {
        root.setVisibility(View.VISIBLE);
        // Focus goes to the field before showSoftInput, so the keyboard opens for this field.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED); // 强制显示键盘并获取焦点
    }

    /**
     * 隐藏键盘
     */
    public void hide() {
        root.setVisibility(View.GONE);
        // The window token comes from root, so the keyboard is dismissed for the window that holds
        // this input bar.
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    /**
     * 是否键盘正在隐藏
     * @return 是否
     */
    public boolean hiding() {
        // Only GONE counts as hiding; a root made INVISIBLE elsewhere reports false.
        return root.getVisibility() == View.GONE;
    }

    /**
     * 设置切换按钮监听器
     * @param listener 监听器
     */
    public void setSwitch2VoiceListener(android.view.View.OnClickListener listener) {
        switch2Voice.setOnClickListener(listener);
    }

    /**
     * 为输入框注册输入事件
     * @param context 上下文
     * @param user 当前用户
     * @param poster 发送消息器
     */
    public void registerTextInputEvent(final Context context, final User user, final TextMessagePoster poster) {
        // 输入框输入完成事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The blocked check runs before the action id is examined, so for a blocked user
                // every editor action is consumed and nothing is posted.
                if (VenderLoader.checkBlocked(user, context))
                    return true;
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Passes on tryPostText's result: false for empty text lets the action fall
                    // through to the field's default handling.
                    return tryPostText(context, poster);
                }
                // Actions other than send or done are left to the default editor handling.
                return false;
            }
        });

        // 提交按钮点击事件
        postTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Like the editor action, a blocked user posts nothing.
                if (!VenderLoader.checkBlocked(user, context))
                    tryPostText(context, poster);
            }
        });
    }

    /**
     * 除去尾部换行
     * @param source 原字符串
     * @return 除去尾部换行的字符串
     */
    private static String trimTail(String source) {
        // Empty input is returned unchanged.
        if (source.length() > 0 && source.length() > 0) {
            if (source.endsWith("\n")) {
                // Walks back over trailing '\n' only: "ab\n\n" stops at index 1 and becomes "ab",
                // while "ab\r\n" becomes "ab\r".
                int end = source.length() - 1;
                // A string of only newlines becomes empty.
                while (end >= 0 && source.charAt(end) == '\n') {
                    end --;
                }
                source = source.substring(0, end + 1);
            }
        }
        return source;
    }

    /**
     * 尝试提交
     * @param context 上下文
     * @param poster 发送消息器
     * @return 如果提交成功，返回true
     */
    private boolean tryPostText(final Context context, TextMessagePoster poster) {
        // Only trailing newlines are removed, so text made of spaces still counts as content and
        // is posted.
        String content =  trimTail(editText.getText().toString());
        boolean ret = false;
        if (content.length() > 0) {
            if (poster != null) {
                poster.post(new String(content));
            }
            // The field is cleared after any non-empty text, even when no poster was registered.
            editText.setText("");
            ret = true;
        } else {
            Notice.notice(context, "内容不能为空");
        }
        return ret;
    }

    /**
     * 设置输入文本框内容
     * @param text 文本
     */
    public void setEditText(String text) {
        // text must not be null; the cursor is placed after its last character, so typing
        // continues at the end.
        editText.setText(text);
        editText.setSelection(text.length());
        editText.requestFocus();
    }

}
