/*
 * Walks a photo pick through the sample app's grid. With the camera option checked, tapping the
 * first tile opens the album. The album starts a capture, and the test plays the camera by writing
 * a PNG to the requested URI. Results are then passed back by hand from the camera to the album
 * and from the album to the sample, whose grid must hold that one image.
 */
package com.galvolia.photos.sample;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.galvolia.photos.R;
import com.galvolia.photos.ui.EasyPhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {

    @Test
    public void cameraShotFromTheAddTileJoinsTheGrid() throws IOException {
        SampleActivity sample = Robolectric.setupActivity(SampleActivity.class);
        ((CheckBox) sample.findViewById(R.id.cb_camera)).setChecked(true);
        RecyclerView grid = sample.findViewById(R.id.recycler);
        // Position 0 is the add tile while the grid is empty.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fiv).performClick();

        IntentForResult albumStart = shadowOf(sample).getNextStartedActivityForResult();
        // The album is built from the exact intent the sample started, so it sees the sample's
        // options, including the camera option.
        EasyPhotosActivity album = Robolectric.buildActivity(EasyPhotosActivity.class, albumStart.intent).setup().get();
        IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent's EXTRA_OUTPUT URI is where the camera would save, so a 32x32 PNG
        // written there stands in for the shot.
        try (OutputStream out = album.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Results travel one hop at a time: camera to album, then the album's recorded result code
        // and intent to the sample.
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(sample).receiveResult(albumStart.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        assertEquals(1, ((GridImageAdapter) grid.getAdapter()).getData().size());
        // The grid item's type comes from the written PNG data, giving image/png.
        assertEquals("image/png", ((GridImageAdapter) grid.getAdapter()).getData().get(0).type);
    }
}
