/*
 * Background task submitted by TradesRecapActions.saveCsv that writes the recap, turned into
 * comma-separated text by toCsv, to the chosen path. Errors while writing are reported together
 * with the recap context, and the writer is closed in finally whether or not the write succeeded.
 */
package CVS.q.H.trades;

import CVS.trades.recap2.TradesRecap;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.io.FileWriter;

/**
* writer task saving data to csv file.
* @see TradesRecapActions#saveCsv
*/
class CsvWriterTask extends RunnableTask {

    final TradesRecap data;
    final String path;

    CsvWriterTask(TradesRecap data, String path) {
        this.data = data;
        this.path = path;
    }

    @Override
    public void execute() {

        String trades = data.toCsv(',');
        FileWriter writer = null;
        try {

            // FileWriter creates the file or overwrites an existing one at this path.
            writer = new FileWriter(path);
            writer.write(trades);
            writer.flush();

            System.err.println("File " + path + " saved.");

        } catch (Throwable ex) {

            ErrorReporter.report(ex, this.getClass(), "TradesRecap exception saving csv for " + data.getContext());

        } finally {
            try {

                if (writer != null) {
                    writer.close();
                }

            } catch (Throwable th) {

                th.printStackTrace();
            }

        }

    }

}
