/*
 * Previews a document in a SuperFileView2, either straight from a local path or after downloading
 * it when the path is an http URL. show stores the path, the title flag and an optional name in
 * the intent. onCreate builds the title bar, then init registers the view's callbacks, keeps the
 * path in the filePath field and calls mSuperFileView.show. The onGetFilePath callback routes to
 * getFilePathAndShowFile, which displays a local file at once or runs downLoadFromNet; a
 * successful download rewrites filePath to the saved copy. The title-bar menu and the
 * unsupported-type dialog both act on filePath, and onDestroy stops the display and cancels the
 * request tagged with TAG.
 */
package com.galvolia.preview.tbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.galvolia.common.component.share.SystemShareHelper;
import com.galvolia.common.swipebacklayout.lib.app.SwipeBackActivity;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.common.utils.FileIntentUtils;
import com.galvolia.common.utils.FileUriUtil;
import com.galvolia.common.view.tips.EFLoadingView;
import com.galvolia.common.view.titleBar.CommonTitleBar;
import com.galvolia.http.SimpleRequestManager;
import com.galvolia.preview.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileDisplayActivity extends SwipeBackActivity {
    private SuperFileView2 mSuperFileView;
    private ImageView mRightImageView;
    private TextView mTitleBarText;
    /**
     * Name given by the caller; when it is empty, the title falls back to a label and, after a
     * download, to the saved file's name.
     */
    private String mFileName;
    /**
     * Path or URL being shown. It is set in init, replaced by the local absolute path once a
     * download succeeds, and read by both menu actions and the unsupported-type dialog.
     */
    private String filePath;
    private EFLoadingView efLoadingView;
    /**
     * Tag passed with the download request and used again in onDestroy to cancel it.
     */
    private String TAG = "FileDisplayActivity";

    public static String getCacheDirString() {
        return PathUtils.getExternalAppDownloadPath();
    }

    public static void show(Context context, String filePath) {
        FileDisplayActivity.show(context, filePath, null);
    }

    public static void show(Context context, String filePath, String fileName) {
        show(context, filePath, fileName, true);
    }

    /**
     * Every overload ends here. The path and name are stored with putSerializable and read back as
     * serializable extras. fileName is added only when non-empty, so a missing extra later means a
     * default title is used.
     */
    public static void show(Context context, String filePath, String fileName, boolean showTitle) {
        // Creates the download folder before launching, so downLoadFromNet has a folder to save
        // into.
        FileUtils.createOrExistsDir(FileDisplayActivity.getCacheDirString());
        Intent intent = new Intent(context, FileDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", filePath);
        bundle.putBoolean("showTitle", showTitle);
        if (!TextUtils.isEmpty(fileName)) {
            bundle.putSerializable("fileName", fileName);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docs_activity_file_display);
        initTitle();
        init();
    }

    private void initTitle() {
        CommonTitleBar titleBar = findViewById(R.id.titleBar);
        // A hidden title bar is still set up, so mRightImageView and mTitleBarText exist for the
        // download and local display paths.
        if (!getIntent().getBooleanExtra("showTitle", true)) {
            titleBar.setVisibility(View.GONE);
        }
        titleBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightImageResource(R.drawable.ef_right_menu);
        titleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopMenu(view);
            }
        });
        mRightImageView = titleBar.getRightImageView();
        // The menu icon stays hidden until a file is available locally: getFilePathAndShowFile
        // reveals it at once for local paths, and downLoadFromNet reveals it only after a
        // successful download.
        mRightImageView.setVisibility(View.INVISIBLE);
        mTitleBarText = titleBar.getCenterTextView();
        mTitleBarText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Cast back from the serializable extra written by show; it is null when no name was
        // given.
        mFileName = (String) getIntent().getSerializableExtra("fileName");
        if (!TextUtils.isEmpty(mFileName)) {
            mTitleBarText.setText(mFileName);
            titleBar.getCenterTextView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
        } else {
            mTitleBarText.setText("文件预览");
        }
    }

    /**
     * Same menu as in PdfPriviewActivity, but driven by filePath. The open item passes filePath to
     * FileIntentUtils, and the share item turns it into a content Uri and shares it labelled with
     * the current time as yyyy-MM-dd HH:mm:ss.
     */
    public void showPopMenu(View view) {

        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.tbs_menu_file, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.three_app) {
                  FileIntentUtils.openFileByPath(FileDisplayActivity.this,filePath);
                }else if(item.getItemId() == R.id.three_share){
                    // Shares filePath, which after a download is the saved file and not the URL.
                    if (!TextUtils.isEmpty(filePath)) {
                        Uri fileUri = FileUriUtil.getUriForFilePath(FileDisplayActivity.this, filePath);
                        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                        SystemShareHelper.sharePdfIntent(FileDisplayActivity.this, fileUri, format);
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
        // Forces the item icons to show through the private mPopup field; if reflection fails, the
        // menu appears without icons.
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
     * Hides the loading view until a download starts, then registers the view's callbacks before
     * show() is called. onGetFilePath forwards to getFilePathAndShowFile, and onNotSupportFileType
     * opens a dialog whose positive button hands filePath to another app.
     */
    public void init() {
        mSuperFileView = findViewById(R.id.mSuperFileView);
        efLoadingView = findViewById(R.id.loadingview);
        efLoadingView.setVisibility(View.GONE);
        mSuperFileView.setOnGetFilePathListener(new SuperFileView2.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView2 mSuperFileView2) {
                getFilePathAndShowFile(mSuperFileView2);
            }

            @Override
            public void onNotSupportFileType() {
                new AlertDialog.Builder(FileDisplayActivity.this)
                        .setTitle(R.string.common_text_hint)
                        .setMessage("不支持的文件格式")
                        .setNegativeButton(R.string.common_text_cancel, new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }).setPositiveButton("其他应用打开", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileIntentUtils.openFileByPath(FileDisplayActivity.this,filePath);
                    }

                }).show();

            }
        });

        // This local variable shadows the field. The field is assigned only when the extra is
        // non-empty, and before show(), because getFilePathAndShowFile reads the field. With an
        // empty path, only a toast is shown and nothing is displayed.
        String filePath = (String) getIntent().getSerializableExtra("path");
        if (!TextUtils.isEmpty(filePath)) {
            this.filePath = filePath;
            mSuperFileView.show();
        } else {
            ToastUtils.showLong("预览失败，文件不存在");
        }
    }

    private void getFilePathAndShowFile(final SuperFileView2 mSuperFileView2) {
        // Any path starting with http, which covers https as well, is downloaded; anything else is
        // treated as a local file path. Errors from displaying a local file are only printed.
        if (filePath.startsWith("http")) {
            downLoadFromNet(filePath, mSuperFileView2);
        } else {
            mRightImageView.setVisibility(View.VISIBLE);
            try {
                mSuperFileView2.displayFile(new File(filePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is stopped only if init got as far as finding it; requests under TAG, the tag
        // downLoadFromNet uses, are then cancelled.
        if (mSuperFileView != null) {
            mSuperFileView.onStopDisplay();
        }
        SimpleRequestManager.cancelRequest(TAG);
    }

    /**
     * 从网络上下载文件
     *
     * @param url
     * @param mSuperFileView
     */
    private void downLoadFromNet(String url, final SuperFileView2 mSuperFileView) {
        // The loading view is the only feedback while waiting, because download progress reports
        // are ignored in the empty onProgress.
        efLoadingView.setVisibility(View.VISIBLE);
        // The optional caller name is passed to the download as the file name, together with the
        // folder from getCacheDirString.
        String fileName = getIntent().getStringExtra("fileName");
        SimpleRequestManager.getInstance().downLoadFile(TAG, url, fileName, getCacheDirString(), new SimpleRequestManager.ReqProgressCallBack<File>() {
            @Override
            public void onReqSuccess(File result) {
                mRightImageView.setVisibility(View.VISIBLE);
                // The title changes to the saved file's name only when the caller gave no name.
                if (StringUtils.isEmpty(mFileName)) {
                    mTitleBarText.setText(result.getName());
                }
                // The menu icon was made visible just above; from here on, the menu actions and
                // the unsupported-type dialog use this local path.
                filePath = result.getAbsolutePath();
                try {
                    mSuperFileView.displayFile(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even if displaying the file threw, because that exception is caught
                // above, so the loading view never stays on after a successful download.
                efLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onReqFailedWithError(int code, Throwable ex, String msg) {
                // On failure, the loading view is hidden, filePath stays the URL and the menu icon
                // stays invisible; the dialog only offers dismissal.
                efLoadingView.setVisibility(View.GONE);
                new AlertDialog
                        .Builder(FileDisplayActivity.this)
                        .setMessage(R.string.common_text_download_failed)
                        .setPositiveButton(R.string.common_text_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

    }
}
