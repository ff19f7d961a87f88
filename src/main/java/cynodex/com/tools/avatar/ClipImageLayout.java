/*
 * Stacks a zoomable image view under a border overlay of the same size to form an avatar cropping
 * screen. Both children always receive the same horizontal padding. That padding comes in pixels
 * from XML or in dp from the setter. The image can be supplied as a Drawable, as a downsampled
 * local file or through Glide, and cropping is delegated to the image view through clip and
 * clipToPath.
 */
package cynodex.com.tools.avatar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;

import cynodex.com.tools.R;

/**
 * 仿微信裁剪头像
 */
public class ClipImageLayout extends RelativeLayout {
    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;

    /**
     * 水平边距，默认50，可通过 horizontalPadding 属性设置
     */
    private int mHorizontalPadding = 50;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomImageView = new ClipZoomImageView(context);
        mClipImageView = new ClipImageBorderView(context);

        // The border view is added second, so it is drawn above the image.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(mZoomImageView, lp);
        this.addView(mClipImageView, lp);

        // 计算padding的px
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipImageLayout);
        // The XML attribute is resolved to pixels, and the fallback is 50 raw pixels, not 50 dp.
        mHorizontalPadding = typedArray.getDimensionPixelSize(R.styleable.ClipImageLayout_horizontalPadding, 50);
        typedArray.recycle();

        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }

    public ClipZoomImageView getImageView() {
        return mZoomImageView;
    }

    /**
     * 对外公布设置边距的方法,单位为dp
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // Unlike the XML attribute, this value is in dp: at density 2, passing 20 stores 40 px.
        this.mHorizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources()
                        .getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(this.mHorizontalPadding);
        mClipImageView.setHorizontalPadding(this.mHorizontalPadding);
    }

    public void setDrawable(Drawable drawable) {
        mZoomImageView.setImageDrawable(drawable);
    }

    /**
     * reqwidthdp is converted to pixels and used as the target for both the height and the width.
     */
    public void setDrawable(String path, int reqwidthdp) {
        int reqWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                reqwidthdp, getResources().getDisplayMetrics());
        // 1.inJustDecodeBounds为true则只解析图片的尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // 2.计算InSampleSize用于图片的缩放
        options.inSampleSize = Math.max(height / reqWidth, width / reqWidth);
        // 3.重新加载
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        mZoomImageView.setImageBitmap(bitmap);
    }

    /**
     * Both remote URLs and local paths go through Glide, which falls back to the default head
     * image if the load fails.
     */
    public void setImagePath(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            Glide.with(getContext())
                    .load(path)
                    .error(R.mipmap.default_head)
                    .into(mZoomImageView);
        } else {
            Glide.with(getContext())
                    .load(new File(path))
                    .error(R.mipmap.default_head)
                    .into(mZoomImageView);
        }
    }

    /**
     * 裁剪图片
     */
    public Bitmap clip() {
        return mZoomImageView.clip();
    }

    /**
     * Passes the file's absolute path to the image view's own clipToPath and returns its result.
     */
    public boolean clipToPath(File file) {
        return mZoomImageView.clipToPath(file.getAbsolutePath());
    }
}
