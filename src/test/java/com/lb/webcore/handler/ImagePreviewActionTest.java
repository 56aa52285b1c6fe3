/*
 * Opens a gallery page under Robolectric, sends it the imgPreview message and checks the preview
 * screen that this starts. Robolectric only records the started intent, so the test builds that
 * activity itself, reads its image list and counter, and presses its back button.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.photos.R;
import com.galvolia.photos.ui.PreViewUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class ImagePreviewActionTest {

    @Test
    public void imgPreviewOpensThePreviewPager() {
        ShellPage page = ShellPage.open("https://app.example/gallery.html");
        page.send("imgPreview", "{}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity has no views until it is built and set up from the recorded intent, so
        // findViewById would find nothing before this call.
        PreViewUrlActivity preview = Robolectric.buildActivity(PreViewUrlActivity.class, opened).setup().get();
        RecyclerView pager = preview.findViewById(R.id.show_img_recy);
        // Seven items with a counter of 1/7 show the pager opening on the first of its seven
        // images.
        assertEquals(7, pager.getAdapter().getItemCount());
        assertEquals("1/7", ((TextView) preview.findViewById(R.id.show_img_num)).getText().toString());
        preview.findViewById(R.id.show_head_back_image).performClick();
        assertEquals(true, preview.isFinishing());
    }
}
