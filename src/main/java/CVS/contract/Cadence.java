/*
 * Holds a Period and a count, both set once by the constructor and only read through the getters
 * afterwards.
 */
package CVS.contract;

public class Cadence {
    private Period period;
    private int count;

    public Cadence(Period period, int count) {
        this.period = period;
        this.count = count;
    }

    public Period getPeriod() {
        return this.period;
    }

    public int getCount() {
        return this.count;
    }

}
