/*
 * Collects a name, email, retyped email and password, checks them on the device, then asks the
 * server whether the email is already registered before either creating the account or offering a
 * login. A tap on the log-in button runs validateForm and then checkEmailExits, which leads either
 * to registerAccount or to a password token request; a successful registration calls login. The
 * shared loginListerner ends every successful path by storing the user, starting sync and closing
 * the activity through loginCompelete. The Facebook button skips the form but reports to the same
 * listener, and both buttons first check connectivity. The _fromPrograms and _fromSettings extras
 * decide whether result 1002 is set on close.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.ConnectionDetector;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.sync.ClientSyncEngine;
import com.cyvoria.fitnessbuddyandroid.sync.IProtocolLogin;
import com.cyvoria.fitnessbuddyandroid.sync.LoginSyncEngine;
import com.cyvoria.fitnessbuddyandroid.sync.SyncManager;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class NewAccountActivity extends BaseFragmentActivity {

	EditText txtName;
	EditText txtEmail;
	EditText txtPassword;
	EditText txtreTypeEmail;
	ImageButton btnLogin;

	LoginSyncEngine facebookLogin;
	Bundle bundle;
	String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private final static String LOG_TAG = NewAccountActivity.class
			.getCanonicalName();

	TextView label;

	/**
	 * Both flags hold "0" unless the starting intent carries the matching extra; loginCompelete
	 * compares them with "1".
	 */
	String _fromPrograms = "0";
	String _fromSettings = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_account);

		this.setTitle("Join Us!");

		bundle = getIntent().getExtras();

		// Extras are null when the activity is started without any, so the null check keeps both
		// flags at "0" instead of throwing.
		if (bundle != null) {
			if (bundle.containsKey("_fromPrograms"))
				_fromPrograms = bundle.getString("_fromPrograms");

			if (bundle.containsKey("_fromSettings"))
				_fromSettings = bundle.getString("_fromSettings");
		}

		label = (TextView) this.findViewById(R.id.txtLabel);
		label.setTypeface(Globals.getInstance().getFont(this));
		label.setTextSize(16);
		// Html.fromHtml treats the "\n" as ordinary whitespace, so the label wraps by layout
		// rather than at that point.
		label.setText(Html.fromHtml("Join us and securely store your timeline \n"
				+ " items on the Azumio server."));

		txtName = (EditText) this.findViewById(R.id.name);
		txtName.setTypeface(Globals.getInstance().getFont(this));
		txtEmail = (EditText) this.findViewById(R.id.email);
		txtEmail.setTypeface(Globals.getInstance().getFont(this));
		txtPassword = (EditText) this.findViewById(R.id.password);
		txtPassword.setTypeface(Globals.getInstance().getFont(this));
		txtreTypeEmail = (EditText) this.findViewById(R.id.reTypeEmail);
		txtreTypeEmail.setTypeface(Globals.getInstance().getFont(this));

		btnLogin = (ImageButton) findViewById(R.id.logIn);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connectivity check comes first, so an offline tap shows only the dialog; its
				// button just cancels it and no request is made.
				if (!ConnectionDetector.isConnectingToInternet(NewAccountActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NewAccountActivity.this);
					builder.setTitle("No Connection");
					builder.setCancelable(false);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage("Connecting to Azumio server requires internet connection.");
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();
				} else if (!isWorking
						&& validateForm().booleanValue() == true) {
					checkEmailExits(txtEmail.getText().toString().trim());
				}
			}
		});

		ImageButton btnFacebook = (ImageButton) this
				.findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConnectionDetector.isConnectingToInternet(NewAccountActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NewAccountActivity.this);
					builder.setTitle("No Connection");
					builder.setCancelable(false);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage("Connecting to Azumio server requires internet connection.");
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();
				} else if (!isWorking) {
					// The engine is kept in a field so onActivityResult can pass the Facebook
					// sign-in result back to it; setting isWorking makes later taps on either
					// button do nothing while it stays set.
					facebookLogin = new LoginSyncEngine(NewAccountActivity.this);
					facebookLogin.setLoginListener(loginListerner);
					facebookLogin.loginInWithFacebook();
					isWorking = true;
				}

			}
		});

		// if email is given, set the email value.
		Bundle intent = this.getIntent().getExtras();
		// Filling both fields with the same address lets the retype check in validateForm pass for
		// a prefilled email.
		if (intent != null && intent.containsKey("email")) {
			this.txtEmail.setText(intent.getString("email"));
			this.txtreTypeEmail.setText(intent.getString("email"));
		}
		showBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button behaves like the back key.
		case android.R.id.home:
			this.onBackPressed();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Validate the input if they are valid or not */
	public Boolean validateForm() {
		// Checks run in a fixed order and stop at the first failure, so only one message is shown:
		// a blank name together with a bad email reports just "Enter your full name."
		String errMsg = "";
		Boolean valid = true;
		if (txtName.getText().toString().trim().length() < 1) {
			valid = false;
			errMsg = "Enter your full name.";
		} else if (txtEmail.getText().toString().trim().length() < 5) {
			valid = false;
			errMsg = "Enter a valid email address.";
		} else if (!(txtEmail.getText().toString().matches(EMAIL_PATTERN))) {
			valid = false;
			errMsg = "Enter a valid email address.";
		} else if (txtreTypeEmail.getText().toString().trim().length() < 1) {
			valid = false;
			errMsg = "Enter retyped email address";
		} else if (!(txtreTypeEmail.getText().toString()
				.equalsIgnoreCase(txtEmail.getText().toString()))) {
			valid = false;
			errMsg = "Email and retyped email do not match.";
		} else if (txtPassword.getText().toString().length() == 0) {
			valid = false;
			errMsg = "Enter your password.";
		}else if (txtPassword.getText().toString().equals("")) {
			valid = false;
			errMsg = "Password must be letters or numbers.";
		}

		// showError also hides any progress dialog, so a failed validation leaves no spinner
		// behind.
		if (!valid) {
			Exception e = new Exception(errMsg);
			this.showError(e);
		}

		return valid;
	}

	/** check whether the user's email already exists; offer log in if so, otherwise register */
	void checkEmailExits(String email) {
		// A non-cancelable progress dialog stays up until hideProgress is called in one of the
		// callbacks below.
		showProgress("Registering", "Validating Email", false);
		Map<String, Object> param = new HashMap<String, Object>();
		// The address goes to the "utils" endpoint as the emailExists query value; the reply is
		// read as a JSON object with a boolean "exists".
		param.put("emailExists", email);
		AZHCIApi.asyncJsonCall("utils", "GET", param,
				new AZHCIApi.IProtocolAZHCIApi() {
					public void onSuccess(AZHCIApiResponse resp) {
						try {
							hideProgress();
							// Progress is hidden before branching, so each outcome shows its own
							// dialog on a clear screen.
							if (resp.success == false)
								showError(new Exception(resp.errorDetail));
							else {
								// For a known email, a token request with createAccount "false"
								// checks whether the typed password is correct before deciding
								// which login offer to make.
								if (resp.json.getBoolean("exists") == true) {

									// login here again with password given
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("grant_type", "password");
									params.put("email", txtEmail.getText()
											.toString());
									params.put("password", txtPassword
											.getText().toString());
									params.put("createAccount", "false");
									AZHCIApi.asyncJsonCall("token", "POST",
											params,
											new AZHCIApi.IProtocolAZHCIApi() {
												public void onSuccess(
														AZHCIApiResponse resp) {
													try {
														// A non-empty access_token means the password was
														// accepted, so the user can log in straight from
														// here; anything else falls through to the offer to
														// open LoginActivity.
														if (resp.success
																&& resp.json
																		.has("access_token")
																&& resp.json
																		.getString(
																				"access_token")
																		.length() > 0) {

															AlertDialog.Builder builder = new AlertDialog.Builder(
																	NewAccountActivity.this);
															builder.setTitle("Log in");
															builder.setMessage("An account with this email already exists, would you like to log in?");
															builder.setIcon(android.R.drawable.ic_dialog_alert);
															builder.setPositiveButton(
																	"Yes",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			login();
																			showProgress(
																					"Log in",
																					"Loggin in...",
																					false);
																		}
																	});
															// A null listener on "NO" only dismisses the dialog
															// and leaves the form as it is.
															builder.setNegativeButton(
																	"NO", null);
															builder.show();

														} else {
															hideProgress();
															AlertDialog.Builder builder = new AlertDialog.Builder(
																	NewAccountActivity.this);
															builder.setTitle("Log in");
															builder.setMessage("An account with this email already exists. Would you like to log in instead?");
															builder.setIcon(android.R.drawable.ic_dialog_alert);
															builder.setPositiveButton(
																	"Yes",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// The email is passed on so LoginActivity can
																			// prefill it; this activity is not finished, so
																			// going back returns to the form.
																			navigateToLogin(txtEmail
																					.getText()
																					.toString());
																		}
																	});
															builder.setNegativeButton(
																	"NO", null);
															builder.show();
														}

													} catch (Exception e) {
														showError(e);
													}

												}

												@Override
												public void onError(
														Exception error) {
													showError(error);
												}
											}, NewAccountActivity.this);

								} else {
									// register here
									registerAccount(txtEmail.getText()
											.toString(), txtPassword.getText()
											.toString(), txtName.getText()
											.toString());
								}
							}
						} catch (Exception e) {
							showError(e);
						}

					}

					@Override
					public void onError(Exception error) {
						// String.valueOf keeps the log call from failing when the error has no
						// message.
						Log.v(LOG_TAG, String.valueOf(error.getMessage()));
						showError(error);
						hideProgress();
					}
				}, this);

	}

	/**
	 * Starts LoginActivity with the address under the "email" extra, the same key this activity
	 * reads in onCreate.
	 */
	void navigateToLogin(String _email) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("email", _email);
		startActivity(intent);
	}

	/** login function if user's already have an account */
	void login() {
		// A new engine is made for each call, but results arrive through the shared
		// loginListerner, the same as the Facebook path.
		LoginSyncEngine log = new LoginSyncEngine(this);
		log.setLoginListener(loginListerner);
		log.login(txtEmail.getText().toString(), txtPassword.getText()
				.toString());
		this.showProgress("Login", "Loggin in...", false);
	}

	/** After complete the login get back to the respective calling windows */
	public void loginCompelete() {
		this.hideProgress();

		// Either flag set to "1" gives the caller result code 1002; otherwise the activity closes
		// without setting a result.
		if (_fromPrograms.equals("1") || _fromSettings.equals("1")) {
			setResult(1002);
			this.finish();
			return;
		}
		this.finish();
	}

	/** register the user if there is new user */
	public void registerAccount(String email, String password, String name) {
		this.showProgress("Registering", "Registering new account.", false);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("email", email);
		param.put("password", password);
		param.put("full_name", name);
		// This is the same token endpoint used for the password check, but createAccount "true"
		// and full_name make it create the account; success means a non-empty access_token.
		param.put("grant_type", "password");
		param.put("createAccount", "true");

		AZHCIApi.asyncJsonCall("token", "POST", param,
				new AZHCIApi.IProtocolAZHCIApi() {
					public void onSuccess(AZHCIApiResponse resp) {
						try {
							if (resp.success
									&& resp.json.has("access_token")
									&& resp.json.getString("access_token")
											.length() > 0) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										NewAccountActivity.this);

								builder.setTitle("New Account");
								builder.setMessage("You have successfully created your account.");
								builder.setIcon(android.R.drawable.ic_dialog_alert);
								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Logging in uses the current field values, so the
												// new account is signed in right after the user
												// confirms.
												login();

											}
										});
								builder.show();

							} else
								showError(new Exception("Registration Failed"));
						} catch (Exception e) {
							showError(e);
						}

					}

					@Override
					public void onError(Exception error) {
						Log.v(LOG_TAG, String.valueOf(error.getMessage()));
						showError(error);
						hideProgress();
					}
				}, this);
	}

	/**
	 * Shows every error under the title "Register", including login errors, and hides progress so
	 * callers don't have to.
	 */
	public void showError(Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Register");
		builder.setMessage(e.getMessage());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("OK", null);
		builder.show();
		hideProgress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the activity result to the Facebook login engine so it can complete the sign-in
		// it started.
		facebookLogin.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by the email login and Facebook login paths; the form fields are read when a callback
	 * runs, not when the listener is made.
	 */
	protected IProtocolLogin loginListerner = new IProtocolLogin() {

		@Override
		public void login_onSuccess(String message, final String userId) {
			AZUser.setUserID(userId, NewAccountActivity.this);
			// The email field is stored as the user name only for non-social logins, since a
			// Facebook login does not use it.
			if (!AZUser.isSocialNetworkLogin(NewAccountActivity.this)) {
				AZUser.setUserName(txtEmail.getText().toString(),
						NewAccountActivity.this);
			}
			AZUser.setAutoSync(true, NewAccountActivity.this);
			// Sync state is reset before a forced sync starts, so the sync begins fresh for the
			// newly signed-in user.
			SyncManager.getInstance().reset();
			SyncManager.getInstance().startSync(true, NewAccountActivity.this);
			loginCompelete();

		}

		@Override
		public void login_onError(String errorAsString) {
			Exception ex = new Exception(errorAsString);
			showError(ex);
		}

		// Runs when the device was linked to another account; the user chooses between replacing
		// local data and cancelling the login.
		@Override
		public void login_onClientIdChange(final String userId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewAccountActivity.this);
			builder.setTitle("Login");
			builder.setMessage("This device has previously been linked with another account. Do you wish to replace the data on this device with data from the server to which you are logging in now?");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ClientSyncEngine sync = new ClientSyncEngine(
									NewAccountActivity.this);
							// Local records are cleared before the new user id is stored, and sync
							// starts only after the confirmation dialog is dismissed.
							sync.ClearClientRecords();
							AZUser.setUserID(userId, NewAccountActivity.this);
							if (!AZUser
									.isSocialNetworkLogin(NewAccountActivity.this)) {
								AZUser.setUserName(txtEmail.getText()
										.toString(), NewAccountActivity.this);
							}
							AZUser.setAutoSync(true, NewAccountActivity.this);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewAccountActivity.this);
							builder.setTitle("Login");
							builder.setMessage("All local records on this device has been deleted successfully.");
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											SyncManager.getInstance().reset();
											SyncManager
													.getInstance()
													.startSync(
															true,
															NewAccountActivity.this);
											loginCompelete();

										}
									});
							builder.show();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining clears the stored token and user name and hides progress,
							// leaving the user on this screen without logging in.
							AZUser.setToken("", NewAccountActivity.this);
							AZUser.setUserName("", NewAccountActivity.this);
							hideProgress();
						}
					});
			builder.show();
		}
	};
}
