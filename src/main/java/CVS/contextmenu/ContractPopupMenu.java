/*
 * Builds and shows the right-click menu for a chart host. A click on a contract gets order-entry
 * items when allowed, then the items of the shared ContractContextMenu builder and the host's own
 * items; a click elsewhere gets only the host's items. The menu is then post-processed: the
 * Contingency submenu moves near the end with doubled separators dropped, every item gets the
 * plain default font, and a scrollable menu taller than the screen is regrouped into a scrolling
 * section. Each step reports its own failures and returns null or does nothing rather than
 * throwing.
 */
package CVS.contextmenu;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ScrollablePopupMenu;
import CVS.ComponentsV2.MenuItemSize;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.quotes.DefaultDataFactory;
import CVS.quotes.RoundLotStudy;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * The popup menu creator for contracts.
 */
public class ContractPopupMenu extends LifecycleObject
{
	/** The source component for this popup. */
	protected MenuHost owner;
	/** The menu builder. */
	protected ContractContextMenu menuBuilder;

	/**
	 * Constructs a popup menu creator for the specified menu host.
	 */
	public ContractPopupMenu(MenuHost menuHost, PermissionMask pm, AlarmCallback handler)
	{
		// Passes no contract names to the four-argument constructor.
		this( menuHost, pm, (Iterator)null, handler );
	}

	public ContractPopupMenu(MenuHost menuHost, PermissionMask pm, Iterator contractNames, AlarmCallback handler)
	{
		owner = menuHost;
		// owner must be assigned first because it is read here; the builder shares the host's
		// chart alarms and this form gives it no extra items.
		menuBuilder = new ContractContextMenu(pm, owner.getChartAlarms(), contractNames, null, handler);
	}

	public ContractPopupMenu(MenuHost menuHost, PermissionMask pm, Iterator ctrs, Iterator extraItems, AlarmCallback handler)
	{
		owner = menuHost;
		menuBuilder = new ContractContextMenu(pm, owner.getChartAlarms(), ctrs, extraItems, handler);
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;
		// This menu owns its builder and releases it, while the host is only dropped.
		menuBuilder.release();
		owner = null;
		super.release();
	}

