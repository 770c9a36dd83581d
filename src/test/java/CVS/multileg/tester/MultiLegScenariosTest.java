package CVS.multileg.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;
import CVS.order.Side;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test Multi Leg Scenarios (test menu): scenarios saved in the working folder's
 * settings/test_multi_legs.xml, tested by the tester window's Test All Scenarios.
 */
class MultiLegScenariosTest {

    @TempDir
    static Path workingFolder;

    /** The same legs (buy ESH27 at 6125.25, sell ESM27) expected as a buy of the 1-1 spread and as a sell of the EQ calendar. */
    private static final String SCENARIOS = "<scenarios>"
            + scenario("Buy", "ESH27:M27[1-1]") + scenario("Sell", "ESH27:M27[EQ]") + "</scenarios>";

    private static String scenario(String side, String strategy) {
        return "<scenario name=\"" + strategy + "\"><expected price=\"6125.25\" qty=\"1\" side=\"" + side
                + "\" strategy=\"" + strategy + "\"/><legs><leg contract=\"ESH27\" price=\"6125.25\" qty=\"1\" side=\"Buy\"/>"
                + "<leg contract=\"ESM27\" qty=\"1\" side=\"Sell\"/></legs></scenario>";
    }

    @BeforeAll
    static void startProgram() throws Exception {
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/test_multi_legs.xml"), SCENARIOS);
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    /** The ticket keeps the legs' sides; only the scenario whose expected order differs from the one the ticket builds fails. */
    @Test
    void testAllCountsTheScenarioThatDoesNotMatchTheTicket() throws Exception {
        MultiLegOrdersTester[] tester = new MultiLegOrdersTester[1];
        SwingUtilities.invokeAndWait(() -> {
            tester[0] = new MultiLegOrdersTester();
            tester[0].onCommand("test_all");
        });
        String[] log = new String[1];
        for (int wait = 0; wait < 200 && (log[0] == null || log[0].split("-------------------------").length < 3); wait++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> log[0] = tester[0].resultPane.getText());
        }
        String legs = "Original Legs: \nBuy 1 ESH27 @6125.25\nSell 1 ESM27 \n";
        assertEquals(2, log[0].split(Pattern.quote(legs), -1).length - 1, log[0]);
        assertTrue(log[0].contains("Does Not Match Input Strategy: \nExpected: Buy 1 ESH27:M27[1-1] @6125.25\n"
                + "Output:    Sell 1 ESH27:M27[EQ] @6125.25"), log[0]);
        assertTrue(log[0].contains("Matches Input Strategy: \nExpected: Sell 1 ESH27:M27[EQ] @6125.25\n"
                + "Output:    Sell 1 ESH27:M27[EQ] @6125.25"), log[0]);
        StringBuilder failures = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.Component c : tester[0].testPanel.getComponents()) {
                if (c instanceof JLabel) {
                    failures.append(((JLabel) c).getText());
                }
            }
        });
        assertEquals("Failed Tests: 1", failures.toString());
    }

    /** Autocomplete names the legs' strategy and price as the ticket's validation names the order. */
    @Test
    void autocompleteGivesTheOrdersStrategy() throws Exception {
        IconLoader.initResources(LayoutVersion.V2021);  // the builder's contract fields load the preloader icon
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
        ObjectList legs = new ObjectList();
        legs.add(new ScenarioLeg(Side.BUY, 1, ContractFactory.getInstance().findContract("ESH27"), 6125.25));
        legs.add(new ScenarioLeg(Side.SELL, 1, ContractFactory.getInstance().findContract("ESM27"), Double.NaN));
        SwingUtilities.invokeAndWait(() -> {
            MultiLegScenarioBuilder builder = new MultiLegScenarioBuilder(new MultiLegScenario(null, legs, null, null, 0, Double.NaN), (o, a) -> { });
            builder.actionPerformed("autocomplete_id");
            assertEquals("SELL 1 ESH27:M27[EQ] @6125.25", builder.legsGrid.getSide() + " " + builder.legsGrid.getQuantity() + " "
                    + builder.legsGrid.getStrategy() + " @" + builder.legsGrid.getPrice());
        });
    }
}
