package CVS.contractview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data Pages' option chain (OptionChainPanel's OptionsView): one row a strike of the chosen
 * expiry, also after the price format changes. CLG27's own series holds 21 strikes.
 */
class OptionChainTest {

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

    private static OptionsView newChain() {
        LookSettings theme = new LookSettings();
        ViewContext context = new ViewContext() {
            public LookSettings getTheme() { return theme; }
            public InstrumentListenerList getSettings() { return null; }
            public Map getProperties() { return new HashMap(); }
        };
        return new OptionChainPanel(context, ColorRole.FORE, null).model5;
    }

    private static int strikeRows(OptionsView chain) {
        chain.indexOfStrike(0);  // waits for the fetch
        int n = 0;
        for (int row = 0; row < chain.getRowCount(); row++) {
            if (chain.getValueAt(row, ChainColumn.STRIKE.getIndex()) instanceof StrikeKey) n++;
        }
        return n;
    }

    @Test
    void aPriceFormatChangeKeepsOneRowAStrike() throws Exception {
        OptionsView chain = newChain();
        Contract clg27 = ContractFactory.getInstance().findContract("CLG27");
        chain.setSeries(clg27, clg27);
        assertEquals(21, strikeRows(chain));
        chain.modeChanged(true);
        assertEquals(21, strikeRows(chain));
    }

    @Test
    void anotherExpiryOfTheSameUnderlyingIsFetched() throws Exception {
        OptionsView chain = newChain();
        Contract clg27 = ContractFactory.getInstance().findContract("CLG27");
        chain.setSeries(clg27, ContractFactory.getInstance().findContract("CLH27"));
        assertEquals(0, strikeRows(chain));
        chain.setSeries(clg27, clg27);
        assertEquals(21, strikeRows(chain));
    }
}
