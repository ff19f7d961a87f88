/*
 * Shows a QR code for either a person or a department; the presence of the "data" string array
 * extra decides which. Without it, the person stub is inflated and the code encodes a user id
 * taken from preferences or from extras. With it, the department stub is inflated, the hospital
 * text is split over two lines and the code encodes the department id. Both paths encode on a
 * worker thread and post the bitmap to ivQR on the UI thread.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import zxing.encoding.Encoder;

/**
 * 我的二维码界面
 */
public class MyQRCodeActivity extends Activity implements View.OnClickListener {

    private ImageView ivQR;
    private TextView tvName;
    private TextView tvNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);

        findViewById(R.id.iv_back).setOnClickListener(this);
        String[] datas = getIntent().getStringArrayExtra("data");

        if (datas == null) {
            ViewStub viewStub = (ViewStub)findViewById(R.id.vs_person);
            View view = viewStub.inflate();

            ivQR = (ImageView)view.findViewById(R.id.iv_qrcode);
            tvName = (TextView)view.findViewById(R.id.tv_name);
            tvNumber = (TextView)view.findViewById(R.id.tv_number);

            // Extra "self" defaults to true, which shows the signed-in user from the stored "name"
            // and "userId". False takes the "name" and "user" extras instead.
            boolean self = getIntent().getBooleanExtra("self", true);

            String name;
            String user;
            if (self) {

                name = SharedPrefenceUtil.getString("name", "");
                user = SharedPrefenceUtil.getString("userId", "");

            } else {

                name = getIntent().getStringExtra("name");
                user = getIntent().getStringExtra("user");

            }

            tvName.setText(name);
            // The number shown is the segment after the first underscore, so a user of "a_123_b"
            // shows "123". A user without "_" throws ArrayIndexOutOfBoundsException here.
            tvNumber.setText("科号: " + user.split("_")[1]);

            QRThread qrThread = new QRThread("person_qr_thread", user);
            qrThread.start();
        } else {

            tvTitle.setText(R.string.qr_code_vcard);

            ViewStub viewStub = (ViewStub)findViewById(R.id.vs_depart);
            View view = viewStub.inflate();
            ivQR = (ImageView)view.findViewById(R.id.iv_qrcode);
            TextView tvInfo = (TextView)view.findViewById(R.id.tv_info);
            // datas needs at least two entries: index 0 is the department id encoded in the code,
            // index 1 is the hospital text.
            String hospital = datas[1];
            if (!TextUtils.isEmpty(hospital)) {
                // The text breaks right after the two-character word "医院", so "X医院心内科" shows as
                // "X医院" above "心内科". Without that word, the text is shown whole.
                int index = hospital.indexOf("医院");
                if (index != -1) {
                    index += 2;
                    String pre = hospital.substring(0, index);
                    String after = hospital.substring(index, hospital.length());
                    tvInfo.setText(pre + "\n" + after);
                } else {
                    tvInfo.setText(hospital);
                }
            }

            String departId = datas[0];
            // With an empty department id, no thread starts and ivQR keeps whatever image the
            // layout gives it.
            if (!TextUtils.isEmpty(departId)) {
                DepartQRThread qrThread = new DepartQRThread("depart_qr_thread", departId);
                qrThread.start();
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }

    }

    /**
     * Encodes content into a QR bitmap off the UI thread, then posts the bitmap to ivQR with
     * runOnUiThread, because views may only be touched on the UI thread. Any exception while
     * building or encoding is caught with no action, and ivQR is left unchanged.
     */
    private class DepartQRThread extends Thread {

        private String content;

        public DepartQRThread() {}

        public DepartQRThread(String threadName, String content) {
            super(threadName);
            this.content = content;
        }

        @Override
        public void run() {
            // The one dimension sets both height and width, so the bitmap is square.
            final int width = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
            try {
                Encoder encoder = new Encoder.Builder().setCharset("UTF-8")
                        .setOutputBitmapHeight(width).setOutputBitmapWidth(width)
                        .setOutputBitmapPadding(1).build();
                final Bitmap bitmap = encoder.encode(content);
                MyQRCodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ivQR.setImageBitmap(bitmap);

                    }
                });
            } catch (Exception e) {

            }

        }

    }

    /**
     * Encodes the personal code the same way as DepartQRThread. It then logs the content and
     * width, whether or not encoding succeeded.
     */
    private class QRThread extends Thread {

        private String content;

        public QRThread(String threadName, String content) {
            super(threadName);
            this.content = content;
        }

        @Override
        public void run() {
            final int width = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
            try {
                Encoder encoder = new Encoder.Builder().setCharset("UTF-8")
                        .setOutputBitmapHeight(width).setOutputBitmapWidth(width)
                        .setOutputBitmapPadding(1).build();
                final Bitmap bitmap = encoder.encode(content);
                MyQRCodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ivQR.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {

            }
            LogUtil.i("MyQRCode", content + ", " + width);
        }

    }
}
