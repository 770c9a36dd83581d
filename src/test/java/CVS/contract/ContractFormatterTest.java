package CVS.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ContractFormatterTest {

    @Test
    void padsToSevenDigitsAndMarksNegativesWithTrailingN() {
        assertEquals("0000042", ContractFormatter.formatPaddedNumber(42));
        assertEquals("0000042N", ContractFormatter.formatPaddedNumber(-42));
        assertEquals("12345678", ContractFormatter.formatPaddedNumber(12345678));
        assertEquals("10N", ContractFormatter.formatSignedNumber(-10));
    }
}
