/*
 * Fills a ConfigWizard's steps list and dialog. ConfigWizard.run passes it to
 * SwingUtils.invokeAndWait and reads both fields afterwards. The step names it uses, "Infoline"
 * and "Order Entry", are the names run checks when listing skipped steps.
 */
package CVS.wizard;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

/**
 * Helper class to build the configuration wizard.
 */
class WizardStepBuilder
  extends RunnableTask
{
  final boolean compact;
  final boolean hasOrderEntry;
  final boolean hasInfoline;
  final ConfigWizard owner;

  WizardStepBuilder(ConfigWizard owner, boolean compact, boolean hasOrderEntry, boolean hasInfoline)
  {
    this.compact = compact;
    this.hasOrderEntry = hasOrderEntry;
    this.hasInfoline = hasInfoline;
    this.owner = owner;
  }

  @Override
  protected void execute()
  {
    String id = Messages.getMessage("Properties","id_title_server_conf_wizard");

    //-----create the wizard steps here
    owner.steps = new ObjectList(4);
    if (compact)
    {
      if (hasOrderEntry)
      {
        // In compact mode Order Entry gets button mode 1 only when infoline is present, otherwise
        // 0. The full sequence always uses 1.
        byte buttonMode = (byte) (hasInfoline ? 1 : 0);
        owner.steps.add(new OrderEntryScreen("Order Entry",id,buttonMode,owner.forced));
      }
      owner.steps.add(new FinishStep("Finish",id,owner.forced));
    }
    else
    {
      owner.steps.add(new WelcomeStep("Welcome",id,owner.forced));
      if (hasInfoline)
      {
        owner.steps.add(new InfolineStep("Infoline",id,(byte) 1,owner.forced));
      }
      if (hasOrderEntry)
      {
        owner.steps.add(new OrderEntryScreen("Order Entry",id,(byte) 1,owner.forced));
      }
      owner.steps.add(new FinishStep("Finish",id,owner.forced));
    }

    //-----create the wizard
    owner.dialog = new WizardContainer(id,owner.steps.getView(),compact);
  }


}
