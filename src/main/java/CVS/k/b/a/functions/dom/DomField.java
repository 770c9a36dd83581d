/*
 * Maps the short codes used in dom(...) parameters to fields. toString yields the code and
 * fromString looks a code up ignoring case, returning null when none matches; for example "AK"
 * gives Ask.
 */
package CVS.k.b.a.functions.dom;

public enum DomField {
    Ask("ak"), Bid("bd"), AskSize("az"), BidSize("bz"), Volume("volume"), Trades("trades");

    private String code;

    DomField(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return this.code;
    }

    public static DomField fromString(String value) {
        String temp = value.toLowerCase();
        DomField[] tempFields = DomField.values();

        for (int i = 0; i < tempFields.length; ++i) {
            if (tempFields[i].toString().equalsIgnoreCase(temp))
                return tempFields[i];
        }

        return null;
    }
}
