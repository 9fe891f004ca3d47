/*
 * Drives a hold-to-talk button. Touching down starts a new recorder writing to a file named by the
 * current time in the given directory and shows the recording indicator. Lifting or cancelling
 * stops the recorder and hands the file path and duration to the poster. The recorder field
 * carries a recording from the down event to the release. Both postRecording and stopRecording
 * clear it, so a release after the recorder's own error or length-limit callback posts nothing a
 * second time.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.io.File;

/**
 * 语音输入组件
 *
 * 按住录音，松开发送；录音时显示录音动画，60秒时自动发送
 */
public class AudioRecorderView {

    final View root;
    final ImageView recordingView;
    AudioRecorder recorder;
    AudioMessagePoster poster;

    /**
     * 录音完成提交：文件路径和秒数
     */
    public interface AudioMessagePoster {
        public void post(String audioPath, int seconds);
    }

    public AudioRecorderView(View root, ImageView recordingView) {
        this.root = root;
        this.recordingView = recordingView;
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void setSwitch2KeyboardListener(View.OnClickListener listener) {
        root.findViewById(R.id.btn_switch_to_keyboard).setOnClickListener(listener);
    }

    /**
     * 为录音按钮注册事件，每次录音一个新文件
     */
    public void registerRecordingEvent(final Context context, final User user, final File dir,
                                     final AudioMessagePoster poster) {
        // Kept in a field because postRecording also runs from the recorder's length-limit
        // callback, not only from the touch listener.
        this.poster = poster;
        root.findViewById(R.id.btn_record).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A blocked user's press is consumed without recording; the following
                        // release finds no recorder and posts nothing.
                        if (VenderLoader.checkBlocked(user, context))
                            return true;
                        startRecording(context, dir);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        postRecording();
                        break;
                }
                // false keeps the button's own press handling
                return false;
            }
        });
    }

    private void startRecording(final Context context, File dir) {
        // The file name is the millisecond clock value inside dir, with no extension added here.
        recorder = new AudioRecorder(dir + File.separator + System.currentTimeMillis());
        recorder.setListener(new AudioRecorder.Listener() {
            public void onError(String msg) {
                // On error the recording is dropped: it is stopped and hidden, and nothing is
                // posted.
                stopRecording();
                Notice.notice(context, msg);
            }

            public void onDurationReached() {
                Notice.notice(context, "达到最大录音长度60s");
                // Posts as if the finger were lifted. The real release afterwards finds recorder
                // null and returns.
                postRecording();
            }
        });
        recordingView.setVisibility(View.VISIBLE);
        recordingView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        recorder.startRecording();
    }

    private void postRecording() {
        if (recorder == null)
            return;
        // Keeps the recorder and reads its duration before stopRecording clears the field, so the
        // file name and length still come from this recording.
        AudioRecorder done = recorder;
        long duration = done.getDuration();
        stopRecording();
        if (poster != null)
            poster.post(done.getCurFileName(), (int) duration);
    }

    private void stopRecording() {
        recordingView.setVisibility(View.INVISIBLE);
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
    }
}
