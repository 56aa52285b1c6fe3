/*
 * Lets a user pick a photo and shows it with a watermark drawn on it. Every button sends its click
 * to onClick. The addText button passes the picked photo to CustomWaterMarkActivity. Every other
 * button calls pickPhoto with a string tag. When the picker finishes, the callback loads the image
 * through the content resolver, uses BitmapUtils to build a watermarked copy chosen by that tag,
 * stores it in mWaterBitmap and shows it in mShowImg. The views are bound in onCreate through
 * initView, so no click can arrive before they exist.
 */
package com.galvolia.photos.sample;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolia.photos.R;
import com.galvolia.photos.pick.AndroidFilePicker;
import com.galvolia.photos.utils.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mAddText;
    private Button mAddImg;
    private Button mBgTv;
    private ImageView mShowImg;
    /**
     * The watermarked result shown in mShowImg. Only the branches in pickPhoto assign it, so it
     * stays null until one of them runs.
     */
    private Bitmap mWaterBitmap;
    private Button mLeftTopTv;
    private Button mLeftBottomTv;
    private Button mRightTopTv;
    private Button mRightBottomTv;
    private Button mCenterTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_mark);
        initView();
    }

    /**
     * Makes this activity the click listener of every button, so all clicks end up in onClick. It
     * runs after setContentView because findViewById only finds views in the layout that has
     * already been set.
     */
    private void initView() {
        mAddText = findViewById(R.id.addText);
        mAddText.setOnClickListener(this);
        mAddImg = findViewById(R.id.addImg);
        mAddImg.setOnClickListener(this);
        mShowImg = findViewById(R.id.showImg);

        mLeftTopTv = findViewById(R.id.addLeftTopTv);
        mLeftTopTv.setOnClickListener(this);
        mRightTopTv = findViewById(R.id.addRightTopTv);
        mRightTopTv.setOnClickListener(this);
        mLeftBottomTv = findViewById(R.id.addLeftBoTv);
        mLeftBottomTv.setOnClickListener(this);
        mRightBottomTv = findViewById(R.id.addRightBoTv);
        mRightBottomTv.setOnClickListener(this);
        mCenterTv = findViewById(R.id.addCenterTv);
        mCenterTv.setOnClickListener(this);
        mBgTv = findViewById(R.id.addBgTv);
        mBgTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Chooses what to do by the clicked view's id. Every branch except addText goes through
        // pickPhoto. The string passed is the tag that pickPhoto later compares with equals to
        // decide how to watermark.
        if (v.getId() == R.id.addText) {
            onTouchTv();
        } else if (v.getId() == R.id.addImg) {
            pickPhoto("addTextImg");
        } else if (v.getId() == R.id.addLeftTopTv) {
            pickPhoto("addLeftTopTv");
        } else if (v.getId() == R.id.addRightTopTv) {
            pickPhoto("addRightTopTv");
        } else if (v.getId() == R.id.addLeftBoTv) {
            pickPhoto("addLeftBoTv");
        } else if (v.getId() == R.id.addRightBoTv) {
            pickPhoto("addRightBoTv");
        } else if (v.getId() == R.id.addCenterTv) {
            pickPhoto("addCenterTv");
        } else if (v.getId() == R.id.addBgTv) {
            pickPhoto("addBgTv");
        }

    }

    /**
     * Uses the picker overload that takes a boolean and a watermark listener. The chosen Uri is
     * passed unchanged as the "uri" extra, and CustomWaterMarkActivity is started for a result
     * with request code 0x004 (4).
     */
    private void onTouchTv() {
        AndroidFilePicker.getInstance().nativePickPhoto(this, true, new AndroidFilePicker.OnNativeWaterMarkListener() {
            @Override
            public void onNativeWaterMark(Uri selectUri) {
                Intent intent = new Intent(WaterMarkActivity.this, CustomWaterMarkActivity.class);
                intent.putExtra("uri", selectUri);
                startActivityForResult(intent, 0x004);
            }
        });
    }


    /**
     * type is final because the anonymous listener captures it and reads it only when the pick
     * completes, which is after this method has returned.
     */
    private void pickPhoto(final String type) {
        AndroidFilePicker.getInstance().nativePickPhoto(this, new AndroidFilePicker.OnNativePickCompleteListener() {
            @Override
            public void onNativePickComplete(boolean isTakePhoto, Uri selectUri) {
                try {
                    // Decodes the full image from the picked Uri. Any exception here or in the
                    // BitmapUtils calls goes to the catch below before setImageBitmap runs, so the
                    // displayed image stays as it was.
                    Bitmap drawableSrc = MediaStore.Images.Media.getBitmap(getContentResolver(), selectUri);
                    // Each tag maps to its own code string for drawTextToBitmap, always with the
                    // same text; for example, "addRightTopTv" passes "3". BitmapUtils decides what
                    // each code means.
                    if (type.equals("addLeftTopTv")) {
                        mWaterBitmap = BitmapUtils.drawTextToBitmap(WaterMarkActivity.this, drawableSrc, "我是水印", "1");
                    } else if (type.equals("addRightTopTv")) {
                        mWaterBitmap = BitmapUtils.drawTextToBitmap(WaterMarkActivity.this, drawableSrc, "我是水印", "3");
                    } else if (type.equals("addLeftBoTv")) {
                        mWaterBitmap = BitmapUtils.drawTextToBitmap(WaterMarkActivity.this, drawableSrc, "我是水印", "4");
                    } else if (type.equals("addRightBoTv")) {
                        mWaterBitmap = BitmapUtils.drawTextToBitmap(WaterMarkActivity.this, drawableSrc, "我是水印", "5");
                    } else if (type.equals("addCenterTv")) {
                        mWaterBitmap = BitmapUtils.drawTextToBitmap(WaterMarkActivity.this, drawableSrc, "我是水印", "6");
                    } else if (type.equals("addBgTv")) {
                        // The background option passes a list of lines instead of a single string.
                        // Here the list has three entries, and 16 and a color resource id are
                        // passed as the remaining arguments.
                        List<String> markName = new ArrayList<String>();
                        markName.add("我是水印");
                        markName.add("你是谁");
                        markName.add("2023-8-88");
                        mWaterBitmap = BitmapUtils.addMultiLinesWatermark(WaterMarkActivity.this, drawableSrc, markName, 16, R.color.common_red_color);
                    }

                    // Runs for every tag. If no branch above matched, mShowImg shows whatever
                    // mWaterBitmap already held, or nothing while it is still null.
                    mShowImg.setImageBitmap(mWaterBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Only forwards to the superclass, so the result of the 0x004 request started in onTouchTv is
     * not read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
