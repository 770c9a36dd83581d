package CVS.derivatives;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;

import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A contract's trading hours in the Instrument window, on a machine in another zone than its
 * exchange's (Tokyo here): ES trades from 5:00 PM to 4:00 PM in Chicago, CL from 6:00 PM to 5:00 PM in New York.
 */
class TradingHoursTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));  // this machine's, for the stand-in and the program
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void aContractsHoursReadInItsExchangesTime() {
        DetailsModel es = DetailsModel.create(ContractFactory.getInstance().findContract("ESH27"));
        es.loadDefaultInfo();
        assertEquals("5:00 PM - 4:00 PM", es.getValue("Trading time").substring(0, 17));
        DetailsModel cl = DetailsModel.create(ContractFactory.getInstance().findContract("CLG27"));
        cl.loadDefaultInfo();
        assertEquals("6:00 PM - 5:00 PM", cl.getValue("Trading time").substring(0, 17));
    }

    /** A strategy's own times, from its legs' combined session (its model's loadQuote), name its exchange's zone as an outright's do. */
    @Test
    void aStrategysHoursNameItsExchangesZone() {
        DetailsModel strategy = DetailsModel.create(ContractFactory.getInstance().findContract("ESH27:M27[EQ]"));
        strategy.loadDefaultInfo();
        strategy.loadQuote(strategy.getQuote());
        assertEquals("5:00 PM - 4:00 PM CST", strategy.getValue("Trading time"));
    }
}
