package CVS.chart.indicatorbuilder;

import java.util.Objects;

/**
 * Moves a FunctionWizard between its name page and its formulas page. Next on the name page
 * builds the formulas page for the named function (again when the id changed), Next on the
 * formulas page finishes the wizard, Back returns to the name page, and Skip closes the wizard
 * unfinished.
 */
class FunctionWizardListener implements TextChangeListener {

    final FunctionWizard wizard;

    FunctionWizardListener(FunctionWizard wizard) {
        Objects.requireNonNull(wizard);
        this.wizard = wizard;
    }

    @Override
    public void stepBack(String screenName) {
        if (wizard.indexOfScreen(screenName) > 0) {
            wizard.showScreen(wizard.infoScreen);
        }
    }

    @Override
    public void stepNext(String screenName) {
        if (wizard.indexOfScreen(screenName) == 0) {
            if (wizard.showingFormulas && wizard.infoScreen.isIdChanged()) {
                wizard.goBack();
            }
            wizard.function = wizard.infoScreen.getFunction();
            if (!wizard.showingFormulas) {
                wizard.addFormulasScreen(wizard.function);
            }
            wizard.showScreen(wizard.formulasScreen);
        }
        else {
            wizard.finished = true;
            wizard.requestClose();
        }
    }

    @Override
    public void stepSkip(String screenName) {
        wizard.finished = false;
        wizard.requestClose();
    }
}
