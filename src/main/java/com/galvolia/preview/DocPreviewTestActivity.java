/*
 * Test screen with four buttons. Each button hands a fixed remote URL and a display name to
 * DocsPreviewUtils.previewUrlFile, covering a word-processor file, a PDF, a spreadsheet and a
 * slide deck.
 */
package com.galvolia.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 网络办公文件预览测试
 */
public class DocPreviewTestActivity extends AppCompatActivity {

    /**
     * Static entry point, so callers do not have to build the intent themselves.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, DocPreviewTestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_preview_test);

        // The file name argument, not the URL, decides how the preview utility classifies the
        // file, so its extension must match the document type.
        findViewById(R.id.bt_doc).setOnClickListener(v->{
            DocsPreviewUtils.previewUrlFile(DocPreviewTestActivity.this,"http://docs-server.example/docs/airtest.docx","airtest.docx");
        });

        findViewById(R.id.bt_pdf).setOnClickListener(v->{
            DocsPreviewUtils.previewUrlFile(DocPreviewTestActivity.this,"http://docs-server.example/docs/android.pdf","Android.pdf");
        });

        findViewById(R.id.bt_excel).setOnClickListener(v->{
            DocsPreviewUtils.previewUrlFile(DocPreviewTestActivity.this,"http://docs-server.example/docs/excel预览.xls","excel预览.xls");
        });

        findViewById(R.id.bt_ppt).setOnClickListener(v->{
            DocsPreviewUtils.previewUrlFile(DocPreviewTestActivity.this,"http://docs-server.example/docs/kotlin.ppt","kotlin.ppt");
        });

    }

}
