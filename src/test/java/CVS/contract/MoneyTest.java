package CVS.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MoneyTest {

    /** A total shown, then switched to another currency with the same amount, reads in the new one. */
    @Test
    void textAndHashFollowTheNewCurrency() {
        Money total = new Money(CurrencyCode.USD, 12.5);
        total.hashCode();
        total.toString();
        total.setCurrency(CurrencyCode.EUR);
        Money euros = new Money(CurrencyCode.EUR, 12.5);
        assertEquals(euros.toString(), total.toString());
        assertEquals(euros.hashCode(), total.hashCode());
    }
}
