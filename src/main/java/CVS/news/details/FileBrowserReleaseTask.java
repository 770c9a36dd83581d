package CVS.news.details;

import CVS.util.BackgroundTask;

/**
 * Releases the panel's browser on the "JX" executor after the panel is disposed.
 */
class FileBrowserReleaseTask extends BackgroundTask {
    final FileBrowserPanel panel;

    FileBrowserReleaseTask(FileBrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void runTask() {
        panel.releaseBrowser();
    }
}
