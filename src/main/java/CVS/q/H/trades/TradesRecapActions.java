/*
 * Static entry points for trades recap features. createRecap turns DataSettings into the
 * RecapSettings a load uses. saveCsv and copyToClipboard check for data on the calling thread, ask
 * the user for input where needed, and submit the real work as a CsvWriterTask or CopyRecapTask to
 * ContextRegistry's default context.
 */
package CVS.q.H.trades;

import CVS.trades.recap2.RecapSettings;
import CVS.trades.recap2.TradesRecap;
import CVS.q.H.look.DataSettings;
import CVS.util.ContextRegistry;
import CVS.util.FileUtils2;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This contains actions related to trades recaps.
 *
 */
public class TradesRecapActions {

    public static RecapSettings createRecap(DataSettings settings) {

        RecapSettings result = new RecapSettings();
        result.setLegPrice(settings.isLegPriceMode());
        result.setTradesAs(settings.getTradesAs());
        result.setTitleAs(settings.getTitleAs());
        return result;
    }

    public static void refreshData(TradesRecap recapData) {

        recapData.print();

    }

    public static void saveCsv(TradesRecap data) {
        // does all from user interaction to background task.

        if (data == null || data.getRecapCount() == 0) {
            // Null data and a recap with zero entries both stop here with a message, and no task
            // is submitted.
            JOptionPane.showMessageDialog(null, "No data found for saving.");
            return;
        }

        String filename = "";
        String contractName = "";
        if (data.getContext() != null && data.getContext().getAccount() != null) {
            contractName = data.getContext().getAccount().getName();
        }

        // For an account named ABC the suggested name is TradesRecap_ABC.csv; with no context or
        // no account it is TradesRecap_.csv.
        filename = "TradesRecap_" + contractName + ".csv";
        JFileChooser chooser = new JFileChooser();

        String path = FileUtils2.getLastFolderPath("TradesRecap");
        if (path != null) {
            // The remembered folder and the file name are joined by plain concatenation, so the
            // folder path needs a trailing separator for the file to land inside it.
            chooser.setSelectedFile(new File(path + filename));
        } else {
            chooser.setSelectedFile(new File(filename));
        }

        int selectedOption = chooser.showSaveDialog(null);
        if (selectedOption == JFileChooser.APPROVE_OPTION) {
            File saveFile = chooser.getSelectedFile();
            // The folder is remembered only after the user approves, under the same TradesRecap
            // key read above.
            FileUtils2.saveLastFolderPath(saveFile.getParent(), "TradesRecap");

            String dataFile = saveFile.getAbsolutePath();

            // moved to background task
            if (ContextRegistry.getOrCreateInstance() != null) {

                // When ContextRegistry gives no instance, nothing is written and no message is
                // shown.
                ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new CsvWriterTask(data, dataFile));

            }
        }
    }

    public static void copyToClipboard(TradesRecap data) {
        // copies to the clipboard without UI interaction
        if (data == null || data.getRecapCount() == 0) {
            JOptionPane.showMessageDialog(null, "No data found to copy.");
            return;
        }

        if (ContextRegistry.getOrCreateInstance() != null) {

            ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new CopyRecapTask(data));

        }
    }

}
