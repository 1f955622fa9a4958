/*
 * An Html.TagHandler that turns each span element into either a MentionClickableSpan or a
 * ForegroundColorSpan over the text it enclosed, chosen by linkMentions. An opening tag drops a
 * zero-length BulletSpan marker at the current end of the output. A closing tag finds the latest
 * marker, removes it and styles the text written since then.
 */
package com.selrotix.hooha.a;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * Turns span tags into clickable mention spans or colored text.
 */
class SpanTagHandler implements Html.TagHandler {

  private final boolean linkMentions;
  private Activity activity;
  private final int color;

  public SpanTagHandler(Activity activity, boolean linkMentions, int color) {
    this.activity = activity;
    this.linkMentions = linkMentions;
    this.color = color;
  }

  @Override
  public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    if (tag.equalsIgnoreCase("span")) {
      handleSpan(opening, output);
    }
  }

  private void handleSpan(boolean opening, Editable output) {
    int len = output.length();
    if (opening) {
      // BulletSpan serves only as a placeholder here; SPAN_MARK_MARK keeps it at the start
      // position while text is appended after it.
      output.setSpan(new BulletSpan(), len, len, Spannable.SPAN_MARK_MARK);
    }
    else {
      Object obj = findBulletSpan(output, BulletSpan.class);
      int where = output.getSpanStart(obj);
      output.removeSpan(obj);
      // An empty span element, where the start equals the current length, gets no styling.
      if (where != len) {
        if (linkMentions) {
          output.setSpan(new MentionClickableSpan(activity), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
          output.setSpan(new ForegroundColorSpan(color), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }
  }

  private Object findBulletSpan(Editable output, Class kind) {
    Object[] objs = output.getSpans(0, output.length(), kind);
    if (objs.length == 0) {
      return null;
    }
    // Scans the returned array backwards from its end and takes the last span still flagged
    // SPAN_MARK_MARK.
    for (int i = objs.length; i > 0; i--) {
      if (output.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK)
        return objs[i - 1];
    }
    return null;
  }
}
