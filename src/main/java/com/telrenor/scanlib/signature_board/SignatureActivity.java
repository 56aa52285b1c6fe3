/*
 * Hosts a signature screen where the user either draws on an ElecSignatureView or picks a photo.
 * The result goes to the shared SignatureHelper, which forwards it to the callback given to
 * openSignature. Submit sends the drawing as a Base64 PNG string with type "signture". A picked
 * photo is compressed with Luban and its file path is sent with type "openImgFile". Back, an empty
 * pick or a failed compression reports cancellation. Drawing on the board calls onDown, which
 * enables submit, and clear disables it again.
 */
package com.telrenor.scanlib.signature_board;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrenor.scanlib.R;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.galvolia.common.utils.ResStringUtil;
import com.galvolia.common.utils.luban.CompressionPredicate;
import com.galvolia.common.utils.luban.Luban;
import com.galvolia.common.utils.luban.OnCompressListener;
import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.galvolia.photos.pick.AndroidFilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignatureActivity extends AppCompatActivity implements View.OnClickListener, ElecSignatureView.OnDownListener {

    private TextView mClear,mSubmit,mBack;
    private TextView mLabel;
    private ElecSignatureView mBoard;
    private ImageView mOpenImgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        mClear = findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        mLabel = findViewById(R.id.label);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mBoard = findViewById(R.id.board);
        mBack =  findViewById(R.id.back);
        mBack.setOnClickListener(this);

        // Registering for onDown is what re-enables submit after the board has been cleared.
        mBoard.setOnDownListener(this);
        mOpenImgFile = findViewById(R.id.iv_img_signature);
        mOpenImgFile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear) {
            // Undoes what onDown set: the hint label is shown again and submit is disabled and
            // greyed, while clear itself stays enabled.
            mBoard.clear();
            mLabel.setVisibility(View.VISIBLE);
            mSubmit.setEnabled(false);
            mSubmit.setTextColor(getResources().getColor(R.color.color_FFAFAFAF));
        } else if(v.getId() == R.id.submit) {
            // Renders the board bitmap as a PNG at quality 100 and Base64-encodes the bytes, so
            // the absolutePath argument of the callback receives the encoded image rather than a
            // path.
            String base64= EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(mBoard.getBitmap(), Bitmap.CompressFormat.PNG, 100));
            SignatureHelper.getInstance().notifySignatureResult(base64,"signture");
            finish();
        }else if(v.getId() == R.id.back){
            // Reporting cancellation lets the caller's pending callback finish; SignatureHelper
            // drops it after this call.
            SignatureHelper.getInstance().notifySignatureCancel();
            finish();
        }else if(v.getId() == R.id.iv_img_signature){
            //打开相册
            AndroidFilePicker.getInstance().nativePickPhoto(SignatureActivity.this, (requestCode, data) -> {
                        // The size of this list sets how many compression results compress waits
                        // for.
                        List<Uri> uris = Arrays.asList(data);
                        compress(uris);
                    }
            );
        }
    }

    @Override
    public void onDown() {
        // Runs when the board reports a touch: it hides the hint label and turns submit and clear
        // black and enabled.
        mLabel.setVisibility(View.GONE);
        mSubmit.setEnabled(true);
        mSubmit.setTextColor(getResources().getColor(R.color.black));

        mClear.setEnabled(true);
        mClear.setTextColor(getResources().getColor(R.color.black));
    }

    private void compress(List<Uri> uriList) {
        // A one-element array so the anonymous listener can lower the expected count each time a
        // compression fails.
        final int[] fileCount = {uriList.size()};
        List<File> fileLists = new ArrayList<>();
        try {
            GlobalLoadingDialog.show(ResStringUtil.getString(R.string.common_text_please_wait));
            Luban.with(SignatureActivity.this)
                    .load(uriList)
                    .ignoreBy(300)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Returns false for empty paths and for paths ending in .gif in any
                            // letter case, and true for every other path.
                            if (TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) {
                                return false;
                            }
                            return true;
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            fileLists.add(file);
                            // Results are delivered only once the successes reach the expected
                            // count; with two Uris where the first fails, the count drops to 1 and
                            // the next success completes.
                            if (fileLists.size() == fileCount[0]) {
                                if(fileLists==null||fileLists.size()<=0){
                                    SignatureHelper.getInstance().notifySignatureCancel();
                                    finish();
                                }else{
                                    String fileName;
                                    for (File files : fileLists) {
                                        fileName = files.getAbsolutePath();
                                        // Each path is passed with type openImgFile, but only the
                                        // first reaches the caller, because SignatureHelper clears
                                        // its callback after one notification.
                                        SignatureHelper.getInstance().notifySignatureResult(fileName,"openImgFile");
                                        finish();
                                    }
                                }
                                // Closes the loading dialog opened before launch; the all-failed
                                // path in onError closes it as well.
                                GlobalLoadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Each failure lowers the expected count; when every Uri has failed,
                            // cancellation is reported and the screen closes.
                            fileCount[0] -= 1;
                            if (fileCount[0] == 0) {
                                GlobalLoadingDialog.dismiss();
                                SignatureHelper.getInstance().notifySignatureCancel();
                                finish();
                            }
                        }
                    }).launch();
        } catch (Exception e) {
            // An exception while setting up or launching compression reports cancellation, but the
            // activity stays open.
            e.printStackTrace();
            GlobalLoadingDialog.dismiss();
            SignatureHelper.getInstance().notifySignatureCancel();
        }
    }

}
