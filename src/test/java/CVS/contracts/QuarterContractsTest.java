package CVS.contracts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QuarterContractsTest {

    @Test
    void findsTheQuarterCodeOfAProductThatStartsWithQ() {
        assertEquals(3, QuarterContracts.findQuarterCodeIndex("QM'Q324"));
    }
}
