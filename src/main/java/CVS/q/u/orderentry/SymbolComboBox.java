/*
 * Editable symbol combo backed by a LegsComboModel and a SymbolComboEditor, with
 * SymbolComboListener handling value events and ComboTextListener handling key actions.
 */
package CVS.q.u.orderentry;

import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectListView;

class SymbolComboBox extends TextComboBox
{
    SymbolComboEditor comboEditor;
    LegsComboModel comboModel = new LegsComboModel();
    
    public SymbolComboBox(String panel)
    {
        super(panel);
        setModel(comboModel);
        setEditable(true);
        comboEditor = new SymbolComboEditor(this);
        setEditor(comboEditor);
        addComboListener(new SymbolComboListener(this));
        addKeyActionListener(new ComboTextListener(this));
    }
    
    public void setItems(ObjectListView items)
    {
        comboModel.setItems(items);
    }
    
    /**
     * Before the popup closes, the current item is written back to the model and the
     * selection-change and action events fire, so closing the popup commits the choice.
     */
    @Override
    public void firePopupMenuWillBecomeInvisible()
    {
        Object obj = getSelectedItem();
        dataModel.setSelectedItem(obj);
        selectedItemChanged();
        fireActionEvent();

        super.firePopupMenuWillBecomeInvisible();
    }
}
