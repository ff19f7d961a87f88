/*
 * Shows the user's IM tribes in a list and opens the chat screen of the tapped tribe. onCreate
 * shows the progress dialog and queues a lookup through the tribe service. If that returns no
 * tribes, the handler asks the server, with this activity as the IWxCallback. Each outcome becomes
 * a handler message that fills the list or shows the no-data view and dismisses the dialog.
 */
package com.zensara.xkm.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.ui.activity.XkmBasicTemplateActivity;
import com.zensara.xkm.util.LogUtil;

import java.util.List;

public class TribeListActivity extends XkmBasicTemplateActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IWxCallback {
    private LinearLayout linearLayout;
    private ListView listView;
    private TribeAdapter adapter;

    /**
     * Created without a Looper argument while the activity is built, so it uses the main thread's
     * Looper. Every message, including those posted from the service callbacks, is handled on the
     * main thread, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 0 means getAllTribes gave nothing. The progress dialog stays up until
                // onSuccess or onError posts 1 or -1.
                case 0:
                    YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                    IYWTribeService ts = imKit.getTribeService();
                    ts.getAllTribesFromServer(TribeListActivity.this);
                    break;
                case 1:
                    progressDialog.dismiss();
                    List<YWTribe> tribes = (List<YWTribe>) msg.obj;
                    // A null or empty list, whether from the local lookup or the server, shows the
                    // no-data view instead of the list.
                    if (tribes == null || tribes.isEmpty()) {
                        linearLayout.addView(generateNodateView());
                    } else {
                        adapter = new TribeAdapter(TribeListActivity.this, tribes);
                        adapter.setMax_visible_item_count(Integer.MAX_VALUE);
                        listView.setAdapter(adapter);
                        adapter.loadAsyncTask();
                    }
                    break;
                case -1: {
                    progressDialog.dismiss();
                    linearLayout.addView(generateNodateView());
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_bed);

        linearLayout = (LinearLayout) findViewById(R.id.ll_container);

        ((TextView) findViewById(R.id.tv_title)).setText("选择群组");
        findViewById(R.id.iv_back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);

        progressDialog.show();

        // Posted instead of run inline, so the lookup runs on the main thread after onCreate has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                IYWTribeService ts = imKit.getTribeService();
                List<YWTribe> tribes = ts.getAllTribes();
                if (tribes == null || tribes.isEmpty()) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.obtainMessage(1, tribes).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener, so any click here means going back.
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // adapter is set only after a non-empty list arrives, so clicks before that do nothing.
        if (adapter != null) {
            YWTribe item = (YWTribe) adapter.getItem(position);
            Intent intent = XKMApplication.getInstance().getIMKit().getTribeChattingActivityIntent(item.getTribeId());
            startActivity(intent);
            // Finishing drops this screen from the back stack, so leaving the chat does not return
            // here.
            finish();
        }
    }

    private View generateNodateView() {
        // Inflated without a parent, so the XML root's layout params are not applied. The
        // wrap-content params with a top margin from resources replace them.
        View view = getLayoutInflater().inflate(R.layout.no_data_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.hint_margin_top2);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onSuccess(Object... objects) {
        LogUtil.i("TribeListActivity", "onSuccess");
        // The first callback argument is forwarded as the tribe list. Message 1 treats null or
        // empty the same way it treats an empty local lookup.
        List<YWTribe> tribes = (List<YWTribe>) objects[0];
        handler.obtainMessage(1, tribes).sendToTarget();
    }

    @Override
    public void onError(int i, String s) {
        LogUtil.i("TribeListActivity", "onError: " + s + ", " + i);
        handler.sendEmptyMessage(-1);
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void onProgress(int i) {

    }

}
