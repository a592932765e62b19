/*
 * Displays one PDF in a ViewPager placed inside the container. A local file is paged at once. A
 * remote url goes through CustomRemotePDFViewPager, which calls this activity back as
 * DownloadFile.Listener with the downloaded path. Both routes end in showPdf, which attaches the
 * adapter, hides the spinner and sets the result. The adapter it creates is closed in onDestroy.
 */
package com.elnetro.osmitalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.CustomRemotePDFViewPager;
import com.google.android.material.snackbar.Snackbar;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

/**
 * Shows the PDF at extra "urlpdf": downloaded first, or read directly when extra "download" says
 * it is the local file of an offline lesson. Once the pages are shown, closing returns RESULT_OK
 * with the extra "lessonID".
 */
public class PDFViewerActivity extends AppCompatActivity implements DownloadFile.Listener {

    private FrameLayout container;
    private View progress;
    private ViewPager pdfViewPager;
    private PDFPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        container = findViewById(R.id.pdf_container);
        progress = findViewById(R.id.pdf_progress);
        findViewById(R.id.pdf_close).setOnClickListener(v -> finish());

        String url = getIntent().getStringExtra("urlpdf");
        if (getIntent().getBooleanExtra("download", false)) {
            // The pager is put into the container before showPdf, so the pages appear there as
            // soon as the adapter is set.
            pdfViewPager = new ViewPager(this);
            container.addView(pdfViewPager);
            showPdf(url);
        } else {
            pdfViewPager = new CustomRemotePDFViewPager(this, url, this);
            container.addView(pdfViewPager);
        }
    }

    private void showPdf(String path) {
        adapter = new PDFPagerAdapter(this, path);
        pdfViewPager.setAdapter(adapter);
        progress.setVisibility(View.GONE);
        // The result is set only here, so a failed download or an early close keeps the default
        // canceled result. lessonID is -1 when the caller sent none.
        setResult(RESULT_OK, new Intent().putExtra("lessonID", getIntent().getIntExtra("lessonID", -1)));
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The download can end after the activity is gone; no adapter is built then.
        if (!isDestroyed()) showPdf(destinationPath);
    }

    @Override
    public void onFailure(Exception e) {
        // After a failure the pager stays empty and no result is set.
        progress.setVisibility(View.GONE);
        Snackbar.make(container, R.string.general_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
    }

    @Override
    protected void onDestroy() {
        // adapter is still null when no page was ever shown, e.g. after a failed download.
        if (adapter != null) adapter.close();
        super.onDestroy();
    }
}
