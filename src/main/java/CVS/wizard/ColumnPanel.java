package CVS.wizard;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Run when "Next" is pressed on a screen, after the event that pressed it.
 */
class ColumnPanel
  extends RunnableTask
{
  final WizardScreen screen;

  ColumnPanel(WizardScreen screen)
  {
    this.screen = Objects.requireNonNull(screen);
  }

  @Override
  protected void execute()
  {
    screen.completeStep();
  }
}
