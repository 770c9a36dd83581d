package CVS.ComponentsV2;

public class TransparentPanel extends ComponentPanel
{
	public TransparentPanel()
	{
		// Not opaque, so whatever lies behind the panel shows through its background.
		setOpaque(false);
	}

	/**
	 * The names under which callers fix the panel's width or height (the sibling preview panels
	 * call setFixedWidth/setFixedHeight for the same rows): the same as setWidth2/setHeight2.
	 */
	public void setPreferredWidth(int width)
	{
		setWidth2(width);
	}

	public void setPreferredHeight(int height)
	{
		setHeight2(height);
	}

	public void setFieldWidth(int width)
	{
		setWidth2(width);
	}

	public void setWidth(int width)
	{
		setWidth2(width);
	}
}
