/*
 * Finds out the auth mode from a remote JSON switch file, keeping a local XML cache that stays
 * valid for one minute. The constructor queues a MarkReadyTask on the "Login" context. getMode
 * waits up to five seconds for the ready flag and then returns whatever mode has been set.
 * fetchRemoteMode uses a fresh cache entry when there is one. Otherwise it downloads to a file
 * named with a timestamp, parses its "mode" value, deletes the file, and writes a new cache entry
 * recording KC, LEGACY or AUTO.
 */
package CVS.auth3;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.json.JsNode;
import CVS.json.JsParser;
import CVS.util.DownloadResult;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.FileDownloader;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.io.FileReader;
import java.net.URL;

class RemoteAuthController extends LifecycleObject {

    // auth mode
    private AuthMode mode = null;
    /**
     * Volatile because the polling loop in awaitReady reads it while another thread sets it; it is
     * package-private so code in this package can set it.
     */
    volatile boolean ready = false;

    //----------------------
    // constructor
    //----------------------
    public RemoteAuthController() {

        // initialize on background thread
        ContextRegistry.getOrCreateInstance().getContext("Login").enqueue(new MarkReadyTask(this));
    }

    //---------------
    // release
    //---------------
    @Override
    public void release() {

        // quit if already released
        if(isReleased2()) return;

        // delegate to super
        super.release();
    }

    //------------------------------------------------
    // fetch remote mode
    //------------------------------------------------
    final void fetchRemoteMode() {

        // init
        File file;

        try {

            // check existing cache
            XmlNode cache = readCache();

            // check cache
            long msecs;
            if(cache != null) {
                msecs = Timestamps.parseCompactTimestamp(cache.getAttribute("ts"));
                // A cache entry younger than 60000 ms (one minute) decides the mode with no
                // network call. Example: an entry from 30 seconds ago holding "LEGACY" sets LEGACY
                // and returns.
                if ((System.currentTimeMillis() - msecs) < 60000) {
                    String auth = cache.getAttribute("auth");
                    if(auth != null && auth.equals("KC")) {
                        mode = AuthMode.KEYCLOAK;
                        return;
                    }
                    if(auth != null && auth.equals("LEGACY")) {
                        mode = AuthMode.LEGACY;
                        return;
                    }
                    // "AUTO", or any other stored value, also ends the fetch with a null mode. So
                    // within the minute a remote that gave no answer is not asked again.
                    mode = null;
                    return;
                }
            }

            // build url
            URL url = buildSourceUrl();
            // If the URL or the file cannot be built, the fetch ends with mode unchanged and no
            // cache entry written.
            if (url == null) return;

            // build file
            file = buildCacheFile();
            if (file == null) return;

            // download file
            FileDownloader fd = new FileDownloader(url, file);
            DownloadResult result = fd.download();
            // The downloader is released before the file is parsed; the parse relies only on the
            // file it wrote.
            fd.release();

            // parse file if downloaded
            if (result.isSuccess()) mode = parseMode(readCacheFile(file));

            // delete file from disk
            file.delete();

            // cache
            cache = new XmlNode("remote");
            // The entry is written even when the download failed, recording "AUTO" with a null
            // mode. That suppresses new downloads for the next minute.
            cache.setAttribute("ts", Timestamps.currentTimestamp());
            if(mode == AuthMode.KEYCLOAK) cache.setAttribute("auth", "KC");
            else if(mode == AuthMode.LEGACY) cache.setAttribute("auth", "LEGACY");
            else cache.setAttribute("auth", "AUTO");

            // save cache to disk
            writeCache(cache);

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Login - init remote controller");
        }
    }

    //------------------------------------------------
    // build source url
    //------------------------------------------------
    private URL buildSourceUrl() {

        // init
        URL url = null;

        // get string builder
        StringBuilder sb = StringBuilderPool.borrow();

        try {

            // build url
            sb.append("https://switch.vendor.example/authentication/");
            // The remote file is picked per client code, one JSON document for each client.
            sb.append(ProductConfig.getClientCode());
            sb.append(".json");
            url = new URL(sb.toString());

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Remote Controller - determine source URL");
        }

        // reset for reuse
        StringBuilderPool.recycle(sb);

        // return
        return url;
    }

