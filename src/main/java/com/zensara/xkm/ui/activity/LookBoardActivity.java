/*
 * Shows a ward board: a header with today's date and patient totals, and a list of board images
 * fetched from the ward-dynamic web call for the department id kept in shared preferences.
 * getNetDatas runs on create and on every pull-to-refresh. Its success path fills the counts and
 * keeps the in and out patient lists and the server time for the header clicks, then hands the
 * image list to the inner adapter. An empty image list leads to setViewState, which shows the
 * bottom hint and button from the stored type and access values. A non-empty list leads to
 * setViewGone, which shows the timestamped anchor row and edit link. The edit screen returns an
 * image list through onActivityResult, which repeats that same choice locally without a new fetch.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.Patient4Count;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.NotifyNurseVo;
import com.zensara.xkm.vo.WardDynamicVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.album.PhotoPreviewActivity;

public class LookBoardActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private static final String TAG = LookBoardActivity.class.getSimpleName();
    private ListView listView;
    //for use to update the edit tag visible or gone;
    private View editView;
    //the anchor view inside the list header;
    private View anchorView;
    //the bottom hint view
    private View hintView;
    /**
     * Bottom hint text and button. Both start hidden, and only setViewState shows them.
     */
    private TextView tvHint;
    private Button btHint;
    private MaterialRefreshLayout refreshLayout;

    /**
     * Board timestamp inside the anchor row. Only setViewGone writes it.
     */
    private TextView tvTime;
    /**
     * Set from the last successful fetch or from restored state. Either list may be null, and each
     * is passed as it is to the count screens.
     */
    private ArrayList<Patient4Count> inPatients;
    private ArrayList<Patient4Count> outPatients;
    private TextView tvCountAll;
    private TextView tvCountIn;
    private TextView tvCountOut;
    /**
     * Server timestamp from the last successful fetch, passed to the out-count screen. It stays 0
     * until a fetch succeeds.
     */
    private long serverTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_board);
        // Views and the adapter must exist before the first fetch, because its callbacks write to
        // them.
        initViews();
        getNetDatas();

    }

    private void initViews() {
        // The header has no parent yet, so its child views are looked up on headerView itself
        // rather than through findViewById on the activity.
        View headerView = getLayoutInflater().inflate(R.layout.header_look_board, null);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);

        headerView.findViewById(R.id.ll_in).setOnClickListener(this);
        headerView.findViewById(R.id.ll_out).setOnClickListener(this);
        headerView.findViewById(R.id.ll_menu).setOnClickListener(this);
        //init the top hospital count info;
        this.tvCountAll = (TextView) headerView.findViewById(R.id.tv_count_all);
        this.tvCountIn = (TextView) headerView.findViewById(R.id.tv_count_in);
        this.tvCountOut = (TextView) headerView.findViewById(R.id.tv_count_out);

        anchorView = headerView.findViewById(R.id.rl_anchor);
        tvTime = (TextView) anchorView.findViewById(R.id.tv_time);
        editView = anchorView.findViewById(R.id.tv_edit);
        editView.setOnClickListener(this);
        // Kept hidden until a fetch or an edit result supplies images.
        anchorView.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.lv_list);
        hintView = findViewById(R.id.ll_bottom);
        tvHint = (TextView) hintView.findViewById(R.id.tv_hint);
        btHint = (Button) hintView.findViewById(R.id.bt_hint);
        tvHint.setVisibility(View.GONE);
        btHint.setVisibility(View.GONE);

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getNetDatas();
            }
        });

        // The header date is always formatted in the fixed GMT+8 zone, whatever the device zone
        // is.
        Calendar nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
        sf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        tvDate.setText(sf.format(nowCalendar.getTime()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> images = adapter.getImages();
                ArrayList<String> imageUrls = new ArrayList<>(images);
                Intent intent = new Intent(LookBoardActivity.this, PhotoPreviewActivity.class);
                // The header holds list position 0, so position - 1 maps the tapped row to its
                // image index. Tapping the first image opens the preview at index 0.
                intent.putExtra("position", position - 1);
                intent.putExtra("data", imageUrls);
                startActivity(intent);
            }
        });
        // The header is added as non-selectable, so taps on it never reach the item listener. It
        // is added before setAdapter.
        listView.addHeaderView(headerView, null, false);
        // The adapter starts with a null list, so it shows zero rows until the first update.
        adapter = new MyAdapter(null);
        listView.setAdapter(adapter);
    }

    private MyAdapter adapter;

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.ll_in:
                Intent inIntent = new Intent(this, HospitalInCountActivity.class);
                // Passes whatever list the last fetch or restore left, which may be null.
                inIntent.putParcelableArrayListExtra("data", inPatients);
                startActivity(inIntent);
                break;
            case R.id.ll_out:
                Intent outIntent = new Intent(this, HospitalOutCountActivity.class);
                outIntent.putParcelableArrayListExtra("data", outPatients);
                outIntent.putExtra("time", serverTime);
                startActivity(outIntent);
                break;
            case R.id.bt_hint:
                // The tag comes from setViewState. "admin" sends a reminder request, and any other
                // tag opens the editor for a new upload.
                String tag = (String) v.getTag();
                if (tag.equals("admin")) {
                    NotifyNurseVo notify = new NotifyNurseVo();
                    notify.setDepartId(SharedPrefenceUtil.getString("departId", ""));
                    // Here the type falls back to 31 when nothing is stored, while the other reads
                    // fall back to 33.
                    notify.setType(SharedPrefenceUtil.getInt("type", 31));
                    LogUtil.i(TAG, "提醒添加: " + JSONUtil.toJson(notify));
                    Call<BaseVo> call = getWebService().notifyOfficeNurse(notify);
                    requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            // Only a response message of "1" counts as success. On success the
                            // button is disabled and relabelled as already reminded, so the
                            // reminder can't be sent again from this screen.
                            if ("1".equals(body.getResponseMsg())) {
                                ToastUtils.toast(LookBoardActivity.this, "已经通知了办公护士, 请稍候...");
                                btHint.setEnabled(false);
                                btHint.setText("已提醒办公护士");
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(this, WardDynamicEditActivity.class);
                    intent.putExtra("edit", false);
                    // Request code 22 is shared with the edit link, and onActivityResult treats
                    // both the same way. "edit" false opens the editor without existing images.
                    startActivityForResult(intent, 22);
                }
                break;
            case R.id.ll_menu:
                Intent intent = new Intent(this, HospitalInCountActivity.class);
                // Passes the total as it is currently displayed, including its initial text if no
                // fetch has succeeded yet.
                intent.putExtra("count", tvCountAll.getText());
                intent.putExtra("get", true);
                startActivity(intent);
                break;
            case R.id.tv_edit:
                Intent intent1 = new Intent(this, WardDynamicEditActivity.class);
                List<String> images = adapter.getImages();
                // The image list may be null when nothing has loaded, in which case no "data"
                // extra is sent.
                if (images != null) {
                    ArrayList<String> imageUrls = new ArrayList<>(images);
                    intent1.putExtra("data", imageUrls);
                }
                intent1.putExtra("edit", true);
                startActivityForResult(intent1, 22);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                // The editor's returned list replaces the adapter contents directly, and no new
                // fetch is made.
                ArrayList<String> images = data.getStringArrayListExtra("data");
                int type = SharedPrefenceUtil.getInt("type", 33);
                int access = SharedPrefenceUtil.getInt("access", -1);
                adapter.update(images);
                if (images == null || images.isEmpty()) {
                    anchorView.setVisibility(View.GONE);
                    setViewState(type, access);
                    LogUtil.i(TAG, "image empty");
                } else {
                    LogUtil.i(TAG, "image not empty");
                    // The anchor time here comes from the device clock at the moment of return,
                    // not from the server.
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    setViewGone(type, access, calendar.getTimeInMillis());
                }
            }
        }

    }

    private void getNetDatas() {
        // The dialog is shown for every fetch, including pull-to-refresh, and is dismissed in both
        // callbacks.
        progressDialog.show();
        Call<WardDynamicVo> call = getWebService().getWardDynamic(SharedPrefenceUtil.getString("departId", ""));
        call.enqueue(new Callback<WardDynamicVo>() {
            @Override
            public void onResponse(Response<WardDynamicVo> response, Retrofit retrofit) {
                // Both callbacks skip all UI work once the activity is finishing.
                if (!isFinishing()) {
                    dimissLoadingDialog();
                    refreshLayout.finishRefresh();
                    LogUtil.i(TAG, response.code() + "-code");
                    // With nothing stored, type reads as 33 and access as -1.
                    int type = SharedPrefenceUtil.getInt("type", 33);
                    int access = SharedPrefenceUtil.getInt("access", -1);

                    WardDynamicVo body = response.body();
                    LogUtil.i(TAG, "body:" + JSONUtil.toJson(body));
                    // Success requires both HTTP 200 and a response message of "1". Anything else
                    // only updates the hint state.
                    if (response.code() == 200 && "1".equals(body.getResponseMsg())) {
                        tvCountAll.setText(body.getTotal() + "");
                        // The lists are copied into ArrayLists so they can go into parcelable
                        // intent extras and the saved-state bundle.
                        inPatients = body.getIns() == null ? null : new ArrayList<>(body.getIns());
                        outPatients = body.getOuts() == null ? null : new ArrayList<>(body.getOuts());
                        serverTime = body.getServer();
                        // When a list is null, its count keeps its previous text.
                        if (inPatients != null) {
                            tvCountIn.setText(inPatients.size() + "");
                        }
                        if (outPatients != null) {
                            tvCountOut.setText(outPatients.size() + "");
                        }

                        List<String> images = body.getImages();
                        if (images == null || images.isEmpty()) {
                            // An empty or null list is still passed to the adapter, so images from
                            // an earlier fetch are cleared before the hint state is chosen.
                            adapter.update(images);
                            anchorView.setVisibility(View.GONE);
                            setViewState(type, access);

                        } else {
                            //show the anchor view with the server time;
                            setViewGone(type, access, body.getTime());
                            adapter.update(images);
                            LogUtil.i(TAG, "images: " + images);
                        }
                    } else {
                        // Counts and images from an earlier successful fetch stay on screen.
                        // setViewState then hides the hints if the adapter still has rows.
                        setViewState(type, access);
                    }

                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!isFinishing()) {
                    dimissLoadingDialog();
                    LogUtil.i(TAG, throwable.getLocalizedMessage());

                    int type = SharedPrefenceUtil.getInt("type", 33);
                    int access = SharedPrefenceUtil.getInt("access", -1);
                    // A network failure is handled like an unsuccessful response: earlier data
                    // stays, and only the hint state is recomputed.
                    setViewState(type, access);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Backs the list with image URLs or local paths, one full-width row each. It keeps the list
     * reference it is given rather than copying it.
     */
    private class MyAdapter extends BaseAdapter {
        private List<String> images;
        private int padding;
        private int height;

        public MyAdapter(List<String> images) {
            this.images = images;
            // Row padding and a fixed row height of 260dp, converted to pixels, are computed once
            // per adapter.
            padding = getResources().getDimensionPixelSize(R.dimen.margin_medium);
            height = DisplayUtil.dip2px(LookBoardActivity.this, 260);
        }

        public void update(List<String> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        public List<String> getImages() {
            return images;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return images == null ? 0 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled rows keep their ImageView and layout, so a new view is built only when
            // nothing is offered for reuse.
            if (convertView == null) {
                imageView = new ImageView(LookBoardActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ListView.LayoutParams lp = new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, height);
                imageView.setLayoutParams(lp);
                // Padding goes on the left, right and bottom only, which spaces the rows without a
                // gap above the first one.
                imageView.setPadding(padding, 0, padding, padding);
                convertView = imageView;
            } else {
                imageView = (ImageView) convertView;
            }

            String uri = images.get(position);
            // http and https strings load from the network, showing a thumbnail from
            // CommonUtil.pickImageUrl(uri, 200) first. Any other string is treated as a local file
            // path.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                Glide.with(LookBoardActivity.this).load(uri)
                        .error(R.drawable.place_holder_image)
                        .placeholder(R.drawable.place_holder_image)
                        .thumbnail(Glide.with(LookBoardActivity.this).load(CommonUtil.pickImageUrl(uri, 200)))
                        .into(imageView);
            } else {
                Glide.with(LookBoardActivity.this).load(new File(uri))
                        .error(R.drawable.place_holder_image)
                        .placeholder(R.drawable.place_holder_image)
                        .into(imageView);
            }
            return convertView;
        }
    }


    /**
     * 以下为存储
     *
     * @param outState
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null lists are saved. On restore, getParcelableArrayList returns null for a
        // missing key, so a null list stays null.
        if (inPatients != null) {
            outState.putParcelableArrayList("in", inPatients);
        }
        if (outPatients != null) {
            outState.putParcelableArrayList("out", outPatients);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            inPatients = savedInstanceState.getParcelableArrayList("in");
            outPatients = savedInstanceState.getParcelableArrayList("out");
        }
    }

    /**
     * 如果数据不为空，让各个标识不显示
     */
    private void setViewGone(int type, int access, long time) {
        // Used when images exist: the hint and button are hidden, and the anchor shows the given
        // time formatted as yyyy-MM-dd HH:mm in the device zone.
        tvHint.setVisibility(View.GONE);
        btHint.setVisibility(View.GONE);
        LogUtil.i(TAG, "身份:" + type + ", " + access);
        anchorView.setVisibility(View.VISIBLE);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tvTime.setText(sf.format(new Date(time)));
        // Only types 32 and 34 see the edit link. The first time, they are also sent to the
        // guidance screen with type 10.
        if (type == 34 || type == 32) {
            editView.setVisibility(View.VISIBLE);
            GuidanceShowManager showManager = GuidanceShowManager.getInstance(this);
            boolean value = showManager.getBoolean("ward_dynamic", true);
            if (value) {
                // The flag is cleared before the guidance screen starts, so the guide appears only
                // once per stored flag.
                showManager.saveBoolen("ward_dynamic", false);
                Intent intent = new Intent(this, GuidanceActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
            }

        } else {
            editView.setVisibility(View.GONE);
        }

    }

    private void setViewState(int type, int access) {
        // Type 33 gets the hint text without a button.
        if (type == 33) {
            tvHint.setVisibility(View.VISIBLE);
            btHint.setVisibility(View.GONE);
        }
        // Admin access, or type 31, 32 or 34, gets both the text and the button. This can override
        // the type 33 branch above when admin access is set.
        if (AccessManager.hasAccess(AccessManager.ACCESS_ADMIN, access) || type == 31 || type == 34 || type == 32) {
            tvHint.setVisibility(View.VISIBLE);
            btHint.setVisibility(View.VISIBLE);
            // Types 32 and 34 get an "upload image" button tagged "nurse". Everyone else gets a
            // "remind office nurse" button tagged "admin", and onClick reads the tag.
            if (type == 34 || type == 32) {
                btHint.setText("上传图片");
                btHint.setTag("nurse");
            } else {
                btHint.setText("提醒办公护士");
                btHint.setTag("admin");
            }
            btHint.setOnClickListener(this);
        }

        //已有图片时隐藏提示
        if (adapter != null && adapter.getCount() != 0) {
            // Whatever was chosen above, both hints are hidden while the adapter still has rows,
            // so a failed refresh never covers existing images.
            tvHint.setVisibility(View.GONE);
            btHint.setVisibility(View.GONE);
        }
    }
}
