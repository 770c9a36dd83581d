package CVS.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for Excel 97-2003 files (*.xls), made by {@link Factory}.
 */
class AlgoIdRegistry extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Directories stay visible so the chooser can navigate into them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
    }

    @Override
    public String getDescription() {
        return "Excel 97-2003 Files (*.xls)";
    }
}
