package CVS.tabs;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.HoverEffect;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * A status bar item is a single item that can host content
 * to display.  This thing keeps track of hover events.
 */
public abstract class StatusBarItem extends JPanel
{
	// Hover effect attached to this item.
	private HoverEffect hoverEffect;

	// State.
	private boolean released = false;

	/**
	 * Public constructor.
	 */
	public StatusBarItem()
	{
		// Fonts.
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// Initialize the UI.
		initialize();

		// Create content panel.
		setLayout(new BorderLayout());
		// initialize and createContent are called from this constructor, before subclass field
		// initializers run. Overrides must not depend on subclass fields set in declarations or in
		// subclass constructors.
		add(createContent(), BorderLayout.CENTER);

		// Border.
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	}

	/**
	 * Called during construction before the content is created.
	 */
	protected void initialize()
	{
	}

	/**
	 * Releases all resources.
	 */
	public void release()
	{
		// Local.
		if (released)
			return;

		// Remove the hover effect.
		if (hoverEffect != null)
			setHoverEffectActive(false);

		// Set.
		released = true;
	}

	/**
	 * Returns whether this item has been released.
	 */
	public boolean isReleased()
	{
		// Once an item is released, later release calls return without doing anything.
		return released;
	}

	/**
	 * Called when it's time to create the panel content.
	 */
	protected abstract javax.swing.JPanel createContent();

	/**
	 * Recreates the GUI.
	 */
	protected void rebuild()
	{
		// Failures are reported rather than thrown, which can leave the item empty if removeAll
		// has already run.
		try
		{
			// Recreate the panel.
			removeAll();
			setLayout(new java.awt.BorderLayout());
			add(createContent(), java.awt.BorderLayout.CENTER);

			// Repaint.
			revalidate();
			repaint();
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Status Bar Item - rebuild");
		}
	}

	/**
	 * Returns the height required based on the current font.
	 */
	public int getPreferredHeight()
	{
		// Locals.
		int height = 0;

		// Report the fonts height.
		try
		{
			// A font 14 pixels high gives 24. Any result below 20, including the 0 left by a
			// failure, is raised to 20.
			height = FallbackFont.getMetrics(getFont()).getHeight() + 10;
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Status Bar Item - preferred height");
		}

		// Minimum size.
		if (height < 20)
			height = 20;

		// Return the hight.
		return height;
	}

	/**
	 * Each size setter lets the hover effect resize itself; while no hover effect is active, this
	 * step does nothing.
	 */
	@Override
	public void setMinimumSize(Dimension d)
	{
		super.setMinimumSize(d);
		beginUpdate();
	}

	@Override
	public void setPreferredSize(Dimension d)
	{
		super.setPreferredSize(d);
		beginUpdate();
	}

	@Override
	public void setMaximumSize(Dimension d)
	{
		super.setMaximumSize(d);
		beginUpdate();
	}

	/**
	 * Allows you to set the item width.  The height is detected automatically, based on
	 * the font used by this item.
	 * @param width the width that you'd like to set on this item.
	 */
	public void setItemWidth(int width)
	{
		try
		{
		Dimension d;
		// The caller fixes the width, and the height follows the font with a minimum of 20.
		int h = getPreferredHeight();

		// Set.
		d = new Dimension(width, h);
		// Pinning all three sizes fixes the item's size; each setter also calls beginUpdate, so
		// the hover effect may resize three times.
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Status Bar Item - set item width");
		}
	}

	/** Sets the font and updates the hover effect. */
	public void applyFont(Font font)
	{
		setFont(font);
		beginUpdate();
	}

	/**
	 * Informs the hover effect that the size or font of this item changed.
	 */
	private void beginUpdate()
	{
		if (hoverEffect != null)
			hoverEffect.resizeIfNeeded();
	}

	/**
	 * Turns the hover effect on or off.  Runs on the event thread.
	 */
	public void setHoverEffectActive(boolean active)
	{
		// When called off the event thread, the call is queued and returns at once, so the change
		// has not yet happened on return.
		if (!ThreadSupport.isOnEventThread())
			ThreadSupport.invokeLater(() -> setHoverEffectActive(active));
		else
		{
			try
			{
				if (active)
				{
					// Activating twice keeps the existing effect, so its mouse listener is added
					// only once.
					if (hoverEffect == null)
					{
						// Set.
						hoverEffect = new HoverEffect(this);

						// Want the hover effect to be able to respond to events.
						addMouseListener(hoverEffect.getMouseListener());
					}
				}
				else if (hoverEffect != null)
				{
					// Remove the mouse listener.
					removeMouseListener(hoverEffect.getMouseListener());

					// Release any resources, cleanup.
					hoverEffect.release();

					// Cleared so paintComponent and the size setters stop using the released
					// effect.
					hoverEffect = null;
				}
			}
			catch(Throwable e)
			{
				ErrorReporter.report(e, getClass(), "ACVSStatusItem.setHoverEffectActive() - ");
			}
		}
	}

	/**
	 * Paints the component and then the hover effect over it.
	 */
	@Override
	protected void paintComponent(Graphics graphics)
	{
		// Super.
		super.paintComponent(graphics);

		// Hover effect.
		if (hoverEffect != null)
			hoverEffect.paintOverlay(graphics);
	}
}
