/*
 * Accepts contracts dropped onto the price table and forwards each to the table's quote source as
 * a load request marked as dropped.
 */
package CVS.options.chain;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.ui.options.LoadMode;
import CVS.ui.options.OptionChainDescriptor;

import java.awt.Point;

/**
 * Opens a contract dropped on the price table.
 */
class DropHandler extends ContractDropHandler {
    
    final PriceTable owner;

    DropHandler(final PriceTable table) {
        super();
        this.owner = table;
    }    
        
    /**
     * Dropped plain text is ignored.
     */
    @Override
    public void dropText(String textData, Point dropPoint) {
    }
    
    
    @Override
    public void dropContract(ComponentStream componentStream, Point dropPoint) {
        // The looked-up entry is wrapped with LOAD_DROPPED mode so the receiver can tell it came
        // from a drop.
        OptionChainDescriptor contract = new OptionChainDescriptor(componentStream.lookupEntry(), LoadMode.LOAD_DROPPED);
        owner.quoteSource.onMessage(contract);     
    }
}
