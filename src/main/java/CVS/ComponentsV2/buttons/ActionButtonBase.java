/*
 * Implements a toolbar-style image button that can also act as a toggle. It scales its icon to the
 * preferred size and keeps a grayscale copy for the disabled state. It picks a border and a glow
 * or highlight effect from the selection flag and the mouse state held in stateHelper.
 * ButtonMouseHandler feeds mouse events into stateHelper and, on a release over the button, into
 * actionHandler, which calls fireAction for the left button and fireClick for the right.
 * fireAction flips the selection, so state listeners hear of it before the toggle listeners run.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.effects.GlowEffect;
import CVS.ComponentsV2.effects.HighlightEffect;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ToggleListener;
import CVS.collections.ObjectList;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToolTip;

public abstract class ActionButtonBase extends JComponent implements ToggleActionSource
{
	/**
	 * Set by dispose so that repeated calls, including the one from finalize, return at once.
	 */
	private boolean disposed=false;

	private String actionCommand;

	private ImageIcon icon;

	/**
	 * The icon that is actually painted: the source icon scaled to the preferred size minus 4
	 * pixels on each axis.
	 */
	private ImageIcon scaledIcon;
	/**
	 * Grayscale copy of scaledIcon that is kept only while the button is disabled; it is read and
	 * written under iconLock.
	 */
	private ImageIcon disabledIcon;

	private Object iconLock=new Object();

	/**
	 * Paired with backgroundColor in both bevel borders, in opposite order for the hover and
	 * lowered borders.
	 */
	private Color highlightColor = new Color(139,137,122);
	private Color backgroundColor = Color.white;

	private java.awt.Rectangle bounds;

	/**
	 * Paint origin for the icon, glow and text: left and right hold computeIconX, top and bottom
	 * hold computeIconY.
	 */
	private java.awt.Insets iconInsets;

	private javax.swing.border.Border flatBorder;
	private CVS.ComponentsV2.ComponentBevelBorder hoverBorder;
	private CVS.ComponentsV2.ComponentBevelBorder loweredBorder;


	private boolean selected;

	private String text;
	private Color disabledTextColor = Color.GRAY;
	private Color foregroundColor = Color.BLACK;

	/**
	 * Three separate lists: fireClick notifies actionListeners, fireAction notifies
	 * toggleListeners, and every setSelected2 notifies stateListeners through fireToggle.
	 */
	private ObjectList actionListeners;
	private ObjectList toggleListeners;
	private ObjectList stateListeners;

	/**
	 * When true, the icon is drawn one pixel right and down while the button is selected or
	 * pressed.
	 */
	private boolean shiftOnPress = false;

	/**
	 * Picks HighlightEffect over GlowEffect for painting and mouse animation; alternateRenderer
	 * exists only after setAlternateRendering(true).
	 */
	boolean useAlternateRenderer;
	GlowEffect defaultRenderer;
	HighlightEffect alternateRenderer;

	/**
	 * When false, ButtonMouseHandler skips the renderer reset, show and hide calls.
	 */
	boolean animated;


	/**
	 * ButtonMouseHandler reaches actionHandler and stateHelper through these package-visible
	 * fields.
	 */
	ButtonActionListener actionHandler=new ButtonActionListener(this);
	private ButtonMouseHandler mouseHandler=new ButtonMouseHandler(this);
	ToggleStateHelper stateHelper=new ToggleStateHelper(this);


	/**
	 * updateIcon runs last because scaling reads the icon and the preferred size set up above; the
	 * listener lists exist before it runs.
	 */
	public ActionButtonBase(ImageIcon icon, String actionCommand, String tooltip)
	{
		super();

		this.defaultRenderer=new GlowEffect(this);

		this.actionCommand=actionCommand;
		this.icon=icon;

		animated=true;
		bounds=new java.awt.Rectangle(100,100);

		iconInsets=new Insets(0,0,0,0);

		this.shiftOnPress = true;

		initBorders();

		this.addMouseListener(mouseHandler);

		this.setToolTipText(tooltip);
		this.toggleListeners=new ObjectList(1);
		this.actionListeners=new ObjectList(1);
		this.stateListeners=new ObjectList(1);

		updateIcon();
	}

	public ActionButtonBase(String actionCommand, String tooltip)
	{
		this(null,actionCommand,tooltip);
	}

	public ActionButtonBase(String name)
	{
		this(null,name,null);
	}

	/**
	 * Runs dispose when the object is collected; the disposed check makes this do nothing if
	 * dispose already ran.
	 */
	@Override
	protected void finalize()
	{
		dispose();

	}

	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * Drops the icons, then empties the action and state lists and sets them to null. Toggle
	 * listeners are released, but that field is kept. fireToggle checks for null and so does
	 * nothing after disposal.
	 */
	@Override
	public void dispose()
	{
		if (this.isDisposed()) return;

		this.scaledIcon=null;

		synchronized(iconLock)
		{
			this.disabledIcon=null;
		}

		this.icon=null;

		if (this.actionListeners!=null)
		{
			this.actionListeners.clear();
			this.actionListeners=null;
		}

		if (this.stateListeners!=null)
		{
			this.stateListeners.clear();
			this.stateListeners=null;
		}

		removeMouseListener(mouseHandler);

		if (this.toggleListeners!=null)
		{
			this.toggleListeners.release();
		}

		this.disposed=true;
	}

	@Override
	public String getActionCommand2()
	{
		return this.actionCommand;
	}

	/**
	 * The hover and lowered bevels use the same two colours in swapped order. Focus is turned off
	 * later, through a FocusDisableTask queued with SwingUtils.invokeLater.
	 */
	private void initBorders()
	{
		this.flatBorder = BorderFactory.createEmptyBorder();

		this.hoverBorder=new CVS.ComponentsV2.ComponentBevelBorder(true);
		this.hoverBorder.setColors(highlightColor, backgroundColor);

		this.loweredBorder=new CVS.ComponentsV2.ComponentBevelBorder(true);
		this.loweredBorder.setColors(backgroundColor,highlightColor);

		this.setBorder(this.flatBorder);

		SwingUtils.invokeLater(new FocusDisableTask(this));
	}

	public synchronized void setIcon(ImageIcon icon)
	{
		this.icon=icon;
		this.updateIcon();
	}

	public synchronized ImageIcon getIcon()
	{
		return this.icon;
	}

	public synchronized ImageIcon getScaledIcon()
	{
		return this.scaledIcon;
	}

	/**
	 * On the event thread, the work is handed to an IconUpdateTask that is attached once, with
	 * zero delay, to the default timer group. Otherwise it runs inline: rescale, drop the stale
	 * gray copy, recompute the insets, then refresh. Example: a preferred size of 24x24 scales to
	 * 20x20, and a 20x20 result gives insets (2,2,2,2).
	 */
	void updateIcon()
	{
		if (SwingUtils.isOnEventThread())
		{
			IconUpdateTask task=new IconUpdateTask(this);

			TimerRegistry.getInstance().getDefaultGroup().attachOnce(task,0L);
		}
		else
		{
			if (this.icon!=null)
			{
				java.awt.Dimension d=this.getPreferredSize();
				this.scaledIcon=ImageTools.scaleIcon(this.icon,d.width-4,d.height-4);
				synchronized(iconLock)
				{
					this.disabledIcon=null;
				}

				// computeIconX and computeIconY read scaledIcon, so they must come after the
				// rescale.
				int x = this.computeIconX();
				int y = this.computeIconY();

				this.iconInsets.set(y,x,y,x);
			}

			// Runs even when there is no icon, so a stale gray copy is cleared or rebuilt.
			refreshDisabledIcon();
		}
	}

	/**
	 * Uses the same thread split as updateIcon, through RefreshIconTask. Off the event thread, a
	 * gray copy is built only while the button is disabled and has a scaled icon. It is reused
	 * while its width and height still match scaledIcon; in every other case it is cleared.
	 */
	final void refreshDisabledIcon()
	{
		if (SwingUtils.isOnEventThread())
		{
			RefreshIconTask task=new RefreshIconTask(this);
			TimerRegistry.getInstance().getDefaultGroup().attachOnce(task,0L);
		}
		else
		{	synchronized(iconLock)
			{
				if (!isEnabled() && this.scaledIcon!=null)
				{
					if (disabledIcon!=null
							&& disabledIcon.getIconWidth()==this.scaledIcon.getIconWidth()
							&& disabledIcon.getIconHeight()==this.scaledIcon.getIconHeight())
					{
						// Do nothing, old image is still valid
					}
					else
					{
						this.disabledIcon=ImageTools.toGrayIcon(this.scaledIcon);
					}
				}
				else
				{
					this.disabledIcon=null;
				}

				this.repaint();
			}
		}
	}

	private void updateBounds(java.awt.Dimension dim)
	{
		this.bounds.setBounds(0,0,dim.width,dim.height);
		this.repaint();
	}

	// Horizontal offset that centers the scaled icon
	private int computeIconX()
	{
		int x=0;

		int w = this.getPreferredSize().width;
		ImageIcon scaled = this.scaledIcon;

		if (scaled!=null && w>0)
		{
			// Halves the leftover width: a width of 30 and an icon 20 wide give 5. An icon wider
			// than the component gives a negative offset.
			x = (w - scaled.getIconWidth()) >> 1;
		}

		return x;
	}

	// Vertical offset that centers the scaled icon
	private int computeIconY()
	{
		int y=0;

		int h = this.getPreferredSize().height;

		if (scaledIcon!=null && h>0)
		{
			y = (h - this.scaledIcon.getIconHeight()) >> 1;
		}

		return y;
	}

	/**
	 * Pins the minimum, maximum and preferred sizes to dim, then rescales the icon, since scaling
	 * reads the preferred size.
	 */
	public synchronized void setFixedSize(java.awt.Dimension dim)
	{
		this.setMinimumSize(dim);
		this.setMaximumSize(dim);
		this.setPreferredSize(dim);
		this.updateBounds(dim);
		this.updateIcon();
	}

	public void setDimensions(int width, int height)
	{
		this.setFixedSize(new java.awt.Dimension(width, height));
	}

	/**
	 * Changes only the width of each size and keeps the current heights; setHeight mirrors this
	 * for the height.
	 */
	public synchronized void setWidth(int width)
	{
		this.setMinimumSize(new java.awt.Dimension(width, this.getMinimumSize().height));
		this.setMaximumSize(new java.awt.Dimension(width, this.getMaximumSize().height));
		this.setPreferredSize(new java.awt.Dimension(width, this.getPreferredSize().height));
		this.updateBounds(new java.awt.Dimension(width, this.getPreferredSize().height));
		this.updateIcon();
	}

	public synchronized void setHeight(int height)
	{
		this.setMinimumSize(new java.awt.Dimension(this.getMinimumSize().width, height));
		this.setMaximumSize(new java.awt.Dimension(this.getMaximumSize().width, height));
		this.setPreferredSize(new java.awt.Dimension(this.getPreferredSize().width, height));
		this.updateBounds(new java.awt.Dimension(this.getPreferredSize().width, height));
		this.updateIcon();
	}

	public void addActionListener(StringActionListener listener)
	{
		this.actionListeners.add(listener);
	}

	public void removeActionListener2(StringActionListener listener)
	{
		this.actionListeners.removeIdentity(listener);
	}

	/**
	 * Calls each action listener in list order with the action command; an exception from one
	 * listener is reported and the rest still run.
	 */
	@Override
	public void fireClick()
	{
		StringActionListener listener;
		for(int i=0;i<this.actionListeners.size();i++)
		{
			listener=(StringActionListener)this.actionListeners.get(i);

			try
			{
				listener.actionPerformed(this.actionCommand);
			}
			catch(Exception e)
			{
				ErrorReporter.report(e,this.getClass(),"ComponentsV2/Buttons/ACVSToolToggleButton - actionPerformed: "+this.actionCommand);
			}
		}
	}

	public void addToggleListener(StringActionListener listener)
	{
		this.toggleListeners.add(listener);
	}

	@Override
	public void removeActionListener4(StringActionListener listener)
	{
		this.toggleListeners.removeIdentity(listener);
	}

	/**
	 * Flips the selection first, so state listeners see the new value before any toggle listener
	 * runs.
	 */
	@Override
	public void fireAction()
	{
		setSelected2(!isSelected2());

		StringActionListener listener;
		for(int i=0;i<this.toggleListeners.size();i++)
		{
			listener=(StringActionListener)this.toggleListeners.get(i);

			try
			{
				listener.actionPerformed(this.actionCommand);
			}
			catch(Exception e)
			{
				ErrorReporter.report(e,this.getClass(),"ComponentsV2/ACVSTolToggleButton - actionPerformed: "+this.actionCommand);
			}
		}
	}

	public void addStateListener(ToggleListener l)
	{
		this.stateListeners.add(l);
	}

	@Override
	public void removeStateListener(ToggleListener l)
	{
		this.stateListeners.removeIdentity(l);
	}

	/**
	 * Passes the action command and the current selected flag to each state listener.
	 */
	public void fireToggle()
	{
		if (stateListeners==null) return;

		ToggleListener listener;
		for(int i=0;i<this.stateListeners.size();i++)
		{
			listener=(ToggleListener)this.stateListeners.get(i);

			try
			{
				listener.onToggle(this.actionCommand, this.isSelected2());
			}
			catch(Exception e)
			{
				ErrorReporter.report(e,this.getClass(),"ComponentsV2/Buttons/ACVSToolToggleButton - toglePerformed: "+this.actionCommand);
			}
		}
	}

	@Override
	public boolean isSelected2()
	{
		return selected;
	}

	/**
	 * Changes the selection and repaints, but notifies no state listener.
	 */
	public void setSelectedNoNotify(boolean selected)
	{
		this.selected = selected;
		this.repaint();
	}

	@Override
	public void setSelected2(boolean selected)
	{
		this.selected = selected;
		this.fireToggle();
		this.repaint();
	}

	/**
	 * The glow is reset on every call. The gray icon is rebuilt only when the enabled flag
	 * actually changes, which is why flag is read before super.setEnabled.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		defaultRenderer.reset();

		boolean flag=enabled!=super.isEnabled();
		super.setEnabled(enabled);
		if (flag) refreshDisabledIcon();
	}

    /**
     * Gives GlowEffect the icon size, the source image and the toolbar glow colour. It draws the
     * glow 3 pixels up and left of the icon origin, scaled to the icon size plus 14, then draws
     * the icon on top.
     */
    private void paintDefaultIcon(Graphics g, ImageIcon icon)
    {
        int height = icon.getIconHeight();
        int width = icon.getIconWidth();
        Color color = ToolbarSettings.getInstance().getTopBarGlowColor();
        defaultRenderer.setGlowColor(color);
        defaultRenderer.setHeight(height);
        defaultRenderer.setWidth(width);
        defaultRenderer.setSource(icon.getImage());
		Image glowImage = defaultRenderer.getGlowImage();
		if(glowImage != null)
		{
			g.drawImage(glowImage, iconInsets.left - 3, iconInsets.top - 3, width + 14, height + 14, null);
		}

        icon.paintIcon(null, g, iconInsets.left, iconInsets.top);
    }

    /**
     * Sizes HighlightEffect to the whole component, using the theme colour instead of the toolbar
     * colour when the current theme reports isVersion2024. The highlight fills the component inset
     * by one pixel, and the icon is then drawn at iconInsets.
     */
    private void paintAlternateIcon(Graphics g, ImageIcon icon)
    {
        int height = this.getHeight();
        int width = this.getWidth();

        Color color = ToolbarSettings.getInstance().getTopBarGlowColor();

        ColorTheme theme = ThemeManager.getInstance().getCurrentSettings().getColorTheme();
        if(theme != null && theme.isVersion2024())
        {
            color = theme.getColor();
        }

        alternateRenderer.setHighlightColor(color);
        alternateRenderer.setHeight(height);
        alternateRenderer.setWidth(width);
        alternateRenderer.setSource(icon.getImage());
        java.awt.Image highlightImage = alternateRenderer.getHighlightImage();

		if(highlightImage != null)
		{
        	g.drawImage(highlightImage, 1, 1, this.getWidth() - 2, this.getHeight() - 2, null);
		}

		icon.paintIcon(null, g, iconInsets.left, iconInsets.top);
	}

	/**
	 * A disabled button draws only its gray icon and a flat border. Otherwise the states are
	 * tested in order: selected first, so a selected button keeps the pressed border even while
	 * hovered, then hovered, idle, pressed and releasing from stateHelper. Only the pressed state
	 * draws the plain icon with no effect.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		if (!isEnabled())
		{
			synchronized(iconLock)
			{
				if (this.disabledIcon!=null)
				{
					g.drawImage(this.disabledIcon.getImage(), this.iconInsets.left, this.iconInsets.top, null);
				}
			}

			this.showFlatBorder();
			return;
		}

		Color color = g.getColor();

		if (text!=null)
		{
			if (scaledIcon==null)
			{
				if (this.selected)
					g.setColor(ColorUtil.adjustBrightness(this.disabledTextColor));
				else
					g.setColor(this.disabledTextColor);
			}
		}

		if (text!=null)
		{
			g.setColor(this.foregroundColor);
			FontMetrics fontMetrics=g.getFontMetrics();
			// Centres the text in the component and then adds iconInsets: a width of 60 and text
			// 40 wide give x=10. The ascent is added because drawString takes a baseline.
			int x=(this.getWidth()-fontMetrics.stringWidth(text))>>1;
			int y=(this.getHeight()-fontMetrics.getHeight())>>1;
			g.drawString(this.text,this.iconInsets.left+x,this.iconInsets.top+y+fontMetrics.getAscent());
		}

		g.setColor(color);

		if (this.selected)
		{
			if (this.shouldShiftOnPress()) g.translate(1,1);

			if (scaledIcon!=null)
			{
				if (useAlternateRenderer)
				{
					paintAlternateIcon(g, scaledIcon);
				}
				else
				{
					paintDefaultIcon(g, scaledIcon);
				}
			}

			// Undoing the translation leaves the original origin for the border and for later
			// painting.
			if (this.shouldShiftOnPress()) g.translate(-1,-1);

			this.showPressedBorder();
		}

		else if (this.stateHelper.isHovered())
		{
			if (this.shouldShiftOnPress()) g.translate(0,0);

			if (scaledIcon!=null)
			{
				if (useAlternateRenderer)
				{
					paintAlternateIcon(g, scaledIcon);
				}
				else
				{
					paintDefaultIcon(g, scaledIcon);
				}
			}

			// Empty hook; this state sets no border, so the border set last stays.
			this.paintHover();
		}

		else if (this.stateHelper.isIdle())
		{
			if (this.shouldShiftOnPress()) g.translate(0,0);

			if (scaledIcon!=null)
			{
				if (useAlternateRenderer)
				{
					paintAlternateIcon(g, scaledIcon);
				}
				else
				{
					paintDefaultIcon(g, scaledIcon);
				}
			}

			this.showNormalBorder();
		}

		else if (this.stateHelper.isPressed())
		{
			if (this.shouldShiftOnPress()) g.translate(1,1);


			if (scaledIcon!=null)
			{
				scaledIcon.paintIcon(null, g, this.iconInsets.left,this.iconInsets.top);
			}

			if (this.shouldShiftOnPress()) g.translate(-1,-1);

			this.showLoweredBorder();
		}

		else if (this.stateHelper.isReleasing())
		{
			if (this.shouldShiftOnPress()) g.translate(0,0);


			if (scaledIcon!=null)
			{
				if (useAlternateRenderer)
				{
					paintAlternateIcon(g, scaledIcon);
				}
				else
				{
					paintDefaultIcon(g, scaledIcon);
				}
			}

			this.showHoverBorder();
		}
	}


	/**
	 * Swing shows a TitledToolTip bound to this button in place of the default tooltip.
	 */
	@Override
	public JToolTip createToolTip()
	{
		CVS.ComponentsV2.tooltip.TitledToolTip t = new CVS.ComponentsV2.tooltip.TitledToolTip();
		t.setComponent(this);

		return t;
	}

	public void showLoweredBorder()
	{
		this.setBorder(this.loweredBorder);
	}

	public void paintHover()
	{
	}

	public void showNormalBorder()
	{
		this.setBorder(this.flatBorder);
	}

	public void showHoverBorder()
	{
		this.setBorder(this.hoverBorder);
	}

	public void showFlatBorder()
	{
		this.setBorder(this.flatBorder);
	}

	public void showPressedBorder()
	{
		this.setBorder(this.loweredBorder);
	}

	private boolean shouldShiftOnPress()
	{
		return shiftOnPress;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Color getDisabledTextColor()
	{
		return disabledTextColor;
	}

	public void setDisabledTextColor(Color disabledTextColor)
	{
		this.disabledTextColor = disabledTextColor;
	}

	public void setForegroundColor(Color color)
	{
		this.foregroundColor = color;
	}

	protected boolean isSelectedState()
	{
		return selected;
	}

	protected Color getBackgroundColor()
	{
		return backgroundColor;
	}

	/**
	 * The hover and lowered borders take the new colour too.
	 */
	public void setBackgroundColor(Color color)
	{
		this.backgroundColor = color;
		this.hoverBorder.setColors(highlightColor, backgroundColor);
		this.loweredBorder.setColors(backgroundColor, highlightColor);
		repaint();
	}

	/**
	 * Each call builds a fresh effect object for the chosen mode and leaves the other mode's
	 * object as it is.
	 */
	public void setAlternateRendering(boolean selected)
	{
		this.useAlternateRenderer = selected;
		if (this.useAlternateRenderer)
			this.alternateRenderer = new HighlightEffect(this);
		else
			this.defaultRenderer = new GlowEffect(this);
	}

	/**
	 *
	 * @param animated Set to true to turn on glowing/dimming, set to false to turn off.
	 */
	public void setAnimated(boolean animated)
	{
		this.animated = animated;
	}

}
