/*
 * Holds two column sets, each with a display label. The fields are set only by the constructor and
 * have no setters, so the references never change.
 */
package CVS.q.j.monitor.columns;

public class ColumnSetPair {
    private ColumnSet first;
    private ColumnSet second;
    private String firstLabel;
    private String secondLabel;

    public ColumnSetPair(ColumnSet first, ColumnSet second, String firstLabel, String secondLabel) {
        this.first = first;
        this.second = second;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    public ColumnSet getFirst() {
        return this.first;
    }

    public ColumnSet getSecond() {
        return this.second;
    }

    public String getFirstLabel() {
        return this.firstLabel;
    }

    public String getSecondLabel() {
        return this.secondLabel;
    }
}
