/*
 * Shows either a Glide-loaded image or, when no URI string is set, a filled circle with an
 * optional ring and centred text. The isCircle flag, read in init from the SuperIconView
 * attributes together with the ring width and colour, decides whether loaded images are cropped to
 * a circle by CropCircleTransformation. default_head is shown while loading and on failure.
 * setIconText and setIconTextWithInvalid change the text and the background paint colour, and each
 * onDraw checks the stored URI string to pick the mode.
 */
package cynodex.com.tools.image.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cynodex.com.tools.R;
import cynodex.com.tools.image.transform.CropCircleTransformation;

/**
 * Desc: 带有背景的ImageView
 */
public class SuperIconView extends ImageView {

    /**
     * 文本颜色
     */
    private Paint iconTextPaint;

    /**
     * 描边画笔
     */
    private Paint strokePaint;

    /**
     * 背景颜色
     */
    private Paint iconBgPaint;

    private String originUriString;

    private String iconText;

    private String defaultIconText;

    private float strokeWidth;

    private int strokeColor;

    /**
     * Read only from attributes, so it stays false for views built in code; it affects only the
     * Glide request, since text mode always draws a circle.
     */
    private boolean isCircle;

    public SuperIconView(Context context) {
        super(context);
        init(null);
    }

    public SuperIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SuperIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SuperIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * 设置图标文本的大小
     *
     * @param textSp 图标字体大小(sp)
     */
    public void setIconTextSize(int textSp) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSp, getResources().getDisplayMetrics());
        iconTextPaint.setTextSize(size);
    }

    /**
     * 设置图片
     *
     * @param uriString url地址
     */
    public void setImageUri(String uriString) {
        originUriString = uriString;
        // Null or empty input is stored but loads nothing and requests no redraw; the next onDraw
        // then takes the text path.
        if (uriString != null && !"".equals(uriString)) {
            Uri uri = Uri.parse(uriString);
            if (isCircle) {
                Glide.with(getContext()).load(uri).placeholder(R.mipmap.default_head).error(R.mipmap.default_head)
                        .bitmapTransform(new CropCircleTransformation(getContext())).into(this);
            } else {
                Glide.with(getContext()).load(uri).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(this);
            }
        }
    }

    /**
     * 返回原始的地址数据
     *
     * @return url地址数据
     */
    public String getOriginUriString() {
        return originUriString;
    }

    /**
     * 设置图标文本
     *
     * @param iconText            文本
     * @param textBackgroundColor 背景色
     */
    public void setIconText(String iconText, int textBackgroundColor) {
        // Stores only; no redraw is requested, so the new text and colour appear at the next draw.
        iconBgPaint.setColor(textBackgroundColor);
        this.iconText = iconText;
    }

    /**
     * 设置图标文本并重新刷新视图
     *
     * @param iconText            文本
     * @param textBackgroundColor 背景色
     */
    public void setIconTextWithInvalid(String iconText, int textBackgroundColor) {
        iconBgPaint.setColor(textBackgroundColor);
        this.iconText = iconText;
        // Image mode ignores the text, so invalidating then would change nothing on screen.
        if (TextUtils.isEmpty(originUriString)) {
            invalidate();
        }
    }

    /**
     * 初始化操作
     *
     * @param attrs 控件属性参数
     */
    private void init(AttributeSet attrs) {
        iconTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconTextPaint.setColor(Color.WHITE);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        iconTextPaint.setTextSize(size);
        iconBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconBgPaint.setColor(Color.parseColor("#ff37474f"));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        defaultIconText = "暂无";

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SuperIconView);
            // The width default of 2 pixels applies only when the attribute is missing; without
            // any attrs the width stays 0 and onDraw draws no ring.
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.SuperIconView_super_stroke_width, 2);
            strokeColor = typedArray.getColor(R.styleable.SuperIconView_super_stroke_color, Color.WHITE);
            isCircle = typedArray.getBoolean(R.styleable.SuperIconView_super_circle, false);
            typedArray.recycle();

            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (originUriString != null && !"".equals(originUriString)) {
            super.onDraw(canvas);
            return;
        }


        int width = getWidth();
        // Uses the width for both sides and insets by the ring width, e.g. width 80 and ring 4
        // give 4..76, so a view taller than wide still draws its circle at the top.
        RectF rectF = new RectF(strokeWidth, strokeWidth, width - strokeWidth, width - strokeWidth);
        canvas.drawOval(rectF, iconBgPaint);

        if (strokeWidth != 0) {
            canvas.drawOval(rectF, strokePaint);
        }

        Paint.FontMetricsInt fontMetrics = iconTextPaint.getFontMetricsInt();
        // Vertical centring: metrics top is negative and bottom positive, so with rect 4..76, top
        // -24 and bottom 6 the baseline is (76+4-6+24)/2 = 49, spreading the glyph box 25..55
        // evenly around 40.
        float baseline = (rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2;

        //设置文本对齐方式，居中对齐。
        iconTextPaint.setTextAlign(Paint.Align.CENTER);

        // Falls back to the default label from init when no text was set; an empty string draws
        // nothing.
        canvas.drawText(iconText == null ? defaultIconText : iconText, rectF.centerX(), baseline, iconTextPaint);


    }


}
