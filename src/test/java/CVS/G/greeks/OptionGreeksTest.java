package CVS.G.greeks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The greeks the Options window shows for an option on a future (Black-76): an at-the-money call
 * on 6125 with 94 days left at 16% and a 3.81% rate has vega 12.27 per volatility point and rho
 * -0.51 per rate point (minus the time times its price).
 */
class OptionGreeksTest {

    @Test
    void vegaAndRhoOfAnOptionOnAFuture() {
        OptionGreeks greeks = new OptionGreeks("ESH27");
        greeks.setModel(PricingModel.BLACK76);
        greeks.updateGreeks(false, 6125.0, 0.16, 6125.0, '2', '0', 94, 3.81);
        assertEquals(0.511, greeks.getDelta(), 0.001);
        assertEquals(12.27, greeks.getVega(), 0.01);
        assertEquals(-94 / 365.0 * greeks.getFairValue() / 100, greeks.getRho(), 0.0001);
    }

    @Test
    void aBachelierPutHasANegativeRho() {
        OptionGreeks greeks = new OptionGreeks("ESH27");
        greeks.setModel(PricingModel.BACHELIER);
        greeks.updateGreeks(true, 6125.0, 0.16, 6125.0, '2', '0', 94, 3.81);
        assertTrue(greeks.getRho() < 0);
    }

    @Test
    void theBinomialModelGivesVegaWithTheOtherGreeks() {
        OptionGreeks greeks = new OptionGreeks("ESH27");
        greeks.setModel(PricingModel.BINOMIAL);
        greeks.updateGreeks(false, 6125.0, 0.16, 6125.0, '2', '0', 94, 3.81);
        assertEquals(11.94, greeks.getVega(), 0.01);
    }

    @Test
    void theWhaleyModelGivesVegaPerVolatilityPoint() {
        OptionGreeks greeks = new OptionGreeks("ESH27");
        greeks.setModel(PricingModel.WHALEY);
        greeks.updateGreeks(false, 6125.0, 0.16, 6125.0, '2', '0', 94, 3.81);
        assertEquals(12.12, greeks.getVega(), 0.01);
    }

    @Test
    void aModelChosenAfterTheInputsGivesTheirGreeks() {
        OptionGreeks greeks = new OptionGreeks("ESH27");
        greeks.updateGreeks(false, 6125.0, 0.16, 6125.0, '2', '0', 94, 3.81);
        greeks.setModel(PricingModel.BLACK76);
        assertEquals(0.511, greeks.getDelta(), 0.001);
    }
}
