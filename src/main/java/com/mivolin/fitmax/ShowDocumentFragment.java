/*
 * Shows a PDF from the app's assets, named by setDoc, in a PDFView.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.github.barteksc.pdfviewer.PDFView;

public class ShowDocumentFragment extends BaseFragment {
    private static final String TAG = ShowDocumentFragment.class.getSimpleName();
    @AutoFind
    private PDFView pdfView;

    private String doc;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_show_document;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setDoc must be called before the view is created, since the file is loaded only here;
        // with a null or empty name the view is left blank.
        if(!TextUtils.isEmpty(doc)) {
            pdfView.fromAsset(doc)
                    .load();
        }

        return rootView;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }
}
