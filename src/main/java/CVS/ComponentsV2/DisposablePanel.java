/*
 * Keeps its own disposed2 flag in place of ComponentPanel's, so dispose and canClose read and set
 * only that flag.
 */
package CVS.ComponentsV2;

public class DisposablePanel extends ComponentPanel
{

	private boolean disposed2 = false;

  @Override
  public boolean canClose()
  {
    return disposed2;
  }

	@Override
	public void dispose()
	{
		if (disposed2) {
			return;
    }
    disposed2 = true;

	}
}
