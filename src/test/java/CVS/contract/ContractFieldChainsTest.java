package CVS.contract;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A contract field of default settings (the chart's, the DOM's, the ladder's) takes a typed future
 * as typed: its option chains are offered only once a '{' is typed, so Enter on "ESH27" is not
 * taken by the chains popup's first item.
 */
class ContractFieldChainsTest {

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
    void aTypedFutureOpensNoOptionChainsUntilABraceIsTyped() throws Exception {
        assertNotNull(ContractFactory.getInstance().findContract("ESH27"));
        ContractTextField2[] field = new ContractTextField2[1];
        SwingUtilities.invokeAndWait(() -> field[0] = new ContractTextField2(10, false, false));
        OptionsSuggestions chains = null;
        for (int i = 0; i < field[0].items.size(); i++) {
            if (field[0].items.get(i) instanceof OptionsSuggestions) {
                chains = (OptionsSuggestions) field[0].items.get(i);
            }
        }
        assertNotNull(chains);
        assertFalse(chains.isAccepted("ESH27"));
        assertTrue(chains.isAccepted("ESH27{"));
    }
}
