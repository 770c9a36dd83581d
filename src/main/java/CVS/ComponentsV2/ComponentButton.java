/*
 * Swing button that carries a command string and passes it to StringActionListener callbacks.
 * Swing action events reach fireAction through a ButtonEventHandler, which also routes mouse
 * events to the overridable on* hooks; many public methods are alternate names that delegate to
 * the same listener, size and release operations. dispose detaches the handler and empties both
 * listener lists.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Override this class to make it behave differently when the user
 * clicks or presses the button.
 */
public class ComponentButton extends JButton
{
	/**
	 * The string handed to every listener; when it is null, fireAction notifies nobody.
	 */
	private String command;
	private Vector actionListeners;
	/**
	 * Listeners notified by firePress, which the event handler calls for clicks of any button
	 * other than the left one.
	 */
	private Vector pressListeners;
	private ButtonEventHandler eventHandler;
	
	public ComponentButton(String command)
	{
		super();
		
		this.command = command;
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		actionListeners = new Vector(1);
		pressListeners = new Vector(1);
		eventHandler = new ButtonEventHandler(this);
		// One handler serves both roles, so dispose can detach it from each.
		addActionListener(eventHandler);
		addMouseListener(eventHandler);
	}
	
	public void dispose() 
	{
		removeActionListener(eventHandler);
		removeMouseListener(eventHandler);
		eventHandler = null;
		actionListeners.clear();
		pressListeners.clear();
	}
		
	public String getCommand()
	{
		return command;
	}
	
	/**
	 * Null is ignored; adding the same listener twice makes it fire twice, and each
	 * removeFireListener call drops one occurrence.
	 */
	public void addFireListener(StringActionListener listener)
	{
		if(listener != null)
			actionListeners.addElement(listener);
	}
	
	public void removeFireListener(StringActionListener listener)
	{
		actionListeners.removeElement(listener);
	}

	/**
	 * Other names under which callers register and unregister a listener; the same as
	 * addFireListener and removeFireListener.
	 */
	public void addCommandListener(StringActionListener listener)
	{
		addFireListener(listener);
	}

	public void removeCommandListener(StringActionListener listener)
	{
		removeFireListener(listener);
	}

	public void addListener(StringActionListener listener)
	{
		addFireListener(listener);
	}

	public void removeListener(StringActionListener listener)
	{
		removeFireListener(listener);
	}

	public void addStringActionListener(StringActionListener listener)
	{
		addFireListener(listener);
	}

	public void removeStringActionListener(StringActionListener listener)
	{
		removeFireListener(listener);
	}

	/**
	 * This appends like addFireListener and does not replace a listener set earlier.
	 */
	public void setActionListener(StringActionListener listener)
	{
		addFireListener(listener);
	}

	public void addClickListener(StringActionListener listener)
	{
		addFireListener(listener);
	}

	public void setActionCallback(StringActionListener listener)
	{
		addFireListener(listener);
	}

	public void removeActionCallback(StringActionListener listener)
	{
		removeFireListener(listener);
	}

	/**
	 * The same as getCommand.
	 */
	public String getControlName()
	{
		return command;
	}

	public String getCommandId()
	{
		return command;
	}

	/**
	 * The same as dispose.
	 */
	public void release()
	{
		dispose();
	}

	public void releaseResources()
	{
		dispose();
	}

	public void cleanup()
	{
		dispose();
	}
	
