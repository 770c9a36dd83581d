/*
 * Removes a leading "S." from a symbol, so "S.ABC" gives "ABC"; a dot after the prefix gives null.
 */
package CVS.historical;

class SymbolNames {
    static String stripPrefix(String symbol) {
        if (symbol.startsWith("S.")) {
            String name = symbol.substring("S.".length());
            if (name.startsWith(".")) return null;
            return name;
        }
        return symbol;
    }
}
