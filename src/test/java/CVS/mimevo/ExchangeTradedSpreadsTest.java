package CVS.mimevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import CVS.ProgramOnStandIn;
import CVS.collections.IntList;
import CVS.contract.ContractFactory;
import CVS.quotes.QuoteModel;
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
 * The spread matrix of SR3 against itself with exchange-traded spreads, as the symbol selector
 * loads it: a cell of two months that are not next to each other (H27 x K27) is the listed
 * calendar spread, quoted from its legs.
 */
class ExchangeTradedSpreadsTest {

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

    @Test
    void aCalendarSpreadOfMonthsApartIsListedAndQuoted() throws Exception {
        CellValue sofr = new CellValue(ContractFactory.getInstance().findContract("SR3H27"));
        BidAskBook book = new BidAskBook(new SpreadMatrixData() {
        }, sofr, sofr, true, false);
        book.start();
        ContractCell cell = book.getCell(0, 1, true);  // SR3H27 x SR3K27
        IntList visible = new IntList();
        visible.add(cell.getRowCount());
        book.updateChangedIndices(visible);
        for (int i = 0; i < 200 && (cell.getQuote() == null || Double.isNaN(cell.getQuote().getValueFor("bd"))); i++) {
            Thread.sleep(100);
        }
        QuoteModel spread = cell.getQuote();
        assertNotNull(spread, "no quote for " + cell.getContract());
        // bid 96.195 - ask 96.230
        assertEquals(-0.035, spread.getValueFor("bd"), 1e-9);
        book.dispose();
    }
}
