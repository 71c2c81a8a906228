/*
 * Downloads fonts listed in a cloud JSON setting, verifies each one by MD5 and registers it with
 * the Ajx typeface system. init first registers a listener for font-load errors, then enqueues
 * every valid listed font. enqueueFont marks the family as busy in fontStatus and starts a
 * FontDownloadTask. The task reuses a local file whose MD5 matches, or else downloads to
 * FONT_DIR/family/family.otf and verifies the file in the response callback. fontTasks and
 * fontStatus are shared between the error listener, enqueueFont and the download threads, and they
 * decide whether a later load error triggers a retry.
 */
package unnamed;

import android.text.TextUtils;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.platform.impl.TextMeasurement;
import com.bailongma.global.AMapAppGlobal;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontManager {
    /**
     * Evaluated when the class loads, so the application must already be reachable through
     * AMapAppGlobal.
     */
    public static final String FONT_DIR = AMapAppGlobal.getApplication().getApplicationContext().getFilesDir() + "/fontResourse/";
    /**
     * Filled by a download task just before it downloads, so the error listener can retry with the
     * same FontItem without reading the setting again.
     */
    public final ConcurrentHashMap<String, FontItem> fontTasks = new ConcurrentHashMap<>();
    /**
     * Per-family state: "1" while queued or downloading, "0" after a finish or failure, and
     * removed after a verified download; a retry happens only when the entry is absent or "0".
     */
    public final ConcurrentHashMap<String, String> fontStatus = new ConcurrentHashMap<>();

    public FontManager() {
    }

    public static FontManager getInstance() {
        return Holder.getInstance();
    }

    public static JSONArray getNativeFontList() {
        // Returns null when the setting is empty, when it is not valid JSON, or when "fontList" is
        // missing or empty; each list entry is expected to hold fontFamily, fontUrl and fontMd5.
        if(TextUtils.isEmpty(ServiceProvider.get(SettingsStore.class).getString("ajx_cloud_nativeCloud", ""))){
            return null;
        }

        try {
            JSONObject config = new JSONObject(ServiceProvider.get(SettingsStore.class).getString("ajx_cloud_nativeCloud", ""));
            JSONArray fontList = config.optJSONArray("fontList");
            if(fontList != null && fontList.length() > 0) {
                return fontList;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        return null;
    }

    public boolean ensureFontDir(String fontFamily) {
        if (!new File(FONT_DIR + fontFamily).exists()) {
            // Returns true if the directory already exists; otherwise returns whether mkdirs
            // created it.
            return new File(FONT_DIR + fontFamily).mkdirs();
        }
        return true;
    }

    public String findFontFile(String fontFamily) {
        if (!TextUtils.isEmpty(fontFamily)) {
            File font = new File(FONT_DIR + fontFamily);
            if (font.exists()) {
                // Returns the first regular file in the family directory; listFiles gives no
                // ordering, so the directory is expected to hold a single font file. Returns ""
                // when none is found.
                File[] files = font.listFiles();
                if (files != null && files.length > 0) {
                    for(File file : files) {
                        if (file.isFile()) {
                            return file.getPath();
                        }
                    }
                }
            }
        }
        return "";
    }

    public boolean deleteFontFile(String fontFamily) {
        if (!TextUtils.isEmpty(fontFamily)) {
            File font = new File(FONT_DIR + fontFamily);
            if (font.exists()) {
                File[] files = font.listFiles();
                if (files != null && files.length > 0) {
                    for(File file : files) {
                        if (file.isFile()) {
                            // Deletes only the first regular file found and returns that result;
                            // returns false when there is no such file.
                            return file.delete();
                        }
                    }
                }

            }
        }
        return false;
    }

    public void registerFontListener() {
        Ajx.getInstance().registerCustomTypefaceListener(new TextMeasurement.CreateTypefaceFromSdCard() {
            public void loadFontFileError(String fontFamily) {
                if (!TextUtils.isEmpty(fontFamily)) {
                    // Skips the retry while a download is queued or running ("1"), so repeated
                    // load errors do not stack downloads.
                    if (fontStatus.get(fontFamily) == null || TextUtils.equals(fontStatus.get(fontFamily), "0")) {
                        FontItem font = fontTasks.get(fontFamily);
                        // Reuses the FontItem cached by an earlier task; if none is cached, the
                        // family is looked up again in the setting.
                        if (font != null && font.isValid()) {
                            enqueueFont(font);
                        } else {
                            loadFontFamily(fontFamily);
                        }

                    }
                }
            }
        });
    }

    public final void loadFontFamily(String fontFamily) {
        JSONArray fontArray = getNativeFontList();
        // Every entry whose family matches is enqueued, and duplicate entries collapse because
        // enqueueFont ignores families already marked "1".
        if (fontArray != null && fontArray.length() >= 1) {
            for (int i = 0; i < fontArray.length(); ++i) {
                JSONObject fontInfo = fontArray.optJSONObject(i);
                if (fontInfo != null) {
                    String family = fontInfo.optString("fontFamily", "");
                    String url = fontInfo.optString("fontUrl", "");
                    String md5 = fontInfo.optString("fontMd5", "");
                    FontItem font = new FontItem(family, url, md5);
                    if (TextUtils.equals(family, fontFamily) && font.isValid() && this.ensureFontDir(family)) {
                        this.enqueueFont(font);
                    }

                }
            }
        }
    }

    public synchronized void enqueueFont(FontItem font) {
        // synchronized makes the check and the set of "1" a single step, so two threads cannot
        // both start a download for the same family.
        if (this.fontStatus.get(font.family) == null || !TextUtils.equals(this.fontStatus.get(font.family), "1")) {
            this.fontStatus.put(font.family, "1");
            // The executor task only constructs and starts a new Thread, so the download work runs
            // on that dedicated thread.
            ThreadExecutor.getInstance().execute(() -> startFontDownload(font));
        }
    }

    private void startFontDownload(FontItem font) {
        new FontDownloadTask(font).start();
    }

    public final void loadNativeFonts() {
        JSONArray fontArray = getNativeFontList();
        if (fontArray != null && fontArray.length() >= 1) {
            for (int i = 0; i < fontArray.length(); ++i) {
                try {
                    // Unlike loadFontFamily, getJSONObject throws for an entry that is not an
                    // object; the exception is reported and the loop moves on to the next entry.
                    JSONObject fontInfo = fontArray.getJSONObject(i);
                    if (fontInfo != null) {
                        String family = fontInfo.optString("fontFamily", "");
                        String url = fontInfo.optString("fontUrl", "");
                        String md5 = fontInfo.optString("fontMd5", "");
                        FontItem font = new FontItem(family, url, md5);
                        if (font.isValid() && this.ensureFontDir(family)) {
                            this.enqueueFont(font);
                        }
                    }
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }

    public void init() {
        // The error listener is registered before any download is enqueued.
        registerFontListener();
        loadNativeFonts();
    }

    public static class Holder {

        /**
         * Created when Holder first initializes, which the JVM does once and thread-safely on the
         * first getInstance call.
         */
        public final static FontManager instance = new FontManager();

        public static FontManager getInstance() {
            return instance;
        }
    }

    public class FontDownloadTask extends Thread {
        public final FontItem font;

        public FontDownloadTask(FontItem font) {
            this.font = font;
        }

        public void run() {
            super.run();
            String fontPath = findFontFile(font.family);
            if (!TextUtils.isEmpty(fontPath)) {
                String fileMd5 = Md5Utils.getFileMd5(new File(fontPath));
                // A file with a mismatched MD5 is deleted and execution falls through to a fresh
                // download; if the delete fails, the family returns to "0" and no download starts.
                if (!TextUtils.equals(font.md5, fileMd5)) {
                    if (!deleteFontFile(font.family)) {
                        fontStatus.put(font.family, "0");
                        return;
                    }
                } else {
                    // A matching file is registered only if Ajx does not already know the family,
                    // and the download is skipped.
                    if (!Ajx.getInstance().checkHasRegisterFontName(font.family)) {
                        Ajx.getInstance().registerCustomTypefaceFromSdCard(font.family, fontPath);
                    }

                    fontStatus.put(font.family, "0");
                    return;
                }
            }

            // Cached before downloading so that the error listener's retry path can find the item.
            fontTasks.put(font.family, font);
            JSONObject downloadParams = new JSONObject();

            try {
                downloadParams.put("url", font.url);
                // For example, family "Foo" is saved to FONT_DIR + "Foo/Foo.otf", which is the
                // file that findFontFile later finds.
                downloadParams.put("file_path", FONT_DIR + font.family + "/" + font.family + ".otf");
                downloadParams.put("needCheckNetworkType", true);
                downloadParams.put("isSupportRange", true);
            } catch (JSONException ignored) {
            }

            // The whole request is passed as a JSON string together with the listener that
            // receives the result.
            ServiceProvider.get(NetworkClient.class).setCallback(downloadParams.toString(), new DownloadListener() {
                @Override
                public void onHeaders(long length, Map<String, List<String>> headers, int type) {
                }

                @Override
                public void onProgress(long current, long length) {
                }

                @Override
                public void onResponse(DownloadResponse response) {
                    // Set before verification, so that an exception during MD5 checking cannot
                    // leave the family stuck at "1".
                    fontStatus.put(font.family, "0");

                    try {
                        // The file is checked again after the download; on a match the status
                        // entry is removed and the typeface is registered; otherwise the file is
                        // deleted and "0" allows a retry on the next load error.
                        String localMd5 = Md5Utils.getFileMd5(new File(findFontFile(font.family)));
                        if (TextUtils.equals(font.md5, localMd5)) {
                            fontStatus.remove(font.family);
                            Ajx.getInstance().registerCustomTypefaceFromSdCard(font.family, findFontFile(font.family));
                        } else {
                            deleteFontFile(font.family);
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }

                @Override
                public void onError(int code, int subCode) {
                    // On a failed download the family returns to "0", so a later load error can
                    // start another attempt.
                    fontStatus.put(font.family, "0");
                }
            });
        }
    }
}
