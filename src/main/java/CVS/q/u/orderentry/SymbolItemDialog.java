/*
 * Popup listing an item's offered children as checkboxes, with the node's current children
 * checked. Ok sets confirmed and requests close; Cancel only requests close. Callers read
 * isConfirmed and getSelection, which returns whatever is checked at the time of the call.
 */
package CVS.q.u.orderentry;

import CVS.ComponentsV2.CheckBoxList;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class SymbolItemDialog extends PopupContent
{ 
    private CheckBoxList itemList;
    private OkCancelPane buttonBar;
    
    private boolean confirmed;
    
    public SymbolItemDialog(SymbolItem item, boolean forceEnable) 
    {
        itemList = new CheckBoxList("");
        itemList.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        
        // getChildren reads the node's chosen children; getFilteredChildren is the full offered
        // list, which is null for an item built without one.
        ObjectListView checked = item.getChildren();
        ObjectListView unchecked = item.getFilteredChildren();
        
        // With nothing checked, a forced dialog checks all filtered children, otherwise none.
        if (forceEnable)
        {
            if ((checked == null) || (checked.size() == 0))
                checked = unchecked;
        }
        else 
        {
            if ((checked == null) || (checked.size() == 0))
                checked = new ObjectList(0).getView();
        }
        
        // For example, with offered [X, Y] and null node children, forceEnable checks both and its
        // absence checks neither; node children [Y] check only Y either way.
        itemList.loadItems(item.getFilteredChildren(), checked);
        
        // Button bar
        buttonBar = new OkCancelPane(0);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonBar.addCommandListener(getActionListener());
        
        JScrollPane scrollPane = new JScrollPane(itemList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }
    
    public ObjectListView getSelection()
    {
        // Reads the list directly, so the result also reflects changes made before Cancel.
        ObjectListView items = itemList.getCheckedItems();
        
        return items;
    }
    
    public boolean isConfirmed()
    {
        return confirmed;
    }
    
    @Override
    protected void onCommand(String label)
    {
        if (label.equals("Ok"))
        {
            confirmed = true;
            requestClose();
        }
        else if (label.equals("Cancel"))
            requestClose();
        else
            super.onCommand(label);
    }
}
