/*
 * Collects patients into a list below a header that holds the choose row, the price row, a count
 * label and a switch; tapping a patient removes them, and the whole list is posted as one consult
 * setting. Patient and price choices come back from two child screens through onActivityResult,
 * under request codes 22 and 21, and update MyAdapter and the header labels. On commit, onClick
 * rebuilds the fee from the price label text and sends the patient ids, the doctor id and the
 * switch state to the server.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.ConsultVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.image.widget.CircleImageView;
import cynodex.com.tools.widget.SwitchButton;

/**
 * Builds a new consult setting: choose patients and a monthly price, then submit them with the
 * header switch's open state and that fee.
 */
public class ConsultSetActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    private static final String TAG = ConsultSetActivity.class.getSimpleName();
    private SwitchButton switchButton;
    private TextView tvPrice;
    private TextView tvCount;
    private ListView listView;
    private MyAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_group);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle.setText("咨询设置");
        findViewById(R.id.tv_commit).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_list);
        View header = getLayoutInflater().inflate(R.layout.header_consult_set, null);
        header.findViewById(R.id.rl_choose).setOnClickListener(this);
        header.findViewById(R.id.rl_price).setOnClickListener(this);

        tvPrice = (TextView) header.findViewById(R.id.tv_price);
        tvCount = (TextView) header.findViewById(R.id.tv_count);
        switchButton = (SwitchButton) header.findViewById(R.id.sw_commit);
        // The service defaults to open. Its state is read only when committing.
        switchButton.setChecked(true);
        // The header is added as non-selectable but still occupies list position 0, so adapter
        // rows start at position 1.
        listView.addHeaderView(header, null, false);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a patient row removes it; for example, position 5 maps to adapter index
                // 4. The count label is rewritten after each change.
                if (position != 0) {
                    final int realPosition = position - 1;
                    adapter.remove(realPosition);
                    tvCount.setText(adapter.getCount() + "人");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 22) {
            // Returned patients are appended and any already present are skipped, so reopening the
            // chooser cannot add a patient twice.
            ArrayList<PatientModel> arrayList = data.getParcelableArrayListExtra("data");
            adapter.append(arrayList);
            tvCount.setText(adapter.getCount() + "人");
        } else if (resultCode == RESULT_OK && requestCode == 21) {
            String price = data.getStringExtra("data");
            // The "元/月" suffix becomes part of the label, and onClick strips it again on commit.
            tvPrice.setText(price + "元/月");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                final List<PatientModel> list = adapter.getList();
                if (list == null || list.isEmpty()) {
                    ToastUtils.toast(this, "您还没有选择患者...");
                } else {
                    // The fee is recovered from the label: for example, "30元/月" becomes "30" and
                    // then 30.0f.
                    String price = tvPrice.getText().toString();
                    price = price.substring(0, price.indexOf("元/月"));
                    LogUtil.i(TAG, "price: " + price);
                    float fee = Float.parseFloat(price);
                    // Only patient ids are sent, in list order.
                    List<String> ids = new ArrayList<String>(list.size());
                    for (PatientModel p : list) {
                        ids.add(p.getPatientId());
                    }
                    ConsultVo consult = new ConsultVo();
                    consult.setFee(fee);
                    String doctorId = SharedPrefenceUtil.getString("userId", null);
                    consult.setDoctorId(doctorId);
                    consult.setPatients(ids);
                    consult.setOpen(switchButton.isChecked());
                    LogUtil.i(TAG, "request: " + JSONUtil.toJson(consult));
                    Call<BaseVo> call = getWebService().createConsutedSettings(consult);
                    requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            // On a "1" reply the screen closes. Otherwise it stays open with the
                            // choices kept for another try.
                            if ("1".equals(body.getResponseMsg())) {
                                ToastUtils.toast(ConsultSetActivity.this, "设置成功, 即将跳转回原来界面...");
                                finish();
                            } else {
                                ToastUtils.toast(ConsultSetActivity.this, "设置失败...");
                            }
                        }
                    });
                }
                break;
            case R.id.rl_price:
                Intent priceIntent = new Intent(ConsultSetActivity.this, PriceChooseActivity.class);
                // Passes back=true to the chooser. Request code 21 routes the returned price to
                // the price label.
                priceIntent.putExtra("back", true);
                startActivityForResult(priceIntent, 21);
                break;
            case R.id.rl_choose:
                Intent chooseIntent = new Intent(ConsultSetActivity.this, ChooseMyPatientActivity.class);
                // The cast holds because append only ever creates an ArrayList. The list is null
                // before the first selection, and then no origin extra is sent.
                ArrayList<PatientModel> origin = (ArrayList<PatientModel>) adapter.getList();
                if (origin != null) {
                    chooseIntent.putExtra("origin", origin);
                }
                startActivityForResult(chooseIntent, 22);
                break;
        }
    }

    /**
     * Holds the chosen patients in selection order. list stays null until the first non-empty
     * append, and getCount treats that as zero rows.
     */
    private class MyAdapter extends BaseAdapter {

        private List<PatientModel> list;

        public MyAdapter() {
        }

        public List<PatientModel> getList() {
            return list;
        }

        /**
         * Null or empty input changes nothing and skips the refresh. Duplicates are detected
         * through PatientModel equality.
         */
        public void append(List<PatientModel> list) {
            if (list != null && !list.isEmpty()) {
                if (this.list == null) {
                    this.list = new ArrayList<PatientModel>();
                }
                for (PatientModel p : list) {
                    if (!this.list.contains(p)) {
                        this.list.add(p);
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Called only from a row tap, which needs at least one row, so list is non-null here.
         * Out-of-range positions are ignored.
         */
        public void remove(int position) {
            if (position >= 0 && position < list.size()) {
                list.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are recycled. A new row creates a ViewHolder that stores itself as the view's
            // tag, and a reused row reads it back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_patient_delete, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PatientModel item = list.get(position);
            String name = item.getName();
            holder.tvName.setText(name);
            // The text avatar's enabled state follows the patient's logon flag.
            holder.tvIcon.setEnabled(item.isLogon());
            String icon = item.getIcon();
            if (TextUtils.isEmpty(icon)) {
                holder.ivIcon.setVisibility(View.GONE);
                holder.tvIcon.setVisibility(View.VISIBLE);
                holder.tvIcon.setText(CommonUtil.getIconShow(name));
                // Patients without an icon get a text avatar on one of seven circle backgrounds,
                // picked by position; for example, row 9 uses index 2.
                holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(ConsultSetActivity.this, position % 7));
            } else {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvIcon.setVisibility(View.GONE);
                // With an icon URL, Glide loads it into the round image and falls back to the
                // default head drawable on error.
                Glide.with(ConsultSetActivity.this)
                        .load(icon)
                        .error(R.drawable.aliwx_head_default)
                        .into(holder.ivIcon);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvIcon;
            TextView tvName;
            CircleImageView ivIcon;

            private ViewHolder(View view) {
                tvIcon = (TextView) view.findViewById(R.id.tv_icon);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                ivIcon = (CircleImageView) view.findViewById(R.id.sdv_icon);
                view.setTag(this);
            }
        }
    }
}
