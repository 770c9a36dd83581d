/*
 * Declared value type of a QuoteEvent: double, long or text.
 */
package CVS.excel.rtd;

public enum ValueKind {
    DOUBLE,
    LONG,
    TEXT;
    
}
