/*
 * Re-enables the pane's contract field as a RunnableTask and, when notify is set, also moves
 * keyboard focus to it.
 */
package CVS.options.chain;

import CVS.util.RunnableTask;

class EnableFieldTask
  extends RunnableTask
  {
    EnableFieldTask(ContractPane pane,
                    boolean notify)
    {
      this.notify = notify;
      this.pane = pane;
    }

    @Override
    public void execute()
    {
      pane.contractField.setEnabled(true);
      // Focus is grabbed only after enabling, because Swing does not give focus to a disabled
      // component.
      if (notify)
      {
        pane.contractField.grabFocus();
      }
    }

    final boolean notify;
    final ContractPane pane;
  }
