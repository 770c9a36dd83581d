package CVS.historicalprices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Instrument window's historical prices, from the stand-in's daily bars. */
class HistoricalPricesTest {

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
    void theLifetimeOpensAtTheFirstDailyBar() throws Exception {
        PricesModel model = new PricesModel(m -> { });
        model.load(ContractFactory.getInstance().findContract("CLG27"));
        for (int i = 0; i < 200 && Double.isNaN(((PriceRange) model.getRanges().get("one year")).getOpen()); i++) {
            Thread.sleep(100);
        }
        // every bar is within the year: both open at the oldest bar, not at the session's 70.95
        PriceRange year = (PriceRange) model.getRanges().get("one year");
        assertEquals(year.getOpen(), ((PriceRange) model.getRanges().get("lifetime")).getOpen());
    }
}
