/*
 * Starts the app from the launcher intent and follows it from ActivityIntro to ActivityMain.
 * Granted permissions lead to main with the intro finishing, and refused ones leave no activity at
 * all. A restart keeps the member signed in only while the stored auto-login flag is on.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import host.Host;
import kr.co.Obvatec.util.PermissionUtil;
import kr.co.Obvatec.util.SharedPreferencesUtil;

/** The splash start, the permission screen and auto-login, from the launcher. */
public class IntroTest extends AppTestBase {

    @Test
    public void launcherAsksForPermissionsThenOpensMain() {
        Activity intro = host.launch(Host.launcherIntent());
        assertTrue(intro instanceof ActivityIntro);

        // Main appears only after the default permissions are granted, and the intro finishes on
        // the way.
        assertTrue(waitFor(() -> host.current() instanceof ActivityMain));
        assertTrue(PermissionUtil.checkDefaultPermission(Host.app()));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        // Makes the host refuse the permission request, after which the app closes instead of
        // moving on to main.
        host.grantPermissions = false;
        host.launch(Host.launcherIntent());
        host.run(2000);
        assertNull(host.current());
    }

    @Test
    public void autoLoginKeepsTheMemberSignedInAfterARestart() throws Exception {
        ActivityMain main = openMain();
        submitLogin(main, "hong", "pass1234", true);
        // Waits for the login screen to return to main before reading the token it stored.
        waitFor(() -> host.current() == main);
        String firstToken = OutbackApplication.getUserLoginToken(Host.app());
        // Closes main so the launcher intent below starts the app again from the intro.
        main.finish();
        host.run(50);

        host.launch(Host.launcherIntent());
        assertTrue(waitFor(() -> host.current() instanceof ActivityMain));
        ActivityMain restarted = (ActivityMain) host.current();
        assertTrue(visible(restarted, R.id.rl_logged_in_top));
        // The same token as before shows that the stored login was reused rather than replaced by
        // a new sign-in.
        assertEquals(firstToken, OutbackApplication.getUserLoginToken(Host.app()));
    }

    @Test
    public void withoutAutoLoginARestartSignsOut() throws Exception {
        storeLogin("hong", "pass1234");
        // Turns auto-login off while leaving the stored login in place, so the restart itself must
        // clear it.
        SharedPreferencesUtil.putSharedPreference(Host.app(), ActivityLogin.PREF_NAME_AUTOLOGIN, ActivityLogin.PREF_KEY_AUTOLOGIN, false);

        host.launch(Host.launcherIntent());
        assertTrue(waitFor(() -> host.current() instanceof ActivityMain));
        assertNull(OutbackApplication.getLoginData(Host.app()));
        assertFalse(visible(host.current(), R.id.rl_logged_in_top));
    }
}
