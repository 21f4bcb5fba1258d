/*
 * Checks that the manifest declares WXEntryActivity under the app's package and exports it, so a
 * component Intent from another app resolves to it. It also checks that the activity can be
 * created from that Intent.
 */
package com.melnerio.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatCanStartTheCallback() {
        Intent intent = new Intent().setComponent(
                new ComponentName("com.melnerio.app", "com.melnerio.app.wxapi.WXEntryActivity"));
        ResolveInfo info = RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0);
        assertEquals(WXEntryActivity.class.getName(), info.activityInfo.name);
        assertTrue(info.activityInfo.exported);

        // Creating it must not throw, and getIntent must still return the Intent it was started
        // with.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertEquals(intent.getComponent(), activity.getIntent().getComponent());
    }
}
