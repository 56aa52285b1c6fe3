/*
 * Shows one PDF by placing a PdfPreviewFragment in the activity's container, under a title bar
 * whose right icon opens a popup menu. start copies the caller's title, source type, source and
 * page into intent extras. onCreate sets the layout, then initView fills the title bar and
 * initFragment forwards the source extras to the fragment. The menu offers opening the source in
 * another app or sharing it, and both actions read the source extra as a file path.
 */
package com.galvolia.preview.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.galvolia.common.component.share.SystemShareHelper;
import com.galvolia.common.swipebacklayout.lib.app.SwipeBackActivity;
import com.galvolia.common.utils.FileIntentUtils;
import com.galvolia.common.utils.FileUriUtil;
import com.galvolia.common.view.titleBar.CommonTitleBar;
import com.galvolia.preview.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 原生方式预览PDF
 */

public class PdfPriviewActivity extends SwipeBackActivity {

    private CommonTitleBar commonTitleBar;


    /**
     * 启动
     *
     * @param context
     * @param sourceType PdfConstants.SOURCE_TYPE_FILE
     * @param source     文件路径
     */
    public static void start(Context context, String filename, String sourceType, String source, int page) {
        // These extra names are the ones read by initView, getFileTitle, showPopMenu and
        // initFragment; filename becomes the text in the title bar.
        Intent intent = new Intent(context, PdfPriviewActivity.class);
        intent.putExtra("title", filename);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("source", source);
        intent.putExtra("pageNumber", page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_activity_view_pdf_base);
        // initView must follow setContentView because it looks up the title bar in that layout;
        // the fragment is attached last, into fragment_container from the same layout.
        initView();
        initFragment();
    }

    protected void initView() {
        commonTitleBar = findViewById(R.id.common_title_bar);
        // A fallback title is set first. The title extra replaces it unless the extra is exactly
        // the empty string, so a missing extra, which is null, also takes that branch and is
        // passed on as null.
        commonTitleBar.setCenterTextViewText(getFileTitle());
        if (getIntent() != null) {
            if (!"".equals(getIntent().getStringExtra("title"))) {
                commonTitleBar.setCenterTextViewText(getIntent().getStringExtra("title"));
            }
        }
        commonTitleBar.setRightImageResource(R.drawable.ef_right_menu);
        commonTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              showPopMenu(view);
            }
        });
    }

    /**
     * Inflates the shared file menu at the tapped icon. The open item hands the source path to
     * FileIntentUtils. The share item runs only for a non-empty path: it converts the path to a
     * content Uri with FileUriUtil and shares it with the current time formatted as yyyy-MM-dd
     * HH:mm:ss.
     */
    public void showPopMenu(View view) {

        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.tbs_menu_file, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.three_app) {
                  FileIntentUtils.openFileByPath(PdfPriviewActivity.this,getIntent().getStringExtra("source"));
                }else if(item.getItemId() == R.id.three_share){
                    String path = getIntent().getStringExtra("source");
                    if (!TextUtils.isEmpty(path)) {
                        Uri fileUri = FileUriUtil.getUriForFilePath(PdfPriviewActivity.this, path);
                        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                        SystemShareHelper.sharePdfIntent(PdfPriviewActivity.this, fileUri, format);
                    }
                }
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
        // PopupMenu does not show item icons on its own; reading its private mPopup field by
        // reflection and calling setForceShowIcon(true) on it makes them appear. If the field or
        // method is not found, the exception is printed and the menu still opens, just without
        // icons.
        try {
            Field field = Class.forName(popupMenu.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object mPopup = field.get(popupMenu);
            Class.forName(mPopup.getClass().getName()).getMethod("setForceShowIcon", new Class[]{Boolean.TYPE}).invoke(mPopup, new Object[]{true});
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.show();
    }

    /**
     * Returns a fixed preview label for file sources, and an empty string for every other source
     * type or when there is no intent.
     */
    protected String getFileTitle() {
        if (getIntent() != null) {
            String sourceType=getIntent().getStringExtra("sourceType");
            if (PdfConstants.SOURCE_TYPE_FILE.equals(sourceType)) {
                String path=getIntent().getStringExtra("source");
                return "文件预览";
            }
        }

        return "";
    }

    protected void initFragment() {
        PdfPreviewFragment fragment = PdfPreviewFragment.newInstance(getIntent().getStringExtra("sourceType"), getIntent().getStringExtra("source"), getIntent().getIntExtra("pageNumber", 0));
        // replace drops any fragment already in the container, such as one restored after
        // recreation. commitAllowingStateLoss lets the commit go through instead of throwing when
        // the state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

}
