/*
 * Holds the queued step that asks the listener's DimmedPanel for focus again after a click.
 */
package CVS.themes;

import CVS.util.RunnableTask;

class FocusRequestTask extends RunnableTask
{
  final FocusClickListener listener;

FocusRequestTask(FocusClickListener _listener)
{
  listener = _listener;
}


@Override
public void execute()
{
  listener.panel.requestFocusInWindow();
}
}
