package CVS.derivatives;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Contract details of an option (as the option tables' Contract details opens them): its chain,
 * type, strike, underlying and expiry, from the stand-in's ES chain.
 */
class OptionDetailsTest {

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
    void anOptionsDetailsNameItsChainTypeStrikeAndUnderlying() {
        DetailsModel details = DetailsModel.create(ContractFactory.getInstance().findContract("ESH27{ES}C612500"));
        details.loadDefaultInfo();
        assertEquals("E-mini S and P 500 Options", details.getValue("Chain"));
        assertEquals("Call", details.getValue("Type"));
        assertEquals("6125.00", details.getValue("Strike"));
        assertEquals("ESH27", details.getValue("Underlying"));
        assertEquals("03/19/2027", details.getValue("Expiration date:"));
    }
}
