/*
 * Text editor for SymbolComboBox that turns each read of its text into a filter on the owner's
 * model and shows the popup while focused text is present.
 */
package CVS.q.u.orderentry;

import java.util.Objects;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class SymbolComboEditor extends BasicComboBoxEditor
{
    final SymbolComboBox owner;

    public SymbolComboEditor(SymbolComboBox comp)
    {
        super();
        owner = Objects.<SymbolComboBox>requireNonNull(comp);
        editor.addFocusListener(new SelectAllOnFocus(this));
    }

    public void setItemAndSelect(Object obj)
    {
        super.setItem(obj);
        if (editor.hasFocus())
            editor.selectAll();
    }
    
    /**
     * While the text field has focus, model updates cannot overwrite what is being typed;
     * setItemAndSelect is the way to replace the text then.
     */
    @Override
    public void setItem(Object object) 
    {
        if (editor.hasFocus())
            return;
        
        super.setItem(object);
    }

    @Override
    public Object getItem()
    {
        Object object = super.getItem();
        String s = editor.getText();
        owner.comboModel.setFilterText(s, true);
        owner.setModel(owner.comboModel);
        // Empty text or a lack of focus hides the popup.
        owner.setPopupVisible(s.length() > 0 && editor.hasFocus());
        return object;
    }

}
