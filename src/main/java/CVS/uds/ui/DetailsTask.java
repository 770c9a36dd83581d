package CVS.uds.ui;

import CVS.contract.FormulaInstrument;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Computes the preview values of one trade on the "UDS" context and passes them to the pane:
 * strategy, formula, synthetic bid/ask, theoretical value and greeks. It starts when built; after
 * release it stops at the next step and updates nothing more.
 */
class DetailsTask extends RunnableTask {

    final PreviewPane pane;
    private final UdsTrade trade;
    private volatile boolean released;

    DetailsTask(PreviewPane pane, UdsTrade trade) {
        this.pane = Objects.requireNonNull(pane);
        this.trade = trade;
        ContextRegistry.getOrCreateInstance().getContext("UDS").submit(this);
    }

    void release() {
        released = true;
    }

    @Override
    protected void execute() {
        if (released) return;
        pane.updateStrategy(UdsFactory.createStrategy(trade));
        if (released) return;
        FormulaInstrument formula = UdsFactory.createSpread(trade);
        pane.updateContract(formula);
        if (released) return;
        pane.updateSynthetics(formula);
        if (released) return;
        pane.updateTheoretical(formula);
        if (released) return;
        pane.updateGreeks(formula);
    }
}
