package CVS.contingency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.schedule.SessionEvent;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A VWAP's split of its quantity by the volume that the past sessions traded at each minute of its
 * period (the stand-in's intraday history of past sessions), as the VWAP's tickets are computed.
 */
class VwapSplitterTest {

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

    /** The last four hours of ESH27's last session, in 30-minute chunks: its first minute, then eight chunks. */
    @Test
    void aVwapSplitsByThePastSessionsVolumes() {
        Contract contract = ContractFactory.getInstance().findContract("ESH27");
        long close = ExchangesData.getInstance().getIconFor(contract.getInstrument()).previousSessionTime(contract.getElapsed(), SessionEvent.CLOSE);
        VwapSplitter splitter = new VwapSplitter(contract, close - 4 * 3600000L, close, 30, 100);
        ObjectListView slices = splitter.computeSlices();
        assertEquals(ExpiringContract.SUCCESS, splitter.getStatus());
        assertEquals(9, slices.size());
        int quantity = 0;
        for (int i = 0; i < slices.size(); i++) {
            quantity += ((VwapBar) slices.get(i)).getCount();
        }
        assertEquals(100, quantity);
    }
}
