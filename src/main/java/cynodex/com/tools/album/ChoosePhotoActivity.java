/*
 * Lets the user pick images from external MediaStore storage in single or multi mode and returns
 * the chosen path or paths as the activity result. A loader queries JPEG and PNG images newest
 * first and fills the grid adapter. On the first non-empty load it also groups the images by
 * directory for a popup folder list. The selection lives in resultList, which indicator taps,
 * preview results and the confirm button read or replace, and setViewText shows its size on the
 * buttons. Tapping the camera cell launches a capture app instead, and the new photo's path is
 * returned directly.
 */
package cynodex.com.tools.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import cynodex.com.tools.DateUtil;
import cynodex.com.tools.FileType;
import cynodex.com.tools.R;
import cynodex.com.tools.Utils;
import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.photoview.log.LogManager;

public class ChoosePhotoActivity extends Activity implements View.OnClickListener, ImageGridAdapter.OnIndicatorClickListener {
    private static final int REQUEST_CAMERA = 21;
    private static final int REQUEST_PREVIEW = 22;
    /**
     * Loader ids for ImageLoader: LOAD_ALL queries every image, and LOAD_CATEGORY filters by a
     * folder path taken from the loader arguments.
     */
    private final int LOAD_ALL = 11;
    private final int LOAD_CATEGORY = 12;
    /**
     * Grid size captured on the first global layout and later used to size the folder popup.
     */
    protected int mGridWidth, mGridHeight;
    private GridView gridView;
    private TextView tvTime, tvDir, tvPreview;
    private Button btSure;
    private View anchorView;
    private ImageGridAdapter mImageAdapter;
    private FolderAdapter mFolderAdapter;
    private ImageLoader loaderCallback;
    /**
     * Output file of the current camera capture, set before the camera starts so that
     * onActivityResult can return it or delete it.
     */
    private File mTmpFile;
    /**
     * Set after the first non-empty load, so folders are built only once and later all-image
     * reloads add no duplicate entries.
     */
    private boolean hasFolderGened = false;
    private boolean mIsShowCamera = true;
    private int maxSelected, choiceMode;
    /**
     * Paths selected so far, in selection order; its head is what single mode returns.
     */
    private LinkedList<String> resultList = new LinkedList<>();
    private ListPopupWindow listPopupWindow;

    /**
     * Folders built from the first load, each holding its images in the query's newest-first
     * order.
     */
    private LinkedList<Folder> mResultFolder = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        gridView = (GridView) findViewById(R.id.grid_view);
        tvTime = (TextView) findViewById(R.id.tv_time);

        anchorView = findViewById(R.id.rl_anchor);
        btSure = (Button) findViewById(R.id.bt_sure);
        tvDir = (TextView) findViewById(R.id.tv_directory);
        findViewById(R.id.tv_title).setOnClickListener(this);
        tvPreview = (TextView) findViewById(R.id.tv_preview);
        btSure.setOnClickListener(this);
        tvDir.setOnClickListener(this);
        tvPreview.setOnClickListener(this);

