/*
 * Builds styled text from post html, plain message text or a location name, and links mentions
 * inside a TextView. Post html passes through fromHtml, which renames span tags so the platform
 * parser calls SpanTagHandler for them. The clickable variants then swap every URLSpan for a
 * PostLinkSpan through replaceUrlSpans. The extra format overloads only forward to formatHtml or
 * formatLocation.
 */
package com.selrotix.hooha.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.selrotix.hooha.R;

import org.xml.sax.XMLReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns post and message text into styled, optionally clickable text. Mentions and hashtags come
 * as span tags in the post html and are handled by SpanTagHandler.
 */
public class TextFormatter {

  public static final String USER_SCHEME = "hoohauser://";

  static final String FEEDBACK_ADDRESS = "feedback@hooha.example";

  /**
   * The platform parser styles span tags itself and never hands them to a TagHandler, so they are
   * renamed to this tag before parsing: an inline tag the parser knows but does not style, so a
   * span at the very start of the text still ends where it closes.
   */
  private static final String SPAN_TAG = "abbr";

  /**
   * Group 1 is the name without the "@", which linkify turns into the link target.
   */
  private static final Pattern MENTION = Pattern.compile("@(\\w+)");
  private static final Pattern MENTION_OR_TAG = Pattern.compile("(?<!\\w)[@#]\\w+");

  /**
   * Mentions and hashtags only get the given colour and links are not clickable, for rows that
   * are clickable themselves.
   */
  public static CharSequence formatHtml(String html, Activity activity, int color) {
    // The copy into a SpannableString gives callers a mutable Spannable.
    return new SpannableString(fromHtml(html, new SpanTagHandler(activity, false, color)));
  }

  public static CharSequence format(String html, Activity activity, int color) {
    return formatHtml(html, activity, color);
  }

  /**
   * Clickable mentions, hashtags and links. The text view needs a LinkMovementMethod.
   */
  public static CharSequence format(String html, Activity activity) {
    SpannableString text = new SpannableString(fromHtml(html, new SpanTagHandler(activity, true, 0)));
    // Runs after parsing so the links the parser made from anchor tags become PostLinkSpans.
    replaceUrlSpans(text, activity);
    return text;
  }

  /**
   * Plain text (such as a message) with clickable links, mentions and hashtags.
   */
  public static CharSequence formatText(String text, Activity activity) {
    SpannableString result = new SpannableString(text);
    // Web links are found and converted first, so the loop below can skip matches inside them.
    Linkify.addLinks(result, Linkify.WEB_URLS);
    replaceUrlSpans(result, activity);
    Matcher matcher = MENTION_OR_TAG.matcher(text);
    while (matcher.find()) {
      // A "#" inside a link, as in ".../#top", matches the pattern but already lies in a
      // PostLinkSpan, so it gets no second span.
      if (result.getSpans(matcher.start(), matcher.end(), PostLinkSpan.class).length > 0) {
        continue;
      }
      result.setSpan(new MentionClickableSpan(activity), matcher.start(), matcher.end(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return result;
  }

  /**
   * The location name as a link that opens "geo:lat,lon".
   */
  public static CharSequence formatLocation(String name, double lat, double lon, Activity activity) {
    SpannableString text = new SpannableString(name);
    // Double-to-string gives, for example, "geo:52.5,13.4" for 52.5 and 13.4. The span covers the
    // whole name.
    text.setSpan(new URLSpan("geo:" + lat + "," + lon), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return text;
  }

  public static CharSequence format(String name, double lat, double lon, Activity activity) {
    return formatLocation(name, lat, lon, activity);
  }

  /**
   * Makes every "@name" in the view's text a link to hoohauser://name, which opens the profile.
   */
  public static void linkify(TextView textView) {
    Linkify.addLinks(textView, MENTION, USER_SCHEME, null, new Linkify.TransformFilter() {
      @Override
      public String transformUrl(Matcher match, String url) {
        return match.group(1);
      }
    });
  }

  /**
   * Opens the mail app with a feedback message to the app's address.
   */
  public static void sendFeedback(Activity activity) {
    // ACTION_SENDTO with a mailto URI leaves only mail apps to handle it. startActivity throws
    // ActivityNotFoundException when none is installed.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
    activity.startActivity(intent);
  }

  private static Spanned fromHtml(String html, final SpanTagHandler spans) {
    // "\b" leaves other tags that begin with "span" alone. The closing pattern allows spaces
    // before ">". Both match in any case.
    String renamed = html.replaceAll("(?i)<span\\b", "<" + SPAN_TAG).replaceAll("(?i)</span\\s*>", "</" + SPAN_TAG + ">");
    // With no image getter, img tags get no drawable of their own. Every tag other than SPAN_TAG
    // is ignored by this handler.
    return Html.fromHtml(renamed, null, new Html.TagHandler() {
      @Override
      public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(SPAN_TAG)) {
          // Passes "span" rather than SPAN_TAG, so SpanTagHandler sees the name used in the post
          // html.
          spans.handleTag(opening, "span", output, xmlReader);
        }
      }
    });
  }

  private static void replaceUrlSpans(Spannable text, Activity activity) {
    for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
      // Start and end are read before removeSpan, which makes them unavailable for the removed
      // span.
      int start = text.getSpanStart(span);
      int end = text.getSpanEnd(span);
      text.removeSpan(span);
      text.setSpan(new PostLinkSpan(activity, span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }
}
