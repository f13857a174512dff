/*
 * Collects an e-mail and password and passes sign-in, sign-up and reset requests to WLG_Account.
 * The account reports back through the login and register listener methods this activity
 * implements. Facebook sign-in and sign-up first open a Facebook session and fetch the user, then
 * make the matching account calls. A successful sign-in or sign-up opens LoadingDataActivity and
 * closes this screen; failures show an alert.
 */
package com.caldavan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldavan.data.FBProfile;
import com.caldavan.util.Util;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

/** Sign in, sign up, password reset and Facebook, after the watch has been read by PairingActivity. */
public class LoginActivity extends Activity implements WLG_Account.LoginListener, WLG_Account.RegisterListener {

	private EditText edit_email, edit_password;
	private CheckBox check_subscribe;
	private ProgressDialog loading;
	private WLG_Account account;
	/**
	 * Set only for a Facebook sign-up and passed to LoadingDataActivity when the registration
	 * result arrives; it is then cleared so that a later e-mail sign-up does not carry it.
	 */
	private String id_facebook_signup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		edit_email = (EditText) findViewById(R.id.login_email);
		edit_password = (EditText) findViewById(R.id.login_password);
		check_subscribe = (CheckBox) findViewById(R.id.login_subscribe);
		findViewById(R.id.btn_signin).setOnClickListener(click_login);
		findViewById(R.id.btn_signup).setOnClickListener(click_login);
		findViewById(R.id.btn_forgot_password).setOnClickListener(click_login);
		findViewById(R.id.btn_facebook_signin).setOnClickListener(click_login);
		findViewById(R.id.btn_facebook_signup).setOnClickListener(click_login);

		account = WLG_Account.getInstance(getApplicationContext());
		account.setOnLoginListener(this);
		// Registering here lets the results of every request made below come back to this
		// activity's callbacks.
		account.setOnRegisterListenerr(this);
	}

	private View.OnClickListener click_login = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The e-mail is trimmed but the password is taken as typed, so spaces in it count.
			String email = edit_email.getText().toString().trim();
			String pass = edit_password.getText().toString();
			switch (v.getId()) {
			case R.id.btn_signin:
				if (email.length() == 0 || pass.length() == 0)
					Util.ShowAlertDialog(LoginActivity.this, getString(R.string.wording_enter_email_password));
				else
					account.SignInWithUsrPass(email, pass);
				break;
			case R.id.btn_signup:
				if (email.length() == 0 || pass.length() == 0)
					Util.ShowAlertDialog(LoginActivity.this, getString(R.string.wording_enter_email_password));
				else
					account.SignUp(email, pass, check_subscribe.isChecked());
				break;
			case R.id.btn_forgot_password:
				// Reset needs only the e-mail; the password field is ignored.
				if (email.length() == 0)
					Util.ShowAlertDialog(LoginActivity.this, getString(R.string.wording_enter_email));
				else
					account.ResetPassword(email);
				break;
			case R.id.btn_facebook_signin:
				LoginFacebook(false);
				break;
			case R.id.btn_facebook_signup:
				LoginFacebook(true);
				break;
			}
		}
	};

	/** Opens the Facebook session; the SDK's own login screen takes it from here. */
	private void LoginFacebook(final boolean isSignUp) {
		Session.openActiveSession(this, true, Arrays.asList("email"), new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The callback can run on each session state change; only an open session leads to
				// the profile request.
				if (session.isOpened()) {
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// A null user ends the flow silently, with no alert and no loading
							// dialog.
							if (user != null)
								FacebookUserReady(user, isSignUp);
						}
					}).executeAsync();
				}
			}
		});
	}

	/** Signs in or up with the Facebook user the SDK returned. */
	public void FacebookUserReady(GraphUser user, boolean isSignUp) {
		FBProfile fb_profile = new FBProfile();
		fb_profile.MatchFromGraphUser(user);
		if (isSignUp) {
			// Stored before the call because RegisterDone receives no Facebook id and reads it
			// from this field.
			id_facebook_signup = fb_profile.id;
			account.SignUpWithFacebook(fb_profile);
		} else {
			account.SignInWithFacebook(fb_profile);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the active Facebook session, which needs it to complete the login
		// started in LoginFacebook.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	private void ShowLoading() {
		// Skipped while finishing, since a dialog should not be shown on a closing window.
		if (!isFinishing())
			loading = ProgressDialog.show(this, "", "Please wait...");
	}

	private void HideLoading() {
		if (loading != null && loading.isShowing())
			loading.dismiss();
	}

	private void Done(int status, String message, String id_facebook) {
		HideLoading();
		// DEVICE_NOT_FOUND gets a fixed text instead of the given message; any other failure shows
		// the message as received.
		if (status == WLG_Account.SUCCESS) {
			Intent i = new Intent(this, LoadingDataActivity.class);
			if (id_facebook != null)
				i.putExtra(LoadingDataActivity.KEY_ID_FACEBOOK, id_facebook);
			startActivity(i);
			finish();
		} else if (status == WLG_Account.DEVICE_NOT_FOUND) {
			Util.ShowAlertDialog(this, getString(R.string.wording_device_not_found));
		} else {
			Util.ShowAlertDialog(this, message);
		}
	}

	@Override
	public void startLogIn() {
		ShowLoading();
	}

	@Override
	public void LogInDone(int status, String message) {
		Done(status, message, null);
	}

	@Override
	public void forgotPassOK(int status, String message) {
		Util.ShowAlertDialog(this, status == WLG_Account.SUCCESS ? getString(R.string.wording_reset_password_sent) : message);
	}

	@Override
	public void startRegister() {
		ShowLoading();
	}

	@Override
	public void RegisterDone(int status, String message) {
		Done(status, message, id_facebook_signup);
		id_facebook_signup = null;
	}
}
