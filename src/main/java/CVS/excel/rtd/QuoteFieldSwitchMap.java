/*
 * Declares an empty package-private class with no fields or methods.
 */
package CVS.excel.rtd;

class QuoteFieldSwitchMap {
}
