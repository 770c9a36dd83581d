package CVS.mimevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.GeneralSettings;
import CVS.ProgramOnStandIn;
import CVS.appearance.rows.EpxContractModel;
import CVS.appearance.rows.QuoteTracker;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.q.epx.ReportType;
import CVS.quotes.QuoteModel;
import CVS.quotes.table.TradeHistoryTableModel;
import CVS.quotes.table.TradeLogTableModel;
import CVS.util.DateTime;
import app.quote.book.BidAskBook;
import app.quote.book.CellValue;
import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * After the login, the spread matrix of two months of a future as its book lays it out and quotes
 * it, and the E-px rows of the three-month SOFR futures as its model loads them.
 */
class SpreadMatrixAndEpxTest {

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

    private static Contract contract(String name) {
        Contract contract = ContractFactory.getInstance().findContract(name);
        assertNotNull(contract, name);
        return contract;
    }

    @Test
    void spreadMatrixOfTwoMonthsQuotesTheirSpread() throws Exception {
        // vertical ESH27, horizontal ESM27, arithmetic spreads, as the symbol selector loads them
        BidAskBook book = new BidAskBook(new SpreadMatrixData() {
        }, new CellValue(contract("ESH27")), new CellValue(contract("ESM27")), false, true);
        book.start();
        assertEquals(1, book.getRowCount());
        assertEquals(1, book.getColumnCount());
        IntList visible = new IntList();
        visible.add(0);
        book.updateChangedIndices(visible);
        ContractCell cell = book.getCell(0, 0, true);
        assertNotNull(cell);
        for (int i = 0; i < 300 && (cell.getQuote() == null || Double.isNaN(cell.getQuote().getValueFor("ak"))); i++) {
            Thread.sleep(100);
        }
        QuoteModel spread = cell.getQuote();
        assertNotNull(spread);
        // bid 6125.00 - ask 6180.25, ask 6125.25 - bid 6179.75
        assertEquals(-55.25, spread.getValueFor("bd"), 1e-9);
        assertEquals(-54.50, spread.getValueFor("ak"), 1e-9);
        book.dispose();
    }

    @Test
    void epxFillsTheQuartersAndSerialMonthsOfSofr() throws Exception {
        EpxContractModel model = new EpxContractModel();
        model.setInstrument(ReportType.SR3);
        for (int i = 0; i < 300 && !model.isHistoryLoaded(); i++) {
            Thread.sleep(100);
        }
        assertTrue(model.isHistoryLoaded());
        ObjectListView quarters = model.getQuarterlyQuotes();
        assertEquals(20, quarters.size());
        QuoteModel front = (QuoteModel) quarters.get(0);
        assertEquals("SR3H27", front.getUnderlying().getName());
        assertEquals(96.2, front.getValueFor("ls"), 1e-9);
        assertEquals(20, model.getNearQuotes().size());
        ObjectListView serials = model.getSerialQuotes();
        assertEquals("SR3J27", ((QuoteModel) serials.get(0)).getUnderlying().getName());
        model.release();
    }

    @Test
    void epxTradeTablesCloseOnALoadedModel() throws Exception {
        EpxContractModel model = new EpxContractModel();
        model.setInstrument(ReportType.SR3);
        for (int i = 0; i < 300 && !model.isHistoryLoaded(); i++) {
            Thread.sleep(100);
        }
        assertNotNull(model.getNoBidAskQuotes());
        // in the order the E-px window builds them
        new TradeLogTableModel(model).dispose();
        new TradeHistoryTableModel(model).dispose();
        model.release();
    }

    @Test
    void epxShowsTheTimeOfTheAskItShows() throws Exception {
        EpxContractModel model = new EpxContractModel();
        model.setInstrument(ReportType.SR3);
        for (int i = 0; i < 300 && !model.isHistoryLoaded(); i++) {
            Thread.sleep(100);
        }
        QuoteModel front = (QuoteModel) model.getQuarterlyQuotes().get(0);
        QuoteTracker shown = model.getQuoteIndex();
        // an update of the ask alone: the row shows the ask, and the ask's time
        ObjectList changed = new ObjectList();
        changed.add("ak");
        shown.updateQuote(front, changed.getView());
        assertTrue(shown.formatPriceWithKind(front).endsWith("A"));
        TimeBasis basis = GeneralSettings.getInstance().getTimestampMode();
        DateTime askTime = new DateTime();
        askTime.setMillis(front.getTimestampIn("akts", basis));
        assertEquals(askTime.getTimeString().toUpperCase(), shown.formatTimestamp(front, basis));
        model.release();
    }
}
