/*
 * Checks that the package's launch intent resolves to LoginActivity, that bt_login_contain shows
 * the login string once the activity is set up, and that startup asks for the expected service,
 * read back from the Robolectric application shadow.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;

import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.service.LinphoneService;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsLoginScreenAndAppStartsItsService() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        Button login = activity.findViewById(R.id.bt_login_contain);
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        // getNextStartedService gives null when nothing was started, so the assertion rules that
        // out before the component is read.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(LinphoneService.class.getName(), started.getComponent().getClassName());
    }
}
