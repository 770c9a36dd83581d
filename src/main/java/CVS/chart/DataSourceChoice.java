/*
 * Value holding the user's data source choice; the file is kept as given, even when the server
 * source is chosen.
 */
package CVS.chart;

import java.io.File;

class DataSourceChoice implements DataSource3 {
    private final boolean useExcel;
    private final File file;
    
    public DataSourceChoice(boolean useExcel, File file) {
        this.useExcel = useExcel;
        this.file = file;
    }

    @Override
    public boolean isExcel() {
        return useExcel;
    }

    @Override
    public File getFile() {
        return file;
    }
    
}
