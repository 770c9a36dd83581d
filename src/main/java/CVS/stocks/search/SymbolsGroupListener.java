/*
 * Receives the selected group key when ExchangeShortcutsBar notifies its listeners.
 */
package CVS.stocks.search;

public interface SymbolsGroupListener {
    void onSymbolsGroupChanged(String groupName);
}
