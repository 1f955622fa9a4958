/*
 * Gives MultiAutoCompleteTextView the token bounds around the cursor and the text to insert for a
 * chosen suggestion, using space and comma as the only separators.
 */
package com.selrotix.hooha.ui.widget;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits the recipients field into "@name" tokens separated by spaces or commas.
 */
public class UsernameTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    static boolean isSeparator(char c) {
        return c == ' ' || c == ',';
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        // E.g. in "@a, @bo" with the cursor at 7 it walks back to 4, just after the space.
        while (i > 0 && !isSeparator(text.charAt(i - 1))) {
            i--;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        // Returns cursor itself when it sits on a separator.
        while (i < text.length() && !isSeparator(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * A chosen name gets a leading "@" if it lacks one and a trailing space.
     */
    @Override
    public CharSequence terminateToken(CharSequence text) {
        String token = text.toString();
        if (!token.startsWith("@")) {
            token = "@" + token;
        }
        return token + " ";
    }
}
