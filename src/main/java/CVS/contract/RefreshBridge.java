/*
 * Callback that rebuilds the resolver's symbol lists by calling initLookup each time it runs.
 */
package CVS.contract;

class RefreshBridge implements Callback {
    final SymbolResolver resolver;

    RefreshBridge(SymbolResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        this.resolver.initLookup();
    }
}
