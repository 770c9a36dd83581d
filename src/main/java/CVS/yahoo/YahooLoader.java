/*
 * Builds a YahooDownloader on the thread named "Runner[JX]": the constructor runs execute at once
 * when already on that thread and otherwise queues itself on the "JX" context. awaitDownloader
 * polls the ready flag every millisecond and returns the downloader, which is null if its
 * construction threw; reset then drops the reference.
 */
package CVS.yahoo;

import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

/**
 * Helper that creates the downloader on the JX runner thread.
 */
class YahooLoader extends RunnableTask {

    private volatile YahooDownloader	downloader = null;
    /**
     * Starts false so awaitDownloader waits until execute has finished.
     */
    private volatile boolean 			ready = false;

    public YahooLoader() {
        super();

        boolean onJxbrowserThread = (Thread.currentThread().getName().equals("Runner[JX]"));

        if (onJxbrowserThread) {
            execute();
        } else {
            ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(this);
        }
    }

    public void reset() {
        ready = true;
        downloader = null;
    }

    @Override
    public void execute() {

        CVS.util.ConsoleLogger.println("JXR - yah - init - start");

        ready = false;

        try {
            downloader = new YahooDownloader();
        } catch (Exception e) {
            CVS.util.ErrorReporter.report(e, this.getClass(), "YAH - create downloader instance");
        }

        // Set after the catch as well, so a constructor exception still releases the waiting
        // caller, which then receives null.
        ready = true;

        CVS.util.ConsoleLogger.println("JXR - yah - init - stop");
    }


    public YahooDownloader awaitDownloader() {
        while (!ready) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                CVS.util.ErrorReporter.report(e, this.getClass(), "YAH - create downloader instance");
            }
        }
        return downloader;
    }
}
