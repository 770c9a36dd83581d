package CVS.workspace;

import CVS.util.ErrorReporter;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser for settings archives (zip files), used by Export Settings and Import Settings.
 * A file saved without an extension gets ".zip".
 */
class SettingsFileChooser {

    private final FileChooserMode mode;
    private JFileChooser chooser;
    private boolean approved;

    SettingsFileChooser(FileChooserMode mode) {
        this.mode = mode;
        chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new FileNameExtensionFilter("Settings (*.zip)", "zip"));
    }

    void setSelectedFile(File file) {
        if (file != null) {
            chooser.setCurrentDirectory(file.getAbsoluteFile().getParentFile());
            chooser.setSelectedFile(file);
        }
    }

    void setCurrentDirectory(File directory) {
        chooser.setCurrentDirectory(directory);
    }

    /**
     * Shows the chooser over parent. File choosers are always modal, so the modal flag only
     * documents the callers' intent.
     */
    void showDialog(Component parent, String title, boolean modal) {
        approved = false;
        try {
            chooser.setDialogTitle(title);
            int result = mode == FileChooserMode.SAVE ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
            approved = (result == JFileChooser.APPROVE_OPTION) && chooser.getSelectedFile() != null;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "choose a settings file");
        }
    }

    boolean isApproved() {
        return approved;
    }

    File getSelectedFile() {
        File file = chooser.getSelectedFile();
        if (file != null && mode == FileChooserMode.SAVE && file.getName().indexOf('.') < 0) {
            file = new File(file.getParentFile(), file.getName() + ".zip");
        }
        return file;
    }

    void destroy() {
        chooser = null;
    }
}
