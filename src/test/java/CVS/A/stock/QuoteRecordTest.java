package CVS.A.stock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A quote as the downloader fills it from one CSV row.
 */
class QuoteRecordTest {

    @Test
    void aFilledQuoteNamesItsSymbol() {
        QuoteRecord quote = new QuoteRecord();
        quote.put(QuoteTag.SYMBOL, "MSFT");
        quote.put(QuoteTag.PRICE_LAST, "101.5");
        assertEquals("MSFT", quote.getSymbol());
        assertEquals("MSFT", quote.toString());
    }
}
