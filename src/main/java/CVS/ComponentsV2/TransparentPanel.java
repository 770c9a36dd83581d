package CVS.ComponentsV2;

public class TransparentPanel extends ComponentPanel
{
	public TransparentPanel()
	{
		// Not opaque, so whatever lies behind the panel shows through its background.
		setOpaque(false);
	}
}
