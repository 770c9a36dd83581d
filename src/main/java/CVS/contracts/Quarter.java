/*
 * Lists the four calendar quarters, each with a label and its three month codes in ascending order
 * (Q1 holds months 1 to 3, Q4 months 10 to 12). monthAt returns null for an index outside 0 to
 * getMonthCount() - 1.
 */
package CVS.contracts;

import CVS.contract.FutureMonthCode;

/**
 * Quarterly contract months.
 */
public enum Quarter {
    Q1("Q1", new FutureMonthCode(1), new FutureMonthCode(2), new FutureMonthCode(3)),
    Q2("Q2", new FutureMonthCode(4), new FutureMonthCode(5), new FutureMonthCode(6)),
    Q3("Q3", new FutureMonthCode(7), new FutureMonthCode(8), new FutureMonthCode(9)),
    Q4("Q4", new FutureMonthCode(10), new FutureMonthCode(11), new FutureMonthCode(12));
    
    private String label;
    private FutureMonthCode[] months;
    
    Quarter(String label, FutureMonthCode... months) {
        this.label = label;
        this.months = months;
    }
    
    public String getLabel() { return label; }
    
    public int getMonthCount() { return months.length; }
    
    public FutureMonthCode monthAt(int i) {
        if (i >= 0 && i < months.length) {
            return months[i];
        }
        return null;
    }
}
