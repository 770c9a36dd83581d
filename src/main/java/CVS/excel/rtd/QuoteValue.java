/*
 * Base quote value; toString gives "-", which parseTimestamp turns into 0.
 */
package CVS.excel.rtd;

public class QuoteValue {
    @Override
    public String toString() {
        return "-";
    }
}
