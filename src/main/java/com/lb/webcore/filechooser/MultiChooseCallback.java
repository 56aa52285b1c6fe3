/*
 * Receives the list of file Uris that a chooser returns.
 */
package com.lb.webcore.filechooser;

import android.net.Uri;

import java.util.List;

public interface MultiChooseCallback {
    void onFileUriResult(List<Uri> result);
}