        Intent intent = getIntent();
        choiceMode = intent.getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, CynodexConst.VALUE_MODE_MULTI);
        maxSelected = intent.getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 9);
        int max = intent.getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, 0);
        // The requested maximum is reduced by the limit extra only when it exceeds that limit. For
        // example, max 9 with limit 3 leaves 6 selectable, while max 9 with limit 9 stays 9.
        if (maxSelected > max)
            maxSelected = maxSelected - max;

        // Confirm starts disabled; setViewText enables it once resultList has an entry.
        btSure.setEnabled(false);
        loaderCallback = new ImageLoader();
        // Starts the all-images query, whose cursor is handled in ImageLoader.onLoadFinished.
        getLoaderManager().initLoader(LOAD_ALL, null, loaderCallback);
        mImageAdapter = new ImageGridAdapter(this, mIsShowCamera);
        mImageAdapter.setOnIndicatorClickListener(this);
        mImageAdapter.setChoiceMode(choiceMode);
        mImageAdapter.setMaxSelectable(maxSelected);
        mFolderAdapter = new FolderAdapter(this);
        gridView.setAdapter(mImageAdapter);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int width = gridView.getWidth();
                int height = gridView.getHeight();
                mGridWidth = width;
                mGridHeight = height;
                // Cells are sized for three columns with two 2dp gaps. At width 1080 and density
                // 3, the gap is 6px and each cell is (1080 - 12) / 3 = 356px.
                int col = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                int desireWidth = (width - col * 2) / 3;
                mImageAdapter.setItemSize(desireWidth);
                // The listener removes itself so the size is taken only once; below Jelly Bean the
                // older method name is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isCheckable = getIntent().getBooleanExtra(CynodexConst.KEY_IMAGE_CHOOSE_CHECKABLE, false);
                // When the camera cell is shown it takes position 0, so tapping it opens the
                // camera and image positions shift down by one for the preview; for example, grid
                // position 5 previews item 4.
                if (mImageAdapter.isShowCamera()) {
                    if (position == 0) {
                        showCameraAction();
                    } else {
                        LogManager.getLogger().i("itemClick", "position: " + position);
                        Intent intent = new Intent(ChoosePhotoActivity.this, PhotoPreviewActivity.class);
                        intent.putExtra("data", mImageAdapter.getPreviewList());
                        intent.putExtra("position", position - 1);
                        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_CHECKABLE, isCheckable);
                        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, maxSelected);
                        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, choiceMode);
                        // The current selection travels as origin, and whatever list the preview
                        // returns replaces resultList in onActivityResult.
                        intent.putExtra("origin", resultList);
                        startActivityForResult(intent, REQUEST_PREVIEW);
                    }
                } else {
                    Intent intent = new Intent(ChoosePhotoActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("data", mImageAdapter.getPreviewList());
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_CHECKABLE, isCheckable);
                    intent.putExtra("position", position);
                    intent.putExtra("origin", resultList);
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, maxSelected);
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, choiceMode);
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The floating date label is visible only while the grid is scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    tvTime.setVisibility(View.GONE);
                } else
                    tvTime.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (tvTime.getVisibility() == View.VISIBLE) {
                    // Reads the item one past the first visible position, clamped to the last
                    // index. With 10 items, first visible 3 reads 4 and first visible 9 stays 9.
                    if (firstVisibleItem + 1 == view.getAdapter().getCount())
                        firstVisibleItem = view.getAdapter().getCount() - 1;
                    else
                        firstVisibleItem++;
                    Image image = (Image) view.getAdapter().getItem(firstVisibleItem);
                    // A null item leaves the label unchanged; the stored time is multiplied by
                    // 1000 to pass milliseconds to DateUtil.
                    if (image != null)
                        tvTime.setText(DateUtil.getShowString(image.time * 1000L));
                }
            }
        });
    }

    protected void showCameraAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app handles image capture.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The output location is fixed before launch, so the camera writes there through
            // EXTRA_OUTPUT and onActivityResult knows the path.
            mTmpFile = Utils.getOutputMediaFileUri(ChoosePhotoActivity.this, FileType.FILE_IMAGE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(intent, REQUEST_CAMERA);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the temp file is set, a successful capture ends the picker at once with that path
        // in camera mode. A cancelled or failed capture deletes the file if it exists.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (mTmpFile != null) {
                    Intent i = new Intent();
                    i.putExtra("data", mTmpFile.getAbsolutePath());
                    i.putExtra("mode", CynodexConst.VALUE_MODE_CAMERA);
                    setResult(RESULT_OK, i);
                    finish();
                }
            } else {
                if (mTmpFile != null && mTmpFile.exists()) {
                    mTmpFile.delete();
                }
            }
        }
        // Preview results replace the whole selection, and then the labels and the grid's checked
        // state are refreshed from the new list.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("data");
            if (list != null) {
                resultList.clear();
                resultList.addAll(list);
                setViewText();
                mImageAdapter.appendSelectList(list);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_directory) {
            // The popup is built on the first tap and sized from the grid dimensions captured at
            // layout.
            if (listPopupWindow == null)
                createPopupFolderList(mGridWidth, mGridHeight);

            if (listPopupWindow.isShowing()) {
                listPopupWindow.getListView().getHeight();
                listPopupWindow.dismiss();
            } else {
                listPopupWindow.show();
                // Scrolls the list so the row before the selected folder sits at the top and the
                // selected row stays visible below it; index 0 stays 0.
                int index = mFolderAdapter.getSelectIndex();
                index = index == 0 ? index : index-1;
                listPopupWindow.getListView().setSelection(index);
            }
        } else if (viewId == R.id.tv_title) {
            onBackPressed();
        } else if (viewId == R.id.tv_preview) {
            // Previews only the selected images, always as checkable, and passes the limit extra
            // through instead of the maximum.
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.putExtra("data", resultList);
            intent.putExtra("origin", resultList);
            intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_CHECKABLE, true);
            intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, choiceMode);
            int max = getIntent().getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, 0);
            intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, max);
            startActivityForResult(intent, REQUEST_PREVIEW);
        } else if (viewId == R.id.bt_sure) {
            Intent it = new Intent();
            // Multi mode returns a copy of the list as an ArrayList extra, and single mode returns
            // just the head path as a string.
            if (choiceMode == CynodexConst.VALUE_MODE_MULTI) {
                it.putStringArrayListExtra("data", new ArrayList<>(resultList));
                it.putExtra("mode", CynodexConst.VALUE_MODE_MULTI);
            } else {
                it.putExtra("data", resultList.peek());
                it.putExtra("mode", CynodexConst.VALUE_MODE_SINGLE);
            }
            setResult(RESULT_OK, it);
            finish();
        }
    }

    private void createPopupFolderList(int width, int height) {
        // The popup spans the grid's width and five eighths of its height, so a 1600px grid gives
        // a 1000px-tall list anchored to anchorView.
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listPopupWindow.setAdapter(mFolderAdapter);
        listPopupWindow.setAnimationStyle(R.style.wactivity_menu_animation);
        listPopupWindow.setWidth(width);
        listPopupWindow.setHeight(height * 5 / 8);
        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.setModal(true);
        listPopupWindow.setVerticalOffset(0);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The selected index is stored at once, but the dismiss and data switch run 100ms
                // later on a Handler.
                mFolderAdapter.setSelectIndex(position);
                final Handler handler = new Handler();
                final int index = position;
                final AdapterView<?> v = parent;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listPopupWindow.dismiss();
                        // Position 0 is treated as the all-images entry. It restarts LOAD_ALL,
                        // whose reload skips folder grouping because hasFolderGened is already
                        // set, and the camera cell follows mIsShowCamera.
                        if (index == 0) {
                            getLoaderManager().restartLoader(LOAD_ALL, null, loaderCallback);
                            tvDir.setText("所有图片");
                            if (mIsShowCamera) {
                                mImageAdapter.setShowCamera(true);
                            } else {
                                mImageAdapter.setShowCamera(false);
                            }
                        } else {
                            // Any other position shows that folder's own image list without a new
                            // query, marks the current selection again and hides the camera cell.
                            Folder folder = (Folder) v.getAdapter().getItem(index);
                            if (folder != null) {
                                mImageAdapter.setData(folder.images);
                                tvDir.setText(folder.name);
                                if (resultList != null && resultList.size() > 0) {
                                    mImageAdapter.setDefaultSelected(resultList);
                                }
                            }
                            mImageAdapter.setShowCamera(false);
                        }
                        gridView.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });
    }


    /**
     * Toggles a path in resultList, with two exceptions when the list is non-empty and lacks the
     * path. Single mode clears the grid adapter's selection and swaps the held path for the new
     * one. Multi mode at maxSelected shows a toast and changes nothing. For example, in multi mode
     * with max 3 and 3 selected, tapping a new image only toasts, while tapping a selected one
     * removes it.
     */
    @Override
    public void onIndicatorClick(int position, Image image) {
        String selected = image.path;
        if (!resultList.isEmpty() && !resultList.contains(selected)) {
            if (choiceMode == CynodexConst.VALUE_MODE_SINGLE) {
                mImageAdapter.clearSelected();
                resultList.removeFirst();
                resultList.addFirst(selected);
                setViewText();
                return;
            } else if (resultList.size() >= maxSelected) {
                Toast.makeText(this, "最多可以选择" + maxSelected + "张", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (resultList.contains(selected))
            resultList.remove(selected);
        else
            resultList.add(selected);

        setViewText();
    }

    /**
     * Derives the button labels from resultList. An empty list disables confirm and preview;
     * otherwise preview shows the count, and in multi mode confirm shows count over maximum, such
     * as 2/9.
     */
    private void setViewText() {
        int count = resultList.size();
        if (resultList.isEmpty()) {
            btSure.setEnabled(false);
            btSure.setText("完成");
            tvPreview.setText("预览");
            tvPreview.setEnabled(false);
        } else {
            if (choiceMode == CynodexConst.VALUE_MODE_MULTI)
                btSure.setText("完成" + count + "/" + maxSelected);
            else
                btSure.setText("完成");
            btSure.setEnabled(true);
            tvPreview.setText("预览(" + count + ")");
            tvPreview.setEnabled(true);
        }
    }

    /**
     * Loader callbacks that query external MediaStore images and turn the cursor into grid items
     * and folder groups.
     */
    private class ImageLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Column order matters: index 0 is the file path, 1 the display name, 2 the date added and
         * 3 the id, and the queries and cursor reads use these indices.
         */
        private final String[] IMAGE_PROJECTION = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID
        };


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // LOAD_ALL matches JPEG or PNG MIME types, newest first by date added. LOAD_CATEGORY
            // needs a path string in args and matches any file path containing it. Any other id
            // returns null.
            if (id == LOAD_ALL) {
                cursorLoader = new CursorLoader(ChoosePhotoActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? ",
                        new String[]{"image/jpeg", "image/png"},
                        IMAGE_PROJECTION[2] + " DESC");
            } else if (id == LOAD_CATEGORY) {
                // the folder path is passed as a bound argument, not spliced into the SQL
                cursorLoader = new CursorLoader(ChoosePhotoActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        IMAGE_PROJECTION[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        IMAGE_PROJECTION[2] + " DESC");
            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty cursor leaves both adapters untouched and does not set hasFolderGened.
            if (data != null) {
                LinkedList<Image> allImages = new LinkedList<>();
                int count = data.getCount();
                if (count > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                        Image image = new Image(path, name, dateTime);
                        LogManager.getLogger().i("showPath", path + ", " + dateTime);
                        allImages.add(image);
                        // Folders are keyed by the image's parent directory. Folder.equals
                        // compares paths ignoring case, so contains and indexOf find an existing
                        // folder, which just gains the image. A new folder's cover is its first
                        // image, the newest given the sort.
                        if (!hasFolderGened) {
                            File imageFile = new File(path);
                            File folderFile = imageFile.getParentFile();
                            Folder folder = new Folder();
                            folder.name = folderFile.getName();
                            folder.path = folderFile.getAbsolutePath();
                            folder.cover = image;
                            if (!mResultFolder.contains(folder)) {
                                LinkedList<Image> imageList = new LinkedList<>();
                                imageList.add(image);
                                folder.images = imageList;
                                mResultFolder.add(folder);
                            } else {
                                Folder f = mResultFolder.get(mResultFolder.indexOf(folder));
                                f.images.add(image);
                            }

                        }
                    } while (data.moveToNext());
                    // The grid gets the full list after the loop, and any existing selection is
                    // marked again on the new items.
                    mImageAdapter.setData(allImages);
                    if (resultList != null && resultList.size() > 0) {
                        mImageAdapter.setDefaultSelected(resultList);
                    }
                    mFolderAdapter.setData(mResultFolder);
                    hasFolderGened = true;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
