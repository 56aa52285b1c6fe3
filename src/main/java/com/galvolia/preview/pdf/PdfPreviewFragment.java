/*
 * Hosts a PDFView that renders a PDF named by the fragment arguments, and starts loading as soon
 * as the view is inflated. newInstance packs a source type, a source string and a start page into
 * the arguments. onCreateView inflates the layout and asks getPdfConfigurator to turn those
 * arguments into a library configurator. It then chains the page-change, load-complete,
 * scroll-handle and error listeners and calls load. If no configurator can be built, the user sees
 * only a toast and the view stays empty; on a load error, the error listener swaps the PDFView for
 * an error text.
 */
package com.galvolia.preview.pdf;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.preview.R;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;

/**
 * <p>Fragment 形式的PDF预览</p>
 */

public class PdfPreviewFragment extends Fragment {

    protected static final String TAG = "PdfViewCompatFragment";
    protected PDFView pdfView;
    /**
     * Page to open when loading starts; it defaults to 0, is overwritten from the arguments in
     * getPdfConfigurator and is updated again on each page change.
     */
    protected int pageNumber = 0;
    protected TextView tvError;

    /**
     * The keys written here must match the ones read in getPdfConfigurator; PdfPriviewActivity
     * forwards its intent extras under the same names.
     */
    public static PdfPreviewFragment newInstance(String sourceType, String source, int pageNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("sourceType", sourceType);
        bundle.putString("source", source);
        bundle.putInt("pageNumber", pageNumber);
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdf_fragment_compat_view, container, false);
        pdfView = view.findViewById(R.id.pdfView);
        tvError = view.findViewById(R.id.tv_error);
        // This must run after pdfView is found, because the configurator is created from it, and
        // before defaultPage reads pageNumber below, because it copies the page argument into that
        // field.
        PDFView.Configurator pdfConfigurator = getPdfConfigurator();
        if (pdfConfigurator == null) {
            Toast.makeText(getActivity(), "无法获取文件，请检查文件路径", Toast.LENGTH_SHORT).show();
        } else {
            pdfConfigurator.defaultPage(pageNumber)
                    .onPageChange(getOnPageChangeListener())
                    .enableAnnotationRendering(true)
                    .onLoad(getOnLoadCompleteListener())
                    .scrollHandle(getScrollHandle())
                    .onError(onErrorListener)
                    .load();
        }
        return view;
    }

    /**
     * Returns null when there are no arguments, when source is null or empty, or when sourceType
     * matches none of file, uri or asset, so a null sourceType also ends in null. A file source is
     * opened as a path, a uri source is parsed with Uri.parse, and an asset source is used as the
     * asset name. Any exception thrown while building is printed and also yields null.
     */
    private PDFView.Configurator getPdfConfigurator() {
        if (getArguments() == null) {
            return null;
        }
        pageNumber = getArguments().getInt("pageNumber", 0);
        String sourceType = getArguments().getString("sourceType");
        String source = getArguments().getString("source");
        if (source == null || "".equals(source)) {
            return null;
        }

        try {
            if (PdfConstants.SOURCE_TYPE_FILE.equals(sourceType)) {
                File file = new File(source);
                return pdfView.fromFile(file);
            } else if (PdfConstants.SOURCE_TYPE_URI.equals(sourceType)) {
                Uri uri = Uri.parse(source);
                return pdfView.fromUri(uri);
            } else if (PdfConstants.SOURCE_TYPE_ASSET.equals(sourceType)) {
                return pdfView.fromAsset(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps pageNumber in step with the page the user is on; the page count passed to the callback
     * is ignored.
     */
    public OnPageChangeListener getOnPageChangeListener() {
        return new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
                pageNumber = page;
            }
        };
    }

    /**
     * Once loading finishes, reads the document metadata from pdfView and logs every field in one
     * info call; nbPages is not used.
     */
    public OnLoadCompleteListener getOnLoadCompleteListener() {
        return new OnLoadCompleteListener() {

            @Override
            public void loadComplete(int nbPages) {
                PdfDocument.Meta meta = pdfView.getDocumentMeta();
                LogUtils.i("title = " + meta.getTitle(),
                        "author = " + meta.getAuthor(),
                        "subject = " + meta.getSubject(),
                        "keywords = " + meta.getKeywords(),
                        "creator = " + meta.getCreator(),
                        "producer = " + meta.getProducer(),
                        "creationDate = " + meta.getCreationDate(),
                        "modDate = " + meta.getModDate());
            }
        };
    }

    /**
     * Created with the fragment, so it already exists when onCreateView passes it to onError.
     * Replaces the viewer with tvError showing the throwable's message and repeats the message in
     * a long toast; any exception raised while updating the views is only printed.
     */
    public OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable t) {
            try {
                tvError.setText(t.getMessage());
                tvError.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
                ToastUtils.showLong(t.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each call builds a new handle tied to the hosting activity, so each onCreateView attaches a
     * fresh one.
     */
    public ScrollHandle getScrollHandle() {
        return new DefaultScrollHandle(getActivity());
    }

}