    //------------------------------------------------
    // build destination file
    //------------------------------------------------
    private File buildCacheFile() {

        // init
        File file = null;

        // get string builder
        StringBuilder sb = StringBuilderPool.borrow();

        try {

            // build filename
            sb.append(CVSApplication.getSettingsFolder());
            sb.append(ProductConfig.getClientCode());
            sb.append("_");
            // The current timestamp in the name gives downloads made at different times separate
            // files.
            sb.append(Timestamps.currentTimestamp());
            sb.append(".json");
            file = new File(sb.toString());

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Remote Controller - determine destination file");
        }

        // reset for reuse
        StringBuilderPool.recycle(sb);

        // return
        return file;
    }

    //------------------------------------------------
    // read cache file
    //------------------------------------------------
    private JsNode readCacheFile(File file) {

        // init
        JsNode node = null;

        // check if file exists
        if(file.exists()) {

            // get string builder
            StringBuilder sb = StringBuilderPool.borrow();
            String content;

            try {

                // read file
                FileReader fr = new FileReader(file);

                // read content
                try {
                    char[] buf = new char[4096];
                    // Reads in 4096-char chunks until read returns no more characters. A read
                    // error is reported, and whatever was read so far is still parsed.
                    for (int n; (n = fr.read(buf)) > 0; ) sb.append(buf, 0, n);
                } catch (Throwable ex) {
                    ErrorReporter.report(ex, getClass(), "Remote Controller - read the file: " + file);
                }

                // close and release
                fr.close();

            } catch (Throwable ex) {
                // This catch also covers a FileReader that cannot be opened, and then the empty
                // content is parsed.
                ErrorReporter.report(ex, getClass(), "Remote Controller - cannot find file: " + file);
            }

            // get json content
            content = sb.toString();

            // reset for reuse
            StringBuilderPool.recycle(sb);

            // deserialize file content to json format
            node = JsParser.getInstance().parse(content);
        }

        // Null when the file does not exist; parseMode then fails on the null node, reports it and
        // gives a null mode.
        return node;
    }

    //----------------------------
    // parse mode
    //----------------------------
    private AuthMode parseMode(JsNode node) {

        // init
        AuthMode mode = null;

        try {

            // read json node
            String value = node.getValue("mode");
            // Matching ignores case, so "kc" or "Legacy" also count. Any other value, or a missing
            // "mode" key, leaves the mode null.
            if(value != null) {
                if(value.equalsIgnoreCase("LEGACY")) mode = AuthMode.LEGACY;
                else if(value.equalsIgnoreCase("KC")) mode = AuthMode.KEYCLOAK;
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Remote Controller - populate fields");
        }

        return mode;
    }

    //---------------
    // await ready
    //---------------
    private void awaitReady() {

        // quit if ready
        if(ready) return;

        // Polls every 10 ms for at most 5000 ms. On timeout it sets ready to true, so later calls
        // return at once without waiting.
        long deadline = System.currentTimeMillis() + 5000;
        while (!ready) {
            if (System.currentTimeMillis() > deadline) {
                ready = true;
                break;
            }
            try {
                // An interrupt stops the wait early and leaves ready unchanged.
                Thread.sleep(10);
            } catch (Throwable ignored) { break; }
        }
    }

    //---------------
    // getMode
    //---------------
    public AuthMode getMode() {
        awaitReady();
        // Null when the background work did not set a mode before the wait ended, or when the
        // remote gave no usable value.
        return mode;
    }

    //----------------------------
    // local cache
    //----------------------------
    private XmlNode readCache() {
        return new XmlFile(CVSApplication.getSettingsFolder() + "login_remote_cache.xml").load();
    }

    private void writeCache(XmlNode xml) {
        // Uses the same file name as readCache, so the next controller reads this entry and checks
        // its age.
        new XmlFile(CVSApplication.getSettingsFolder() + "login_remote_cache.xml").saveWithRetry(xml, true);
    }

}
