/*
 * Takes a user name and password, asks the authenticator to sign in, and on success opens the
 * activity stream and finishes itself. A modal progress dialog covers the attempt and is hidden in
 * each of the three outcomes. An error is shown as a dialog.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

/**
 * Signs a member in with name and password and goes back to the activity stream.
 */
public class Login extends BaseActivity {

	private EditText usernameEdit;

	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
	}

	/**
	 * Wired from the layout's sign-in button.
	 */
	public void onLoginButtonClick(View view) {
		// The name is trimmed but the password is not, so spaces inside or around a password are
		// kept.
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		// Both fields are needed, and the check returns before the progress dialog is shown, so no
		// hide is owed.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			showDialog(DialogHelper.INGRESE_USERNAME_PASSWORD);
			return;
		}
		showModalProgressDialog();
		ServicesManager.getAuthenticator().login(username, password,
				new IAuthenticator.AuthenticatorListener() {
					@Override
					public void onSuccess() {
						hideModalProgressDialog();
						NavigationActivityHelper.startActivityWithClearTop(Login.this, ActivityStream.class);
						// Finishing removes the login screen so going back does not return to it.
						finish();
					}

					@Override
					public void onError(AppError error) {
						hideModalProgressDialog();
						showDialog(error);
					}

					@Override
					public void onCanceled() {
						hideModalProgressDialog();
					}
				});
	}
}
