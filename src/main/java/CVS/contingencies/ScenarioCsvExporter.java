/*
 * Exports test scenario results to a CSV file the user picks. exportScenarios shows a save dialog
 * preset to the last used folder, remembers the chosen folder and passes the path to writeCsv.
 * writeCsv builds the text with buildCsv and writes it in one call. buildCsv writes a header row
 * and one row per scenario, using appendVerifications for the quoted expected-result field.
 */
package CVS.contingencies;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.Factory;
import CVS.util.FileUtils2;
import CVS.util.PathEscaper;
import CVS.util.StringBuilderPool;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ScenarioCsvExporter {

    public static boolean exportScenarios(Component parent_, ObjectList scenarios) {
        final String testFileName = PathEscaper.escapeFileName("test_contingencies_scenarios_results.csv");
        
        final JFileChooser chooser = new JFileChooser();
        String folder = FileUtils2.getLastFolderPath("ContingenciesScenariosCSV");
        if (folder != null) {
            chooser.setSelectedFile(new File(folder + testFileName));
        } else {
            chooser.setSelectedFile(new File(testFileName));
        }
        chooser.setFileFilter(Factory.createCsvFilter());

        // The dialog is parented to the frame that holds parent_; cancelling or closing it returns
        // false without writing anything.
        final int answ = chooser.showSaveDialog(JOptionPane.getFrameForComponent(parent_));

        if (answ == JFileChooser.APPROVE_OPTION) {
            // Only the parent directory is stored, under the same key read above, so the next
            // export starts there.
            FileUtils2.saveLastFolderPath(chooser.getSelectedFile().getParent(), "ContingenciesScenariosCSV");
            return writeCsv(scenarios, chooser.getSelectedFile().getAbsolutePath());
        }
        return false;
    }

    private static boolean writeCsv(ObjectList scenarios, String selectedFilePath) {
        try {
            String csv = buildCsv(scenarios);
            Files.write(Paths.get(selectedFilePath), csv.getBytes());
            return true;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, ScenarioCsvExporter.class,
                                 "ContingencyScenariosToCSV - exportToCSV()"
                                             +  " - scenarios: " + scenarios
                                             + " path: " + selectedFilePath);
            return false;
        }
    }

    private static String buildCsv(ObjectList scenarios) {
        final String headers = "Test Case #," +
                                "Test Case," +
                                "Input values," +
                                "Expected Result," +
                                "Test Result," +
                                "Test Failure Message";
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(headers);
        sb.append("\n");
        int index = 0;
        
        for (TestTask scenario : ( Iterable<TestTask> ) scenarios) {
            ++index;
            // Rows are numbered from 1, and commas inside the task text are replaced with
            // semicolons so they don't split the row.
            sb.append(index).append(',');
            sb.append(scenario.getInstance()).append(" ").
                    append(scenario.disposePanel().replace(",", ";")).append(',');
            // Account and instrument default to "-" and share one column joined by a semicolon,
            // giving "Account: -;Instrument: -" when the scenario has no session.
            String accountStr = "-";
            
            Optional optional = scenario.getSession();
            String instrument = "-";
            
            if (optional.isPresent()) {
                final ContingencyController controller = ( ContingencyController ) optional.get();
                final AccountDescription account = controller.getAccount();
                accountStr = account == null ? "-" : account.toString();
                instrument = ( String ) controller.getLastContractName().orElse("-");
            }
            
            sb.append("Account: ").append(accountStr).append(";");
            sb.append("Instrument: ").append(instrument).append(',');
            
            // The verifications are wrapped in double quotes so their embedded newlines stay
            // inside one CSV field.
            sb.append("\"");
            appendVerifications(scenario.showPanel(), sb);
            sb.append("\"").append(',');
            sb.append(scenario.getState()).append(',');
            // The failure column stays empty for a scenario whose result message is "passed".
            if (!("passed".equals(scenario.getResultMessage()))) {
                sb.append(scenario.getResultMessage());
            }
            sb.append(',').append("\n");
        }
        
        final String csv = sb.toString();
        StringBuilderPool.recycle(sb);
        return csv;
    }
    
    /**
     * Writes verifications as lines, with commas turned into semicolons. Lines that contain
     * "Verify" get an indented "  -" prefix and others get "* ", so "Verify qty: 5" becomes "
     * -Verify qty: 5".
     */
    private static void appendVerifications(ObjectListView verifications, StringBuilder buf) {
        for (String txt : ( Iterable<String> ) verifications) {
            String replaced = txt.replace(",", ";");
            int index = replaced.indexOf(": ");
            if (index < 0) {
                buf.append("* ").append(replaced).append("\n");
                return;
            }
            if (replaced.contains("Verify")) {
                buf.append("  -").append(replaced, 0, index);
            } else {
                buf.append("* ").append(replaced, 0, index);
            }
            buf.append(replaced.substring(index)).append("\n");
        }
    }
}
