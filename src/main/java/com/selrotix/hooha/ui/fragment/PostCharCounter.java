/*
 * A TextWatcher for the post input that hands the counting to the fragment's attachments helper.
 * Only afterTextChanged acts, so the count is redone from the whole input once per edit, not from
 * the changed range.
 */
package com.selrotix.hooha.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Updates the remaining character count of the post input after every change.
 */
class PostCharCounter implements TextWatcher {

    final PostCreateFragment fragment;
    final EditText input;
    final TextView counter;

    PostCharCounter(PostCreateFragment fragment, EditText input, TextView counter) {
        this.fragment = fragment;
        this.input = input;
        this.counter = counter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The fragment's attachments helper reads the input and writes the counter.
        fragment.attachments.updateCharCount(input, counter);
    }
}
