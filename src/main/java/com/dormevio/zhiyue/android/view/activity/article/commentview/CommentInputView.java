/*
 * Runs a comment composer that switches between a text row and a voice row and hands finished
 * comments to one OnCommentPostListener. Text is posted by the post button. Voice is recorded
 * while the record button is held, and on release the file path, duration and current text are
 * posted together. An optional gate listener can veto record-button events, and a recorder's
 * posted flag keeps a clip that hit the length limit from being posted twice. After any post the
 * edit box is cleared.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

import java.io.File;

public class CommentInputView {

	final Context context;
	final View root;
	final ImageView audioRecordingView;
	final LinearLayout layoutCommentWithKeyboard;
	final LinearLayout layoutCommentWithVoice;
	final InputMethodManager imm;
	final EditText commentEdit;
	OnCommentPostListener commentPostListener;
	View.OnTouchListener audioOnRecordListener;
	

	/**
	 * Starts in keyboard mode; a saved draft is restored only when it is not blank.
	 */
	public CommentInputView(View root, final String savedTextComment, ImageView audioRecordingView) {
		context = root.getContext();
		this.root = root;
		this.audioRecordingView = audioRecordingView;
		layoutCommentWithKeyboard = (LinearLayout) root.findViewById(R.id.comment_keyboard);
		layoutCommentWithVoice = (LinearLayout) root.findViewById(R.id.comment_voice);

		layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
		layoutCommentWithVoice.setVisibility(View.GONE);

		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		commentEdit = (EditText) root.findViewById(R.id.text);
		if (StringUtils.isNotBlank(savedTextComment)) {
			commentEdit.setText(savedTextComment);
		}

		// One Switch instance serves the toggle buttons of both rows and picks the direction from
		// which row is visible.
		Switch aSwitch = new Switch();
		layoutCommentWithKeyboard.findViewById(R.id.btn_switch_to_voice).setOnClickListener(aSwitch);
		layoutCommentWithVoice.findViewById(R.id.btn_switch_to_keyboard).setOnClickListener(aSwitch);
		
		Button postButton = (Button) root.findViewById(R.id.post_comment);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = commentEdit.getText().toString();
				// Empty text is refused with a notice. Non-empty text hides the keyboard, and it
				// is posted and cleared only when a listener is set; otherwise it stays in the
				// box.
				if (text.length() > 0) {
					ViewUtils.hideSoftInputMode(commentEdit, context, true);
					if (commentPostListener != null) {
						commentPostListener.onPost(text);
						commentEdit.setText("");
					}
				} else {
					Notice.notice(context, "评论内容不能为空");
				}
			}
		});

		initAudioCommentRecorder();
	}

	public void setVisible(boolean visible) {
		root.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Blank reserved text keeps whatever is already in the box; otherwise the text replaces it and
	 * the cursor moves to its end, so the reply continues after it.
	 */
	public void beginReply(String reservedText) {
		if (StringUtils.isNotBlank(reservedText)){
			commentEdit.setText(reservedText);
			commentEdit.setSelection(reservedText.length());
		}
		commentEdit.requestFocus();
	}

	public void setOnCommentPostListener(OnCommentPostListener commentPostListener) {
		this.commentPostListener = commentPostListener;
	}

	/**
	 * The wrapped listener's return value is ignored and false is always returned, so the EditText
	 * still handles the touch itself after focus is requested.
	 */
	public void setEditOnTouchListener(final View.OnTouchListener editOnTouchListener) {
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (editOnTouchListener != null)
					editOnTouchListener.onTouch(view, motionEvent);
				commentEdit.requestFocus();
				return false;
			}
		});
	}

	/**
	 * Acts as a gate for the record button: when set, an event is acted on only if this listener
	 * returns true for it.
	 */
	public void setAudioOnRecordListener(View.OnTouchListener audioOnRecordListener) {
		this.audioOnRecordListener = audioOnRecordListener;
	}

	public void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
		commentEdit.setOnEditorActionListener(editorActionListener);
	}


	private void initAudioCommentRecorder() {
		final Animation animShow = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		final SystemManagers systemManager = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager();

		Button recordButton = (Button) root.findViewById(R.id.btn_record);
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			// A new recorder, named from the current time, is made for each press, so every
			// recording keeps its own file.
			AudioRecorderImpl audioRecorder = new AudioRecorderImpl(systemManager.getAppAudioDir());
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the button keep its normal touch handling, whatever happens
				// here.
				if (audioOnRecordListener == null || audioOnRecordListener.onTouch(v, event)) {
					switch (event.getAction()){
						case MotionEvent.ACTION_DOWN:
							audioRecordingView.setVisibility(View.VISIBLE);
							audioRecordingView.startAnimation(animShow);
							audioRecorder = new AudioRecorderImpl(systemManager.getAppAudioDir());
							audioRecorder.startRecording();

							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							audioRecordingView.setVisibility(View.INVISIBLE);
							// The duration is taken before stopping, and the clip is posted with
							// whatever text is in the box at release.
							final long duration =  audioRecorder.getDuration();
							audioRecorder.stopRecording();
							if (commentPostListener != null && !audioRecorder.posted) {
								String text = commentEdit.getText().toString();
								commentPostListener.onPost(audioRecorder.getCurFileName(), duration, text);
								commentEdit.setText("");
							}
							break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Handles recorder errors: stops the recording, hides the indicator and shows the error
	 * message.
	 */
	private void recordErrorHandle(AudioRecorder audioRecorder, String error_msg) {
		audioRecorder.stopRecording();
		audioRecordingView.setVisibility(View.INVISIBLE);
		Notice.notice(context, error_msg);
	}

	private class AudioRecorderImpl extends AudioRecorder {
		/**
		 * Set once this clip has been posted at the length limit, so the release handler does not
		 * post it again.
		 */
		boolean posted;

		public AudioRecorderImpl(File dir) {
			// Each file is named by the recorder's creation time in milliseconds under the audio
			// folder, for example dir/12345 for a recorder made at time 12345.
			super(dir + File.separator + System.currentTimeMillis());
			setListener(new Listener() {
				@Override
				public void onError(String error_msg) {
					recordErrorHandle(AudioRecorderImpl.this, error_msg);
				}

				// At the maximum length the clip is posted with the current text and then stopped,
				// without waiting for the finger to lift. The later ACTION_UP then posts nothing.
				@Override
				public void onDurationReached() {
					Notice.notice(context, "达到最大录音长度60s");
					long duration =  getDuration();
					if (commentPostListener != null) {
						String text = commentEdit.getText().toString();
						commentPostListener.onPost(mFileName, duration, text);
						commentEdit.setText("");
					}
					posted = true;
					stopRecording();
				}
			});
		}
	}

	/**
	 * Receives text-only posts through the first method, and voice posts together with the typed
	 * text through the second.
	 */
	public interface OnCommentPostListener {
		public void onPost(String comment);
		public void onPost(String audioFilePath, long duration, String text);
	}

	private class Switch implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Leaving keyboard mode hides the soft keyboard. Returning to it focuses the edit box
			// and toggles the soft keyboard.
			if (layoutCommentWithKeyboard.getVisibility() == View.VISIBLE) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
				layoutCommentWithKeyboard.setVisibility(View.GONE);
				layoutCommentWithVoice.setVisibility(View.VISIBLE);
			}else {
				commentEdit.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
				layoutCommentWithVoice.setVisibility(View.GONE);
			}
		}
	}

}
