package CVS.quotes.ui;

import CVS.contracts.Contract;

interface Visitor {
    /**
     * Callback that receives one Contract per visit call.
     */
    void visit(final Contract contract);
}
