package CVS.news.details;

import CVS.util.BackgroundTask;

import java.io.File;

/**
 * Loads the file on the "JX" executor when setFile ran before the browser existed.
 */
class FileBrowserLoadTask extends BackgroundTask {
    final File file;
    final FileBrowserPanel panel;

    FileBrowserLoadTask(FileBrowserPanel panel, File file) {
        this.file = file;
        this.panel = panel;
    }

    @Override
    protected void runTask() {
        panel.loadFile(file);
    }
}
