package com.dorvero.android.ads.util;

import java.io.File;

/**
 * An HTML ad unpacked by AdFileUtils.loadHtmlZip: knows which page of the zip is the entry page.
 */
public class HtmlZipUtils {

    private final File cacheDir;
    private final String entryPage;

    HtmlZipUtils(File cacheDir, String entryPage) {
        this.cacheDir = cacheDir;
        this.entryPage = entryPage;
    }

    /**
     * The absolute path of the entry page (index.html, or else the first .html) inside the folder
     * path, the same folder that was given to loadHtmlZip.
     */
    public String getLocalPath(String path) {
        return new File(folder(cacheDir, path), entryPage).getAbsolutePath();
    }

    /** path itself when absolute; otherwise path inside cacheDir. */
    static File folder(File cacheDir, String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(cacheDir, path);
    }
}
