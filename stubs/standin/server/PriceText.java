// Stand-in for the trading server, which can't be had here: prices written in the client's price codes.
package standin.server;

/**
 * Writes a price as the digits that the client's CVS/contract/PriceCodec.decodeValue reads for a
 * price code: decimal codes 0-9 (value times 10^n), A (tenths), Z (value times 10^5) and the
 * fraction codes H, Q, E (one digit of halves, quarters, eighths), S, T, X (two digits of 16ths,
 * 32nds, 64ths) and O, F (three digits of 128ths, 256ths) after the whole part.
 */
final class PriceText {
    private PriceText() {
    }

    static String encode(char pfi, double value) {
        double v = Math.abs(value);
        String body;
        if (pfi >= '0' && pfi <= '9') {
            body = String.valueOf(Math.round(v * Math.pow(10, pfi - '0')));
        } else if (pfi == 'A') {
            body = String.valueOf(Math.round(v / 10));
        } else if (pfi == 'Z') {
            body = String.valueOf(Math.round(v * 1E5));
        } else {
            int units;
            int digits;
            switch (pfi) {
                case 'H': units = 2; digits = 1; break;
                case 'Q': units = 4; digits = 1; break;
                case 'E': units = 8; digits = 1; break;
                case 'S': units = 16; digits = 2; break;
                case 'T': units = 32; digits = 2; break;
                case 'X': units = 64; digits = 2; break;
                case 'O': units = 128; digits = 3; break;
                case 'F': units = 256; digits = 3; break;
                default: throw new IllegalArgumentException("price code the stand-in does not write: " + pfi);
            }
            long parts = Math.round(v * units);
            String fraction = String.valueOf(parts % units);
            while (fraction.length() < digits) {
                fraction = "0" + fraction;
            }
            body = (parts / units) + fraction;
        }
        return (value < 0 && !body.matches("0+") ? "-" : "") + body;
    }

    /** A price with its size, "price:size", as the client's ExtendedPriceParser reads it. */
    static String encode(char pfi, double value, Double size) {
        return size == null ? encode(pfi, value) : encode(pfi, value) + ":" + Math.round(size);
    }
}
