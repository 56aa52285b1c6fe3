/*
 * Shows a picture with a movable text-sticker layer over it and saves the combined image. onCreate
 * decodes the picture from the "uri" extra and adds a first "custom" sticker to viewRela. Three
 * tabs add stickers of kind "custom", "time" or "vertical" through one shared StickerModel. The
 * done button calls btnClickLoad, which has the model render viewRela and imageView to a file. The
 * save callback returns result code 4 and closes the screen.
 */
package com.galvolia.photos.sample;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolia.common.utils.SelectFileProcessor;
import com.galvolia.photos.R;
import com.galvolia.photos.models.album.entity.Photo;
import com.galvolia.photos.models.sticker.StickerModel;
import com.galvolia.photos.ui.widget.PressedTextView;
import com.galvolia.photos.utils.bitmap.SaveBitmapCallBack;
import com.galvolia.photos.utils.media.DurationUtils;
import com.galvolia.photos.utils.uri.UriUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义水印
 */
public class CustomWaterMarkActivity extends AppCompatActivity {
    private ImageView imageView;
    private TextView mTvDone;
    private PressedTextView mTvBack;
    private RelativeLayout viewRela;
    private TextView mTvCustom;
    private TextView mTvTime;
    private TextView mTvVertical;
    /**
     * Used by every tab handler and by btnClickLoad; its currTextSticker is the sticker the time
     * and vertical tabs flag after adding.
     */
    private StickerModel stickerModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_watermark);
        Intent intent = getIntent();
        imageView = findViewById(R.id.iv_bitmap);
        mTvDone = findViewById(R.id.tv_done);
        mTvBack = findViewById(R.id.tv_back);
        viewRela = findViewById(R.id.m_root_view);
        mTvCustom = findViewById(R.id.tv_text_custom);
        mTvTime = findViewById(R.id.tv_text_time);
        mTvVertical = findViewById(R.id.tv_text_vertical);
        if (intent != null) {
            Bitmap bitmap = null;
            // If decoding throws IOException, bitmap stays null and setImageBitmap(null) leaves
            // the view empty, so only the sticker layer shows.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), (Uri) intent.getParcelableExtra("uri"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageView.setImageBitmap(bitmap);
        }
        // The screen opens with one "custom" sticker, the same call the custom tab makes, so there
        // is a sticker to edit before any tab is touched.
        stickerModel = new StickerModel();
        stickerModel.addTextSticker(CustomWaterMarkActivity.this, getSupportFragmentManager(), "双击编辑", viewRela, "custom");

        mTvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClickLoad();
            }
        });
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tab gives itself the accent colour and the other two the primary colour, so exactly
        // one looks selected. It then hands the model its text, the container viewRela and its
        // kind tag.
        mTvCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvTime.setTextColor(getResources().getColor(R.color.easy_photos_fg_primary));
                mTvCustom.setTextColor(getResources().getColor(R.color.easy_photos_fg_accent));
                mTvVertical.setTextColor(getResources().getColor(R.color.easy_photos_fg_primary));
                stickerModel.addTextSticker(CustomWaterMarkActivity.this, getSupportFragmentManager(), "双击编辑", viewRela, "custom");
            }
        });
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvTime.setTextColor(getResources().getColor(R.color.easy_photos_fg_accent));
                mTvCustom.setTextColor(getResources().getColor(R.color.easy_photos_fg_primary));
                mTvVertical.setTextColor(getResources().getColor(R.color.easy_photos_fg_primary));
                // The pattern gives a four-digit year, slash-separated month and day, a dash, then
                // 24-hour time with seconds; the formatted string becomes the sticker text.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String time = formatter.format(curDate);
                stickerModel.addTextSticker(CustomWaterMarkActivity.this, getSupportFragmentManager(), time, viewRela, "time");
                // Sets isChecked on whatever sticker the model holds as currTextSticker right
                // after the add call; the custom tab's handler does not touch this flag.
                stickerModel.currTextSticker.isChecked = true;
            }
        });

        mTvVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvVertical.setTextColor(getResources().getColor(R.color.easy_photos_fg_accent));
                mTvCustom.setTextColor(getResources().getColor(R.color.easy_photos_fg_primary));
                mTvTime.setTextColor(getResources().getColor(R.color.easy_photos_fg_primary));
                stickerModel.addTextSticker(CustomWaterMarkActivity.this, getSupportFragmentManager(), "双击编辑", viewRela, "vertical");
                stickerModel.currTextSticker.isChecked = true;
            }
        });
    }

    public void btnClickLoad() {
        // The name is the current epoch milliseconds written as decimal digits.
        String fileName = System.currentTimeMillis() + "";
        // The image view's current on-screen width and height are the size handed to save, so this
        // must run after layout; one of the three callbacks below then ends the screen.
        stickerModel.save(CustomWaterMarkActivity.this, viewRela, imageView, imageView.getWidth(), imageView.getHeight(),
                SelectFileProcessor.DIR_SELECT_IMAGE, fileName, true, new SaveBitmapCallBack() {
                    @Override
                    public void onSuccess(File file) {
                        Intent intent = new Intent();
                        // lastModified is in milliseconds, so dividing by 1000 gives whole
                        // seconds, e.g. 5999 becomes 5; the width and height are the same view
                        // sizes given to save, and the type is fixed as image/png.
                        intent.putExtra("keyOfEasyPhotosResult",
                                new Photo(file.getName(),
                                        UriUtils.getUri(CustomWaterMarkActivity.this, file),
                                        file.getAbsolutePath(),
                                        file.lastModified() / 1000,
                                        imageView.getWidth(),
                                        imageView.getHeight(),
                                        0, file.length(),
                                        DurationUtils.getDuration(file.getAbsolutePath()), "image/png"));
                        // Code 4 is used on success and on both failure paths; only success
                        // attaches the Photo under "keyOfEasyPhotosResult", so a receiver must
                        // look for the extra rather than rely on the code.
                        setResult(4, intent);
                        Toast.makeText(CustomWaterMarkActivity.this, "已保存至：" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onIOFailed(IOException e) {
                        e.printStackTrace();
                        // An I/O failure while writing returns code 4 with no data, so the caller
                        // sees no Photo.
                        setResult(4);
                        finish();
                    }

                    @Override
                    public void onCreateDirFailed() {
                        // If the target directory cannot be created, the screen closes the same
                        // way as an I/O failure.
                        setResult(4);
                        finish();
                    }
                });

    }
}
