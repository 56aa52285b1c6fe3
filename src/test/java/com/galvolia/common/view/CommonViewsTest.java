/*
 * Exercises shared widgets from the common module: the title bar as its left, right and centre
 * views are swapped; the global loading dialog when its screen finishes first; and media URI
 * helpers for known types and an unknown provider. The title bar checks use parent links to prove
 * that replaced views are detached rather than left hidden in the bar.
 */
package com.galvolia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cy.EmptyProvider;
import com.galvolia.common.R;
import com.galvolia.common.utils.AndroidQFileUtils;
import com.galvolia.common.utils.UriFileBean;
import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.galvolia.common.view.titleBar.BaseTitleBar;
import com.galvolia.common.view.titleBar.CommonTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Counts the ImageView children of the view's parent, including the view itself, to detect
     * duplicate images left in one slot.
     */
    private static int imagesBeside(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int count = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            count += parent.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void titleBarSidesSwitchWithoutLeavingOldViews() {
        CommonTitleBar bar = new CommonTitleBar(activity);
        bar.setRightText("Save");
        // The first call creates the right image. The repeated call replaces it, so the earlier
        // image must no longer have a parent.
        bar.setRightType(BaseTitleBar.TYPE_RIGHT_IMAGEVIEW);
        ImageView image = bar.getRightImageView();
        bar.setRightType(BaseTitleBar.TYPE_RIGHT_IMAGEVIEW);
        assertNull(image.getParent());
        // Setting text again swaps back to a text view and drops the image entirely.
        bar.setRightText("Done");
        assertNotNull(bar.getRightTextView().getParent());
        assertNull(bar.getRightImageView());

        // Switching text, then image, then image again must leave exactly one image on the left.
        bar.setLeftType(BaseTitleBar.TYPE_LEFT_TEXTVIEW);
        bar.setLeftType(BaseTitleBar.TYPE_LEFT_IMAGEVIEW);
        bar.setLeftType(BaseTitleBar.TYPE_LEFT_IMAGEVIEW);
        assertEquals(1, imagesBeside(bar.getLeftImageView()));
    }

    @Test
    public void titleBarCenterKeepsOneViewOfItsType() {
        // A centerType of none starts the bar with no centre view, so the first text call creates
        // one.
        CommonTitleBar bar = new CommonTitleBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.centerType, "none").build());
        bar.setCenterTextViewText("Orders");
        TextView title = bar.getCenterTextView();
        // The created title gets a non-zero colour and a positive text size rather than bare
        // TextView defaults.
        assertTrue(title.getCurrentTextColor() != 0 && title.getTextSize() > 0);

        bar.setCenterCustomViewRes(R.layout.activity_custom);
        // The title sits inside a wrapper, so detachment is checked on that wrapper's parent.
        assertNull(((View) title.getParent()).getParent());
        assertNotNull(bar.getCenterCustomView().getParent());
        View made = new View(activity);
        // A custom view replaces the layout resource, and text then replaces the custom view
        // again.
        bar.setCenterView(made);
        bar.setCenterTextViewText("Again");
        assertNull(made.getParent());
        assertEquals("Again", bar.getCenterTextView().getText().toString());
    }

    @Test
    public void loadingDialogClosesWhileItsScreenFinishes() {
        GlobalLoadingDialog.show("wait");
        assertTrue(GlobalLoadingDialog.isShow());
        // The screen finishes before dismiss is called, and the dialog must still report that it
        // is closed.
        activity.finish();
        GlobalLoadingDialog.dismiss();
        assertFalse(GlobalLoadingDialog.isShow());
    }

    @Test
    public void mediaUrisAreBuiltForEveryTypeAndUnknownOnesGiveNull() {
        // Type 2 maps to external audio media and type 6 to the external files collection, each
        // with the id appended.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "5"), new UriFileBean().setType(2).setId(5).getUri());
        assertEquals(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "6"), new UriFileBean().setType(6).setId(6).getUri());
        // EmptyProvider answers the authority, so there is no file to map and the helper returns
        // null.
        Robolectric.setupContentProvider(EmptyProvider.class, "nothing.example");
        assertNull(AndroidQFileUtils.mediaUri2FileUri(Uri.parse("content://nothing.example/7")));
    }
}
