/*
 * Reads its pictures, starting page and selection rules from the start intent in onCreate, then
 * keeps one piece of state, the selected path set, which the header check box edits and
 * onBackPressed returns. Paging calls showPage, which records the page in currentPos and sets the
 * check box from the set; the check box's listener then calls onSelectChanged for the path at
 * currentPos. Pages are built lazily by the inner pager adapter, one zoomable view per picture.
 */
package cynodex.com.tools.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.R;
import cynodex.com.tools.photoview.PhotoView;

/**
 * Full-screen pages over the "data" pictures (paths or http urls), starting at "position".
 * Started by the picker (with a choose mode), it also lets the user select or unselect each
 * picture: the selection starts as "origin" (or all pictures when "checkable" is set without an
 * origin), single mode (1) keeps one picture, multi mode at most "max"; going back returns the
 * selection as the "data" string list with RESULT_OK. Without a choose mode it only shows the
 * pictures.
 */
public class PhotoPreviewActivity extends Activity {
    /**
     * Never null after onCreate: a missing or non-list extra becomes an empty list.
     */
    private ArrayList<String> datas;
    /**
     * Insertion-ordered, so the returned list keeps the order pictures were picked in, with no
     * path twice.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private boolean selectable;
    private int mode;
    private int max;
    private TextView tvTitle;
    private CheckBox cbSelect;
    private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_edit);
        Intent intent = getIntent();
        // The extra is read as a plain object, so any Collection is accepted and anything else
        // gives no pictures.
        datas = toList(intent.getExtras() == null ? null : intent.getExtras().get("data"));
        // Only the key's presence turns selection on; its value is read on the next line as the
        // mode.
        selectable = intent.hasExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE);
        mode = intent.getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, CynodexConst.VALUE_MODE_MULTI);
        // Without an explicit maximum every picture may be picked: 5 pictures give 5, none gives
        // 1.
        max = intent.getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, Math.max(datas.size(), 1));
        // An origin list wins over the checkable flag, which starts with every picture picked only
        // when no origin is given.
        if (intent.hasExtra("origin")) {
            selected.addAll(toList(intent.getExtras().get("origin")));
        } else if (intent.getBooleanExtra(CynodexConst.KEY_IMAGE_CHOOSE_CHECKABLE, false)) {
            selected.addAll(datas);
        }

        // The shared layout's progress bar and delete button have no use on this screen.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.iv_delete).setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cbSelect = new CheckBox(this);
        cbSelect.setText("选择");
        cbSelect.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout) findViewById(R.id.rl_head)).addView(cbSelect, lp);
        cbSelect.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // This listener also fires when showPage sets the check box from code; onSelectChanged
        // then finds the set already matching and changes nothing.
        cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSelectChanged(isChecked);
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        int position = intent.getIntExtra(CynodexConst.KEY_POSITION, 0);
        // showPage is called directly because no page change is reported when the start position
        // is already the current one, such as 0.
        pager.setCurrentItem(position);
        showPage(position);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> toList(Object value) {
        ArrayList<String> list = new ArrayList<>();
        if (value instanceof Collection)
            list.addAll((Collection<String>) value);
        return list;
    }

    private void showPage(int position) {
        // currentPos must be set before setChecked below, because the check box listener reads it
        // to know which path to change.
        currentPos = position;
        // Example: the third of 5 pictures shows "< 3/5"; with no pictures the title shows "<
        // 0/0".
        tvTitle.setText("< " + (datas.isEmpty() ? 0 : position + 1) + "/" + datas.size());
        if (!datas.isEmpty())
            cbSelect.setChecked(selected.contains(datas.get(position)));
    }

    private void onSelectChanged(boolean isChecked) {
        // With no pictures there is no path to change.
        if (datas.isEmpty())
            return;
        String path = datas.get(currentPos);
        if (!isChecked) {
            selected.remove(path);
        } else if (!selected.contains(path)) {
            if (mode == CynodexConst.VALUE_MODE_SINGLE) {
                selected.clear();
                selected.add(path);
            } else if (selected.size() >= max) {
                Toast.makeText(this, "最多可以选择" + max + "张", Toast.LENGTH_SHORT).show();
                cbSelect.setChecked(false);
            } else {
                selected.add(path);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a choose mode no result is set, so the caller receives the activity's default,
        // RESULT_CANCELED.
        if (selectable) {
            Intent data = new Intent();
            data.putStringArrayListExtra("data", new ArrayList<>(selected));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String path = datas.get(position);
            // Web addresses are handed to Glide as strings and everything else as a local file.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                Glide.with(PhotoPreviewActivity.this).load(path).error(R.mipmap.default_error).into(photoView);
            } else {
                Glide.with(PhotoPreviewActivity.this).load(new File(path)).error(R.mipmap.default_error).into(photoView);
            }
            // instantiateItem returns the page view itself, which isViewFromObject compares by
            // identity and destroyItem removes.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
