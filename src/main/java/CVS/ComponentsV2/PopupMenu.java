/*
 * A popup menu that turns clicks on its items into string actions for registered
 * StringActionListeners. addLabelItem, addMenuItem, show and setFont check the thread first.
 * Called off the event thread, each posts a task through SwingUtils.invokeLater; the task calls
 * the same method again, which then takes the direct branch. Every added item gets the single
 * shared itemActionHandler. dispose runs once and releases the listener list.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.JMenuItem;

public class PopupMenu extends javax.swing.JPopupMenu
{
	private boolean disposed;

  private ObjectList actionListeners = new ObjectList();
  /**
   * One handler is shared by all items; it holds this menu.
   */
  private PopupActionListener itemActionHandler = new PopupActionListener(this);

  public void dispose()
  {
   if (disposed)
   {
     return;
   }
   disposed = true;
   actionListeners.release();
  }
	public boolean isDisposed()
	{
  return disposed;
  }

	public PopupMenu()
	{
		disposed=false;
	}

	public void addActionListener(StringActionListener l)
	{
    actionListeners.add(l);
	}

	public void removeActionListener(StringActionListener l)
	{
		actionListeners.removeIdentity(l);
	}

  void fireAction(String action)
	{
    // Listeners run in turn. An exception from one is reported with the action text, and the
    // remaining listeners still run.
    Iterator<StringActionListener> listeners = actionListeners.iterator();
    while (listeners.hasNext())
    {
      StringActionListener listener = listeners.next();
      try
      {
        listener.actionPerformed(action);
      }
      catch (Exception e)
      {
      	CVS.util.ErrorReporter.report(e, getClass(), "ComponentsV2/CVSPopoupMenu - actionPerformed" + action);
      }
    }
	}

  public void addLabelItem(String label)
  {
    // Off the event thread, the item is added later by AddLabelTask, so it is not yet in the menu
    // when this call returns.
    if (!SwingUtils.isOnEventThread())
    {
      SwingUtils.invokeLater(new AddLabelTask(this,label));
    }
    else
    {
      // Label items get the plain default font and the shared handler before they are added.
      JMenuItem item = new JMenuItem(label);
      item.addActionListener(itemActionHandler);
      item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      add(item);
    }
  }

  public void addMenuItem(JMenuItem item)
  {
    if (!SwingUtils.isOnEventThread())
    {
      SwingUtils.invokeLater(new AddMenuItemTask(this, item));
    }
    else
    {
  		item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
  		// The handler is attached to the item that add returns.
  		JMenuItem addedItem = add(item);
  		addedItem.addActionListener(itemActionHandler);
    }
	}

	@Override
	public void show(Component component, int x, int y)
	{
	  // When queued, the popup appears after this call has returned.
	  if (!SwingUtils.isOnEventThread())
    {
	    SwingUtils.invokeLater(new ShowPopupTask(this,component, x, y));
	    return;
	  }
		super.show(component, x, y);
	}

	@Override
  public void setFont(Font font)
	{
	  // Off the event thread, the font is applied later through SetPopupFontTask.
	  if (!SwingUtils.isOnEventThread())
    {
      SwingUtils.invokeLater(new SetPopupFontTask(this, font));
      return;
    }
		super.setFont(font);
	}
}
