/*
 * Checks DataCleanManager under a plain Application. deleteWebViewCache must remove files inside
 * the cache directory, including ones in subfolders, and files in the app_webview folder of the
 * data directory, while keeping the cache directory itself. cleanSharedPreference must empty every
 * preference file, including through SharedPreferences objects obtained before the call.
 */
package com.zensara.xkm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCleanManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the folder if it is missing and writes a single byte, so the file exists and is not
     * empty; the file is returned so the test can check it afterwards.
     */
    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        return file;
    }

    @Test
    public void deleteWebViewCacheEmptiesTheCacheDirs() throws Exception {
        // The file sits one folder below the cache directory, so the delete has to go into
        // subfolders.
        File nested = write(new File(context.getCacheDir(), "image_manager_disk_cache"), "a.0");
        File page = write(new File(context.getApplicationInfo().dataDir, "app_webview"), "page");

        DataCleanManager.deleteWebViewCache(context);

        assertFalse(nested.exists());
        assertFalse(page.exists());
        // Zero entries while the directory still exists shows that the cache directory is emptied,
        // not removed.
        assertEquals(0, context.getCacheDir().listFiles().length);
        assertTrue(context.getCacheDir().exists());
    }

    @Test
    public void cleanSharedPreferenceClearsEveryFileAndHeldInstances() {
        SharedPreferences app = context.getSharedPreferences("xkm", Context.MODE_PRIVATE);
        app.edit().putString("userId", "u1").putString("departId", "d1").commit();
        SharedPreferences other = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        other.edit().putBoolean("colleague", true).commit();

        DataCleanManager.cleanSharedPreference(context);

        // Both objects were fetched before the clean, so reading them shows that instances already
        // held are cleared too, not only the files.
        assertTrue(app.getAll().isEmpty());
        assertTrue(other.getAll().isEmpty());
    }
}
