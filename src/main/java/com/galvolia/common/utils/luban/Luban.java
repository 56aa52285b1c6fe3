/*
 * Collects image sources through chained setters, then turns each into a file, either on worker
 * threads with launch or on the calling thread with get; both paths go through compress. compress
 * decides per source, from the filter and the byte length, whether to return the source as it is,
 * copy it, or decode and re-encode it. It uses targetFile to name the output and open to read the
 * source, which also covers content URIs. Settings are read as each source is processed, so they
 * should be set before launch or get.
 */
package com.galvolia.common.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image compression: each image larger than ignoreBy kilobytes, and accepted by the filter, is
 * scaled down by a power of two until its long side is at most 1280 px and saved as a JPEG at
 * quality 60 in the target folder; other images are handed back as they are (a content URI is
 * copied to the target folder first).
 * Luban.with(context).load(..).ignoreBy(kb).setTargetDir(dir).filter(..).setCompressListener(..).launch().
 */
public class Luban {
    /**
     * Bound on the long side after sampling; because the sample size is only doubled, the result
     * can end well below it, e.g. a 2600 px side needs a sample of 4 (2600 / 2 = 1300 > 1280) and
     * decodes to about 650 px.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    /**
     * Files, path strings and URIs in the order loaded; compress handles only these three kinds
     * and treats anything that is neither File nor String as a Uri.
     */
    private final List<Object> sources = new ArrayList<>();
    /**
     * Only images strictly larger than ignoreByKb * 1024 bytes are compressed, so the default of
     * 100 means more than 102400 bytes.
     */
    private int ignoreByKb = 100;
    private String targetDir;
    /**
     * Null means every image past the size threshold is compressed.
     */
    private CompressionPredicate predicate;
    private OnRenameListener renameListener;
    private OnCompressListener compressListener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(Uri uri) {
        sources.add(uri);
        return this;
    }

    public <T> Luban load(List<T> list) {
        sources.addAll(list);
        return this;
    }

    public Luban ignoreBy(int kb) {
        this.ignoreByKb = kb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setRenameListener(OnRenameListener renameListener) {
        this.renameListener = renameListener;
        return this;
    }

    public Luban setCompressListener(OnCompressListener compressListener) {
        this.compressListener = compressListener;
        return this;
    }

    /**
     * Compresses on a worker thread and reports each image to the compress listener.
     */
    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        for (Object source : sources) {
            // onStart is posted for each source before its work is queued, and each source runs as
            // its own IO-pool task, so success and error calls can arrive in a different order
            // than the sources were loaded; a compress listener must be set before launch.
            main.post(compressListener::onStart);
            ThreadUtils.getIoPool().execute(() -> {
                try {
                    File file = compress(source);
                    main.post(() -> compressListener.onSuccess(file));
                } catch (Exception e) {
                    main.post(() -> compressListener.onError(e));
                }
            });
        }
    }

    /**
     * Compresses on the calling thread.
     */
    public List<File> get() throws IOException {
        List<File> files = new ArrayList<>();
        for (Object source : sources) {
            // An IOException on any source ends the loop, so files already written for earlier
            // sources are not returned.
            files.add(compress(source));
        }
        return files;
    }

    private File compress(Object source) throws IOException {
        // For a URI only its path part is used; this string feeds the filter, the output name and
        // the error message.
        String path = source instanceof Uri ? ((Uri) source).getPath() : source.toString();
        // file stays null only for a non-file URI such as a content URI, whose size has to come
        // from the content resolver.
        File file = source instanceof File ? (File) source
                : source instanceof String ? new File((String) source)
                : "file".equals(((Uri) source).getScheme()) ? new File(path) : null;
        // lengthOf gives 0 when the size is unknown, so such an image is never compressed and is
        // copied instead.
        long length = file != null ? file.length() : lengthOf((Uri) source);
        boolean compress = (predicate == null || predicate.apply(path)) && length > ignoreByKb * 1024L;
        // A local file that is not compressed is returned itself, with nothing written.
        if (!compress && file != null) {
            return file;
        }
        File target = targetFile(path, compress);
        // A non-file URI that is not compressed is copied byte for byte into the target folder, so
        // the caller always gets a File.
        if (!compress) {
            try (InputStream in = open(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return target;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads just the dimensions; the source is opened again below because
        // this decode has consumed the stream.
        options.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Example: a 4000 x 3000 image tests 4000, then 4000 / 2 = 2000, then 4000 / 4 = 1000,
        // ending with a sample of 4. If the bounds pass failed, outWidth is -1, the loop does not
        // run and the full decode below yields null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null for data it cannot decode, which is reported here as an
        // IOException.
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Recycling in finally frees the pixel memory even when writing the JPEG fails.
            bitmap.recycle();
        }
        return target;
    }

    private File targetFile(String path, boolean compressed) {
        // Without a target folder the output goes to a "luban" folder in the app cache; mkdirs
        // runs on each call and does nothing when the folder exists.
        File dir = new File(targetDir != null ? targetDir : context.getCacheDir() + File.separator + "luban");
        dir.mkdirs();
        // A rename listener decides the name for compressed and copied files alike; otherwise the
        // name is the current millis, an underscore and a number from 0 to 999, then ".jpg" for a
        // compressed image or an underscore and the source's own file name for a copy.
        String name = renameListener != null ? renameListener.rename(path)
                : System.currentTimeMillis() + "_" + (int) (Math.random() * 1000)
                + (compressed ? ".jpg" : "_" + new File(path).getName());
        return new File(dir, name);
    }

    private InputStream open(Object source) throws IOException {
        // Non-file URIs go through the content resolver; file URIs, File objects and path strings
        // are opened as plain files by path.
        if (source instanceof Uri && !"file".equals(((Uri) source).getScheme())) {
            return context.getContentResolver().openInputStream((Uri) source);
        }
        return new FileInputStream(source instanceof Uri ? ((Uri) source).getPath() : source.toString());
    }

    private long lengthOf(Uri uri) {
        try (android.content.res.AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            // A null descriptor or a failure to open gives 0, meaning the size is unknown.
            return fd == null ? 0 : fd.getLength();
        } catch (IOException e) {
            return 0;
        }
    }
}
