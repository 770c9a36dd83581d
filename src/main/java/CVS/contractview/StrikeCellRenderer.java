/*
 * Draws strike cells as a side header showing the strike text, marking the call half and put half
 * as selected and colored whenever the owner's order entry contains that row's call or put
 * contract.
 */
package CVS.contractview;

import CVS.contract.Contract;

import java.awt.Component;

import javax.swing.JTable;

class StrikeCellRenderer
    extends StripedCellRenderer
{

    // owner
    final OptionChainPanel owner;
    
    public StrikeCellRenderer(OptionChainPanel owner, LookSettings theme){
        super(theme);

        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column){
        String text = (value == null ? "" : value.toString());
        // A new header is built for every render call, so no selection state carries over from one
        // row to the next.
        SideHeader header = new SideHeader(owner, getTheme(), text);
        
        // The table model must be an OptionsView; the call and put are looked up by row and may be
        // null.
        Contract option = ((OptionsView)table.getModel()).getCallKey(row);
        if (owner.getOrderEntry().containsContract(option)){
            header.setCallFillColor(owner.getOrderEntry().colorFor(option));
            header.setCallSelected(true);
        }
        else {
            header.setCallSelected(false);
        }

        option = ((OptionsView)table.getModel()).getPutKey(row);
        if (owner.getOrderEntry().containsContract(option)){
            header.setPutFillColor(owner.getOrderEntry().colorFor(option));
            header.setPutSelected(true);
        }
        else {
            header.setPutSelected(false);
        }
        
        return header;
    }
    
}
