/*
 * Adds the center element to the title bar: a single-line title text inside a centered vertical
 * LinearLayout, a layout inflated from a resource, or nothing. The base constructor calls
 * loadAttributesCenterView and then initMainCenterViews, so the center fields are filled before
 * this class's constructor body runs. Clicks on the title text are reported as ACTION_CENTER_TEXT
 * after the base onClick has handled the side views. The setters clear the center views and
 * rebuild them from the fields, or update the text in place.
 */
package com.galvolia.common.view.titleBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolia.common.R;
import com.galvolia.common.utils.JfResourceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通用标题栏
 */
public class CommonTitleBar extends BaseTitleBar {

    // region 定义
    public static final int ACTION_CENTER_TEXT = 5;

    public static final int TYPE_CENTER_NONE = 0; // 中间操作类型：无
    public static final int TYPE_CENTER_TEXTVIEW = 1; // 中间操作类型：文字
    public static final int TYPE_CENTER_CUSTOM_VIEW = 2; // 中间操作类型：自定义

    @Retention(RetentionPolicy.SOURCE)
    public @interface CenterTypeDef {
    }

    /**
     * These fields have no initializers on purpose: they are assigned during the base constructor,
     * and an initializer here would run afterwards and overwrite them.
     */
    protected int centerType;
    protected String centerText;
    protected int centerTextColor;
    protected float centerTextSize;
    protected int centerCustomViewRes;

    private LinearLayout llMainCenter;
    protected TextView tvCenter; // 中间文字
    protected View centerCustomView; // 中间自定义View
    // endregion

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadAttributesCenterView(TypedArray ta) {
        // 中间 属性
        centerType = ta.getInt(R.styleable.CommonTitleBar_centerType, TYPE_CENTER_TEXTVIEW);
        // The text's colour and size are read for every type, for a title that code sets later.
        // The colour is stored as a colour int, unlike the left and right text colours, which
        // are stored as resource ids.
        centerTextColor = ta.getColor(R.styleable.CommonTitleBar_centerTextColor, JfResourceUtil.getColor(R.color.common_navbar_title_color));
        centerTextSize = ta.getDimension(R.styleable.CommonTitleBar_centerTextSize, dpToPx(18));
        // The default type is text, so a bar with no centerType attribute builds a title view,
        // empty when centerText is missing.
        if (centerType == TYPE_CENTER_TEXTVIEW) {
            centerText = ta.getString(R.styleable.CommonTitleBar_centerText);
        } else if (centerType == TYPE_CENTER_CUSTOM_VIEW) {
            centerCustomViewRes = ta.getResourceId(R.styleable.CommonTitleBar_centerCustomView, 0);
        }
    }

    @Override
    protected void initMainCenterViews(Context context) {
        if (centerType == TYPE_CENTER_NONE) {
            return;
        }
        // The text sits in llMainCenter, whose 50 dp side margins keep it clear of the side views.
        // At density 2 that leaves 100 px on each side.
        if (centerType == TYPE_CENTER_TEXTVIEW) {
            llMainCenter = new LinearLayout(context);
            llMainCenter.setId(generateViewId());
            llMainCenter.setGravity(Gravity.CENTER);
            llMainCenter.setOrientation(LinearLayout.VERTICAL);
            // The wrapper also uses onClick, but a click on it outside the text matches no view
            // there and reports nothing.
            llMainCenter.setOnClickListener(this);
            LayoutParams paramRL = new LayoutParams(WRAP_CONTENT, MATCH_PARENT);
            paramRL.addRule(RelativeLayout.CENTER_IN_PARENT);
            paramRL.setMargins(PADDING_50, 0, PADDING_50, 0);
            rlMain.addView(llMainCenter, paramRL);

            tvCenter = new TextView(context);
            tvCenter.setText(centerText);
            tvCenter.setTextColor(centerTextColor);
            tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
            tvCenter.setGravity(Gravity.CENTER);
            tvCenter.setSingleLine(true);
            tvCenter.setEllipsize(TextUtils.TruncateAt.END);
            tvCenter.setOnClickListener(this);
            LinearLayout.LayoutParams paramLL = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            llMainCenter.addView(tvCenter, paramLL);
        } else if (centerType == TYPE_CENTER_CUSTOM_VIEW) {
            // Inflating with rlMain as root, without attaching, gives RelativeLayout params, so
            // the cast holds. Only the centering rule is added; no side margins are set.
            centerCustomView = LayoutInflater.from(context).inflate(centerCustomViewRes, rlMain, false);
            if (centerCustomView.getId() == View.NO_ID) {
                centerCustomView.setId(generateViewId());
            }
            LayoutParams paramRL = (LayoutParams) centerCustomView.getLayoutParams();
            paramRL.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlMain.addView(centerCustomView);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs after the base checks. A null tvCenter never equals the view, and without a
        // listener nothing is reported.
        if (v.equals(tvCenter) && titleBarListener != null) {
            titleBarListener.onClicked(v, ACTION_CENTER_TEXT);
        }
    }

    /**
     * 获取中间的布局
     */
    public LinearLayout getCenterLayout() {
        return llMainCenter;
    }

    /**
     * An existing text view is updated in place. Otherwise any center view is cleared and a text
     * title is built with the stored colour and size.
     */
    public CommonTitleBar setCenterTextViewText(String text) {
        this.centerType = TYPE_CENTER_TEXTVIEW;
        this.centerText = text;
        if (tvCenter != null) {
            tvCenter.setText(text);
        } else {
            clearCenterViews();
            initMainCenterViews(getContext());
        }
        return this;
    }

    /**
     * 获取中间的文字
     */
    public TextView getCenterTextView() {
        return tvCenter;
    }

    /**
     * Requires a text center. tvCenter is null for the other types and after setCenterView.
     */
    public void setCenterTextBold() {
        tvCenter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * 清空中间View
     */
    private void clearCenterViews() {
        // Both possible center roots are removed, and all three fields are nulled, so a later
        // rebuild starts from nothing.
        rlMain.removeView(centerCustomView);
        // 中间文字位于 llMainCenter 内，需移除外层布局
        rlMain.removeView(llMainCenter);
        centerCustomView = null;
        llMainCenter = null;
        tvCenter = null;
    }

    /**
     * Always clears and inflates again, even for the same resource.
     */
    public CommonTitleBar setCenterCustomViewRes(int centerCustomViewRes) {
        this.centerType = TYPE_CENTER_CUSTOM_VIEW;
        this.centerCustomViewRes = centerCustomViewRes;
        clearCenterViews();
        initMainCenterViews(getContext());
        return this;
    }

    public BaseTitleBar setCenterType(@CenterTypeDef int centerType) {
        this.centerType = centerType;
        clearCenterViews();
        initMainCenterViews(getContext());
        return this;
    }

    /**
     * The view is stored as the center custom view, so a later clearCenterViews removes it.
     */
    public void setCenterView(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(generateViewId());
        }
        // Clearing first removes the previous center, including the text wrapper. centerType is
        // left unchanged, and tvCenter becomes null, so a later setCenterTextViewText builds a new
        // title and removes this view.
        clearCenterViews();
        centerCustomView = view;
        LayoutParams paramImg = layoutParamsOf(view);
        paramImg.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMain.addView(view, paramImg);
    }

    public View getCenterCustomView() {
        return centerCustomView;
    }

}
