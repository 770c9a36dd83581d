package CVS.quotes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Quote-stream codes, as EstimateSubscription sends them ("eak" for the ask), name their Quote Monitor column. */
class QuoteFieldTest {

    @Test
    void estimatedCodesNameTheirOwnSide() {
        assertEquals(QuoteField.ESTIMATED_ASK, QuoteField.fromLookupCode("eak"));
        assertEquals(QuoteField.ESTIMATED_BID, QuoteField.fromLookupCode("ebd"));
    }
}
