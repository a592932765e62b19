// Stand-in for es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl: downloads on a
// background thread with URLConnection and reports to the listener through the given Handler.
package es.voghdev.pdfviewpager.library.remote;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Each download call starts its own thread that treats HTTP status 400 and above as failure. It
 * writes the body to the destination file, creating parent folders, and posts progress after each
 * read, then success or failure, to the listener through the handler. The context argument is not
 * used.
 */
public class DownloadFileUrlConnectionImpl implements DownloadFile {

    private final Handler handler;
    private final Listener listener;

    public DownloadFileUrlConnectionImpl(Context context, Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void download(final String url, final String destinationPath) {
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code >= 400) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                }
                final int total = connection.getContentLength();
                File destination = new File(destinationPath);
                File parent = destination.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[8192];
                    int downloaded = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        downloaded += read;
                        final int progress = downloaded;
                        handler.post(() -> listener.onProgressUpdate(progress, total));
                    }
                }
                handler.post(() -> listener.onSuccess(url, destinationPath));
            } catch (IOException e) {
                handler.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
