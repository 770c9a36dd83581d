/*
 * The market modes a DoM book can be built and requested in.
 */
package CVS.dom;

public enum DomQuoteMode {
    IMPLIED, OUTRIGHT
}
