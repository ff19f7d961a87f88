/*
 * Draws a round avatar in one of two modes. When setImageUri has stored a non-empty string, Glide
 * loads that URI into the view and the superclass draws it; otherwise onDraw paints a filled
 * circle, an optional ring and centred text. setIconText and setIconTextWithInvalid supply the
 * text and the fill colour, which is also kept as the fill for the disabled state. init builds the
 * three paints and reads the ring width and colour from the WCircleImageView attributes.
 */
package cynodex.com.tools.image.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bumptech.glide.Glide;

import cynodex.com.tools.R;

/**
 * Desc:自定义圆形图标
 */
public class CynodexIconView extends CircleImageView{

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

    /**
     * Raw string from setImageUri, kept even when null or empty; a non-empty value switches onDraw
     * to image mode.
     */
    private String originUriString;

    private String iconText;

    private String defaultIconText;

    /**
     * Ring width in pixels; it stays 0 without attributes, and onDraw then skips the ring.
     */
    private float strokeWidth;

    private int strokeColor;

    /**
     * 记录一下可用颜色
     */
    private int enableColor;

    public CynodexIconView(Context context) {
        super(context);
        init(null);
    }

    public CynodexIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CynodexIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * 设置图片
     *
     * @param uriString url地址
     */
    public void setImageUri(String uriString) {
        originUriString = uriString;
        // Null or empty input loads nothing and requests no redraw, so the next draw takes the
        // text path; Glide shows default_head if the load fails.
        if (uriString != null && !"".equals(uriString)) {
            Uri uri = Uri.parse(uriString);
            Glide.with(getContext()).load(uri).error(R.mipmap.default_head).into(this);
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
        // Stores only, with no redraw; the colour also becomes enableColor, the fill used while
        // the view is disabled.
        iconBgPaint.setColor(textBackgroundColor);
        enableColor = textBackgroundColor;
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
        enableColor = textBackgroundColor;
        this.iconText = iconText;
        // onDraw ignores the text in image mode, so a redraw is requested only when no URI is set.
        if (TextUtils.isEmpty(originUriString)) {
            invalidate();
        }
    }

    /**
     * 给予一个特殊意义的颜色
     */
    public void setEnableColor(int color){
        // Zero is replaced with opaque black here, while setIconText stores its colour as given.
        enableColor = color == 0 ? Color.BLACK : color;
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
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WCircleImageView);
            // The default of 2 is in pixels and applies only when the attribute is absent from
            // attrs.
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.WCircleImageView_civ_border_width, 2);
            strokeColor = typedArray.getColor(R.styleable.WCircleImageView_civ_border_color, Color.WHITE);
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
        // Sized from the width alone and inset by the ring width, e.g. width 100 and ring 2 give
        // 2..98, so the view's height is not used.
        RectF rectF = new RectF(strokeWidth, strokeWidth, width - strokeWidth, width - strokeWidth);

        // This changes the shared background paint only for this draw; the previous colour is
        // put back right after the background is painted.
        int bgColor = iconBgPaint.getColor();
        if(!isEnabled()){
            iconBgPaint.setColor(enableColor);
        }
        canvas.drawOval(rectF, iconBgPaint);
        iconBgPaint.setColor(bgColor);

        if (strokeWidth != 0) {
            canvas.drawOval(rectF, strokePaint);
        }

        Paint.FontMetricsInt fontMetrics = iconTextPaint.getFontMetricsInt();
        // Centres the text vertically: metrics top is negative and bottom positive, so with rect
        // 2..98, top -30 and bottom 8 the baseline is (98+2-8+30)/2 = 61, placing the glyph box
        // 31..69 around the centre 50.
        float baseline = (rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2;

        //设置文本对齐方式，居中对齐。
        iconTextPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(iconText == null ? defaultIconText : iconText, rectF.centerX(), baseline, iconTextPaint);


    }
}
