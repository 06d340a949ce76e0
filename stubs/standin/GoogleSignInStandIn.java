package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for Google's account UI, which answers the intent of GoogleSignInClient.getSignInIntent()
 * (play-services-auth's SignInHubActivity, which needs Play services, and the Play services account
 * chooser behind it; neither is here). The device (AppHost) hands that intent to this activity. It
 * answers at once as a user who picks their account and allows access: with the account in
 * stubs/data/account.properties (id, email, displayName, photoUrl) and, when the options ask for one,
 * its serverAuthCode, which the token endpoint of the HTTPS stand-in accepts. The result carries the
 * extras GoogleSignIn.getSignedInAccountFromIntent reads, and the account is stored as the real hub
 * stores it, for GoogleSignIn.getLastSignedInAccount.
 */
public class GoogleSignInStandIn extends Activity {
    static final String ACCOUNT_FILE = "stubs/data/account.properties";

    /**
     * Test hook, for tests only: forgets the signed-in account, which play-services-auth keeps in a
     * static for the JVM's life (Robolectric runs every test in one JVM).
     */
    public static void resetForTest(Context context) {
        zbn.zbc(context).zbd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInConfiguration configuration = getIntent().getBundleExtra("config").getParcelable("config");
        GoogleSignInOptions options = configuration.zba();
        Properties account = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(ACCOUNT_FILE), StandardCharsets.UTF_8)) {
            account.load(in);
            JSONArray scopes = new JSONArray();
            for (Scope scope : options.getScopes()) scopes.put(scope.getScopeUri());
            JSONObject json = new JSONObject()
                    .put("id", account.getProperty("id"))
                    .put("email", account.getProperty("email"))
                    .put("displayName", account.getProperty("displayName"))
                    .put("photoUrl", account.getProperty("photoUrl"))
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("obfuscatedIdentifier", account.getProperty("id"))
                    .put("grantedScopes", scopes);
            if (options.isServerAuthCodeRequested()) json.put("serverAuthCode", account.getProperty("serverAuthCode"));
            GoogleSignInAccount signedIn = GoogleSignInAccount.zab(json.toString());
            zbn.zbc(this).zbe(options, signedIn);
            setResult(RESULT_OK, new Intent()
                    .putExtra("googleSignInAccount", signedIn)
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("sign-in stand-in: cannot read " + ACCOUNT_FILE, e);
        }
        finish();
    }
}
