package CVS.chart;

import java.util.Objects;

/**
 * Queued by a scripted IndicatorsDialog: once the dialog is built, loads its default indicator
 * template, as IndicatorsLoader does for a dialog it drives itself.
 */
class Dependents implements Runnable {

    final IndicatorsDialog owner;
    final boolean loadTemplate;

    Dependents(IndicatorsDialog owner, boolean loadTemplate) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.loadTemplate = loadTemplate;
    }

    @Override
    public void run() {
        if (loadTemplate) {
            owner.loadTemplate();
        }
    }
}
