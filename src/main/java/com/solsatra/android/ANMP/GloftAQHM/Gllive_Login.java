/*
 * Drives a login activity whose screen is chosen by an integer state: login, create account,
 * forgot password or terms. refreshView rebuilds each screen with its own click listeners. A
 * background thread started in onCreate polls EngineRouter every 300 ms for a table of longs.
 * While that table's timestamp is inside its validity window, the thread copies the state and
 * error code into the activity and posts a refresh to the UI thread. Credentials are kept two
 * ways: static helpers encrypt them with StringCipher into KeyValueStore, and the remember-me path
 * writes a length-prefixed private file.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftAQHM.crypto.StringCipher;
import com.solsatra.android.common.AppContext;

import framework.core.config.GameSettings;
import framework.core.engine.EngineCore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class Gllive_Login extends Activity implements Runnable
{

    // ---- Shared state ----
    public static Activity    currentActivity = null;
    /**
     * Created by onCreateDialog and dismissed by dismissLoading, so that dialog must be created
     * before dismissLoading is called.
     */
    public static Dialog      loadingDialog   = null;
    public static View        currentView     = null;
    public static AlertDialog alertDialog     = null;

    /**
     * Static, so it is shared by every instance; run keeps polling only while this is true and the
     * activity is not destroyed.
     */
    static boolean running         = true;
    static String  pendingUsername  = "";
    static String  pendingPassword  = "";

    // ---- State machine ----
    final int loginState          = 1;
    /**
     * Screen ids 1 to 5 stored in state; refreshView has no case for reservedState (4) or for 0,
     * so those values leave the current layout in place.
     */
    final int createAccountState  = 2;
    final int forgotPasswordState = 3;
    final int reservedState       = 4;
    final int termsState          = 5;

    /**
     * Starts at 0 and is set to loginState in onCreate; after that the poll thread may overwrite
     * it from the engine table.
     */
    int     state       = 0;
    /**
     * refreshView shows the empty-field labels only when this is 401, and the username-exists
     * label only when it is 409.
     */
    int     errorCode   = 0;
    boolean rememberFlag;
    /**
     * Volatile so the poll thread sees the write made in onDestroy and leaves its loop.
     */
    private volatile boolean destroyed = false;

    // ---- Session ----
    public EngineRouter loginSession = null;

    // ------------------------------------------------------------------
    // Credential helpers  (public static)
    // ------------------------------------------------------------------

    public static void clearCredentials()
    {
        // Passing null makes each setter delete its key instead of storing a value.
        saveUsername(null);
        savePassword(null);
    }

    public static void saveUsername(String username)
    {
        // Binds the store to the application context on first use; each credential helper opens
        // with the same guard.
        if (KeyValueStore.getContext() == null)
        {
            KeyValueStore.initialize(AppContext.getContext());
        }
        if (username != null)
            KeyValueStore.storeValue("user-2", StringCipher.encrypt(username));
        else
            KeyValueStore.deleteKey("user-2");
    }

    public static void savePassword(String password)
    {
        if (KeyValueStore.getContext() == null)
        {
            KeyValueStore.initialize(AppContext.getContext());
        }
        if (password != null)
            KeyValueStore.storeValue("pass-2", StringCipher.encrypt(password));
        else
            KeyValueStore.deleteKey("pass-2");
    }

    public static String getPassword()
    {
        if (KeyValueStore.getContext() == null)
        {
            KeyValueStore.initialize(AppContext.getContext());
        }
        // If the key yields null, the equals call below throws inside the try, and the method
        // returns an empty string.
        String stored = KeyValueStore.getValue("pass-2");
        try
        {
            // An empty stored value is returned as is, without decryption; decrypted text has all
            // of its spaces removed, so "ab c" becomes "abc".
            if (!stored.equals(""))
            {
                stored = StringCipher.decrypt(stored).replaceAll(" ", "");
            }
        }
        catch (Exception e1)
        {
            // Any failure, including a decryption error, gives an empty string instead of
            // propagating.
            return "";
        }
        return stored;
    }

    /**
     * Works like getPassword for the user-2 key: empty stays empty, errors give an empty string,
     * and spaces are stripped.
     */
    public static String getUsername()
    {
        if (KeyValueStore.getContext() == null)
        {
            KeyValueStore.initialize(AppContext.getContext());
        }
        String stored = KeyValueStore.getValue("user-2");
        try
        {
            if (!stored.equals(""))
            {
                stored = StringCipher.decrypt(stored).replaceAll(" ", "");
            }
        }
        catch (Exception e1)
        {
            return "";
        }
        return stored;
    }

    // ------------------------------------------------------------------
    // View management
    // ------------------------------------------------------------------

    void refreshView()
    {
        // setContentView replaces every view, so listeners and labels are reattached on each call;
        // a state without a case keeps the previous layout.
        switch (state)
        {
            case loginState:
                setContentView(R.layout.gllive_login);
                ((Button) findViewById(R.id.createaccount_button)).setOnClickListener(new CreateAccountClickListener(this));
                ((Button) findViewById(R.id.forgotpassword_button)).setOnClickListener(new LoginStateThreeClickListener(this));
                ((Button) findViewById(R.id.connect)).setOnClickListener(new LoginSubmitListener(this));
                ((Button) findViewById(R.id.back)).setOnClickListener(new LoginCancelListener(this));

                TextView loginErrUsername   = (TextView) findViewById(R.id.username_empty);
                TextView loginErrPassword   = (TextView) findViewById(R.id.password_empty);
                // Both login error labels share one condition, so they are shown or hidden
                // together.
                if (errorCode != 401)
                {
                    loginErrUsername.setVisibility(View.GONE);
                    loginErrPassword.setVisibility(View.GONE);
                }
                else
                {
                    loginErrUsername.setVisibility(View.VISIBLE);
                    loginErrPassword.setVisibility(View.VISIBLE);
                }
                // Runs after the layout is set, so the username and password fields already exist
                // to be filled.
                loadSavedCredentials();
                break;

            case createAccountState:
                setContentView(R.layout.gllive_createancount);
                ((Button) findViewById(R.id.replyButton)).setOnClickListener(new CreateAccountSubmitListener(this));
                ((Button) findViewById(R.id.backbutton)).setOnClickListener(new LoginStateOneClickListener(this));
                ((TextView) findViewById(R.id.terms_conditions)).setOnClickListener(new LoginStateFiveClickListener(this));

                TextView createErrUsername   = (TextView) findViewById(R.id.username_empty);
                TextView createErrPassword   = (TextView) findViewById(R.id.password_empty);
                TextView usernameExistError  = (TextView) findViewById(R.id.username_exist);

                if (errorCode != 401)
                {
                    createErrUsername.setVisibility(View.GONE);
                    createErrPassword.setVisibility(View.GONE);
                }
                else
                {
                    createErrUsername.setVisibility(View.VISIBLE);
                    createErrPassword.setVisibility(View.VISIBLE);
                }

                // errorCode holds one value, so the empty-field labels and the username-exists
                // label are never shown at the same time.
                if (errorCode != 409)
                {
                    usernameExistError.setVisibility(View.GONE);
                }
                else
                {
                    usernameExistError.setVisibility(View.VISIBLE);
                }
                break;

            case forgotPasswordState:
                setContentView(R.layout.gllive_forgotpasswprd);
                WebView forgotWebView = (WebView) findViewById(R.id.Forgotpassword_webView);
                // The device language is passed lower-cased as a query parameter, so an English
                // locale gives lg=en; the settings below are applied after the load call.
                forgotWebView.loadUrl(
                    "https://livewebapp.example/login/recover-password?lg="
                    + Locale.getDefault().getLanguage().toLowerCase());
                forgotWebView.getSettings().setJavaScriptEnabled(true);
                forgotWebView.getSettings().setAppCacheEnabled(false);
                forgotWebView.getSettings().setSupportZoom(false);
                forgotWebView.getSettings().setDefaultTextEncodingName("utf-8");
                forgotWebView.getSettings().setLightTouchEnabled(true);
                forgotWebView.getSettings().setLoadsImagesAutomatically(true);
                forgotWebView.setVerticalScrollBarEnabled(false);
                ((Button) findViewById(R.id.backbutton)).setOnClickListener(new LoginStateOneAltClickListener(this));
                break;

            case termsState:
                setContentView(R.layout.gllive_terms_conditions);
                ((Button) findViewById(R.id.backbutton)).setOnClickListener(new LoginStateTwoClickListener(this));
                break;
        }
    }

    void dismissLoading()
    {
        // loadingDialog starts as null, so this needs onCreateDialog to have run first.
        loadingDialog.dismiss();
    }

    void exitApp()
    {
        // Records in shared settings that the login screen was closed, before the activity
        // finishes.
        GameSettings.loginClosed = true;
        finish();
        // Calling onDestroy directly sets destroyed and clears currentActivity at once, so the
        // poll thread stops without waiting for the system callback.
        onDestroy();
    }

    void loadSavedCredentials()
    {
        // Only the login layout has these fields.
        if (state != loginState) return;
        EditText usernameField = (EditText) findViewById(R.id.username);
        EditText passwordField = (EditText) findViewById(R.id.password);
        FileInputStream fis;
        try
        {
            // Reads the layout written by saveCredentials: one length byte, the encrypted username
            // bytes, another length byte, then the encrypted password bytes.
            fis = openFileInput("GIFT");
            // read returns the next byte as 0 to 255, or -1 at end of file; -1 makes the array
            // allocation throw, and the generic catch below handles it.
            byte[] buf = new byte[fis.read()];
            fis.read(buf);
            usernameField.setText(StringCipher.decrypt(new String(buf)).trim());
            buf = new byte[fis.read()];
            fis.read(buf);
            passwordField.setText(StringCipher.decrypt(new String(buf)).trim());
            fis.close();
        }
        catch (FileNotFoundException e2)
        {
            e2.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e3)
        {
            e3.printStackTrace();
        }
    }

    void saveCredentials(boolean remember)
    {
        if (state != loginState) return;
        // When remember is off, the saved file is deleted, so later loads find nothing to fill in.
        if (!remember)
        {
            deleteFile("GIFT");
            return;
        }
        CheckBox rememberMeCheckbox = (CheckBox) findViewById(R.id.remember_me);
        EditText usernameField      = (EditText) findViewById(R.id.username);
        EditText passwordField      = (EditText) findViewById(R.id.password);
        byte[] encUsername = StringCipher.encrypt(usernameField.getText().toString()).getBytes();
        byte[] encPassword = StringCipher.encrypt(passwordField.getText().toString()).getBytes();
        FileOutputStream fos;
        try
        {
            fos = openFileOutput("GIFT", MODE_PRIVATE);
            // write(int) keeps only the low eight bits of the length, so each encrypted value must
            // be shorter than 256 bytes to read back intact.
            fos.write(encUsername.length);
            fos.write(encUsername);
            fos.write(encPassword.length);
            fos.write(encPassword);
            fos.close();
            // The checkbox shows whether the write succeeded; both failure paths clear it.
            rememberMeCheckbox.setChecked(true);
        }
        catch (FileNotFoundException e2)
        {
            rememberMeCheckbox.setChecked(false);
            e2.printStackTrace();
        }
        catch (IOException e)
        {
            rememberMeCheckbox.setChecked(false);
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Activity lifecycle
    // ------------------------------------------------------------------

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(3);
        // The layout is built and currentActivity is set before the poll thread starts, so that
        // thread can post refreshes straight away.
        state = loginState;
        refreshView();
        currentActivity = this;
        // The router must hold the engine before the poll thread fetches its table.
        EngineRouter.setEngine(EngineCore.instance);
        new Thread(this).start();
    }

    protected Dialog onCreateDialog(int id)
    {
        // Every dialog id gets the same loading layout, built from currentActivity; the result is
        // kept in loadingDialog for dismissLoading.
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setView(currentActivity.getLayoutInflater().inflate(R.layout.loading, null));
        return loadingDialog = builder.create();
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Stops the poll loop; clearing currentActivity also stops it posting UI refreshes.
        destroyed = true;
        currentActivity = null;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back on the login screen closes the activity; on any other screen it returns to login.
        // Every key-up reports that it was handled, so the default back behaviour never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (state == loginState)
                exitApp();
            else
            {
                state = loginState;
                refreshView();
            }
        }
        return true;
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void run()
    {
        Looper.prepare();
        while (running && !destroyed)
        {
            // The fetch is outside the try, but indexing is inside it, so a null or short table is
            // printed and the loop waits and polls again.
            long[] states = EngineRouter.fetchLongTable();
            try
            {
                // [0] state, [1] timestamp, [2] validity window, [3] error code
                if (System.currentTimeMillis() - states[1] <= states[2])
                {
                    // A table stamped 1000 ms ago with a window of 5000 is applied, while one
                    // stamped 6000 ms ago is ignored, so stale entries never change the screen.
                    state     = (int) states[0];
                    errorCode = (int) states[3];
                    // Views may only be touched on the UI thread, so the refresh is posted there;
                    // it is skipped once currentActivity is cleared.
                    if (currentActivity != null)
                        currentActivity.runOnUiThread(new LoginRefreshTask(this));
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            try
            {
                // Poll interval; an interrupt is ignored, and the loop just checks its flags
                // again.
                Thread.sleep(300L);
            }
            catch (InterruptedException e2)
            {
            }
        }
    }
}
