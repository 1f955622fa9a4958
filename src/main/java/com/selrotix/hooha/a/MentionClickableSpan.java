/*
 * A clickable span for mention and hashtag text: on click it reads the exact characters it covers
 * and opens a user screen or a tag screen.
 */
package com.selrotix.hooha.a;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selrotix.hooha.ui.Navigator;

/**
 * Used to handle clicks on hashtag links or mentions.
 */
class MentionClickableSpan extends ClickableSpan {

  private final Activity activity;

  public MentionClickableSpan(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View widget) {
    if (widget != null && widget instanceof TextView) {
      // This cast expects the TextView to hold a SpannableString; the span's own start and end
      // positions mark the clicked word.
      SpannableString spanText = (SpannableString) ((TextView) widget).getText();
      String spanifiedText = spanText.subSequence(spanText.getSpanStart(this), spanText.getSpanEnd(this)).toString();
      Navigator n = new Navigator(activity);
      if (spanifiedText.startsWith("@")) {
        n.openUser(spanifiedText);
      }
      else if (spanifiedText.startsWith("#")) {
        // Every '#' is removed, so "#android" opens the tag "android", while mentions keep their
        // '@'.
        n.openTag(spanifiedText.replace("#", ""));
      }
    }
  }
}
