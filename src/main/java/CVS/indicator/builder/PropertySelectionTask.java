package CVS.indicator.builder;

import CVS.indicator.builder2.Parameter;
import CVS.util.RunnableTask;

import java.util.Vector;

/**
 * Reloads the property list from the indicator of the selected editor and selects the given
 * property; null leaves nothing selected.
 */
class PropertySelectionTask extends RunnableTask {

    final IndicatorBuilderPanel owner;
    final Parameter property;

    PropertySelectionTask(IndicatorBuilderPanel owner, Parameter property) {
        this.owner = owner;
        this.property = property;
    }

    @Override
    protected void execute() {
        IndicatorEditor editor = owner.editorAt(owner.editorTabs.getSelectedIndex());
        Indicator indicator = editor != null ? editor.getIndicator() : null;
        Vector<Parameter> items = new Vector<Parameter>();
        if (indicator != null) {
            for (Parameter next : (Iterable<Parameter>) indicator.getFunctions()) {
                items.addElement(next);
            }
        }
        owner.propertyList.setListData(items);
        if (property != null) {
            owner.propertyList.setSelectedValue(property, true);
        }
        owner.propertyPanel.setVisible(indicator != null);
        owner.updateButtonStates();
    }
}
