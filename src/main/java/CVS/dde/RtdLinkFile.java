/*
 * Holds a process-wide link-ready flag and its lock object, which PostAdviseTask checks before
 * posting advises. It also writes a grid of strings to a CSV file, opens it, and marks it for
 * deletion on exit. Each instance opens a DDE client connection and creates a client string handle
 * for a fixed application name.
 */
package CVS.dde;

import CVS.DDE;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.LogManager2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class RtdLinkFile
{
    private static boolean initialized = false;            // flag - initialized or not
    private int clientId;
    private int topicHandle;
    /**
     * Read by PostAdviseTask under lockObject. While true, advises are skipped.
     */
    private static boolean linkReady = false;              // flag - link ready or not
    private static Object lockObject = new Object();       // monitor for the link-ready check

    public RtdLinkFile()
    {
        clientId = DDE.DdeInitializeAsClient();
        topicHandle = DDE.DdeCreateStringHandleAsClient(clientId, "Excel");
    }


    public static boolean isLinkReady()
    {
        return linkReady;
    }

    public static Object getLock()
    {
        return lockObject;
    }

    public static void writeCsv(int row, int col, int maxRow, int maxCol, String[][] strings)
    {
        // create a temporary csv file
        try
        {
            // The name is DDEBook followed by the current time in milliseconds. The file goes in
            // the log manager's current directory.
            String csvFileNamePrefix = "DDEBook"+String.valueOf(System.currentTimeMillis());
            String csvFile = LogManager2.getInstance().getCurrentDirectory() + File.separatorChar + csvFileNamePrefix + ".csv";
            File f = new File(csvFile);
            FileWriter fileWriter = new FileWriter(f);
            BufferedWriter bfw = new BufferedWriter(fileWriter);
            try
            {
                // Writes transposed, so strings[i][j] becomes field i of line j. Row 0's length
                // sets the line count, so at least one row is needed. Every cell is followed by a
                // comma and null cells are written empty, e.g. {{a,b},{c,d}} gives a,c, then b,d,.
                for (int j = 0; j < strings[0].length; j++)
                {
                    for (int i = 0; i < strings.length; i++)
                    {
                        bfw.write((strings[i][j] != null ? strings[i][j] : "") + ",");
                    }
                    bfw.write("\n");
                }
            }
            finally
            {
                // Closed in finally so the writer is freed even when a write fails. The file is
                // opened only after a complete write.
                bfw.close();
            }
            // open the file
            FileUtils2.openFile(f);
            // set the delete policy - to delete the file on exit
            f.deleteOnExit();
        }
        catch (IOException e)
        {
            // IO failures are reported and printed, and the caller gets no signal.
            ErrorReporter.report(e, RtdLinkFile.class, " Cannot create RTD link file");
            e.printStackTrace();
        }
    }
}
