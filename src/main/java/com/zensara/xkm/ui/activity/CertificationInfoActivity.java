/*
 * Shows the user's certification status by inflating one of three ViewStubs chosen by the "type"
 * extra. Type 0 is the rejected state: it displays a stored failure reason and a button that
 * restarts department certification. Type 1 inflates vs_person, and any other value inflates
 * vs_already. The rejection reason and the id sent on resubmission are read from
 * SimpleCacheManager's preferences under keys derived from the userId. A successful resubmission
 * hides the rejected view and inflates vs_person.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.util.SharedPrefenceUtil;

public class CertificationInfoActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    private static final String TAG = "CertificationInfoActivity";

    /**
     * Set only when the type-0 view is inflated, so onActivityResult changes the screen only in
     * that case.
     */
    private View noView;
    /**
     * The stored id passed as departId when certification is restarted.
     */
    private String validateKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_department);

        findViewById(R.id.iv_back).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // With no extra, the first title is used.
        boolean certify = getIntent().getBooleanExtra("certify", true);
        if(certify){
            tvTitle.setText("\u79d1\u5ba4\u8ba4\u8bc1");
        }else{
            tvTitle.setText("\u8d44\u8d28\u8ba4\u8bc1");
        }

        // A missing extra defaults to 0, which selects the rejected view.
        int type = getIntent().getIntExtra("type", 0);
        if(type==0) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_no);
            noView = viewStub.inflate();
            TextView tvReason = (TextView) noView.findViewById(R.id.tv_reason);
            noView.findViewById(R.id.bt_sure).setOnClickListener(this);
            SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(this);
            String userId = SharedPrefenceUtil.getString("userId", null);
            // Both keys are built from the userId by the cache manager and read from its
            // SharedPreferences; a missing reason leaves the reason text empty.
            String reasonKey = cacheManager.getFailReasonKey(userId);
            SharedPreferences sp = cacheManager.getSharePreferences();
            String reason = sp.getString(reasonKey, null);
            String departKey = cacheManager.getValidateKey(userId);
            validateKey = sp.getString(departKey ,null);
            tvReason.setText(reason);
        }else if(type==1){
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_person);
            viewStub.inflate();
        }else{
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_already);
            viewStub.inflate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the inflated view reference when the activity is destroyed.
        noView = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_sure:
                // Restarts certification with request code 1, flagged as a new attempt, for the
                // stored id.
                Intent intent = new Intent(this,DeptCertificationActivity.class);
                intent.putExtra("anew", true);
                intent.putExtra("result", true);
                intent.putExtra("departId", validateKey);
                startActivityForResult(intent,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1 swaps the rejected view for the vs_person view.
        if(resultCode==RESULT_OK && requestCode==1){
            if(noView!=null){
                noView.setVisibility(View.GONE);
                ViewStub viewStub = (ViewStub) findViewById(R.id.vs_person);
                viewStub.inflate();
            }
        }
    }
}
