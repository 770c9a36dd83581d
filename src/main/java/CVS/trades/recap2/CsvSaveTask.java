/*
 * Writes a recap as comma-separated text to a chosen file path when run as a task, and reports
 * failures instead of throwing them.
 */
package CVS.trades.recap2;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.io.FileWriter;
import java.util.Objects;

class CsvSaveTask extends RunnableTask {
    
    final TradesRecap recap;
    final String filePath;
    
    CsvSaveTask ( TradesRecapDialog dial, TradesRecap recap, String path ) {
        this.recap = recap;
        this.filePath = path;
        Objects.requireNonNull(dial);
    }
    
    @Override
    protected void execute () {
        String csv = recap.toCsv (',');
        FileWriter writer = null;
        try {
            // FileWriter uses the platform default encoding and replaces any existing file at this
            // path.
            writer = new FileWriter (filePath);
            writer.write(csv);
            writer.flush ();
            System.err.println("File " + filePath + " saved.");
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), 
                "TradesRecap exception saving csv for " + recap.getContext()
            );
        }
        finally {
            // Closing runs whether or not the write failed; a failure to close is only printed, so
            // it never hides an error already reported.
            try {
                if ( writer != null ) writer.close();
            } 
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
