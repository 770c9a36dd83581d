/*
 * Defers loading an option-chain descriptor into the pane: the constructor captures the descriptor
 * and three flags, and execute hands them to the pane's loadContract and then releases the
 * descriptor.
 */
package CVS.options.chain;

import CVS.ui.options.OptionChainDescriptor;
import CVS.util.RunnableTask;

class LoadContractTask 
  extends RunnableTask
  {
    /**
     * Creates a new instance of LoadContractTask
     */
    public LoadContractTask (ContractPane pane, 
                             OptionChainDescriptor descriptor, 
                             boolean notify, 
                             boolean keepSelection, 
                             boolean skipUndo)
    {
      this.pane = pane;
      contract = descriptor;
      this.notify = notify;
      this.keepSelection = keepSelection;
      this.skipUndo = skipUndo;
    }

    @Override
    public void execute()
    {
      pane.loadContract (contract, notify, keepSelection, skipUndo);
      // The release comes only after loadContract returns, so the pane has finished using the
      // descriptor before it is freed.
      contract.release ();
      // Nulling the field drops the task's hold on the released descriptor, so each task instance
      // supports a single execute call.
      contract = null;
    }

    private OptionChainDescriptor contract;
    private boolean notify;
    private boolean keepSelection;
    private boolean skipUndo;

    final ContractPane pane;
  }
