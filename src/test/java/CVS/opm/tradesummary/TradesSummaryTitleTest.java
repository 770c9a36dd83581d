package CVS.opm.tradesummary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;
import trading.summary.settings.ColumnSettings;
import trading.summary.settings.TradingSummarySettings;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trades summary of an account (Orders & Positions Monitor, Account Risk Monitor) is titled
 * from the PositionMonitor messages bundle, which the program takes from its own resources; closing
 * it keeps its column layout in the trading summary's default settings, and a stored column moved
 * into place keeps its stored width.
 */
class TradesSummaryTitleTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void start() throws Exception {
        ProgramOnStandIn.start(workingFolder);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.server.stop();
    }

    @Test
    void anAccountsTradesSummaryIsTitledWithItsAccount() throws Exception {
        TradesSummaryDialog[] dialog = new TradesSummaryDialog[1];
        TradeContext context = TradeContext.forAccount(new AccountDescription("P1001"), "Account Risk Monitor", null);
        SwingUtilities.invokeAndWait(() -> dialog[0] = new TradesSummaryDialog(() -> { }, context, 2));
        assertEquals("Trades Summary - P1001", dialog[0].getTitle());
    }

    @Test
    void closingTheTradesSummaryKeepsItsColumns() throws Exception {
        TradeContext context = TradeContext.forAccount(new AccountDescription("P1001"), "Account Risk Monitor", null);
        SwingUtilities.invokeAndWait(() -> new TradesSummaryDialog(() -> { }, context, 2).destroy());  // as its Close does
        TradingSummarySettings saved = new TradingSummarySettings();
        saved.loadDefault();
        assertEquals(9, saved.getLookSettings().getColumnList().size());
    }

    @Test
    void aStoredColumnKeepsItsWidthWhereItMoves() throws Exception {
        SummaryColumnModel columns = new SummaryColumnModel();
        ObjectList stored = new ObjectList();
        stored.add(new ColumnSettings("Profit", 0, 55));
        columns.restoreColumns(stored.getView());
        assertEquals("Profit", columns.getColumn(0).getIdentifier());
        assertEquals(55, columns.getColumn(0).getPreferredWidth());
        assertEquals(100, columns.getColumn(8).getPreferredWidth(), "Last, moved along by one");
    }
}
