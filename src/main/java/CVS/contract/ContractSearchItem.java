/*
 * Popup entry for a contract found by ContractSearch2. Its title is the instrument name, its
 * subtitle is the short name, and its text joins both as "name - short".
 */
package CVS.contract;

import CVS.y.render.RenderableItem;

public class ContractSearchItem extends ContractItem implements RenderableItem {

 public ContractSearchItem(ContractSearch2 _owner, Contract _contract)
 { super(_owner, _contract, false);
 }

 public String toString()
 { Security instr = getContract().getInstrument();
   return (instr.getName() +" - "+instr.getNameShort());
 }

 public boolean isSelectable()
 {  
    return (true);
 }

 public PopupItemStyle getStyle()
 { 
    return (null);
 }

 public String getTitle()
 {
      
    return (getContract().getInstrument().getName());
 }

 public String getSubtitle()
 {
      
    return (getContract().getInstrument().getNameShort());
 }

 
}
