/*
 * Runs the first-time setup of a FileBrowserPanel: execute creates the browser, then queues
 * buildLayout and then setFile for the given file through SwingUtils.invokeLater.
 */
package CVS.news.details;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.io.File;

class FileBrowserInitTask extends RunnableTask {
    final File file;
    final FileBrowserPanel panel;

    FileBrowserInitTask(FileBrowserPanel panel, File file) {
        this.file = file;
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.initBrowser();
        SwingUtils.invokeLater(() -> panel.buildLayout());
        File file = this.file;
        SwingUtils.invokeLater(() -> panel.setFile(file));
    }
}
