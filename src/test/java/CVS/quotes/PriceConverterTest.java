package CVS.quotes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Fractional price text, as the price fields and the blotter turn it to and from the legacy form
 * when fractional display is on.
 */
class PriceConverterTest {

    @Test
    void oversizedNumeratorCarriesWholeUnitsOnly() {
        // 56/32 is one whole and 24/32
        assertEquals("102^24", PriceConverter.toLegacyFormat("101 56/32"));
        assertEquals("102 24/32", PriceConverter.toFractionalString("101^56", 'T'));
    }
}
