// Stand-in for es.voghdev.pdfviewpager.library.util.FileUtil (not served by any registry).
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    public static String extractFileNameFromURL(String url) {
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
