package CVS.wizard;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows a screen in the wizard window, on the event thread.
 */
class ShowScreenTask
  extends RunnableTask
{
  final WizardContainer owner;
  final WizardScreen screen;

  ShowScreenTask(WizardContainer owner, WizardScreen screen)
  {
    this.owner = Objects.requireNonNull(owner);
    this.screen = screen;
  }

  @Override
  protected void execute()
  {
    owner.showScreen(screen);
  }
}
