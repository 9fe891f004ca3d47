/*
 * Keeps a PostDraft's text in step with an EditText. The constructor focuses the field and fills
 * it from the draft before any watcher is attached, so that first fill is not written back.
 * bindListener then adds a watcher that copies the whole text into the draft after each edit;
 * calling it twice adds a second watcher.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;

public class CommunityTextController {

    private final EditText editText;
    private final PostDraft postDraft;

    public CommunityTextController(EditText editText, PostDraft postDraft) {
        this.editText = editText;
        this.postDraft = postDraft;

        editText.requestFocus();
        editText.setText(postDraft.getPostText());
    }

    public void bindListener() {
        this.editText.addTextChangedListener(new CommunityTextWatcher(postDraft));
    }

    private class CommunityTextWatcher implements TextWatcher {

        private final PostDraft postDraft;

        public CommunityTextWatcher(PostDraft postDraft) {
            this.postDraft = postDraft;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The full text replaces the draft's text on every change.
            postDraft.setPostText(s.toString());
        }
    }
}
