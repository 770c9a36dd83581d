/*
 * Offers each distinct value of the dialog's attribute as a completion item and writes the chosen
 * one into the condition panel.
 */
package CVS.G.condition.ui;

import CVS.editor.keys.popup.CompletionItem;
import CVS.editor.keys.popup.FilterPopupBase;
import CVS.pricing.ValueConverter;

import java.util.Objects;
import java.util.Vector;

/**
 * Display popup suggestions to make it easier to write the condition.
 */
class SuggestionPopup extends FilterPopupBase {

    final FilterConditionDialog dialog;
    
    private ConditionPanel panel;
    
    SuggestionPopup(FilterConditionDialog dialog, ConditionPanel panel) {
        super(dialog.filterEditor);
        this.dialog = Objects.requireNonNull(dialog);
        this.panel = panel;
    }

    @Override
    public Vector createItems() {
        Vector items = new Vector();
        String name = dialog.attributeName;
        
        // Each distinct value is formatted using the attribute's filter type, and none of the
        // items is marked as a header.
        for (Object value : context.getAttributes().getDistinctValues(name)) {
            CompletionItem item = new CompletionItem();
            item.value = ValueConverter.formatValue(value, context.getAttributes().getFilterType(name));
            item.header = false;
            items.add(item);
        }
        return items;
    }

    @Override
    public void insertSelection(String value) {
        // setValue updates both the editor text and the condition node, so no change event is
        // needed.
        panel.setValue(value);
    }

    @Override
    public String deleteCharacter() {
        // Typing and deleting inside the popup both return null here.
        return null;
    }

    @Override
    public String typeCharacter(char c) {
        return null;
    }
}
