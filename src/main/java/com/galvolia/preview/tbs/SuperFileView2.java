package com.galvolia.preview.tbs;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * Shows a document (Word, Excel, PowerPoint, PDF, text) in the TBS reader. show() asks the
 * listener for the file; a type the reader cannot open goes to onNotSupportFileType().
 */
public class SuperFileView2 extends FrameLayout {
    private TbsReaderView readerView;
    private OnGetFilePathListener onGetFilePathListener;

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView2 superFileView2);

        void onNotSupportFileType();
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener onGetFilePathListener) {
        this.onGetFilePathListener = onGetFilePathListener;
    }

    public void show() {
        if (onGetFilePathListener != null) {
            onGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        String extension = FileUtils.getFileExtension(file);
        boolean opened = false;
        try {
            if (readerView == null) {
                readerView = new TbsReaderView(getContext(), (actionType, args, result) -> {
                });
                addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (readerView.preOpen(extension, false)) {
                Bundle bundle = new Bundle();
                bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getAbsolutePath());
                bundle.putString(TbsReaderView.KEY_TEMP_PATH, PathUtils.getInternalAppCachePath());
                readerView.openFile(bundle);
                opened = true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (!opened && onGetFilePathListener != null) {
            onGetFilePathListener.onNotSupportFileType();
        }
    }

    public void onStopDisplay() {
        if (readerView != null) {
            readerView.onStop();
        }
    }
}
