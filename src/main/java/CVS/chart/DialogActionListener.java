package CVS.chart;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Maps start and stop actions from the dialog's editors to dialog commands.
 */
class DialogActionListener implements StartStopListener
{
  final NewPFChartDialog dialog;

  DialogActionListener(NewPFChartDialog dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void onStart()
  {
    // Start maps to "Ok" and stop to "Cancel"; one instance serves the contract field and both
    // editors.
    dialog.onCommand("Ok");
  }

  @Override
  public void onStop()
  {
    dialog.onCommand("Cancel");
  }
}
