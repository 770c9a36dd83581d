/*
 * Callback interface with a single visit method that takes a Contract.
 */
package CVS.quotes.ui;

import CVS.contract.Contract;

interface Visitor {
    void visit(final Contract contract);
}
