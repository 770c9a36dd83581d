package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

import java.awt.Point;
import java.util.Objects;

// puts contracts dropped on the view into its contract field
class ClickListener
 extends ContractDropHandler
{
    // -----------------------------------------------------
    // links
 
    // view
    final DepthOfMarketPanel view;
    
    // -----------------------------------------------------
    // constructor

    ClickListener(DepthOfMarketPanel view)
    {
        // Only contract drops are handled; text drops are ignored below.
        super();
        
        // set ref
        this.view = Objects.requireNonNull(view);
    }
    
    // -----------------------------------------------------
    // converting

    // text drops are ignored
    @Override
    public void dropText(String text, Point location)
    {
    }
    
    /**
     * The dropped contract replaces the field entry, and refresh redraws the field to match.
     */
    @Override
    public void dropContract(ComponentStream contractStream, Point location)
    {
        // replace
        this.view.contractField.setContract(contractStream.lookupEntry());
        
        // update image
        this.view.contractField.fireActionListeners();
    }
    
    // -----------------------------------------------------
} // end of class
