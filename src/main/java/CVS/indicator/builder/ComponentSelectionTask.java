package CVS.indicator.builder;

import CVS.util.RunnableTask;

import java.util.Vector;

/**
 * Reloads the component list from the indicator of the selected editor and selects the given
 * component; null leaves nothing selected.
 */
class ComponentSelectionTask extends RunnableTask {

    final IndicatorBuilderPanel owner;
    final FieldLabels component;

    ComponentSelectionTask(IndicatorBuilderPanel owner, FieldLabels component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    protected void execute() {
        IndicatorEditor editor = owner.editorAt(owner.editorTabs.getSelectedIndex());
        Indicator indicator = editor != null ? editor.getIndicator() : null;
        Vector<FieldLabels> items = new Vector<FieldLabels>();
        if (indicator != null) {
            for (FieldLabels next : (Iterable<FieldLabels>) indicator.getComponents()) {
                items.addElement(next);
            }
        }
        owner.componentList.setListData(items);
        if (component != null) {
            owner.componentList.setSelectedValue(component, true);
        }
        owner.componentPanel.setVisible(indicator != null);
        owner.updateButtonStates();
    }
}
