package CVS.uds.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The User Defined Strategies builder after the login: two legs added with its add button, the
 * first bought, the second sold, make the ESH27/ESM27 calendar spread that the RFQ is placed for.
 */
class StrategyBuilderTest {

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
    void twoAddedLegsBoughtAndSoldMakeACalendarSpread() throws Exception {
        ContractFactory factory = ContractFactory.getInstance();
        UdsTrade[] built = new UdsTrade[2];
        SwingUtilities.invokeAndWait(() -> {
            UdsBuilder builder = new UdsBuilder();
            builder.toggle();
            builder.addNewContract();
            built[1] = builder.panel.getStrategy();
            builder.buy(factory.findContract("ESH27"));
            builder.addNewContract();
            builder.sell(factory.findContract("ESM27"));
            built[0] = builder.panel.getStrategy();
        });
        assertEquals(1, built[1].getLegs().size(), "a new leg, its contract not chosen yet");
        assertEquals("BUY 1 ESH27, SELL 1 ESM27", built[0].toString());
        assertNotNull(UdsFactory.toApiStrategy(built[0]), "the request placed for the strategy");
        Strategy spread = UdsFactory.createStrategy(built[0]);
        assertEquals("ESH27:M27[1-1]", spread.getName());
    }
}
