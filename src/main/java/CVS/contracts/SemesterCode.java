/*
 * Names the two halves of a year, each with a label and six months in order: S1 holds months 1 to
 * 6 and S2 holds months 7 to 12.
 */
package CVS.contracts;

import CVS.contract.FutureMonthCode;

public enum SemesterCode {
    S1(
            "S1",
            new FutureMonthCode(1),
            new FutureMonthCode(2),
            new FutureMonthCode(3),
            new FutureMonthCode(4),
            new FutureMonthCode(5),
            new FutureMonthCode(6)
    ),
    S2(
            "S2",
            new FutureMonthCode(7),
            new FutureMonthCode(8),
            new FutureMonthCode(9),
            new FutureMonthCode(10),
            new FutureMonthCode(11),
            new FutureMonthCode(12)
    );

    private String label;
    private FutureMonthCode[] parts;

    SemesterCode(String caption, FutureMonthCode... months) {
        label = caption;
        parts = months;
    }

    public String getLabel() {
        return label;
    }

    public int getPartCount() {
        return parts.length;
    }

    /**
     * Out-of-range indexes such as 6 or -1 give null instead of throwing.
     */
    public FutureMonthCode getPart(int idx) {
        if (idx >= 0 && idx < parts.length) {
            return parts[idx];
        }
        return null;
    }
}
