/*
 * Deferred load queued by FileBrowserPanel.setFile while the panel has no browser; execute hands
 * the file to loadFile.
 */
package CVS.news.details;

import CVS.util.RunnableTask;

import java.io.File;

class FileBrowserLoadTask extends RunnableTask {
    final File file;
    final FileBrowserPanel panel;

    FileBrowserLoadTask(FileBrowserPanel panel, File file) {
        this.file = file;
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.loadFile(file);
    }
}
