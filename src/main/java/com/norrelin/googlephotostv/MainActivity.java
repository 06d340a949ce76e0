/*
 * Decides at startup whether sign-in can be skipped. Otherwise it runs Google sign-in, sends the
 * returned server auth code to the OAuth token endpoint, and saves the account details and tokens
 * in shared preferences before opening the picker. Control goes from onCreate to the button click,
 * then onActivityResult, exchangeAuthCode and openPicker. Each failure along the way logs, shows
 * the same toast and leaves the user here to try again.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The sign-in gate. A user still marked "loggedIn" goes straight on to PhotoPickerScreen with the
 * stored token. Otherwise the sign-in button starts Google sign-in for the Photos scope with a
 * server auth code; the code is exchanged at the token endpoint for the access and refresh tokens,
 * which are stored in "com_photo_prefs" with the account, and PhotoPickerScreen opens.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * This request code lets onActivityResult tell the sign-in result apart from other activity
     * results.
     */
    private static final int RC_SIGN_IN = 100;

    /**
     * The client is built only on the not-logged-in path; when onCreate returns early for a
     * returning user, it stays null.
     */
    GoogleSignInClient googleSignInClient;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        // Switch account keeps the user keys and tokens but sets loggedIn to false, so only the
        // flag tells a returning user.
        if (sharedPreferences.getBoolean("loggedIn", false)) {
            openPicker(sharedPreferences.getString("access_token", ""));
            return;
        }

        // The Photos read-only scope and a server auth code are requested together, so the
        // returned code can be exchanged for tokens that carry that scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any other request are ignored.
        if (requestCode != RC_SIGN_IN) return;
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which lands in
            // the catch below instead of exchanging a code.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            exchangeAuthCode(account);
        } catch (ApiException e) {
            Log.e(TAG, "onActivityResult: " + e.getStatusCode());
            Toast.makeText(this, "Sign in failed. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trades the server auth code for tokens of the same client the refresh code uses, then
     * stores the account and tokens.
     */
    private void exchangeAuthCode(GoogleSignInAccount account) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("grant_type", "authorization_code");
        params.put("code", account.getServerAuthCode());
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("redirect_uri", "");

        // The token endpoint takes a form-encoded body, which matches how RequestParams is sent.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(this, "https://www.googleapis.com/oauth2/v4/token", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jsonObj = new JSONObject(new String(response));
                    // getString throws if access_token is missing, so an error body that arrives
                    // with a success status goes to the catch and shows the failure toast.
                    String accessToken = jsonObj.getString("access_token");
                    // refresh_token is read with optString, so a response without one still
                    // completes sign-in. loggedIn goes into the same edit, so the flag is stored
                    // in the same write as the tokens.
                    sharedPreferences.edit()
                            .putString("user_id", account.getId())
                            .putString("user_name", account.getDisplayName())
                            .putString("user_email", account.getEmail())
                            .putString("user_image", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString())
                            .putString("access_token", accessToken)
                            .putString("refresh_token", jsonObj.optString("refresh_token"))
                            .putBoolean("loggedIn", true)
                            .apply();
                    openPicker(accessToken);
                } catch (Exception e) {
                    Log.e(TAG, "onSuccess: " + e.getMessage());
                    Toast.makeText(MainActivity.this, "Sign in failed. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // errorResponse may be null, so the body is decoded only when present.
                Log.e(TAG, "onFailure: " + statusCode + " " + (errorResponse == null ? "" : new String(errorResponse)));
                Toast.makeText(MainActivity.this, "Sign in failed. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openPicker(String accessToken) {
        // The token travels in the intent as well as in preferences. Finishing keeps back from
        // returning to the sign-in screen.
        startActivity(new Intent(this, PhotoPickerScreen.class).putExtra("access_token", accessToken));
        finish();
    }
}
