/*
 * Receives value events from the symbol combo: a false boolean clears the model's filter, an
 * object is taken as the chosen Security and written into the editor, and strings are ignored.
 */
package CVS.q.u.orderentry;

import CVS.contract.Security;

import java.util.Objects;

import CVS.ComponentsV2.listener.ValueListener;

class SymbolComboListener implements ValueListener
{
    final SymbolComboBox combo;

    SymbolComboListener(SymbolComboBox comp)
    {
        combo = Objects.<SymbolComboBox>requireNonNull(comp);
    }

    @Override
    public void putString(String label, String s) {}

    @Override
    public void putBoolean(String label, boolean value) 
    {
        if (!value)
            combo.comboModel.setFilterText(null, false);
    }    
    
    /**
     * Puts the chosen symbol into the editor and selects its text.
     * @param symbol Chosen symbol.
     */
    public void onSymbolChosen(String label, Security symbol)
    {
        combo.comboEditor.setItemAndSelect(symbol);
    }

    @Override
    public void putObject(String label, Object obj)
    {
        // obj must be a Security or null for this cast to succeed.
        onSymbolChosen(label, (Security)obj);
    }
}
