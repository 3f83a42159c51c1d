/*
 * Checks that the generated resource ids and the permission constant match what the packaged app
 * reports at run time, looked up by name.
 */
package com.lanrotor.vip.herostores.soul;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackagedResourcesTest {

    @Test
    public void constantsMatchThePackagedApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();

        assertEquals(R.drawable.pushicon, context.getResources().getIdentifier("pushicon", "drawable", pkg));
        assertEquals(R.drawable.app_icon, context.getResources().getIdentifier("app_icon", "drawable", pkg));
        // The C2D_MESSAGE permission must be declared by the app's own package, not another.
        assertEquals(pkg, context.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
    }
}
