package CVS.options.chain;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ui.options.LoadMode;
import CVS.ui.options.OptionChainDescriptor;

import java.awt.Point;

/**
 * Text drops are ignored. Dropped contracts open as LOAD_DROPPED, which loadContract abandons when
 * one of them is already in the field.
 */
class ContractDropHandler extends CVS.ComponentsV2.dnd.ContractDropHandler
  {
    ContractDropHandler (ContractPane pane)
    {
      this.pane = pane;
    }

    @Override
    public void dropText(String text, Point point)
    {
    }

    @Override
    public void dropContract(ComponentStream model, Point point)
    {

      // create the descriptor of the contract(s) to be loaded on drop action
      OptionChainDescriptor descriptor = new OptionChainDescriptor(model.lookupEntry(), LoadMode.LOAD_DROPPED);

      // open the contract
      pane.openContract(descriptor, false);
    }
    
    final ContractPane pane;
  }
