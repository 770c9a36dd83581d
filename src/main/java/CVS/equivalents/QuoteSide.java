/*
 * Two sides, FORE and BACK; QuoteModel subscribes to the quote and the book only on FORE.
 */
package CVS.equivalents;

public enum QuoteSide {
   FORE,
   BACK;
}
