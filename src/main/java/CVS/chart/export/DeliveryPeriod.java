/*
 * Value type for one delivery month. Equality and hashing use the year and month fields and ignore
 * the label. Ordering compares the month field first and the year field second, so the matrix's
 * distinct() and sorted() treat periods the same way.
 */
package CVS.chart.export;

import java.util.Objects;

class DeliveryPeriod implements Comparable {
    private final int year;
    private final int month;
    private final String label;

    public DeliveryPeriod(int year, int month, String label) {
        this.year = year;
        this.month = month;
        this.label = label;
    }

    /**
     * Returns 1, 0 or -1. The month fields decide unless they are equal, and then the year fields
     * decide. For example, month 3 year 2 against month 3 year 5 gives -1.
     */
    public int compareChronologically(DeliveryPeriod other) {
        if (this.month > other.month) {
            return 1;
        } else if (this.month == other.month && this.year > other.year) {
            return 1;
        } else {
            return this.month == other.month && this.year == other.year ? 0 : -1;
        }
    }

    @Override
    public String toString() {
        return this.label + "-" + this.month;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        DeliveryPeriod other = (DeliveryPeriod) o;
        return this.year == other.year && this.month == other.month;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.year, this.month});
    }

    @Override
    public int compareTo(Object o) {
        return this.compareChronologically((DeliveryPeriod) o);
    }
}
