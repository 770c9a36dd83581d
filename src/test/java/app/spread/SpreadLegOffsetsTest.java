package app.spread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An intraday spread whose legs trade in different zones (issue 106): each leg's minute bar is
 * put on one basis by its exchange's offset, CME's for ESH27 and NYMEX's for CLG27.
 */
class SpreadLegOffsetsTest {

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
    void theLegsOfOneMinuteInTheirExchangesTimesMakeOneSpreadBarOfThatMinute() {
        FormulaInstrument formula = (FormulaInstrument) ContractFactory.getInstance().findContract("ESH27-CLG27");
        long chicago = 1799251200000L;  // 10:00 at CME is 11:00 at NYMEX
        SpreadBar es = new SpreadBar();
        es.setTimestamp(BarField.TIMESTAMP, chicago);
        SpreadBar cl = new SpreadBar();
        cl.setTimestamp(BarField.TIMESTAMP, chicago + 3600000L);
        DailyBarRecord spread = new SpreadBuilder().buildSpreadBar(BarType2.MINUTELLY, formula, new DailyBarRecord[] {es, cl});
        assertEquals(chicago, spread.getBarLong(BarField.TIMESTAMP));
    }
}