	/**
	 * Called to show a pop-up menu for the contract at the specified
	 * position in the chart.
	 */
	public void showPopup(MouseEvent me)
	{
		try
		{
			// The click point decides the menu kind: a contract under the pointer gets the full
			// contract menu, otherwise only the host's context items.
			QuoteModel qm = owner.findContractAt(me.getPoint());
			JPopupMenu menu = null;
			if (qm != null)
				menu = createMenu(qm, me);
			else
				menu = createContextMenu();
			// A null menu means building failed and was already reported, so nothing is shown.
			if (menu != null)
			{
				// Fonts are applied before scrolling is arranged, so the heights makeScrollable
				// measures come from the final font.
				updateMenuFont(menu);
				makeScrollable(menu, me);
				menu.show(owner.getComponent(),
					me.getX(), me.getY());
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report( e, getClass(), "Show contract popup" );
		}
	}
	/** Creates the popup menu dynamically. */
	protected JPopupMenu
	createMenu(QuoteModel qm, MouseEvent me)
	{
		try
		{
			if (qm == null)
				return null;
			JPopupMenu menu = null;
			// Round lot studies and DefaultDataFactory get no order entry items and start from an
			// empty JPopupMenu.
			if (!(qm instanceof RoundLotStudy) && !(qm instanceof DefaultDataFactory))
				menu = createOrderEntryMenu(qm, me);
			// Order entry returns null when the quote type is excluded, when there is no active
			// account, or on error; an empty menu is used in all those cases.
			if (menu == null)
				menu = new JPopupMenu();
			MenuTarget target = owner.findTargetAt(me.getPoint());
			// The builder is pointed at this quote and click target before its items are read.
			menuBuilder.showFor(qm, target);

			ObjectListView menuItems = menuBuilder.getItems();
			for( int i = 0; i < menuItems.size(); ++i )
			{
				// Every builder item must be a Component; any other type throws a
				// ClassCastException, which is reported below.
				Component c = (Component) menuItems.get( i );
				menu.add( c );
			}
			// Counting before populateMenu tells whether the host appended anything; that flag
			// decides in repositionContingency whether Contingency goes before the last item or
			// after it.
			int count = menu.getComponentCount();
			owner.populateMenu( menu );
			boolean menuUpdated = menu.getComponentCount() > count;
			repositionContingency( menu, menuUpdated );
			return menu;
		}
		catch (Throwable e)
		{
			ErrorReporter.report( e, getClass(), "Create popup menu for the contract" );
			return null;
		}
	}

	private JPopupMenu
	createOrderEntryMenu(QuoteModel qm, MouseEvent me)
	{
		try
		{
			if (qm == null)
				return null;
			// Without an active account no order-entry items are offered and the caller falls back
			// to a plain menu.
			if (!FeatureGate.hasActiveAccount())
				return null;
			OrderEntryAPI oe = OrderEntryAPI.getInstance();
			ActionPermissionChecker mm = null;
			// A missing OrderEntryAPI instance leaves the permission checker null, and that null
			// is still passed to the menu.
			if (oe != null)
				mm = oe.getOrdersManager();
			OrderEntryPopupMenu pmnu = new OrderEntryPopupMenu(mm);
			pmnu.addActionHandler(new OrderMenu());
			pmnu.setKeepItems(true);
			pmnu.setRemoveOnHide( false );
			DefaultMenuModel model = new DefaultMenuModel("ContractPopup");
			model.setMode(MenuMode.QUOTES_MONITOR);
			pmnu.setModelAndRefresh(model);
			Contract c = qm.getUnderlying();
			// The contract becomes the model value only when present; otherwise the menu keeps
			// only its model.
			if (c != null)
				pmnu.setModelValue(c);
			return pmnu;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Create OEpopup menu for the contract");
			return null;
		}
	}
	/** @see #createMenu */
	private JPopupMenu createContextMenu()
	{
		try
		{
			JPopupMenu pm = new JPopupMenu();
			// A click away from any contract shows only what the host adds.
			owner.populateMenu( pm );
			return pm;
		}
		catch (Throwable e )
		{
			ErrorReporter.report(e, getClass(), "Create context popup menu");
			return null;
		}
	}

	/** Moves the contingency submenu with its separator towards the end and drops doubled separators. */
	private void repositionContingency( JPopupMenu menu, boolean condition )
	{
		try
		{
			int index = -1;
			for( int i = 0; i < menu.getComponentCount(); i++ )
			{
				if( menu.getComponent( i ) instanceof JMenu )
					if (((JMenu)menu.getComponent(i)).getText().equals( "Contingency" ))
					{
						index = i;
						break;
					}
			}
			// Only the first top-level submenu titled exactly Contingency is moved; without one
			// the menu is left as built.
			if( index < 0 ) return;
			int separatorIndex = -1;
			// A separator directly after the submenu moves with it; the size check keeps index + 1
			// in range.
			if (index < menu.getComponentCount() - 1)
				if (menu.getComponent(index + 1) instanceof JPopupMenu.Separator)
					separatorIndex = index + 1;
			Component separator = null;
			if (separatorIndex > 0)
			{
				separator = menu.getComponent(separatorIndex);
				// The separator sits at the higher index and is removed first, so index still
				// points at the submenu when that is removed next.
				menu.remove(separatorIndex);
			}
			Component comp = menu.getComponent(index);
			menu.remove(index);
			// With host items added, the submenu goes before the last component, otherwise it is
			// appended; e.g. with 10 components left it is inserted at 9 or at 10.
			if( condition )
				menu.insert( comp, menu.getComponentCount() - 1);
			else
				menu.insert(comp, menu.getComponentCount());
			if (separator == null)
				separator = new JPopupMenu.Separator();
			// Tracing both cases: an appended submenu gets the separator just above it, while a
			// submenu placed before the host's last item gets the separator between the two.
			menu.insert(separator, menu.getComponentCount() - 1);

			boolean removed = false;
			// Each pass scans from the end and removes one of two adjacent separators, repeating
			// until a pass removes nothing; three separators in a row take two removing passes and
			// one clean pass.
			do
			{
				removed = false;
				boolean previousIsSeparator = false;
				for( int j = menu.getComponentCount()-1; j >= 0; --j )
				{
					if (menu.getComponent(j) instanceof JPopupMenu.Separator)
					{
						if( previousIsSeparator )
						{
							menu.remove(j);
							removed = true;
							break;
						}
						previousIsSeparator = true;
					}
					else
						previousIsSeparator = false;
				}
			}
			while( removed );
		}
		catch( Throwable e )
		{
			ErrorReporter.report( e, this.getClass(), "UDS - popup: reposition the Contigencies item" );
		}
	}

	/** @see #createMenu */
	private void updateMenuFont(JPopupMenu menu)
	{
		try
		{
			if( menu == null )
				return;
			// Every item, including nested ones through updateSubmenuFont, gets the plain default
			// font, replacing any font the builders set.
			Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			for( int i = 0; i < menu.getComponentCount(); i++ )
			{
				Component comp = menu.getComponent(i);
				if( comp instanceof JMenu )
					updateSubmenuFont( (JMenu)comp, defaultFont);
				else
					comp.setFont( defaultFont );
			}
		}
		catch( Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Update popup menu font");
		}
	}

	/** @see #updateMenuFont */
	private void
	updateSubmenuFont( JMenu subMenu, Font defaultFont )
	{
		try
		{
			if( subMenu == null )
				return;
			subMenu.setFont( defaultFont );
			// getItem returns null for entries that are not menu items, such as separators, hence
			// the null check below.
			for( int i = 0; i < subMenu.getItemCount(); ++i )
			{
				Component comp = subMenu.getItem( i );
				if( comp instanceof JMenu )
					updateSubmenuFont( (JMenu) comp, defaultFont );
				else
				if( comp != null )
					comp.setFont( defaultFont );
			}
		}
		catch( Throwable e)
		{
			ErrorReporter.report( e, getClass(), "Update submenu font" );
		}
	}

	/** @see #createMenu */
	private int
	totalItemsHeight( JPopupMenu pop )
	{
		try
		{
			if( pop == null )
				return -1;
			int h = 0;
			for( int i = 0; i < pop.getComponentCount(); i++ )
				h += pop.getComponent( i ).getPreferredSize().getHeight();
			return h;
		}
		catch( Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Get the total height of items");
			return -1;
		}
	}

	/** @see #createMenu */
	private int
	screenHeight( MouseEvent e )
	{
		try
		{
			// Returning Integer.MAX_VALUE when no screen can be found means the menu is never
			// judged too tall.
			if( e == null || e.getComponent() == null )
				return Integer.MAX_VALUE;
			// Height of the bounds of the screen configuration the clicked component is on.
			int h = e.getComponent().getGraphicsConfiguration().getBounds().height;
			return h;
		}
		catch( Throwable ex )
		{
			ErrorReporter.report(ex, getClass(), "Get the screen height for the popup");
			return Integer.MAX_VALUE;
		}
	}

	/** @see #createMenu */
	private int
	visibleItemCount( JPopupMenu menu, int countlabels, int panelheight )
	{
		try
		{
			if (panelheight == 0)
				return -1;
			// Total height divided by item count gives the average item height, and the screen
			// height divided by that average, less 4, gives the count; e.g. 1200 over 40 items
			// averages 30, so a 900 screen yields 30 - 4 = 26.
			int visible = panelheight / (countlabels / menu.getComponentCount()) - 4;
			return visible;
		}
		catch( Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Get the nr of total to be visible");
			return -1;
		}
	}

	/** @see #createMenu */
	private void
	makeScrollable(JPopupMenu menu, MouseEvent evt)
	{
		try
		{
			ScrollablePopupMenu pop = null;
			// Only a ScrollablePopupMenu can hold a scrolling section; other menus are left as
			// they are.
			if( menu instanceof ScrollablePopupMenu )
				pop = (ScrollablePopupMenu) menu;
			if (pop == null)
				return;
			int totalHeight = totalItemsHeight(pop);
			int screenHeight = screenHeight(evt);
			// Items are regrouped only when their summed height exceeds the screen height.
			if (totalHeight > screenHeight)
			{
				int visibleItemsNr = visibleItemCount(pop, totalHeight, screenHeight);
				// Items are copied out and the menu emptied, then the first item is added before
				// the section and all others inside a section sized to visibleItemsNr.
				ObjectList pack = new ObjectList();
				for (int i = 0; i < pop.getComponentCount(); ++i )
					pack.add(pop.getComponent(i));
				pop.removeAll();
				pop.add(((Component)pack.first()));
				pop.startSection(false, visibleItemsNr, MenuItemSize.LARGE);
				for (int i = 1; i < pack.size(); ++i)
					pop.add(((Component)pack.get(i)));
				pop.endSection();
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Create scrollable popup menu");
		}
	}
}
