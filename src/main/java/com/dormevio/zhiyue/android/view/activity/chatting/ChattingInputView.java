/*
 * Pairs the keyboard and voice inputs so that the switch button of each hides it and shows the
 * other, keeping one visible after each switch. The two register methods pass straight through to
 * the matching view.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.model.meta.user.User;

import java.io.File;

/**
 * 输入组件: switches between the keyboard and the voice input and passes their posts on; the add
 * button of the keyboard gets the given listener.
 */
public class ChattingInputView {

    final AudioRecorderView audioRecorderView;
    final KeyBoardInputView keyBoardInputView;

    public ChattingInputView(final AudioRecorderView audioRecorderView, final KeyBoardInputView keyBoardInputView,
                             View.OnClickListener addImageListener) {
        this.audioRecorderView = audioRecorderView;
        this.keyBoardInputView = keyBoardInputView;
        // The keyboard's switch button hides the keyboard input and shows the voice input.
        keyBoardInputView.setSwitch2VoiceListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyBoardInputView.hide();
                audioRecorderView.show();
            }
        });
        // The voice view's switch button does the reverse, so either switch leaves the other input
        // showing.
        audioRecorderView.setSwitch2KeyboardListener(new View.OnClickListener() {
            public void onClick(View v) {
                audioRecorderView.hide();
                keyBoardInputView.show();
            }
        });
        // A null listener leaves the add-image button as it is.
        if (addImageListener != null)
            keyBoardInputView.addImageButton.setOnClickListener(addImageListener);
    }

    public void registerTextInputEvent(Context context, User user, KeyBoardInputView.TextMessagePoster poster) {
        // Text posts come from the keyboard view only.
        keyBoardInputView.registerTextInputEvent(context, user, poster);
    }

    public void registerRecordingEvent(Context context, User user, File audioDir,
                                     AudioRecorderView.AudioMessagePoster poster) {
        // Voice posts come from the recorder view; each press records to a new file in audioDir.
        audioRecorderView.registerRecordingEvent(context, user, audioDir, poster);
    }
}
