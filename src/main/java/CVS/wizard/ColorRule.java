package CVS.wizard;

import java.util.Objects;

/**
 * The step listener the wizard window adds to every screen: a completed screen moves on to the
 * next one, a cancelled (skipped) screen leaves the flow, going back shows the previous screen.
 */
class ColorRule
  implements MessageSink
{
  final WizardContainer owner;

  ColorRule(WizardContainer owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  /** Going back from the named screen. */
  @Override
  public void showInfo(String name)
  {
    owner.goPrevious(name);
  }

  /** The named screen was cancelled. */
  @Override
  public void showWarning(String name)
  {
    owner.navigateTo(name);
  }

  /** The named screen was completed. */
  @Override
  public void showError(String name)
  {
    owner.goNext(name);
  }
}
