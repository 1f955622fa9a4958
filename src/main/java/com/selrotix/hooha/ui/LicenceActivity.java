/*
 * Shows the licence text by loading a bundled HTML asset into the layout's WebView, under the
 * licences title.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.selrotix.hooha.R;

public class LicenceActivity extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.licences));
    setContentView(R.layout.licence_activity);
    ((WebView)findViewById(R.id.web_view)).loadUrl("file:///android_asset/licence.html");
  }
}
