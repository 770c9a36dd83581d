package CVS.contractdetails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;

import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The high/low rows of contract details: an option's are its own history's, not its future's;
 * the lifetime's (from the monthly bars, the current month's merged with the session's) reach
 * down to the lowest daily bar.
 */
class HighLowPaneTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static JTable highLows(String symbol) throws Exception {
        HighLowPane pane = new HighLowPane(ContractFactory.getInstance().findContract(symbol));
        JTable table = (JTable) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
        for (int i = 0; i < 200 && table.getValueAt(6, 2) == null; i++) {
            Thread.sleep(100);
        }
        return table;
    }

    @Test
    void anOptionsRowsAreItsOwnAndTheLifetimeLowReachesTheYearsLow() throws Exception {
        JTable put = highLows("ESH27P0615000");
        assertTrue(Double.parseDouble((String) put.getValueAt(0, 1)) < 1000, (String) put.getValueAt(0, 1));  // ESH27 trades about 6125
        JTable crude = highLows("CLG27");
        assertEquals(crude.getValueAt(1, 2), crude.getValueAt(0, 2));  // 70.41, not the session's 70.80
    }
}
