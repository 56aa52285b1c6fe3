/*
 * Creates text stickers inside a sticker container and keeps track of them and of the one last
 * touched, then renders the container as a PNG file. Each sticker reports its touches back through
 * check, which frames only the touched sticker and makes it current. save hides every frame first,
 * then draws the container with the image view's corner as the origin, so the output covers just
 * the image area.
 */
package com.galvolia.photos.models.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.FileUtils;
import com.galvolia.photos.models.sticker.view.TextSticker;
import com.galvolia.photos.utils.bitmap.SaveBitmapCallBack;
import com.galvolia.photos.utils.media.MediaScannerConnectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The text stickers laid over an image, and the saving of image and stickers as one picture.
 */
public class StickerModel {
    /**
     * The sticker added or touched last; it stays set after save.
     */
    public TextSticker currTextSticker;
    private final List<TextSticker> textStickers = new ArrayList<>();

    /**
     * Adds a sticker in the middle of root; type "vertical" writes it top to bottom, "custom" and
     * "time" left to right.
     */
    public void addTextSticker(Context context, FragmentManager fragmentManager, String text, ViewGroup root, String type) {
        TextSticker sticker = new TextSticker(context, text, "vertical".equals(type));
        sticker.setOnCheckListener(this::check);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(sticker, params);
        // Clears the frame of every existing sticker before the new one joins the list, so a new
        // sticker also starts unframed.
        check(null);
        textStickers.add(sticker);
        currTextSticker = sticker;
    }

    private void check(TextSticker sticker) {
        for (TextSticker other : textStickers) {
            // Passing null unchecks every sticker.
            other.isChecked = other == sticker;
            other.invalidate();
        }
        if (sticker != null) {
            currTextSticker = sticker;
        }
    }

    /**
     * Draws the part of stickerGroup under imageView, w by h, into dirPath/namePrefix.png, without
     * the frames of checked stickers.
     */
    public void save(Activity activity, ViewGroup stickerGroup, View imageView, int w, int h, String dirPath, String namePrefix,
                     boolean notifyMedia, SaveBitmapCallBack callBack) {
        if (!FileUtils.createOrExistsDir(dirPath)) {
            callBack.onCreateDirFailed();
            return;
        }
        for (TextSticker sticker : textStickers) {
            // Frames are drawn in onDraw from isChecked, so clearing the flag is enough for the
            // drawing below; the stickers stay unchecked afterwards.
            sticker.isChecked = false;
        }
        // createBitmap throws for a zero or negative size, so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the origin to the image view's top-left corner, so parts of the container outside
        // w by h fall off the bitmap.
        canvas.translate(-imageView.getLeft(), -imageView.getTop());
        stickerGroup.draw(canvas);
        File file = new File(dirPath, namePrefix + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            callBack.onIOFailed(e);
            return;
        }
        if (notifyMedia) {
            MediaScannerConnectionUtils.refresh(activity, file);
        }
        callBack.onSuccess(file);
    }
}
