/*
 * Popup opened from the dialog's wizard button. It lists the distinct values of the selected
 * attribute, each formatted for that attribute's value type, and choosing one copies its label
 * into the current value editor. context is the dialog's rule source, passed to the base class.
 */
package CVS.G.f.a.filtereditor;

import CVS.editor.keys.popup.CompletionItem;
import CVS.editor.keys.popup.FilterPopupBase;
import CVS.pricing.ValueConverter;

import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

class SuggestionPopup extends FilterPopupBase {
    final FilterRuleDialog   dlg;

    SuggestionPopup(final FilterRuleDialog dlg) {
        // requireNonNull runs inside the super call, so a null dialog fails before the base
        // constructor receives its rule source.
        super(Objects.requireNonNull(dlg).ruleSource);
        this.dlg = dlg;
    }

    @Override
    public Vector createItems() {

        Vector posItems = new Vector();
        String attrName = (String)dlg.fieldCombo.getSelectedItem();
        Iterator it = context.getAttributes().getDistinctValues(attrName).iterator();
        while(it.hasNext()){
            Object o = it.next();
            CompletionItem pi = new CompletionItem();
            pi.value = ValueConverter.formatValue(o, context.getAttributes().getFilterType(attrName));
            pi.header = false;
            posItems.add(pi);
        }
        return posItems;
    }

    @Override
    public void insertSelection(String label) {
        dlg.valueEditor.setText(label);
    }

    @Override
    public String deleteCharacter() {
        return null;
    }

    @Override
    public String typeCharacter(char ch) {
        return null;
    }

}
