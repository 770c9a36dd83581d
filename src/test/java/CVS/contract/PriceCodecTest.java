package CVS.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PriceCodecTest {

    /** 2.0025 is 2002 thousandths, which the binary scale by 1000 puts just below a whole number. */
    @Test
    void aThousandthsPriceIsCodedAtItsOwnStep() {
        assertEquals("J 0002002+T", PriceCodec.formatPrice('J', 2.0025));
        assertEquals(1.00125, PriceCodec.parsePrice(PriceCodec.formatPrice('C', 1.00125)));
    }
}
