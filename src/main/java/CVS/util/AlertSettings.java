package CVS.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for Excel files (*.xlsx), made by {@link Factory}.
 */
class AlertSettings extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Directories stay visible so the chooser can navigate into them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xlsx");
    }

    @Override
    public String getDescription() {
        return "Excel Files (*.xlsx)";
    }
}
