package net.zaltatro.uuwifi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.zaltatro.app.TimerManager;
import net.zaltatro.app.util.HttpUtil;
import net.zaltatro.app.util.PasswordEncoder;
import net.zaltatro.uuwifi.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server on the port the app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase {
    protected static final String SERVER = "http://127.0.0.1:18090";
    protected StandInServer server;

    protected String[] serverArgs() {
        return new String[]{"device=MF0012345678", "usage=1200,3400,800,5600,2100,900,3000", "balance=50000"};
    }

    @Before
    public void startServer() throws Exception {
        // LocalBroadcastManager is a process-wide singleton: earlier tests' receivers must not hear this test.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Robolectric empties the main looper between tests; the timer must be startable again.
        Field started = TimerManager.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(TimerManager.getInstance(), false);
        server = StandInServer.start(serverArgs());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    protected static void network(int type, int subType) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    /** Buys a package for the account with its balance, as the pay flow does. */
    protected void buy(String uid, String pkgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("pkgId", pkgId);
        params.put("payType", "PAY_ACCOUNT");
        HttpUtil.postFor(SERVER + "/order/create", params, Map.class);
    }

    /** The activity the app started last, built and set up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An account registered and stored on this install, as after an earlier login. */
    protected void storedLogin(String phone, String password) {
        registerAccount(86, phone, password);
        Map<?, ?> app = HttpUtil.postFor(SERVER + "/app/create", new HashMap<String, Object>(), Map.class);
        PrefsUtil.putString(app(), "app_id", (String) app.get("appId"));
        PrefsUtil.putInt(app(), "is_first_create", 1);
        PrefsUtil.putString(app(), ActivityConstants.PreferenceKeys.usernameKey, "86" + phone);
        PrefsUtil.putString(app(), ActivityConstants.PreferenceKeys.passwordKey, PasswordEncoder.encode(password));
        PrefsUtil.putString(app(), ActivityConstants.PreferenceKeys.accountIdKey, "86");
    }

    /** Registers an account on the stand-in, as a user did earlier through the app. */
    protected void registerAccount(int countryCode, String phone, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", countryCode);
        params.put("phone", phone);
        HttpUtil.postFor(SERVER + "/sms/send", params, Map.class);
        params.put("verifyCode", server.sentCode(countryCode, phone));
        params.put("password", PasswordEncoder.encode(password));
        HttpUtil.postFor(SERVER + "/account/register", params, Map.class);
    }
}
