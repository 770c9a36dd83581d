/*
 * On an attribute change in the dialog, builds a value editor from the new attribute's ValueType,
 * attaches the dialog's key handler and rebuilds the value row. Without a rule source it does
 * nothing.
 */
package CVS.G.f.a.filtereditor;

import CVS.util.filter.manager.expression.ValueType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class ItemChangeListener implements ItemListener {
    final FilterRuleDialog    dlg;

    ItemChangeListener(final FilterRuleDialog dlg) {
        Objects.requireNonNull(dlg);
        this.dlg = dlg;
    }
    
    @Override
    public void itemStateChanged(ItemEvent e){
        if(dlg.ruleSource == null) return;
        String attrName = (String)dlg.fieldCombo.getSelectedItem();
        ValueType vType = dlg.ruleSource.getAttributes().getFilterType(attrName);
        dlg.valueEditor = vType.createEditor();
        dlg.valueEditor.asComponent().addKeyListener(dlg.keyHandler);
        dlg.rebuildValueRow();
    }
}
