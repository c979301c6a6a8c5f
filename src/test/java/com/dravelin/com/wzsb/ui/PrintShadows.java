/*
 * Robolectric shadows that let tests see what the app prints. The WebView shadow returns a Page
 * that holds its own WebView from either createPrintDocumentAdapter call. The PrintManager shadow
 * adds each document to the static PRINTED list and returns null instead of a job. Tests read
 * PRINTED to learn which web views were printed and in what order. The list is static and nothing
 * shown clears it, so entries stay across calls.
 */
package com.dravelin.com.wzsb.ui;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView has no print document and its PrintManager no print service: these
 * shadows give a page's document (naming its WebView) and keep the print jobs asked for.
 */
public final class PrintShadows {

    /** The documents handed to the PrintManager, in order. */
    public static final List<Page> PRINTED = new ArrayList<>();

    /** A page's print document. */
    public static class Page extends PrintDocumentAdapter {
        /**
         * The WebView this document came from, so a test can inspect what was printed.
         */
        public final WebView view;

        Page(WebView view) {
            this.view = view;
        }

        /**
         * No layout is computed, and the callback is never called.
         */
        @Override
        public void onLayout(PrintAttributes old, PrintAttributes now, CancellationSignal cancel, LayoutResultCallback callback, android.os.Bundle extras) {
        }

        /**
         * Nothing is written and the callback is never called, so code that waits for the write
         * never gets an answer.
         */
        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor out, CancellationSignal cancel, WriteResultCallback callback) {
        }
    }

    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        /**
         * Robolectric injects here the real WebView that this shadow stands for.
         */
        @RealObject
        private WebView self;

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            return new Page(self);
        }

        /**
         * The named variant drops the name and returns the same kind of Page.
         */
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            return new Page(self);
        }
    }

    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
            // The cast expects a Page from PrintableWebView; any other adapter passed in throws
            // ClassCastException.
            PRINTED.add((Page) document);
            return null;
        }
    }

    /**
     * Never instantiated; only the nested types and the static list are used.
     */
    private PrintShadows() {
    }
}
