package CVS.indicator.builder;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

/**
 * Shows the edit dialog of a custom function after its tab has been selected. On OK the function
 * takes the label and id from the dialog; a new id re-registers it under that id.
 */
class EditFunctionTask extends RunnableTask {

    final IndicatorBuilderPanel owner;
    final FunctionNameDialog dialog;
    final IndicatorFormula formula;

    EditFunctionTask(IndicatorBuilderPanel owner, FunctionNameDialog dialog, IndicatorFormula formula) {
        this.owner = owner;
        this.dialog = dialog;
        this.formula = formula;
    }

    @Override
    protected void execute() {
        dialog.showPopupTitled(owner, Messages.getMessage("IndicatorBuilder", "id_edit_function"), true);
        if (!dialog.isConfirmed()) {
            return;
        }
        formula.setLabel(dialog.getFunctionName());
        if (!formula.getName().equals(dialog.getId())) {
            IndicatorBuilderManager.getInstance().removeFunction(formula);
            formula.setName(dialog.getId());
            IndicatorBuilderManager.getInstance().addFunction(formula);
        }
        owner.loadFunctions(owner.customFunctionList, IndicatorBuilderManager.getInstance().getFunctions());
        owner.customFunctionList.setSelectedValue(formula, true);
        owner.updateButtonStates();
    }
}
