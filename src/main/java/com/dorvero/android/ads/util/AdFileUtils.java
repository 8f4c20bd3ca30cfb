package com.dorvero.android.ads.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files the SDK keeps on the device: its cache folder and unpacked HTML ads.
 */
public final class AdFileUtils {

    private static final String SDK_FOLDER = "vmax";

    private AdFileUtils() {
    }

    /**
     * The SDK folder under the app's external cache dir (or its internal cache dir when there is
     * no external one), created if missing. Absolute path, without a trailing separator.
     */
    public static String getCacheDirectory(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, SDK_FOLDER);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Downloads the zip at zipUrl and unpacks it into the folder path (a relative path lies inside
     * the context's cache dir). Runs on a worker thread. Returns a handle whose getLocalPath(path)
     * is the entry page (index.html, or else the first .html), or null on any failure: a status
     * other than 200 or no HTML page.
     */
    public static HtmlZipUtils loadHtmlZip(String zipUrl, String path, Context context) {
        HttpURLConnection conn = null;
        try {
            File cacheDir = context.getCacheDir();
            File folder = HtmlZipUtils.folder(cacheDir, path).getCanonicalFile();
            conn = (HttpURLConnection) new URL(zipUrl.trim()).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("vmax", "HTML zip not loaded, status " + conn.getResponseCode());
                return null;
            }
            String entryPage = unzip(conn.getInputStream(), folder);
            return entryPage == null ? null : new HtmlZipUtils(cacheDir, entryPage);
        } catch (Exception e) {
            Log.d("vmax", "HTML zip not loaded: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Unpacks into folder; returns the entry page's path relative to folder, or null if none. */
    private static String unzip(InputStream in, File folder) throws IOException {
        String index = null;
        String firstHtml = null;
        String root = folder.getPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(folder, entry.getName()).getCanonicalFile();
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                String name = target.getPath().substring(root.length());
                String lower = name.toLowerCase(Locale.ROOT);
                if (lower.endsWith(".html") || lower.endsWith(".htm")) {
                    if (firstHtml == null) {
                        firstHtml = name;
                    }
                    boolean isIndex = target.getName().equalsIgnoreCase("index.html");
                    // The shallowest index.html wins.
                    if (isIndex && (index == null || depth(name) < depth(index))) {
                        index = name;
                    }
                }
            }
        } finally {
            zip.close();
        }
        return index != null ? index : firstHtml;
    }

    private static int depth(String name) {
        return name.length() - name.replace(File.separator, "").length();
    }
}
