package cynodex.com.tools.album;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChoosePhotoActivityTest {

    /** The device's media store: image rows (path, name, added, mime), answered newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> mimes = Arrays.asList(args);
            List<Object[]> rows = new ArrayList<>(ROWS);
            rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (mimes.contains(row[3]))
                    cursor.addRow(new Object[]{row[0], row[1], row[2], rows.indexOf(row)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void listsTheDeviceImagesAndReturnsThePickedOnes() throws Exception {
        File camera = new File(System.getProperty("java.io.tmpdir"), "DCIM/Camera");
        File screens = new File(System.getProperty("java.io.tmpdir"), "Pictures/Screenshots");
        MediaStoreProvider.ROWS.clear();
        MediaStoreProvider.ROWS.add(new Object[]{new File(camera, "a.jpg").getPath(), "a.jpg", 100L, "image/jpeg"});
        MediaStoreProvider.ROWS.add(new Object[]{new File(screens, "b.png").getPath(), "b.png", 300L, "image/png"});
        MediaStoreProvider.ROWS.add(new Object[]{new File(camera, "c.jpg").getPath(), "c.jpg", 200L, "image/jpeg"});
        MediaStoreProvider.ROWS.add(new Object[]{new File(camera, "d.gif").getPath(), "d.gif", 400L, "image/gif"});
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);

        // As the notice screens start it: at most 6 pictures, 4 of them already chosen.
        Intent intent = new Intent();
        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, 4);
        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
        Activity activity = Robolectric.buildActivity(ChoosePhotoActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        ImageGridAdapter adapter = (ImageGridAdapter) grid.getAdapter();
        for (int i = 0; i < 500 && adapter.getCount() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The camera cell, then the JPEG and PNG pictures, newest first.
        assertEquals(4, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertEquals("b.png", adapter.getItem(1).name);
        assertEquals("c.jpg", adapter.getItem(2).name);
        assertEquals("a.jpg", adapter.getItem(3).name);
        assertFalse(activity.findViewById(R.id.bt_sure).isEnabled());

        // The user ticks all three; only 6 - 4 = 2 may be picked.
        ArrayList<View> ticks = new ArrayList<>();
        grid.findViewsWithText(ticks, "选择", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(3, ticks.size());
        for (View tick : ticks) {
            tick.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.findViewById(R.id.bt_sure).isEnabled());
        activity.findViewById(R.id.bt_sure).performClick();

        // The caller gets the list after the trip through the system.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        assertEquals(2, result.getIntExtra("mode", 0));
        assertEquals(Arrays.asList(new File(screens, "b.png").getPath(), new File(camera, "c.jpg").getPath()),
                result.getStringArrayListExtra("data"));
    }
}
