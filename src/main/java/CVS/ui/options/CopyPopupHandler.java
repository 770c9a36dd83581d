/*
 * Builds and shows three kinds of popup over the options tables: a one-item copy menu, a cached
 * order entry menu, and a default menu rebuilt on each click from subscriber items. Each show
 * method first asks the owner for the quote and column under the mouse and stores them in a
 * ClickContext. copyText later sends that context to the change handler together with the copied
 * text. The copy and order entry popups are built lazily once and then reused. Each popup goes to
 * the owner's showMenu before display, and release detaches the copy listener and drops the owner.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.alarms.AlarmManager;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu handler for the options table.
 * Builds and shows copy and order entry popups for the clicked cell.
 */
class CopyPopupHandler extends LifecycleObject
{
	/**
	 * Supplies the quote and column under a point and receives each popup before it is shown;
	 * release sets it to null.
	 */
	private PopupOwner owner;
	private CopyMenuListener copyListener;
	/**
	 * The click target recorded by the latest show call, which copyText reads.
	 */
	private ClickContext clickContext;
	private JPopupMenu copyPopup;
	private JMenuItem copyItem;
	/**
	 * Model of the cached order entry popup; showOptionsPopup sets its value on each click.
	 */
	private DefaultMenuModel optionsTable;
	private OrderEntryPopupMenu optionsPopup;
	/**
	 * Collects the items for the default popup after subscribing to the clicked quote and column.
	 */
	private TableQuoteSubscriber menuBuilder;
	/**
	 * Receives copied text together with the click target; the same handler is given to
	 * menuBuilder.
	 */
	private ChangeHandler clipboardSink;

	public CopyPopupHandler(PopupOwner owner, AlarmManager alarmManager, ChangeHandler clipboardSink)
	{
		this.owner = owner;
		this.clipboardSink = clipboardSink;
		this.menuBuilder = new TableQuoteSubscriber(alarmManager, clipboardSink);
	}

	@Override
	public void release()
	{
		// Repeat calls return here, so the subscriber is released only once.
		if (isReleased())
		{
			return;
		}

		menuBuilder.release();

		// copyItem exists only once the copy popup has been built.
		if (copyItem != null)
		{
			copyItem.removeActionListener(copyListener);
		}

		owner = null;
		this.clipboardSink = null;
		copyListener = null;
		super.release();
	}

