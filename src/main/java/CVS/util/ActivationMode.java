package CVS.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for CSV files (*.csv), made by {@link Factory}.
 */
class ActivationMode extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Directories stay visible so the chooser can navigate into them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
    }

    @Override
    public String getDescription() {
        return "CSV Files (*.csv)";
    }
}
