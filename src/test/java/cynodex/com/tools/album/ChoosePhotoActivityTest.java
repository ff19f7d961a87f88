/*
 * Tests the album picker against a ContentProvider registered under the MediaStore authority, so
 * the picker's image query reads four fixed rows. The provider sorts rows newest first and keeps
 * only the MIME types passed as query arguments; the expectations show the GIF left out.
 * startPicker waits for the grid to fill, tick taps the select marks found by content description,
 * and result copies the result intent through a Parcel. The tests cover a multi pick capped by max
 * minus limit, single mode returning the last pick, and a pick unticked in the preview.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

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
    /**
     * Only paths are built here; no image files are written.
     */
    private static final File CAMERA = new File(System.getProperty("java.io.tmpdir"), "DCIM/Camera");
    private static final String A = new File(CAMERA, "a.jpg").getPath();
    private static final String B = new File(System.getProperty("java.io.tmpdir"), "Pictures/b.png").getPath();
    private static final String C = new File(CAMERA, "c.jpg").getPath();

    /** The device's media store: image rows (path, name, added, mime), answered newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        public static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection arguments are treated as the list of MIME types to keep; the selection
            // text itself is ignored.
            List<String> mimes = Arrays.asList(args);
            List<Object[]> rows = new ArrayList<>(ROWS);
            // Rows are sorted by the added time, largest first: d.gif 400, B 300, C 200, A 100.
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
            // The remaining provider methods are stubs that do nothing; only query is exercised.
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

    @Before
    public void putImagesOnTheDevice() {
        MediaStoreProvider.ROWS.clear();
        MediaStoreProvider.ROWS.add(new Object[]{A, "a.jpg", 100L, "image/jpeg"});
        MediaStoreProvider.ROWS.add(new Object[]{B, "b.png", 300L, "image/png"});
        MediaStoreProvider.ROWS.add(new Object[]{C, "c.jpg", 200L, "image/jpeg"});
        MediaStoreProvider.ROWS.add(new Object[]{new File(CAMERA, "d.gif").getPath(), "d.gif", 400L, "image/gif"});
        ProviderInfo info = new ProviderInfo();
        // Registering under MediaStore.AUTHORITY makes resolver queries on MediaStore URIs reach
        // this provider.
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
    }

    private static Activity startPicker(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ChoosePhotoActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Four entries means the camera cell plus three images. The loop sleeps and idles at most
        // 500 times, about 5 seconds, then returns anyway and leaves the count to the assertions.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Taps the select marks of the shown images with the given grid indexes (0 = newest). */
    private static void tick(Activity activity, int... indexes) {
        ArrayList<View> ticks = new ArrayList<>();
        // Marks are found by a content description containing "选择", in the grid's child order.
        activity.findViewById(R.id.grid_view).findViewsWithText(ticks, "选择", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (int index : indexes) {
            ticks.get(index).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The result as the caller gets it, after the trip through the system. */
    private static Intent result(Activity activity) {
        // The picker must have finished with RESULT_OK before its result is read.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Parcel parcel = Parcel.obtain();
        // Writing the result to a Parcel and reading it back gives the caller's copy, and any
        // extra that cannot be parcelled fails here.
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void listsTheDeviceImagesAndReturnsThePickedOnes() throws Exception {
        // As the notice screens start it: at most 6 pictures, 4 of them already chosen.
        Intent intent = new Intent();
        // Four pictures are already chosen, out of at most six.
        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, 4);
        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
        Activity activity = startPicker(intent);

        // The camera cell, then the JPEG and PNG pictures, newest first.
        ImageGridAdapter adapter = (ImageGridAdapter) ((GridView) activity.findViewById(R.id.grid_view)).getAdapter();
        assertEquals(4, adapter.getCount());
        // The camera cell has no image, so item 0 is null.
        assertNull(adapter.getItem(0));
        assertEquals(Arrays.asList(B, C, A), adapter.getPreviewList());
        // The confirm button stays disabled while nothing is picked.
        assertFalse(activity.findViewById(R.id.bt_sure).isEnabled());

        // The user ticks all three; only 6 - 4 = 2 may be picked.
        tick(activity, 0, 1, 2);
        activity.findViewById(R.id.bt_sure).performClick();

        Intent result = result(activity);
        // Mode 2 returns a list: B and C, the first two ticks; the third tick is refused.
        assertEquals(2, result.getIntExtra("mode", 0));
        assertEquals(Arrays.asList(B, C), result.getStringArrayListExtra("data"));
    }

    @Test
    public void singleModeReturnsTheLastPickedPath() throws Exception {
        // As the avatar screen starts it.
        Intent intent = new Intent();
        // Single mode returns one path, not a list.
        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, CynodexConst.VALUE_MODE_SINGLE);
        Activity activity = startPicker(intent);

        // Ticks B and then A; the result is A, the last one picked, with mode 1.
        tick(activity, 0, 2);
        activity.findViewById(R.id.bt_sure).performClick();

        Intent result = result(activity);
        assertEquals(1, result.getIntExtra("mode", 0));
        assertEquals(A, result.getStringExtra("data"));
    }

    @Test
    public void aPickUnselectedInThePreviewIsNotReturned() throws Exception {
        // With no extras, the result is read back as a list.
        Activity activity = startPicker(new Intent());
        tick(activity, 0, 1);

        // The preview opens on the picked pictures; the user unticks the first and goes back.
        activity.findViewById(R.id.tv_preview).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        Activity previewActivity = Robolectric.buildActivity(PhotoPreviewActivity.class, preview.intent).setup().get();
        ArrayList<View> boxes = new ArrayList<>();
        // Only one "选择" box is found by text, so the preview shows one picture at a time.
        previewActivity.getWindow().getDecorView().findViewsWithText(boxes, "选择", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, boxes.size());
        boxes.get(0).performClick();
        previewActivity.onBackPressed();
        // The preview's result goes back into the picker, which drops the unticked picture.
        shadowOf(activity).receiveResult(preview.intent, shadowOf(previewActivity).getResultCode(),
                shadowOf(previewActivity).getResultIntent());

        activity.findViewById(R.id.bt_sure).performClick();
        // B was unticked in the preview, so only C is returned.
        assertEquals(Arrays.asList(C), result(activity).getStringArrayListExtra("data"));
    }
}