	/**
	 * Listeners run only on the event-dispatch thread: from any other thread a ButtonFireTask is
	 * queued, which calls this method again on that thread. Each listener's exception is reported
	 * and the loop goes on to the next one.
	 */
	public void fireAction()
	{
		// If the component is called with another thread ...
		if(!SwingUtils.isOnEventThread())
		{
			SwingUtils.invokeLater(new ButtonFireTask(this));
		}
		else
		{
			for(int i=0;i<actionListeners.size();i++)
			{
				StringActionListener listener = (StringActionListener)actionListeners.elementAt(i);
				
				if(listener != null && command != null)
				{
					try
					{
						listener.actionPerformed(command);
					}
					catch(Exception exception)
					{
						ErrorReporter.report(exception,getClass(),
							"ComponentsV2/CVSButton - actionPerformed" + command);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike fireAction, this runs on the calling thread and passes command even when it is null.
	 */
	protected void firePress() 
	{
		for(int i=0;i<pressListeners.size();i++)
		{
			StringActionListener listener = (StringActionListener)pressListeners.elementAt(i);
			
			try
			{
				listener.actionPerformed(command);
			}
			catch(Exception exception)
			{
				ErrorReporter.report(exception,getClass(),
					"ComponentsV2/CVSButton - actionPerformed" + command);
			}
		}
	}
	
	/**
	 * Setting minimum, maximum and preferred to one size keeps layouts that honour these sizes
	 * from stretching or shrinking the button.
	 */
	public void setFixedSize(Dimension size)
	{
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
	}
	
	public void setFixedSize(int width,int height)
	{
		setFixedSize(new Dimension(width,height));
	}
	
	/**
	 * Changes only the width of each of the three sizes and keeps their current heights;
	 * setFixedHeight does the converse.
	 */
	public void setFixedWidth(int width)
	{
		setMinimumSize(new Dimension(width,getMinimumSize().height));
		setMaximumSize(new Dimension(width,getMaximumSize().height));
		setPreferredSize(new Dimension(width,getPreferredSize().height));
	}
	
	/**
	 * The names under which callers fix the button's size: the same as setFixedSize and
	 * setFixedWidth.
	 */
	public void setButtonSize(int width, int height)
	{
		setFixedSize(width, height);
	}

	public void setIconSize(int width, int height)
	{
		setFixedSize(width, height);
	}

	public void updateBounds(Dimension size)
	{
		setFixedSize(size);
	}

	public void setWidth(int width)
	{
		setFixedWidth(width);
	}

	public void setButtonWidth(int width)
	{
		setFixedWidth(width);
	}

	public void setFixedHeight(int height)
	{
		setMinimumSize(new Dimension(getMinimumSize().width,height));
		setMaximumSize(new Dimension(getMaximumSize().width,height));
		setPreferredSize(new Dimension(getPreferredSize().width,height));
	}
	
	/**
	 * The width and height the button needs for its text and icon; the same as getNaturalWidth
	 * and getNaturalHeight.
	 */
	public int getPreferredWidth()
	{
		return getNaturalWidth();
	}

	public int getButtonWidth()
	{
		return getNaturalWidth();
	}

	public int getButtonHeight()
	{
		return getNaturalHeight();
	}

	/**
	 * Text width plus 10 pixels of padding plus the icon width; for example text 40 wide with a
	 * 16-pixel icon gives 66. Any failure is reported and 25 is returned.
	 */
	public int getNaturalWidth()
	{
		try
		{
			FontMetrics fm = getFontMetrics(getFont());
			Icon icon = getIcon();
	
			return fm.stringWidth(getText()) + 10 +
				(icon != null ? icon.getIconWidth() : 0);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,getClass());
			return 25;
		}
	}
	
	/**
	 * Font line height plus 10, so a height of 15 gives 25; a failure is reported and 25 is
	 * returned.
	 */
	public int getNaturalHeight()
	{
		try
		{
			FontMetrics fm = getFontMetrics(getFont());
	
			return fm.getHeight() + 10;
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,getClass());
			return 25;
		}
	}
	
	// Override me!
	protected void onClick() 
	{
	}
	
	// Override me!
	protected void onDoubleClick() 
	{
	}
	
	// Override me!
	protected void onRightClick() 
	{
	}
	
	// Override me!
	protected void onEnter() 
	{
	}
	
	// Override me!
	protected void onExit() 
	{
	}
	
	// Override me!
	protected void onPress() 
	{
	}
	
	// Override me!
	protected void onRelease() 
	{
	}
	
	/**
	 * Unlike getNaturalWidth, this also adds the left and right insets: icon 16, text 40 and
	 * insets of 2 and 2 give a fixed width of 70 pixels.
	 */
	public void sizeToContent()
	{
		try
		{
			Icon icon = getIcon();
			
			setFixedWidth((icon != null ? icon.getIconWidth() : 0) +
				getFontMetrics(getFont()).stringWidth(getText()) +
		    	(getInsets().left + getInsets().right) + 10);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,getClass(),"pack");
		}
	}
}
