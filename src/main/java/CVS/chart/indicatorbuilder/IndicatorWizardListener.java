package CVS.chart.indicatorbuilder;

import java.util.Objects;

/**
 * Moves an IndicatorWizard through its pages. Next on the information page builds one page per
 * component plus the properties and formulas pages (again when the information changed), Next on
 * the last page finishes the wizard and Next elsewhere shows the following page. Back shows the
 * previous page, and Skip closes the wizard unfinished.
 */
class IndicatorWizardListener implements TextChangeListener {

    final IndicatorWizard wizard;

    IndicatorWizardListener(IndicatorWizard wizard) {
        Objects.requireNonNull(wizard);
        this.wizard = wizard;
    }

    @Override
    public void stepBack(String screenName) {
        int index = wizard.indexOfScreen(screenName);
        if (index > 0) {
            wizard.showScreen((WizardScreen) wizard.screens.get(index - 1));
        }
    }

    @Override
    public void stepNext(String screenName) {
        int index = wizard.indexOfScreen(screenName);
        if (index < 0) {
            return;
        }
        if (index == 0) {
            if (!wizard.formulasShown || wizard.infoScreen.isChanged()) {
                wizard.buildComponentScreens(wizard.infoScreen.getComponentCount());
                wizard.infoScreen.setChanged(false);
            }
            wizard.showScreen((WizardScreen) wizard.screens.get(1));
        }
        else if (index == wizard.screens.size() - 1) {
            wizard.finished = true;
            wizard.requestClose();
        }
        else {
            wizard.showScreen((WizardScreen) wizard.screens.get(index + 1));
        }
    }

    @Override
    public void stepSkip(String screenName) {
        wizard.finished = false;
        wizard.requestClose();
    }
}
