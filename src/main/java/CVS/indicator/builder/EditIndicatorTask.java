package CVS.indicator.builder;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

/**
 * Shows the edit dialog of an indicator after its tab has been selected. On OK the indicator takes
 * the label, the location (on the chart or in a study area) and id from the dialog; a new id
 * re-registers it under that id.
 */
class EditIndicatorTask extends RunnableTask {

    final IndicatorBuilderPanel owner;
    final IndicatorDialog dialog;
    final Indicator indicator;

    EditIndicatorTask(IndicatorBuilderPanel owner, IndicatorDialog dialog, Indicator indicator) {
        this.owner = owner;
        this.dialog = dialog;
        this.indicator = indicator;
    }

    @Override
    protected void execute() {
        dialog.showPopupTitled(owner, Messages.getMessage("IndicatorBuilder", "id_edit_indicator"), true);
        if (!dialog.isOk()) {
            return;
        }
        indicator.setLabel(dialog.getIndicatorName());
        indicator.setActive(dialog.isChartSelected());
        if (!indicator.getName().equals(dialog.getId())) {
            IndicatorBuilderManager.getInstance().removeIndicator(indicator);
            indicator.setName(dialog.getId());
            IndicatorBuilderManager.getInstance().addIndicator(indicator);
        }
        owner.loadIndicators(owner.indicatorList, IndicatorBuilderManager.getInstance().getIndicators());
        owner.indicatorList.setSelectedValue(indicator, true);
        owner.updateButtonStates();
    }
}
