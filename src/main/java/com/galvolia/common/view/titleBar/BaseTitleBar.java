/*
 * Builds a title bar as a RelativeLayout: a status bar placeholder on top and, below it, a main
 * RelativeLayout of the bar's height that holds a left, a right and a center element. The
 * constructor reads the CommonTitleBar styleable attributes into the fields, adds the placeholder
 * and the main layout, and then builds the left and right views from their types. The center
 * element is left to the subclass through loadAttributesCenterView and initMainCenterViews. Built
 * text and image views report clicks through the single onClick method to an OnTitleBarListener as
 * an action code. The setters change a side after construction by clearing its views and running
 * the same build methods again, or by updating an existing view in place.
 */
package com.galvolia.common.view.titleBar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolia.common.R;
import com.galvolia.common.utils.JfResourceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

/**
 * 通用标题栏
 */
public abstract class BaseTitleBar extends RelativeLayout implements View.OnClickListener {

    // region 定义
    public static final int ACTION_LEFT_TEXT = 1;
    /**
     * Action codes passed by onClick to OnTitleBarListener.onClicked. Custom views get no click
     * listener here, so they never produce one.
     */
    public static final int ACTION_LEFT_IMAGEVIEW = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_RIGHT_IMAGEVIEW = 4;

    /**
     * Left types choose both what loadAttributes reads and what initMainLeftViews builds. A value
     * not listed here still passes the TYPE_LEFT_NONE check but matches no branch, so nothing is
     * built on the left.
     */
    public static final int TYPE_LEFT_NONE = 0; // 左上角操作类型：无
    public static final int TYPE_LEFT_TEXTVIEW = 1; // 左上角操作类型：文字
    public static final int TYPE_LEFT_IMAGEVIEW = 2; // 左上角操作类型：图片
    public static final int TYPE_LEFT_CUSTOM_VIEW = 3; // 左上角操作类型：自定义
    public static final int TYPE_LEFT_IMAGEVIEW_BACK = 4; // 左上角操作类型：返回图片带事件
    public static final int TYPE_LEFT_IMAGEVIEW_CLOSE = 5; // 左上角操作类型：关闭图片

    public static final int TYPE_RIGHT_NONE = 0; // 右上角操作类型：无
    public static final int TYPE_RIGHT_TEXTVIEW = 1; // 右上角操作类型：文字
    public static final int TYPE_RIGHT_IMAGEVIEW = 2; // 右上角操作类型：图片
    public static final int TYPE_RIGHT_CUSTOM_VIEW = 3; // 右上角操作类型：自定义

    @Retention(RetentionPolicy.SOURCE)
    public @interface LeftTypeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RightTypeDef {
    }

    /**
     * Only the fields of the selected type are read from attributes; the others keep these initial
     * values. Field initializers run after the RelativeLayout constructor returns and before the
     * constructor body, so dpToPx can already use getResources here.
     */
    protected int leftType = TYPE_LEFT_NONE;
    protected String leftText;
    /**
     * Holds a colour resource id, not a colour int. JfResourceUtil.getColor resolves it when the
     * text view is built.
     */
    protected int leftTextColor = R.color.comm_titlebar_text_selector;
    protected float leftTextSize = dpToPx(14);
    protected int leftDrawable;
    protected float leftDrawablePadding = dpToPx(5);
    protected int leftImageResource;
    /**
     * A style resource that addLeftImageView applies through a ContextThemeWrapper. For
     * TYPE_LEFT_IMAGEVIEW loadAttributes never reads it, so it stays 0 and a plain ImageView is
     * built.
     */
    protected int leftImageStyle;
    protected int leftCustomViewRes;

    protected int rightType = TYPE_RIGHT_NONE;
    protected String rightText;
    protected int rightTextColor = R.color.comm_titlebar_text_selector;
    protected float rightTextSize = dpToPx(14);
    protected int rightImageResource;
    protected int rightCustomViewRes;

    protected int titleBarDrawable;
    /**
     * Height of the main layout in pixels, placed below the placeholder view.
     */
    protected int titleBarHeight;

    /**
     * Each view field is null unless its type was built. onClick compares clicked views against
     * these fields, and the clear methods null them.
     */
    protected TextView tvLeft; // 左上角文字
    protected ImageView imgLeft; // 左上角图片
    protected View viewCustomLeft; // 左上角自定义view
    protected TextView tvRight; // 右上角文字
    protected ImageView imgRight; // 右上角图片
    protected View viewCustomRight; // 右上角自定义view
    // 主布局
    protected RelativeLayout rlMain; // Title主View

