/*
 * A radio button that reports each change of its item state as its command string to
 * StringActionListeners. It maps the Enter and Escape keys to onStart and onStop of
 * StartStopListeners. The constructor wires a RadioItemListener, whose events reach fireAction,
 * and a RadioKeyListener. A ComponentStylable receives the button after construction and each new
 * font afterwards. Changes of text or font clear any explicit sizes so that layout measures the
 * button again, while onAction fixes all three sizes from the current font metrics.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JRadioButton;

public class RadioButton extends JRadioButton implements ActionCallback
{
  private boolean disposed = false;
  /**
   * The string passed to every action listener; it is fixed at construction.
   */
  private String command;
  /**
   * StringActionListeners, called by fireAction in list order.
   */
  private ObjectList actionListeners;
  /**
   * StartStopListeners for Enter and Escape, called by handleKey in list order.
   */
  private ObjectList keyHandlers;
  private RadioKeyListener keyListener;
  private RadioItemListener itemListener;
  /**
   * The superclass constructor may call setFont before this field is assigned, which is why
   * setFont checks it for null.
   */
  private final ComponentStylable fontHandler;

  public RadioButton(String command, String text)
  {
    // Passes a new EmptyListener as the style handler.
    this(command, text, new EmptyListener());
  }

  public RadioButton(String command, String text, ComponentStylable fontHandler)
  {
    super(text);
    // fontHandler is assigned before the setFont below, so that call already hands the default
    // font to the handler.
    this.fontHandler = fontHandler;
    this.command = command;
    actionListeners = new ObjectList(1);
    itemListener = new RadioItemListener(this);
    addItemListener(itemListener);
    keyHandlers = new ObjectList(1);
    {
      keyListener = new RadioKeyListener(this);
      addKeyListener(keyListener);
    }
    // The handler thus gets applyStyle(font) here and then applyStyle(this) on the next line.
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    fontHandler.applyStyle(this);
  }

  /**
   * Runs only once. It detaches the item listener so that selection changes stop reaching
   * fireAction, and it releases the action list. The key listener and the key handlers stay
   * registered.
   */
  public void dispose()
  {
    if (disposed)
    {
      return;
    }
    disposed = true;
    removeItemListener(itemListener);
    itemListener = null;
    actionListeners.release();
  }

  @Override
  public void setText(String text)
  {
    // Sizes are reset only when the text really changes, and a null old text counts as a change.
    // For example, calling setText("A") twice resets the sizes at most once.
    String current = getText();
    super.setText(text);
    if (current == null || !current.equals(text))
    {
      resetSize();
    }
  }

  public String getCommand()
  {
    return command;
  }

  public void addActionListener(StringActionListener actionListener)
  {
    actionListeners.add(actionListener);
    return;
  }

  public void removeActionListener(StringActionListener actionListener)
  {
    actionListeners.removeIdentity(actionListener);
    return;
  }

  /**
   * Other names under which callers register and unregister a listener; the same as
   * addActionListener and removeActionListener.
   */
  public void addCommandListener(StringActionListener actionListener)
  {
    addActionListener(actionListener);
  }

  public void removeCommandListener(StringActionListener actionListener)
  {
    removeActionListener(actionListener);
  }

  public void addFireListener(StringActionListener actionListener)
  {
    addActionListener(actionListener);
  }

  public void removeFireListener(StringActionListener actionListener)
  {
    removeActionListener(actionListener);
  }

  public void addListener(StringActionListener actionListener)
  {
    addActionListener(actionListener);
  }

  public void removeListener(StringActionListener actionListener)
  {
    removeActionListener(actionListener);
  }

  public void addStringActionListener(StringActionListener actionListener)
  {
    addActionListener(actionListener);
  }

  public void addFontListener(StringActionListener actionListener)
  {
    addActionListener(actionListener);
  }

  public void removeFontListener(StringActionListener actionListener)
  {
    removeActionListener(actionListener);
  }

  public void addActionObserver(StringActionListener actionListener)
  {
    addActionListener(actionListener);
  }

  public void removeActionObserver(StringActionListener actionListener)
  {
    removeActionListener(actionListener);
  }

  public void addSelectionListener(StringActionListener actionListener)
  {
    addActionListener(actionListener);
  }

  public void removeSelectionListener(StringActionListener actionListener)
  {
    removeActionListener(actionListener);
  }

  /**
   * The same as dispose.
   */
  public void destroy()
  {
    dispose();
  }

  protected void fireAction()
  {
    // The size is read on every pass. Each listener gets the command, and an exception from one
    // listener is reported without stopping the others.
    for (int cnt = 0; cnt < actionListeners.size(); cnt++)
    {
      StringActionListener actionListener = (StringActionListener) actionListeners.get(cnt);
      try
      {
        // The command is sent on selection and on deselection alike, since RadioItemListener
        // forwards every item event.
        actionListener.actionPerformed(command);
      }
      catch (Exception e3)
      {
      	CVS.util.ErrorReporter.report(e3, getClass(), "ComponentsV2/CVSRadioButton - actionPerformed " + command);
      }
    }
  }

  public void setFixedSize(Dimension size)
  {
    setMaximumSize(size);
    setMinimumSize(size);
    setPreferredSize(size);
  }

  public void setFixedSize(int width, int Height)
  {
    // Sets maximum, minimum and preferred size to the same Dimension.
    setFixedSize(new Dimension(width, Height));
  }

  public void setWidth(int width)
  {
    // Only the width changes; each size keeps its current height.
    setMaximumSize(new Dimension(width, getMaximumSize().height));
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }

  /**
   * The same as setHeight.
   */
  public void setFixedHeight(int height)
  {
    setHeight(height);
  }

  public void setHeight(int height)
  {
    // Only the height changes; each size keeps its current width.
    setMaximumSize(new Dimension(getMaximumSize().width, height));
    setMinimumSize(new Dimension(getMinimumSize().width, height));
    setPreferredSize(new Dimension(getPreferredSize().width, height));
  }

  public int getPreferredWidth()
  {
    try
    {
      // The width is the text width in the current font plus 25 pixels; for example, text 60
      // pixels wide gives 85. If measuring fails, 25 is returned.
      return getFontMetrics(getFont()).stringWidth(getText())+25;
    }
     catch (Throwable e)
    {
    	CVS.util.ErrorReporter.report(e, getClass());
    }
    return 25;
  }

  public int getPreferredHeight()
  {
    try
    {
      // The height is the font's line height plus 10; for example, a 16-pixel line gives 26. If
      // measuring fails, 25 is returned.
      return getFontMetrics(getFont()).getHeight()+10;
    }
     catch (Throwable e)
    {
    	CVS.util.ErrorReporter.report(e, getClass());
    }
    return 25;
  }

  public void addKeyHandler(StartStopListener keyHandler)
  {
    keyHandlers.add(keyHandler);
    return;
  }

  public void removeKeyHandler(StartStopListener keyHandler)
  {
    keyHandlers.removeIdentity(keyHandler);
    return;
  }

  void handleKey(KeyEvent e)
  {
    // Each non-null handler gets onStart for Enter or onStop for Escape, and other keys do
    // nothing. An exception from one handler is reported and the loop goes on.
    for (int cntr = 0; cntr < keyHandlers.size(); cntr++)
    {
      StartStopListener keyHandler = (StartStopListener) keyHandlers.get(cntr);
      if (keyHandler != null)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
          try
          {
            keyHandler.onStart();
          }
           catch (Exception e2)
          {
          	CVS.util.ErrorReporter.report(e2, getClass(), "ComponentsV2/CVSRadioButton - enterPerformed");
          }
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
          try
          {
            keyHandler.onStop();
          }
           catch (Exception e2)
          {
          	CVS.util.ErrorReporter.report(e2, getClass(), "ComponentsV2/CVSRadioButton - escapePerformed");
          }
        }
      }
    }
  }

  @Override
  public void setFont(Font font)
  {
    Font old = getFont();
    super.setFont(font);
    // Sizes are reset only when the font differs from the old one, but the handler below is told
    // about every font set.
    if (old == null || !old.equals(font))
    {
      resetSize();
    }
    if (fontHandler != null)
    {
      fontHandler.applyStyle(font);
    }
  }

  @Override
  public void onAction()
  {
    // Fixes all three sizes to the measured text size plus padding, which replaces the unset state
    // left by resetSize.
    setFixedSize(getPreferredWidth(), getPreferredHeight());
  }

  public void resetSize()
  {
    // Setting a size to null makes Swing compute it again from the UI. Each size is cleared only
    // if it was set explicitly.
    if (isMaximumSizeSet())
    {
      setMaximumSize(null);
    }
    if (isPreferredSizeSet())
    {
      setPreferredSize(null);
    }
    if (isMinimumSizeSet())
    {
      setMinimumSize(null);
    }
  }
}
