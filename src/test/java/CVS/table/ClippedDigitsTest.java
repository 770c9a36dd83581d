package CVS.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The clipped digits taken off a price before it goes to the server, when the price carries a trailing zero. */
class ClippedDigitsTest {

    @Test
    void aTrailingZeroLeavesTheClippedDigitToTrimOrRound() {
        assertEquals("0.6", ClippedDigits.trimPrice("0.630", PriceFraction.F1));
        assertEquals("0.260", ClippedDigits.trimPrice("0.250", PriceFraction.N1));
    }
}
