package CVS.y.yields;

import CVS.contract.Contract;
import CVS.contract.ContractItem;
import CVS.contract.PopupItemStyle;
import CVS.y.render.RenderableItem;

// List item for an instance of ParYield
public class ParYieldListItem extends ContractItem implements RenderableItem {

    // Fields
    private String yieldName;
    private String bondName;

    /**
     * The names are copied when the item is created, so later changes to the contract do not show.
     */
    public ParYieldListItem(ParYieldSearchField parent, Contract contract) {
        // Initialise as per super-class
        super(parent, contract, false);
        // Record the yield name and the short name of the bond
        this.yieldName = contract.getName();
        this.bondName = contract.getInstrument().getNameShort();
    }
    @Override
    public String toString() {
        // Same "title - subtitle" text the renderer draws.
        return this.yieldName + " - " + this.bondName;
    }
    @Override
    public boolean isSelectable() {
        return true;
    }
    @Override
    public PopupItemStyle getStyle() {
        return null;
    }
    @Override
    public String getTitle() {
        return this.yieldName;
    }
    @Override
    public String getSubtitle() {
        return this.bondName;
    }

}
