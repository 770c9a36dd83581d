/*
 * Describes where playback trades come from: an Excel file or the server.
 */
package CVS.chart;

import java.io.File;

interface DataSource3 {
    
    boolean isExcel();
    File getFile();
}
