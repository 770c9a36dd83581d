package CVS.chart;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter of the data source dialog: Excel workbooks (*.xls, *.xlsx), the files that
 * the spreadsheet source loads.
 */
class DataSourceFileFilter extends FileFilter {

    DataSourceFileFilter(DataSourcePanel owner) {
        // The filter is the same for every dialog; the owner only opens it.
    }

    @Override
    public boolean accept(File f) {
        // Directories stay visible so the chooser can navigate into them.
        if (f.isDirectory()) return true;
        String name = f.getName().toLowerCase();
        return name.endsWith(".xls") || name.endsWith(".xlsx");
    }

    @Override
    public String getDescription() {
        return "Excel Files (*.xls, *.xlsx)";
    }
}