    // endregion

    private int PADDING_5;
    private int PADDING_8;
    /**
     * Protected so that subclasses can use it for the center margins. Like the other paddings, it
     * is set in loadAttributes and not by an initializer.
     */
    protected int PADDING_50;
    private StatusPlaceholderView viewStatusBarFill;

    protected final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    protected final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters. initGlobalViews needs titleBarHeight and titleBarDrawable, and
     * initMainViews needs the types, so loadAttributes must run first. Both abstract hooks are
     * called here, before any subclass field initializer or constructor body has run.
     */
    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
        initGlobalViews(context);
        initMainViews(context);
    }


    private void loadAttributes(Context context, AttributeSet attrs) {
        PADDING_5 = dpToPx(5);
        PADDING_8 = dpToPx(8);
        PADDING_50 = dpToPx(50);

        // The TypedArray stays open until the end of this method, including the subclass hook, and
        // is then recycled.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);

        titleBarDrawable = ta.getResourceId(R.styleable.CommonTitleBar_titleBarDrawable, R.drawable.common_title_background_drawable);
        // getDimension returns pixels. The default of 48 dp gives, for example, 96 px at density
        // 2.
        titleBarHeight = (int) ta.getDimension(R.styleable.CommonTitleBar_titleBarHeight, dpToPx(48));

        // 左上角 属性
        leftType = ta.getInt(R.styleable.CommonTitleBar_leftType, TYPE_LEFT_IMAGEVIEW_BACK);
        // When no leftType attribute is given, the default is TYPE_LEFT_IMAGEVIEW_BACK, so the bar
        // gets a back image and not TYPE_LEFT_NONE.
        if (leftType == TYPE_LEFT_TEXTVIEW) {
            leftText = ta.getString(R.styleable.CommonTitleBar_leftText);
            leftTextColor = ta.getResourceId(R.styleable.CommonTitleBar_leftTextColor, R.color.comm_titlebar_text_selector);
            leftTextSize = ta.getDimension(R.styleable.CommonTitleBar_leftTextSize, dpToPx(14));
            leftDrawable = ta.getResourceId(R.styleable.CommonTitleBar_leftDrawable, 0);
            leftDrawablePadding = ta.getDimension(R.styleable.CommonTitleBar_leftDrawablePadding, 5);
        } else if (leftType == TYPE_LEFT_IMAGEVIEW) {
            // This uses the same default image as the back type, but no style is read and no
            // finish listener is added later.
            leftImageResource = ta.getResourceId(R.styleable.CommonTitleBar_leftImageResource, R.drawable.ef_title_view_back_normal);
        } else if (leftType == TYPE_LEFT_CUSTOM_VIEW) {
            leftCustomViewRes = ta.getResourceId(R.styleable.CommonTitleBar_leftCustomView, 0);
        } else if (leftType == TYPE_LEFT_IMAGEVIEW_BACK) {
            leftImageResource = ta.getResourceId(R.styleable.CommonTitleBar_leftImageResource, R.drawable.ef_title_view_back_normal);
            leftImageStyle = ta.getResourceId(R.styleable.CommonTitleBar_leftImageStyle, R.style.style_back_image_button);
        } else if (leftType == TYPE_LEFT_IMAGEVIEW_CLOSE) {
            leftImageResource = ta.getResourceId(R.styleable.CommonTitleBar_leftImageResource, R.drawable.iv_close);
            leftImageStyle = ta.getResourceId(R.styleable.CommonTitleBar_leftImageStyle, R.style.style_left_close_image_button);
        }

        // 右上角 属性
        rightType = ta.getInt(R.styleable.CommonTitleBar_rightType, TYPE_RIGHT_NONE);
        // When no rightType attribute is given, the default is TYPE_RIGHT_NONE, so nothing is
        // built on the right.
        if (rightType == TYPE_RIGHT_TEXTVIEW) {
            rightText = ta.getString(R.styleable.CommonTitleBar_rightText);
            rightTextColor = ta.getResourceId(R.styleable.CommonTitleBar_rightTextColor, R.color.comm_titlebar_text_selector);
            rightTextSize = ta.getDimension(R.styleable.CommonTitleBar_rightTextSize, dpToPx(14));
        } else if (rightType == TYPE_RIGHT_IMAGEVIEW) {
            // Stays 0 when the attribute is missing; initMainRightViews then sets no image and
            // skips tinting.
            rightImageResource = ta.getResourceId(R.styleable.CommonTitleBar_rightImageResource, 0);
        } else if (rightType == TYPE_RIGHT_CUSTOM_VIEW) {
            rightCustomViewRes = ta.getResourceId(R.styleable.CommonTitleBar_rightCustomView, 0);
        }

        // The subclass reads its center attributes from the same TypedArray before it is recycled.
        // It must not keep the reference.
        loadAttributesCenterView(ta);
        ta.recycle();
    }

    /**
     * Called from the constructor while the TypedArray is open. Values assigned here are
     * overwritten if the subclass gives the same fields initializers.
     */
    protected abstract void loadAttributesCenterView(TypedArray ta);

    private void initGlobalViews(Context context) {
        // Gives the bar full width and wrapped height when it is created in code.
        setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // 状态栏填充占位
        viewStatusBarFill = new StatusPlaceholderView(context);
        // The id is set before the main layout is added, because the BELOW rule below refers to
        // it.
        viewStatusBarFill.setId(R.id.status_bar_view);
        addView(viewStatusBarFill);

        // 主布局
        rlMain = new RelativeLayout(context);
        LayoutParams mainParams = new LayoutParams(MATCH_PARENT, titleBarHeight);
        mainParams.addRule(RelativeLayout.BELOW, viewStatusBarFill.getId());
        addView(rlMain, mainParams);

        // The background covers the whole bar, placeholder included, unless setStatusBarColor
        // gives the placeholder its own colour.
        setBackgroundResource(titleBarDrawable);
    }

    private void initMainViews(Context context) {
        // Left, right and center are added to rlMain in that order, so the center is drawn last
        // and sits above the side views where they overlap.
        if (leftType != TYPE_LEFT_NONE) {
            initMainLeftViews(context);
        }

        if (rightType != TYPE_RIGHT_NONE) {
            initMainRightViews(context);
        }

        initMainCenterViews(context);
    }


    private void initMainLeftViews(Context context) {
        // The text and custom branches use these parameters as they are. The back and close
        // branches change the width and height before use.
        LayoutParams paramsWrap = new LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        paramsWrap.addRule(RelativeLayout.ALIGN_PARENT_START);
        paramsWrap.addRule(RelativeLayout.CENTER_VERTICAL);

        if (leftType == TYPE_LEFT_TEXTVIEW) {
            tvLeft = new TextView(context);
            tvLeft.setText(leftText);
            tvLeft.setId(generateViewId());
            // The colour resource id is resolved to a colour here, so a selector resource becomes
            // one plain colour.
            tvLeft.setTextColor(JfResourceUtil.getColor(context, leftTextColor));
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
            tvLeft.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvLeft.setSingleLine(true);
            tvLeft.setOnClickListener(this);
            // The compound drawable is placed at the start edge on API 17 and above, and at the
            // left edge below that. Its padding applies only when a drawable is set.
            if (leftDrawable != 0) {
                tvLeft.setCompoundDrawablePadding((int) leftDrawablePadding);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 17开始支持
                    tvLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, 0, 0, 0);
                } else {
                    tvLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);
                }
            }
            tvLeft.setPadding(PADDING_8, 0, 0, 0);
            rlMain.addView(tvLeft, paramsWrap);
        } else if (leftType == TYPE_LEFT_IMAGEVIEW) {
            addLeftImageView(context, paramsWrap);
        } else if (leftType == TYPE_LEFT_CUSTOM_VIEW) {
            // Inflating with rlMain as the root, without attaching, gives the view RelativeLayout
            // params from its layout file. That makes the cast valid, and the start and center
            // rules are added to those params.
            viewCustomLeft = LayoutInflater.from(context).inflate(leftCustomViewRes, rlMain, false);
            LayoutParams customViewParams = (LayoutParams) viewCustomLeft.getLayoutParams();
            customViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            customViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (viewCustomLeft.getId() == View.NO_ID) {
                viewCustomLeft.setId(generateViewId());
            }
            rlMain.addView(viewCustomLeft);
        } else if (leftType == TYPE_LEFT_IMAGEVIEW_BACK) {
            // The back image is 45 by 48 dp, for example 90 by 96 px at density 2.
            paramsWrap.height = dpToPx(48);
            paramsWrap.width = dpToPx(45);

            addLeftImageView(context, paramsWrap);
            if (getLeftImageView() != null) {
                // This listener replaces the onClick listener set in addLeftImageView. A back
                // image built here therefore finishes the Activity when the bar's context is one,
                // and never reports ACTION_LEFT_IMAGEVIEW.
                getLeftImageView().setOnClickListener(view -> {
                    try {
                        if (getContext() != null && getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } else if (leftType == TYPE_LEFT_IMAGEVIEW_CLOSE) {
            // The close image is 26 by 26 dp and keeps the onClick listener, so it only reports
            // ACTION_LEFT_IMAGEVIEW and closes nothing itself.
            paramsWrap.height = dpToPx(26);
            paramsWrap.width = dpToPx(26);
            addLeftImageView(context, paramsWrap);
        }
    }

    private void addLeftImageView(Context context, LayoutParams paramsWrap) {
        // A non-zero style is applied by building the view with a themed wrapper of the context.
        if (leftImageStyle != 0) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, leftImageStyle);
            imgLeft = new ImageView(contextThemeWrapper, null, 0);
        } else {
            imgLeft = new ImageView(context);
        }
        imgLeft.setImageResource(leftImageResource);
        // The loaded resource is replaced by a copy tinted with the navbar icon colour, so every
        // left image built here gets that colour whatever its own colours are.
        imgLeft.setImageDrawable(JfResourceUtil.getTintDrawableByColorInt(getContext()//
                , imgLeft.getDrawable() //
                , JfResourceUtil.getColor(context, R.color.common_navbar_icon_color)));
        imgLeft.setId(generateViewId());
        imgLeft.setOnClickListener(this);
        rlMain.addView(imgLeft, paramsWrap);
    }

    private void initMainRightViews(Context context) {
        // These 32 dp tall parameters are used only by the text branch. The image branch makes its
        // own 40 by 40 dp ones, and a custom view keeps its inflated ones.
        LayoutParams paramsWrap = new LayoutParams(WRAP_CONTENT, dpToPx(32));
        paramsWrap.addRule(RelativeLayout.ALIGN_PARENT_END);
        paramsWrap.addRule(RelativeLayout.CENTER_VERTICAL);
        if (rightType == TYPE_RIGHT_TEXTVIEW) {
            tvRight = new TextView(context);
            tvRight.setId(generateViewId());
            tvRight.setText(rightText);
            tvRight.setTextColor(JfResourceUtil.getColor(context, rightTextColor));
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            tvRight.setGravity(Gravity.CENTER);
            tvRight.setSingleLine(true);
            // The text is kept between 48 and 60 dp wide on one line; longer text is cut to that
            // width.
            tvRight.setMinWidth(dpToPx(48));
            tvRight.setMinimumWidth(dpToPx(48));
            tvRight.setMaxWidth(dpToPx(60));
            tvRight.setOnClickListener(this);
            paramsWrap.setMargins(0, 0, PADDING_8, 0);
            rlMain.addView(tvRight, paramsWrap);
        } else if (rightType == TYPE_RIGHT_IMAGEVIEW) {
            // The image is 40 by 40 dp with a 5 dp end margin, for example 80 by 80 px with a 10
            // px margin at density 2.
            LayoutParams paramImg = new LayoutParams(dpToPx(40), dpToPx(40));
            paramImg.addRule(RelativeLayout.ALIGN_PARENT_END);
            paramImg.addRule(RelativeLayout.CENTER_VERTICAL);
            paramImg.setMargins(0, 0, PADDING_5, 0);
            imgRight = new ImageView(context);
            imgRight.setId(generateViewId());
            imgRight.setImageResource(rightImageResource);
            if (rightImageResource != 0) {// 有图片资源时着色
                imgRight.setImageDrawable(JfResourceUtil.getTintDrawableByColorInt(getContext()//
                        , imgRight.getDrawable() //
                        , JfResourceUtil.getColor(context, R.color.common_navbar_icon_color)));
            }
            imgRight.setBackgroundColor(Color.TRANSPARENT);
            imgRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgRight.setOnClickListener(this);
            rlMain.addView(imgRight, paramImg);
        } else if (rightType == TYPE_RIGHT_CUSTOM_VIEW) {
            viewCustomRight = LayoutInflater.from(context).inflate(rightCustomViewRes, rlMain, false);
            LayoutParams customViewParams = (LayoutParams) viewCustomRight.getLayoutParams();
            customViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            customViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (viewCustomRight.getId() == View.NO_ID) {
                viewCustomRight.setId(generateViewId());
            }
            rlMain.addView(viewCustomRight);
        }
    }

    protected abstract void initMainCenterViews(Context context);

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped. Nothing is queued or reported later.
        if (titleBarListener == null) {
            return;
        }

        // When a field is null its comparison is false, so only views built by this class can
        // match.
        if (v.equals(tvLeft)) {
            titleBarListener.onClicked(v, ACTION_LEFT_TEXT);
        } else if (v.equals(imgLeft)) {
            titleBarListener.onClicked(v, ACTION_LEFT_IMAGEVIEW);
        } else if (v.equals(tvRight)) {
            titleBarListener.onClicked(v, ACTION_RIGHT_TEXT);
        } else if (v.equals(imgRight)) {
            titleBarListener.onClicked(v, ACTION_RIGHT_IMAGEVIEW);
        }
    }

    /**
     * Only the placeholder is coloured. The main layout keeps the bar background.
     */
    public void setStatusBarColor(int color) {
        if (viewStatusBarFill != null) {
            viewStatusBarFill.setBackgroundColor(color);
        }
    }

    /**
     * 左上角 文字
     */
    public TextView getLeftTextView() {
        return tvLeft;
    }

    /**
     * 左上角 图片
     */
    public ImageView getLeftImageView() {
        return imgLeft;
    }

    /**
     * 右上角 文字
     */
    public TextView getRightTextView() {
        return tvRight;
    }

    /**
     * 右上角 图片
     */
    public ImageView getRightImageView() {
        return imgRight;
    }

    /**
     * Returns only a view inflated from leftCustomView, not one added through setLeftView.
     */
    public View getLeftCustomView() {
        return viewCustomLeft;
    }

    public View getRightCustomView() {
        return viewCustomRight;
    }


    /**
     * The view's RelativeLayout.LayoutParams, or wrap-content ones for a view that has none; other
     * params fail the cast.
     */
    protected LayoutParams layoutParamsOf(View view) {
        return view.getLayoutParams() != null ? (LayoutParams) view.getLayoutParams() : new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    }

    /**
     * Adds the view next to whatever is already on the left without clearing it. The view is not
     * stored in any field, so clearLeftViews, onClick and the getters never see it. The view must
     * not already have a parent.
     */
    public void setLeftView(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(generateViewId());
        }
        LayoutParams paramImg = layoutParamsOf(view);
        paramImg.addRule(RelativeLayout.ALIGN_PARENT_START);
        paramImg.addRule(RelativeLayout.CENTER_VERTICAL);
        rlMain.addView(view, paramImg);
    }

    public void setRightView(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(generateViewId());
        }
        LayoutParams paramImg = layoutParamsOf(view);
        paramImg.addRule(RelativeLayout.ALIGN_PARENT_END);
        paramImg.addRule(RelativeLayout.CENTER_VERTICAL);
        rlMain.addView(view, paramImg);
    }


    /**
     * Rebuilds from the current fields. For example, switching to TYPE_LEFT_TEXTVIEW shows
     * leftText, which is null unless it was read from attributes for that type.
     */
    public BaseTitleBar setLeftType(@LeftTypeDef int leftType) {
        this.leftType = leftType;
        clearLeftViews();
        initMainLeftViews(getContext());

        return this;
    }


    /**
     * An existing left image is updated in place whatever type built it, and no tint is applied on
     * this path; a back image keeps its finish listener. With no left image, the side is rebuilt
     * as TYPE_LEFT_IMAGEVIEW with tint and the current leftImageStyle.
     */
    public BaseTitleBar setLeftImageResource(int leftImageResource) {
        this.leftType = TYPE_LEFT_IMAGEVIEW;
        this.leftImageResource = leftImageResource;
        if (imgLeft != null) {
            imgLeft.setImageResource(leftImageResource);
        } else {
            clearLeftViews();
            initMainLeftViews(getContext());
        }

        return this;
    }

    /**
     * Always clears and rebuilds, so a left view of any type is replaced by an image using the new
     * style and the current leftImageResource.
     */
    public BaseTitleBar setLeftImageViewStyle(int styleRes) {
        this.leftType = TYPE_LEFT_IMAGEVIEW;
        this.leftImageStyle = styleRes;
        clearLeftViews();
        initMainLeftViews(getContext());

        return this;
    }

    /**
     * Builds a 45 by 48 dp image from the current leftImageResource and leftImageStyle. Unlike the
     * constructor path, it adds no finish listener, so clicks reach onClick as
     * ACTION_LEFT_IMAGEVIEW.
     */
    public BaseTitleBar setLeftBackImageView() {
        leftType = TYPE_LEFT_IMAGEVIEW_BACK;
        clearLeftViews();
        LayoutParams paramsWrap = new LayoutParams(dpToPx(45), dpToPx(48));
        paramsWrap.addRule(RelativeLayout.ALIGN_PARENT_START);
        paramsWrap.addRule(RelativeLayout.CENTER_VERTICAL);
        addLeftImageView(getContext(), paramsWrap);
        return this;
    }

    /**
     * Builds a 26 by 26 dp image from the current leftImageResource and leftImageStyle. It does
     * not reset them to the close image defaults.
     */
    public BaseTitleBar setLeftCloseImageView() {
        leftType = TYPE_LEFT_IMAGEVIEW_CLOSE;
        clearLeftViews();
        LayoutParams paramsWrap = new LayoutParams(dpToPx(26), dpToPx(26));
        paramsWrap.addRule(RelativeLayout.ALIGN_PARENT_START);
        paramsWrap.addRule(RelativeLayout.CENTER_VERTICAL);
        addLeftImageView(getContext(), paramsWrap);
        return this;
    }

    /**
     * Rebuilds even when the type is unchanged, from the current right fields.
     */
    public BaseTitleBar setRightType(@RightTypeDef int rightType) {
        this.rightType = rightType;
        clearRightViews();
        initMainRightViews(getContext());

        return this;
    }

    /**
     * An existing right image is updated in place without tint. Otherwise the side is rebuilt as
     * an image, which tints a non-zero resource.
     */
    public BaseTitleBar setRightImageResource(int res) {
        this.rightType = TYPE_RIGHT_IMAGEVIEW;
        this.rightImageResource = res;
        if (imgRight != null) {
            imgRight.setImageResource(res);
        } else {
            clearRightViews();
            initMainRightViews(getContext());
        }
        return this;
    }

    /**
     * The drawable is stored in no field, so a later rebuild through setRightType shows
     * rightImageResource instead. On the rebuild path it replaces the tinted resource image and is
     * shown untinted.
     */
    public BaseTitleBar setRightImageResource(Drawable drawable) {
        this.rightType = TYPE_RIGHT_IMAGEVIEW;
        if (imgRight != null) {
            imgRight.setImageDrawable(drawable);
        } else {
            clearRightViews();
            initMainRightViews(getContext());
            imgRight.setImageDrawable(drawable);
        }
        return this;
    }


    /**
     * An existing right text view is updated in place. Otherwise the right side is cleared and a
     * text view is built with the default size and colour fields.
     */
    public BaseTitleBar setRightText(String text) {
        this.rightType = TYPE_RIGHT_TEXTVIEW;
        this.rightText = text;
        if (tvRight != null) {
            tvRight.setText(text);
        } else {
            clearRightViews();
            initMainRightViews(getContext());
        }
        return this;
    }

    /**
     * Removes every view of the side and clears its fields, so no stale reference is matched in
     * onClick or updated in place.
     */
    private void clearRightViews() {
        rlMain.removeView(tvRight);
        rlMain.removeView(imgRight);
        rlMain.removeView(viewCustomRight);
        tvRight = null;
        imgRight = null;
        viewCustomRight = null;
    }

    /**
     * Same as clearRightViews for the left side: all three left views are removed and their fields
     * are nulled.
     */
    private void clearLeftViews() {
        rlMain.removeView(tvLeft);
        rlMain.removeView(imgLeft);
        rlMain.removeView(viewCustomLeft);
        tvLeft = null;
        imgLeft = null;
        viewCustomLeft = null;
    }


    protected OnTitleBarListener titleBarListener;

    public void setOnTitleBarListener(OnTitleBarListener titleBarListener) {
        this.titleBarListener = titleBarListener;
    }


    /**
     * On API 17 and above, the framework hands out ids. Below that, a random UUID hash is used,
     * which the framework does not track.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            return UUID.randomUUID().hashCode();
        }
    }

    /**
     * The pixel value is truncated toward zero. For example, 5 dp at density 1.5 is 7.5, which
     * becomes 7 px.
     */
    protected int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Receives the clicked view and one of the ACTION_ codes.
     */
    public interface OnTitleBarListener {
        void onClicked(View v, int action);
    }

}
