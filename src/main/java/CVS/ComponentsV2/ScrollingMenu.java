/*
 * A menu whose items can be scrolled one at a time through WheelScrollHelper objects, and building
 * one needs a set order. initScrolling creates a helper and adds its up and down arrows. Each
 * later add registers the item with that helper and attaches the helper as the item's mouse wheel
 * listener. finishScrolling then adds the toggle button, sizes and lays out the items, and files
 * the helper in children. scrollTo and setFont reach every filed helper, and removeAll disposes of
 * them.
 */
package CVS.ComponentsV2;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A <code>JMenu</code> whose entries can be scrolled through helper
 * components and the mouse wheel.
 */
public class ScrollingMenu
    extends JMenu
{
	/**
	 * A single timer shared by all ScrollingMenu instances.
	 */
	static ScrollTimer2 scrollTimer = new ScrollTimer2();

	/**
	 * Finished helpers, one for each initScrolling/finishScrolling pair.
	 */
	private Vector children = new Vector<>();
	/**
	 * The helper being built between initScrolling and finishScrolling, and null otherwise; items
	 * added while it is null are not registered with any helper.
	 */
	private WheelScrollHelper wheelHelper;

	public ScrollingMenu(String name)
	{
		super(name);
	}

	@Override
	public JMenuItem add(JMenuItem mi)
	{
		super.add(mi);
		if (wheelHelper != null)
		{
			wheelHelper.addItem(mi);
			mi.addMouseWheelListener(wheelHelper);
		}
		return mi;
	}

	@Override
	public Component add(Component c)
	{
		super.add(c);
		if (wheelHelper != null)
		{
			wheelHelper.addItem(c);
			c.addMouseWheelListener(wheelHelper);
		}
		return c;
	}

	@Override
	public void addSeparator() {
		// Goes through add(Component), so a separator added during scrolling setup also joins the
		// helper.
		add(new JPopupMenu.Separator());
	}

	/**
	 * Callers get null for ScrollTarget entries, while getMenuComponentCount, which is not
	 * overridden, still counts them.
	 */
	@Override
	public Component getMenuComponent(int n)
	{
		Component comp = super.getMenuComponent(n);

		// Hide our artificial entries
		if (comp instanceof ScrollTarget)
		{
		  comp = null;
		}

		return comp;
	}

	public void initScrolling(boolean up, int height)
	{
		wheelHelper = new WheelScrollHelper(this, up, height);
		// The arrows go through super.add, so they are not registered with the helper as items.
		super.add(wheelHelper.upArrow);
		super.add(wheelHelper.downArrow);
	}

	public void finishScrolling()
	{
		// Needs a preceding initScrolling call; with wheelHelper null, this line throws a
		// NullPointerException.
		super.add(wheelHelper.toggleButton);
		wheelHelper.updateForFont(getFont());
		wheelHelper.layoutItems();
		wheelHelper.refresh();
		children.add(wheelHelper);
		wheelHelper = null;
	}

	@Override
	public void removeAll()
	{
		super.removeAll();

		// Each filed helper is removed and disposed of. A helper still being built in wheelHelper
		// is left as it is.
		while (!children.isEmpty())
		{
			((WheelScrollHelper) children.remove(0)).dispose();
		}
	}

	public void scrollTo(int direction)
	{
		if (children == null)
		{
			return;
		}

		// All helpers move together, and a direction of 0 moves none of them.
		for (int i = 0; i < children.size(); ++i)
		{
		  WheelScrollHelper wsh = (WheelScrollHelper) children.elementAt(i);
			if (wsh != null)
			{
				// A negative direction scrolls up one item, a positive one down.
				if (direction < 0)
					wsh.scrollUp();
				else if (direction > 0)
					wsh.scrollDown();
			}
		}
	}

	/**
	 * Override of setFont so we can dispatch updated font information to our
	 * scroller helpers.
	 */
	@Override
	public void setFont(Font pFont)
	{
		super.setFont(pFont);

		// The JMenu constructor can call setFont before the field initialisers run, when
		// wheelHelper and children are still null; these checks cover that case.
		if (wheelHelper != null)
		{
			wheelHelper.updateForFont(pFont);
		}

		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
			{
				WheelScrollHelper nextHelper = (WheelScrollHelper) children.get(i);
				if (nextHelper != null)
				{
					nextHelper.updateForFont(pFont);
				}
			}

		}
		JPopupMenu pm = getPopupMenu();
		if (pm != null)
		{
			// After the helpers have been re-measured, the popup's UI is rebuilt so the new font
			// takes effect.
			pm.updateUI();
		}

	}

}
