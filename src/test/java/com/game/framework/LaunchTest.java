/*
 * Checks the app's launch. Before any activity exists, getPlatform gives -1. Launching the
 * manifest's launcher activity gives the game application, fills the static activity fields of
 * UnityCallNative and Tool, and sets the platform to 1. It also shows a UnityPlayer as the
 * content's first child and creates exactly one log file in a Log folder under the external files
 * directory.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherActivityStartsInsideGameApplicationWithGooglePlatform() throws Exception {
        assertEquals(-1, UnityCallNative.getPlatform());

        GooglePlayUnityPlayerActivity activity = UnityHost.launch().get();

        assertTrue(activity.getApplication() instanceof GameApplication);
        assertSame(activity, heldActivity(UnityCallNative.class));
        assertSame(activity, heldActivity(Tool.class));
        assertEquals(1, UnityCallNative.getPlatform());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).isShown());

        File logFolder = new File(activity.getExternalFilesDir(null), "Log");
        String[] logs = null;
        // The log file appears asynchronously, so this polls up to 50 times at 100 ms, about five
        // seconds.
        for (int i = 0; i < 50 && (logs == null || logs.length == 0); i++) {
            Thread.sleep(100);
            logs = logFolder.list();
        }
        assertNotNull(logs);
        assertEquals(1, logs.length);
        // The file name is a date and time as yyyy-MM-dd_HH-mm-ss followed by _android.txt.
        assertTrue(logs[0], logs[0].matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_android\\.txt"));
    }

    /**
     * Reads the private static field named activity by reflection; the null receiver is allowed
     * because the field is static.
     */
    private static Object heldActivity(Class<?> holder) throws ReflectiveOperationException {
        Field field = holder.getDeclaredField("activity");
        field.setAccessible(true);
        return field.get(null);
    }
}