	/**
	 * Shows the copy-to-clipboard popup for the given mouse event.
	 */
	public void showCopyPopup(MouseEvent event)
	{
		try
		{
			QuoteModel quote = owner.cellAt(event.getPoint());

			final OptionColumn column = owner.columnAt(event.getPoint());
			clickContext = new ClickContext(this, quote, column);

			// Built on the first call only; later calls reuse the same popup and listener.
			createCopyPopup();
			copyPopup.show((Component) owner, event.getX(), event.getY());
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "AO - show copy popup");
		}
	}

	/**
	 * Shows the order entry popup for the given value, or the default popup
	 * when the value is a contract.
	 */
	public void showOptionsPopup(MouseEvent event, Object o)
	{
		try
		{
			if (o != null && o instanceof Contract)
			{
				showDefaultPopup(event);
				return;
			}
			QuoteModel quote = owner.cellAt(event.getPoint());

			final OptionColumn column = owner.columnAt(event.getPoint());
			clickContext = new ClickContext(this, quote, column);

			createOptionsPopup();
			// The cached popup is reused, so its model value is replaced on each click before the
			// selected path is trimmed and the contingency submenu is moved.
			optionsTable.setValue(o);
			optionsPopup.trimSelectedPath();
			moveContingencyToEnd(optionsPopup);

			// Shown on the event's source component, whereas the other popups are shown on the
			// owner.
			optionsPopup.show(event.getComponent(), event.getX(), event.getY());
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "AO - show OE popup");
		}
	}

	/**
	 * Builds and shows the default popup (order entry menu when an account is
	 * active, a plain popup otherwise) for the option at the mouse position.
	 */
	public void showDefaultPopup(MouseEvent event)
	{
		try
		{
			QuoteModel quote = owner.cellAt(event.getPoint());

			final OptionColumn column = owner.columnAt(event.getPoint());
			clickContext = new ClickContext(this, quote, column);

			// Subscribing first lets getSnapshot below return the items for this quote and column.
			menuBuilder.subscribe(quote, column);

			// A new menu is built on every call; without an active account it is a plain popup
			// that holds only the subscriber items.
			JPopupMenu menu = null;
			if (FeatureGate.hasActiveAccount())
			{
				// With no order entry instance, the checker stays null and the menu is built
				// without one.
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				ActionPermissionChecker checker = null;
				if (api != null)
				{
					checker = api.getOrdersManager();
				}

				OrderEntryPopupMenu orderMenu = new OrderEntryPopupMenu(checker);
				orderMenu.addActionHandler(new OrderMenu());

				orderMenu.setKeepItems(true);
				orderMenu.setRemoveOnHide(false);

				DefaultMenuModel options = new DefaultMenuModel("OptionsTable/Options");
				options.setMode(MenuMode.QUOTES_MONITOR);
				orderMenu.setModelAndRefresh(options);

				menu = orderMenu;
			}
			else
			{
				menu = new JPopupMenu();
			}

			ObjectListView items = menuBuilder.getSnapshot();
			for (int i = 0; i < items.size(); i++)
			{
				menu.add((Component) items.get(i));
			}

			owner.showMenu(menu);
			// Reordering runs after the owner's showMenu hook and before the font is applied and
			// the menu is shown.
			moveContingencyToEnd(menu);

			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			SwingUtils2.applyFontToMenu(menu, font);
			menu.show((Component) owner, event.getX(), event.getY());
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "AO - show default popup");
		}
	}

	/**
	 * Moves the first submenu titled exactly "Contingency", along with any separator directly
	 * after it, to just before the menu's last component, then collapses runs of separators. For
	 * example, [A, C, S, B, Z] becomes [A, B, C, S, Z]. A menu without that submenu returns before
	 * any change.
	 */
	private void moveContingencyToEnd(JPopupMenu menu)
	{
		int menuIndex = -1;
		for (int j = 0; j < menu.getComponentCount(); j++)
		{
			if (menu.getComponent(j) instanceof JMenu)
			{
				final JMenu contingencyMenu = (JMenu) menu.getComponent(j);
				if (contingencyMenu.getText().equals("Contingency"))
				{
					menuIndex = j;
					break;
				}
			}
		}
		if (menuIndex < 0)
		{
			return;
		}

		int separatorIndex = -1;
		if (menuIndex < menu.getComponentCount() - 1)
		{
			if (menu.getComponent(menuIndex + 1) instanceof JPopupMenu.Separator)
			{
				separatorIndex = menuIndex + 1;
			}
		}

		// Detach the separator that follows the contingency menu, if any
		Component separator = null;
		// The separator is removed first because its index is above menuIndex, so menuIndex still
		// points at the contingency menu afterwards.
		if (separatorIndex > 0)
		{
			separator = menu.getComponent(separatorIndex);
			menu.remove(separatorIndex);
		}

		Component contingency = menu.getComponent(menuIndex);
		menu.remove(menuIndex);

		// Both inserts use the count minus one, so the separator lands right after the contingency
		// menu and both sit ahead of the final component.
		menu.insert(contingency, menu.getComponentCount() - 1);

		if (separator != null)
		{
			menu.insert(separator, menu.getComponentCount() - 1);
		}

		// Remove consecutive separators until none are left
		boolean flag = false;
		// Scans from the end and removes the earlier of two adjacent separators. Each removal
		// shifts indices, so the scan restarts until a pass removes nothing. For example, [X, S,
		// S, S, Y] needs two removals to become [X, S, Y].
		do
		{
			flag = false;
			boolean separatorFound = false;
			for (int k = menu.getComponentCount() - 1; k >= 0; k--)
			{
				if (menu.getComponent(k) instanceof JPopupMenu.Separator)
				{
					if (separatorFound)
					{
						menu.remove(k);
						flag = true;
						break;
					}
					separatorFound = true;
				}
				else
				{
					separatorFound = false;
				}
			}
		}
		while (flag);
	}

	/**
	 * Builds the order entry popup once, with the order entry API's permission checker when that
	 * API exists, items kept across hides, and the quotes-monitor mode. It also creates the shared
	 * copy listener if that does not exist yet; later calls return at once.
	 */
	private void createOptionsPopup()
	{
		if (optionsPopup != null)
		{
			return;
		}

		if (copyListener == null)
		{
			copyListener = new CopyMenuListener(this);
		}

		OrderEntryAPI api = OrderEntryAPI.getInstance();
		ActionPermissionChecker checker = null;
		if (api != null)
		{
			checker = api.getOrdersManager();
		}

		optionsPopup = new OrderEntryPopupMenu(checker);
		optionsPopup.addActionHandler(new OrderMenu());

		optionsPopup.setKeepItems(true);
		optionsPopup.setRemoveOnHide(false);

		optionsTable = new DefaultMenuModel("OptionsTable/Options");
		optionsTable.setMode(MenuMode.QUOTES_MONITOR);
		optionsPopup.setModelAndRefresh(optionsTable);

		owner.showMenu(optionsPopup);
	}

	/**
	 * Builds the one-item copy popup once; its item carries the action command "Copy to Clipboard"
	 * and fires the shared CopyMenuListener, which is created with this handler.
	 */
	private void createCopyPopup()
	{
		if (copyPopup != null)
		{
			return;
		}

		if (copyListener == null)
		{
			copyListener = new CopyMenuListener(this);
		}

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		copyItem = new JMenuItem(Messages.getMessage("General", "Copy to clipboard"), IconLoader.loadIcon("Copy to clipboard"));
		copyItem.setActionCommand("Copy to Clipboard");
		copyItem.setFont(font);
		copyItem.addActionListener(copyListener);

		copyPopup = new JPopupMenu();
		copyPopup.add(copyItem);

		owner.showMenu(copyPopup);
	}

	void copyText(String text)
	{
		// clickContext is set only by the show methods, so a popup must have been shown before
		// this call.
		clipboardSink.onChange(text, clickContext.getTarget(), clickContext.getColumn());
	}

	/**
	 * Applies the given font to both popup menus.
	 */
	public void applyFont(Font font)
	{
		// A null font leaves both menus as they are.
		if (font == null)
		{
			return;
		}

		SwingUtils2.applyFontToMenu(copyPopup, font);
		SwingUtils2.applyFontToMenu(optionsPopup, font);
	}
}
