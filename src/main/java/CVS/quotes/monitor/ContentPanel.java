package CVS.quotes.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

/**
 * The tooltip's text content drawing panel. This class has to repaint the related contents, as the
 * tooltip itself is changed.
 */
class ContentPanel extends ComponentPanel implements TooltipListener
{
	/**
	 * Constructor.
	 * @param owner Current top-level tooltip implementation object.
	 */
	public ContentPanel(TooltipController owner)
	{
		super();
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
		setLayout(new BorderLayout());
		setBackground(Color.ORANGE);
		setForeground(Color.ORANGE);
	}
	
	/**
	 * Keeps direct access to the outer class instance.
	 */
	final TooltipController owner;

	/**
	 * Current tooltip settings.
	 */
	private Tooltip content;

	/**
	 * Paints current tooltip on the respective target graphics object.
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(final Graphics graphics)
	{
		super.paintComponent(graphics);
		// With no tooltip assigned, only the background is painted.
		if (this.content != null)
		{
			this.content.paintContents(graphics);
		} //if
	} //paintComponent

	/**
	 * When current tooltip's text has been modified, a repaint is requested.
	 * @see CVS.order.tooltip.TooltipListener#onChange()
	 */
	@Override
	public void onChange()
	{
		repaint();
	} //onChange
	
	/**
	 * Assigns a tooltip setting with this drawing instance.
	 * @param content Possibly the most current tooltip.
	 */
	public void setContent(final Tooltip content)
	{
		this.content = content;
		// A null content returns before any size, layout or repaint update.
		if (content == null) return;
		// Registering as listener makes later tooltip changes call onChange and repaint.
		this.content.setListener(this);
		// We need the tooltip's current current bounds.
		setBounds(getBounds().x, getBounds().y, content.getBounds().width, content.getBounds().height);
		// The position is kept and only the size follows the tooltip. Both the bounds and the
		// panel's own height and width values are set from it.
		setHeight2(content.getBounds().height);
		setWidth2(content.getBounds().width);
		// Layout is invalidated and validated before repainting, so the new size is applied before
		// drawing.
		invalidate();
		validate();
		repaint();
	} //setContent
} //class
