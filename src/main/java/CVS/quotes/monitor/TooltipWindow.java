package CVS.quotes.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Represents a pop-up window specialized at the window form of a tooltip.
 * 
 */
class TooltipWindow extends PopupContent
{
	/**
	 * Constructor.
	 * @param owner The enclosing tooltip controller instance.
	 * @param width Related to the displayed text in pixels.
	 * @param height Respective to the width parameter, in pixels. 
	 */
	public TooltipWindow(TooltipController owner, int width, int height)
	{
		super();
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
		// Width and height are stored as given and read only through getWidth8 and getHeight9.
		// getSize reports the preferred size instead.
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Enclosed instance of the respective controlling object.
	 */
	final TooltipController owner;
	
	/**
	 * Respective to the width parameter, in pixels.
	 */
	private int height;
	
	/**
	 * Related to the displayed text in pixels.
	 */
	private int width;
	
	/**
	 * @see CVS.ComponentsV2.PopupContent#close()
	 */
	@Override
	public void closeWindow()
	{
		if (canClose()) return;
		super.closeWindow();
	}

	/**
	 * A drawing content for this pop-up.
	 */
	private ComponentPanel content;

	/**
	 * Assigns a new text drawing logic in the form of a component, with this window.
	 * @param comp The latest pop-up window contents.
	 */
	public void setContent(final ComponentPanel comp)
	{
		this.content = comp;
		try
		{
			// Earlier content is removed first, so the window always holds one component, centered
			// to fill it.
			this.removeAll();
			setLayout(new BorderLayout());
			add(comp, BorderLayout.CENTER);
			onAction();
		} //try
		catch(Throwable t)
		{
			// Failures while swapping content are reported, not rethrown. The content field is
			// already set by then.
			ErrorReporter.report(t, getClass(), "QM - set tooltip content") ;
		} //catch
	}

	/**
	 * Returns the current pop-up's drawing contents.
	 * @return This window's text.
	 */
	public ComponentPanel getContent()
	{
		return this.content;
	}
	
	public int getWidth8()
	{
		return width;
	}
	
	public int getHeight9()
	{
		return height;
	}
	
	/**
	 * The current drawing area dimension relative to the enclosing pop-up window.
	 * @see CVS.ComponentsV2.PopupContent#getSize()
	 */
	@Override
	public Dimension getSize()
	{
		// The size follows the preferred size of the current layout, not the stored width and
		// height.
		return getPreferredSize();
	}
}
