/*
 * Runs the login screen. It wires the login, info and sign-up buttons and the password field's
 * editor action, checks that both fields are filled, and then starts a LoginTask with the entered
 * credentials. requestAuthToken makes the password-grant token request itself: it posts a form
 * body and parses the JSON reply into an AuthModel with the mapper built in onCreate, so onCreate
 * must run before it. App.logout is called every time the screen is created.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.api.JsonMapper;
import com.selrotix.hooha.a.Dialogs;
import com.selrotix.hooha.model.AuthModel;
import com.selrotix.lib.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class LoginNewActivity extends BaseActivity
  implements View.OnClickListener
{
  static final String LOG_TAG = Logger.makeTag("LoginActivity");
  private JsonMapper<AuthModel> jsonMapper;
  private EditText passwordField;
  /**
   * Built when the instance is constructed and given this activity; onCreate attaches it to the
   * password field.
   */
  private TextView.OnEditorActionListener editorActionListener = new LoginEditorActionListener(this);
  private EditText usernameField;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_activity_new);
    setTitle(getString(R.string.login_activity_title));
    this.usernameField = findViewById(R.id.txt_username);
    this.passwordField = findViewById(R.id.txt_password);
    this.passwordField.setOnEditorActionListener(this.editorActionListener);
    findViewById(R.id.btn_login).setOnClickListener(this);
    findViewById(R.id.btn_info).setOnClickListener(this);
    findViewById(R.id.btn_signup).setOnClickListener(this);
    // App.logout runs on every creation of this screen, recreation included, before any login
    // attempt can start.
    App.logout();
    this.jsonMapper = new JsonMapper<>();
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.btn_login) {
      attemptLogin();
    } else if (v.getId() == R.id.btn_info) {
      showInfoDialog();
    } else if (v.getId() == R.id.btn_signup) {
      openSignUp();
    }
  }

  private void showInfoDialog()
  {
    Dialogs.createInfoDialog(this).show();
  }

  /**
   * Opens the sign-up page with whatever app handles a VIEW intent.
   */
  private void openSignUp()
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri data = Uri.parse("https://join.app.net");
    intent.setData(data);
    startActivity(intent);
  }
  /**
   * Checks both fields before returning, so both "Required" errors can show at once. For example,
   * an empty username with a filled password marks only the username field and starts no task.
   */
  final void attemptLogin() {
    boolean validated = true;

    String username = this.usernameField.getText().toString();
    if (TextUtils.isEmpty(username)) {
      this.usernameField.setError("Required");
      validated = false;
    }

    String password = this.passwordField.getText().toString();
    if (TextUtils.isEmpty(password)) {
      this.passwordField.setError("Required");
      validated = false;
    }

    // The task is created only when both fields are non-empty, and it gets the raw strings as
    // typed.
    if (validated)
      new LoginTask(this, username, password)
              .execute(new Void[0]);
  }

  /**
   * Does blocking network I/O on the calling thread, so it must not run on the main thread, where
   * Android throws NetworkOnMainThreadException. It returns null if the request or the parse
   * throws an IOException.
   */
  AuthModel requestAuthToken(String username, String password)
  {
    AuthModel authModel = null;
    try {
      URL url = new URL("https://alpha.app.net/oauth/access_token");
      HttpURLConnection con = (HttpURLConnection)url
              .openConnection();
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setDoInput(true);
      con.setUseCaches(false);
      con.setAllowUserInteraction(false);
      con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      DataOutputStream out = new DataOutputStream(con.getOutputStream());
      // Username and password are URL-encoded as UTF-8, so characters such as '&' or '=' in them
      // cannot split the form fields.
      String params = "client_id=YOUR_CLIENT_ID&password_grant_secret=YOUR_PASSWORD_GRANT_SECRET&grant_type=password&username=" + URLEncoder.encode(username, "utf-8") + "&password=" + URLEncoder.encode(password, "utf-8") + "&scope=basic stream email write_post follow messages update_profile files";
      out.writeBytes(params);
      out.close();
      int responseCode = con.getResponseCode();
      InputStream is;
      // Any status other than 200 reads the error stream instead, and that body is parsed into an
      // AuthModel as well. Callers get an AuthModel for both success and error replies.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        is = con.getInputStream();
      }
      else {
        is = con.getErrorStream();
      }
      authModel = this.jsonMapper.readValue(is, AuthModel.class);
      con.disconnect();
    } catch (ProtocolException pe) {
      Logger.error(LOG_TAG, "Login Error", pe);
    } catch (IOException e) {
      Logger.error(LOG_TAG, "Login Error", e);
    }

    // Stays null when an exception was caught before the parse finished.
    return authModel;
  }
}
