/*
 * Packages disabling of the pane's contract field as a RunnableTask whose execute performs the
 * change.
 */
package CVS.options.chain;

import CVS.util.RunnableTask;

class DisableFieldTask
  extends RunnableTask
  {
    DisableFieldTask(ContractPane pane)
    {
      this.pane = pane;
    }

    @Override
    public void execute()
    {
      pane.contractField.setEnabled(false);
    }

    final ContractPane pane;
  }
