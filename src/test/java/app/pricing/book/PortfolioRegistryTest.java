package app.pricing.book;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.contract.Contract;
import CVS.order.Side;

import org.junit.jupiter.api.Test;

/**
 * The positions monitor files every position under the one portfolio "OPM" (PositionEstimateModel).
 */
class PortfolioRegistryTest {

    private static final Contract ES = new Contract() {
        @Override
        protected String buildName() { return "ESH27"; }
    };

    /** A long and a short in one instrument, the long closed: the short is still evaluated. */
    @Test
    void aPositionLeftInItsInstrumentIsStillEvaluated() {
        PortfolioRegistry registry = new PortfolioRegistry();
        Position2 bought = position(Side.BUY);
        registry.register(bought);
        registry.register(position(Side.SELL));
        registry.unregister(bought);
        assertEquals(1, registry.getPositions().size());
        registry.release();
    }

    private static Position2 position(Side side) {
        return new Position2() {
            public String getPortfolioName() { return "OPM"; }
            public Contract getInstrument() { return ES; }
            public Side getSide() { return side; }
            public int getQuantity() { return 1; }
            public boolean isActive() { return true; }
            public void applyPricing(double price, BookSnapshot book, QuoteData source) { }
        };
    }
}
