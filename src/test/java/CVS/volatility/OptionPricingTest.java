package CVS.volatility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.order.Side;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Test Option Pricing tool's computation (as PricingTesterDialog.runTest makes it) on an
 * option of the stand-in's CL chain: priced from its future, with its days to expiry and an
 * implied volatility.
 */
class OptionPricingTest {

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
    void anOptionIsPricedFromItsFuture() {
        ContractFactory factory = ContractFactory.getInstance();
        PricingRequest2 request = new PricingRequest2(4, Side.BUY, 1, factory.asOption(factory.findContract("CLG27{LO}C7150")),
                new VolatilityValue(VolatilityUnit.ABSOLUTE, 10.0), null);
        PricingResult result = PricingEngine.getInstance().compute(request, new TestOptions(false, false));
        assertNotNull(result);
        assertEquals(71.41, result.getUnderlyingPrice(), 0.02, "the future's price");
        assertTrue(result.getOptionPrice() > 2 && result.getOptionPrice() < 3.2, "a call a little out of the money: " + result.getOptionPrice());
        assertTrue(result.getVolatility() > 0.2 && result.getVolatility() < 0.45, "implied volatility " + result.getVolatility());
        assertTrue(result.getDaysToExpiry() > 0);
    }
}
