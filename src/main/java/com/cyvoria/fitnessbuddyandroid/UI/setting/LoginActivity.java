/*
 * Signs a user in by email and password or through Facebook, then starts a sync and closes the
 * screen. On the email path, the login button checks connectivity and that both fields are filled,
 * then sets isWorking. checkEmailExits then asks the "utils" endpoint whether the email is known:
 * if it is not, the user is offered the new-account screen, and if it is, login() passes the
 * credentials to a LoginSyncEngine. Both paths report back through loginListerner, which stores
 * the account, starts SyncManager and calls loginCompelete. The isWorking flag blocks further
 * login taps until an error or a declined dialog clears it.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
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

public class LoginActivity extends BaseFragmentActivity {
    TextView label;
    EditText txtUserName;
    EditText txtPassword;
    Bundle bundle;
    /**
     * Null until the Facebook button is pressed; it is kept in a field so onActivityResult can
     * pass results to the same engine that started the Facebook flow.
     */
    LoginSyncEngine facebookLogin ;
    private static final String LOG_TAG = LoginActivity.class.getCanonicalName();

    /**
     * Read from the intent extras as strings; loginCompelete treats the exact value "1" as "return
     * a result to the caller", and both values are passed on to NewAccountActivity.
     */
    String m_FromPrograms = "0";
    String m_FromSettings = "0";

    /**
     * Shared by the email login and the Facebook login, so each callback must work whichever
     * engine raised it.
     */
    protected IProtocolLogin loginListerner = new IProtocolLogin() {

        @Override
        public void login_onSuccess(String message, final String userID) {
            AZUser.setUserID(userID, LoginActivity.this);
            // The typed username is stored only for non-social logins; after a Facebook login the
            // text field is not saved, even if it holds text.
            if(!AZUser.isSocialNetworkLogin(LoginActivity.this))
            {
                AZUser.setUserName(txtUserName.getText().toString(), LoginActivity.this);
            }
            AZUser.setAutoSync(true, LoginActivity.this);
            SyncManager.getInstance().reset();
            SyncManager.getInstance().startSync(true, LoginActivity.this);
            // isWorking is not cleared on success because loginCompelete always finishes the
            // activity.
            loginCompelete();

        }

        @Override
        public void login_onError(String error) {
            // The error string is wrapped in an Exception only because showError reads
            // getMessage(); showError already clears isWorking and hides progress, so the
            // assignment below repeats that.
            Exception ex = new Exception(error);
            showError(ex);
            isWorking = false;
        }

        @Override
        public void login_onClientIdChange(final String userID) {

            // Raised when the server reports that this device is linked to another account. The
            // dialog cannot be cancelled, so the user must answer, and nothing is stored until
            // they choose.
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle("Login");
            builder.setMessage("This device has previously been linked with another account. Do you wish to replace the data on this device with data from the server to which you are logging in now?");
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Local records are cleared before the new user id is stored. The sync only
                    // starts after the confirmation dialog's Ok, so it runs against the emptied
                    // local store.
                    ClientSyncEngine sync = new ClientSyncEngine(LoginActivity.this);
                    sync.ClearClientRecords();
                    AZUser.setUserID(userID, LoginActivity.this);
                    if(!AZUser.isSocialNetworkLogin(LoginActivity.this))
                    {
                        AZUser.setUserName(txtUserName.getText().toString(), LoginActivity.this);
                    }
                    AZUser.setAutoSync(true, LoginActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Login");
                    builder.setMessage("All local records on this device has been deleted successfully.");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            SyncManager.getInstance().reset();
                            SyncManager.getInstance().startSync(true, LoginActivity.this);
                            loginCompelete();

                        }
                    });
                    builder.show();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Declining blanks the stored token and username and re-enables the buttons.
                    // The user id is not touched on this path.
                    AZUser.setToken("", LoginActivity.this);
                    AZUser.setUserName("", LoginActivity.this);
                    hideProgress();
                    isWorking = false;
                }
            });

            builder.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Log In");
        // Extras are optional; when a key is absent the matching flag keeps its default "0".
        bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            if(bundle.containsKey("_fromPrograms"))
            {
                m_FromPrograms = bundle.getString("_fromPrograms");
            }
            if(bundle.containsKey("fromSettings"))
            {
                m_FromSettings= bundle.getString("fromSettings");
            }
        }
        label = (TextView)findViewById(R.id.txtLabel);
        label.setTextSize(16);
        // Html.fromHtml collapses the "\n" into ordinary whitespace, so it does not force a line
        // break in the label.
        label.setText(Html.fromHtml("Log in to securely store your timeline \n" +
                " <center>items on the Contoso server.</center>"));

        txtUserName = (EditText)findViewById(R.id.txtemail);
        txtUserName.setTypeface(Globals.getInstance().getFont(LoginActivity.this));
        txtPassword = (EditText)findViewById(R.id.txtpassword);
        txtPassword.setTypeface(Globals.getInstance().getFont(LoginActivity.this));
        showBack();
        ImageButton btnLogin = (ImageButton)findViewById(R.id.logIn);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ignores taps while an earlier attempt is still running; the flag is cleared only
                // by error paths or by declining a dialog.
                if(isWorking)
                    return;
                // The connectivity check runs before field validation, so an offline user sees the
                // connection dialog even with empty fields.
                if(!ConnectionDetector.isConnectingToInternet(LoginActivity.this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("No Connection");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage("Connecting to Contoso server requires internet connection.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return;
                }
                // Only empty input is rejected; a username or password made of spaces passes,
                // because length() counts them.
                if(txtUserName.getText().toString().length()<1)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Login");
                    builder.setMessage("Please enter a username.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("Ok", null);

                    builder.show();
                    return;
                }

                else if(txtPassword.getText().toString().length()<1)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Login");
                    builder.setMessage("Please enter a password.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("Ok", null);

                    builder.show();
                    return;
                }
                // The flag is set before the asynchronous check starts, so a second tap during the
                // network round trip returns at the guard above.
                isWorking=true;
                checkEmailExits();

            }
        });
        ImageButton btnFacebook =  (ImageButton)findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The Facebook path uses the same guard but skips the username and password
                // checks, since it does not read those fields.
                if(isWorking)
                    return;
                if(!ConnectionDetector.isConnectingToInternet(LoginActivity.this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("No Connection");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage("Connecting to Contoso server requires internet connection.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return;
                }
                isWorking = true;
                // A fresh engine is built on each tap and replaces any earlier one in the field
                // that onActivityResult uses.
                facebookLogin = new LoginSyncEngine(LoginActivity.this);
                facebookLogin.setLoginListener(loginListerner);
                facebookLogin.loginInWithFacebook();

            }
        });

        TextView txt = (TextView)findViewById(R.id.changePass);
        txt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Password recovery is not gated by isWorking, so it can be opened while a login
                // is in progress.
                if(!ConnectionDetector.isConnectingToInternet(LoginActivity.this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("No Connection");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage("Connecting to Contoso server requires internet connection.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);

                alert.setTitle("Forgot Password?");
                alert.setMessage("Steps to reset your password will be sent to your email address.");

                // Set an EditText view to get user input
                final EditText input = new EditText(LoginActivity.this);
                input.setId(101);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                input.setTypeface(Globals.getInstance().getFont(LoginActivity.this));
                input.setHint("enter your email address");
                alert.setView(input);

                alert.setPositiveButton("Retrieve", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The email is read when Retrieve is pressed and sent without validation;
                        // an empty string is sent as is.
                        final String recoverEmail = input.getText().toString();
                        showProgress();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("recoverPassword", recoverEmail);
                        // Only success or failure is shown to the user; the response body is not
                        // read.
                        AZHCIApi.asyncJsonCall("utils", "GET", params,new AZHCIApi.IProtocolAZHCIApi() {
                            public void onSuccess(AZHCIApiResponse resp) {
                                hideProgress();
                                AlertDialog.Builder builderSuccess = new AlertDialog.Builder(LoginActivity.this);
                                builderSuccess.setTitle("Success");
                                builderSuccess.setMessage("Check your email for a link to reset your password.");
                                builderSuccess.setPositiveButton("OK", null);
                                builderSuccess.show();

                            }

                            public void onError(Exception error) {
                                hideProgress();
                                AlertDialog.Builder builderErr = new AlertDialog.Builder(LoginActivity.this);
                                builderErr.setTitle("Error");
                                builderErr.setMessage("Error while recovering password.");
                                builderErr.setPositiveButton("OK", null);
                                builderErr.show();

                            }
                        }, LoginActivity.this);
                        // The input dialog closes as soon as the request is issued, and the
                        // progress indicator stays until a callback fires.
                        dialog.cancel();
                    }
                });

                alert.setNegativeButton("Cancel", null);
                alert.show();
            }
        });
        // Prefilling has to come after txtUserName is bound by findViewById above, or the field
        // would not exist yet.
        if(bundle!=null)
        {
            if(bundle.containsKey("email"))
            {
                txtUserName.setText(bundle.getString("email"));
            }
        }

    }

    /**
     * Pre-checks the username against the server before any login is tried. For example, a reply
     * of {"exists": false} leads to the join dialog, while {"exists": true} leads to login(). If
     * the "exists" key is missing, getBoolean throws, and the catch below shows the error.
     */
    void checkEmailExits()
    {
        // The progress dialog opened here stays up through the network call and into login(),
        // until a callback or showError hides it.
        showProgress("Login", "Loggin In...", false);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("emailExists", txtUserName.getText().toString());
        AZHCIApi.asyncJsonCall("utils", "GET", param,new AZHCIApi.IProtocolAZHCIApi() {
            public void onSuccess(AZHCIApiResponse resp) {
                try{
                    if(resp.json.getBoolean("exists") == false)
                    {

                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Join");
                        builder.setMessage(String.format("Your email: %s was not found. Would you like to create an account?", txtUserName.getText().toString()));
                        builder.setCancelable(false);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's pending
                                // result target to NewAccountActivity, so a result it sets goes to
                                // whoever started the login. finish() then removes the login
                                // screen from the back stack.
                                Intent i = new Intent(LoginActivity.this, NewAccountActivity.class);
                                i.putExtra("email", txtUserName.getText().toString());
                                i.putExtra("_fromPrograms", m_FromPrograms);
                                i.putExtra("_fromSettings", m_FromSettings);
                                i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(i);
                                finish();

                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Declining account creation hides progress and clears isWorking
                                // so the user can correct the email and try again.
                                hideProgress();
                                isWorking = false;
                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        // The progress dialog from checkEmailExits is still showing when the real
                        // login starts.
                        login();
                    }
                }
                catch(Exception ex)
                {
                    showError(ex);
                }
            }

            public void onError(Exception error) {
                // String.valueOf keeps the log call from receiving null when the exception has no
                // message; it logs "null" instead.
                Log.v(LOG_TAG, String.valueOf(error.getMessage()));
                showError(error);
                hideProgress();
            }
        },this);


    }

    void login()
    {
        // A new engine is created for each attempt and wired to the shared listener before login()
        // is called, so its callbacks reach loginListerner.
        LoginSyncEngine log = new LoginSyncEngine(LoginActivity.this);
        log.setLoginListener(loginListerner);
        log.login(txtUserName.getText().toString(), txtPassword.getText().toString());
        showProgress("Login", "Loggin In...", false);

    }
    /**
     * Hides progress and closes the screen. The result code 1002 is set only when either flag is
     * exactly "1"; for example, with m_FromSettings "1" and m_FromPrograms "0" the caller receives
     * 1002. Otherwise the activity finishes without setting a result.
     */
    public void loginCompelete()
    {
        hideProgress();
        if(m_FromPrograms.equals("1")||m_FromSettings.equals("1"))
        {
            setResult(1002);
            finish();
        }
        else
        {
            finish();
        }

    }
    /**
     * Shows the message, then resets the screen to idle by hiding progress and clearing isWorking,
     * so every error path that calls this allows a retry.
     */
    public void showError(Exception e){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("Login");
        builder.setMessage(e.getMessage());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("OK", null);
        builder.show();
        hideProgress();
        isWorking = false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id matched in onOptionsItemSelected to open the new-account screen.
        menu.add(0, 0, 0, "New Account")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 0:
                // Like the join flow, this forwards the pending result and both caller flags to
                // NewAccountActivity, then closes the login screen. The break then falls through
                // to the superclass handler.
                Intent i = new Intent(this, NewAccountActivity.class);
                i.putExtra("_fromPrograms", m_FromPrograms);
                i.putExtra("_fromSettings", m_FromSettings);
                i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i);
                finish();
                break;
            case android.R.id.home:
                // Home acts as Back and returns false, so the superclass handler is not reached
                // for this item.
                this.onBackPressed();
                return false;


        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered here comes from the Facebook flow; a screen made again (on a
        // rotation) while that flow was open has no engine yet, so it makes one for the result.
        if (facebookLogin == null) {
            facebookLogin = new LoginSyncEngine(this);
            facebookLogin.setLoginListener(loginListerner);
        }
        // Every request code and result is passed through here without filtering.
        facebookLogin.onActivityResult(requestCode, resultCode,
                data);
    }
}
