/*
 * Builds and maintains the item list for a contract's right-click popup menu, tailored to the
 * user's permissions, the provisioned features and the contract under the cursor. The first call
 * to getItems or showFor fills the list once. Each later showFor edits that same list in place: it
 * sets the header text, swaps entries in and out by contract type, and rebuilds the alarm entry.
 * The showFor call also stores the quote and target in a MenuContext, and notifyCallback hands
 * them to the AlarmCallback with the clicked command. The release method detaches the shared
 * listener from every item and drops the references.
 */
package CVS.contextmenu;

import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.targets.SpecialMenuTarget;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.contract.StockInstrument;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.workspace.ModuleTrigger;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ContractContextMenu extends LifecycleObject {
	/**
	 * Created once on first build and shared by every fixed item, so release can detach it item by
	 * item.
	 */
	private MenuItemListener actionListener;

	/**
	 * Always the first entry of items; its text is rewritten by each showFor.
	 */
	private HeaderPanel header;

	/**
	 * Replaced on every showFor and read by notifyCallback; stays null until the first showFor, so
	 * commands before that report a null quote and target.
	 */
	private MenuContext pendingContext;

	// menu items
	private JMenuItem contractDetailsItem;
	private JMenuItem quoteItem;
	private JMenuItem strategyBuilderItem;
	private JMenuItem calculatorItem;
	private JMenuItem whatIfItem;
	private JMenuItem equityDerivativesItem;
	private JMenuItem monetaryValueItem;
	private JMenuItem allContractsItem;
	private JMenuItem depthOfMarketItem;
	private JMenuItem priceLadderItem;
	private JMenuItem tradeTicketItem;
	private JMenuItem timeSalesItem;
	private JMenuItem optionsItem;

	// menu items for chart menu entries
	private JMenuItem dailyChartItem;
	private JMenuItem weeklyChartItem;
	private JMenuItem monthlyChartItem;
	private JMenuItem quarterlyChartItem;
	private JMenuItem tickChartItem;
	private JMenuItem volumeChartItem;
	private JMenuItem priceChangeChartItem;
	private JMenuItem priceRangeChartItem;

	private JMenuItem oneMinuteItem;
	private JMenuItem fiveMinuteItem;
	private JMenuItem fifteenMinuteItem;
	private JMenuItem thirtyMinuteItem;
	private JMenuItem sixtyMinuteItem;
	private JMenu intradayMenu;

	/**
	 * Ordered components of the popup, in display order. A non-empty list marks the menu as built,
	 * because the header is always added first.
	 */
	private ObjectList items;
	/**
	 * Checked once per item while building; items whose bit is not allowed are never created, so
	 * their fields stay null.
	 */
	private PermissionMask permissions;

	private AlarmManager alarmProvider;
	private AlarmCallback menuCallback;

	/**
	 * Null when the caller passed no iterator; buildMenu then skips that block and its separator.
	 */
	private ObjectList customItems, extraItems;
	
	/**
	 * Convenience form with no custom or extra entries.
	 */
	public ContractContextMenu(PermissionMask mask, AlarmManager alarmProvider, AlarmCallback menuCallback) {
		this(mask, alarmProvider, null, null, menuCallback);

		return;
	}

	public ContractContextMenu(PermissionMask mask, AlarmManager alarmProvider, Iterator customItems,
			Iterator extraItems, AlarmCallback menuCallback) {
		super();

		// A missing mask becomes a fresh PermissionMask, so later isAllowed calls never see null.
		if (mask == null) {
			mask = new PermissionMask();
		}

		this.permissions = mask;
		this.alarmProvider = alarmProvider;
		this.menuCallback = menuCallback;

		items = new ObjectList();

		if (customItems != null) {
			// The iterators are drained now, so the menu keeps its own copies in the order they
			// were given.
			this.customItems = new ObjectList(2);

			this.customItems.addAll(customItems);
		}

		if (extraItems != null) {
			this.extraItems = new ObjectList(2);

			this.extraItems.addAll(extraItems);
		}

		// Without an active account the mask is narrowed in place, and the caller's mask object is
		// modified too. The cleared bits are the ones buildMenu later tests before creating the
		// trade ticket item.
		if (FeatureGate.hasActiveAccount() == false) {
			mask.clearBits(1152921504606847008L);
		}

		return;
	}

	@Override
	public void release() {
		// Guards against a second release, which would find the lists already released.
		if (isReleased2()) {
			return;
		}

		// Every item field is passed, including ones never created; detachListener skips the null
		// ones.
		detachListener(equityDerivativesItem);
		detachListener(allContractsItem);
		detachListener(monetaryValueItem);
		detachListener(contractDetailsItem);
		detachListener(quoteItem);
		detachListener(strategyBuilderItem);
		detachListener(calculatorItem);
		detachListener(whatIfItem);
		detachListener(depthOfMarketItem);
		detachListener(priceLadderItem);
		detachListener(tradeTicketItem);
		detachListener(timeSalesItem);
		detachListener(optionsItem);
		detachListener(dailyChartItem);
		detachListener(weeklyChartItem);
		detachListener(monthlyChartItem);
		detachListener(quarterlyChartItem);
		detachListener(tickChartItem);
		detachListener(volumeChartItem);
		detachListener(priceChangeChartItem);
		detachListener(priceRangeChartItem);
		detachListener(oneMinuteItem);
		detachListener(fiveMinuteItem);
		detachListener(fifteenMinuteItem);
		detachListener(thirtyMinuteItem);
		detachListener(sixtyMinuteItem);

		items.release();

		if (customItems != null) {
			customItems.release();
		}

		if (extraItems != null) {
			extraItems.release();
		}

		// References are cleared only after the lists are released, and super.release runs last.
		menuCallback = null;
		alarmProvider = null;
		permissions = null;

		super.release();

		return;
	}

	/**
	 * Builds lazily, so the host can fetch the items before any showFor; the contract-specific
	 * edits happen only in showFor.
	 */
	public ObjectListView getItems() {
		buildMenu();

		return items.getView();
	}

	/**
	 * Use this as your <i>onOpened()</i> or <i>onVisible()</i> handler to detect
	 * the permissions for the user and the state of various modules and hide the
	 * items the user cannot access anyway.
	 */
	public void showFor(QuoteModel quote, MenuTarget target) {
		pendingContext = new MenuContext(this, quote, target);

		// Must run before the header and item edits below, because they rely on the built fields.
		buildMenu();

		// The ticket item stays in the list but is hidden while a Trade Ticket pane is already
		// open, and shown again otherwise.
		if (tradeTicketItem != null) {
			final CVSModulesFactory factory = CVSModulesFactory.getInstance();
			final boolean open;

			open = factory.isOpenContent("Trade Ticket");

			tradeTicketItem.setVisible(open == false);
		}

		Contract contract;

		// A null quote or a null underlying leaves contract null. The header then shows the
		// placeholder, and the steps below treat the contract as none of the special types.
		contract = (quote == null) ? null : quote.getUnderlying();

		if (contract == null) {
			header.setHeaderText("HEADER");

		} else {
			final ContractFactory factory = ContractFactory.getInstance();

			// Options are labelled as call or put with their timestamp only when the permission
			// bit is not allowed; otherwise they fall through to the plain name branch.
			if (factory.isOption(contract) && permissions.isAllowed(2305843009213693953L) == false) {
				ContractDetails option;

				option = factory.asOption(contract);

				if (option.getOptionType() == OptionType.CALL) {
					header.setHeaderText(Messages.getMessage("General", "id_call") + " " + option.getTimestamp());

				} else {
					header.setHeaderText(Messages.getMessage("General", "id_put") + " " + option.getTimestamp());
				}

			} else {
				final Contract processed;

				// The normalized contract, when there is one, replaces the original for the header
				// and for every placement decision that follows.
				if (factory.canResolve(contract)) {
					// CONTRACT RESOLVE
					processed = factory.normalize(contract);

					if (processed != null) {
						contract = processed;
					}
				}

				header.setHeaderText(contract.getName());
			}
		}

		// The header font is set again on each open so the label resizes for the new text.
		header.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		// Alarm entry is rebuilt first, anchored on the contract details group, before the swaps
		// below move items around.
		addAlarmItem(quote);

		// SpecialMenuTarget contexts keep whichever of strategy builder and equity derivatives the
		// last open left in place.
		if (isSpecialContext(target) == false) {
			placeOrderItem(contract);
		}

		// These items are removed for Instrument2 contracts and re-inserted for any other
		// contract.
		if (isDerivative(contract)) {
			showBasicItems();

		} else {
			restoreBasicItems();
		}

		// Calculator and what-if are shown only for ContractDetails, and are re-inserted if an
		// earlier open removed them.
		if (isPriceable(contract)) {
			placeAfterDetails();

		} else {
			hideExtraItems();
		}

		return;
	}

	private boolean isSpecialContext(MenuTarget target) {
		return target instanceof SpecialMenuTarget;
	}

	private void buildMenu() {
		// The header is always the first item, so any non-empty list means a previous build
		// completed.
		if (items.size() > 0) {
			// menu was already built
			return;
		}

		// this builds the items once, 'showFor' adjusts them for the current contract
		if (actionListener == null) {
			actionListener = new MenuItemListener(this);
		}

		final Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		header = new HeaderPanel(this);
		header.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		// Build order fixes the layout: header, custom entries and a separator, then the contract
		// group (details, quote, strategy builder, calculator, what-if). After that come a
		// separator, all contracts and monetary value, the extra entries, the chart group, and
		// last the options, ladder, ticket, time & sales and depth of market modules.
		items.add(header);

		if (customItems != null) {
			for (int i = 0; i < customItems.size(); i++) {
				final MenuEntry entry;
				final MenuItemAction customAction;
				final JMenuItem customItem;

				entry = (MenuEntry) customItems.get(i);

				customAction = new MenuItemAction(this, entry.getTitle(), entry.getIcon(), null, null,
						entry.getCommand(), null);
				customItem = new JMenuItem(customAction);

				customItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

				items.add(customItem);
			}

			items.add(new JPopupMenu.Separator());
		}

		// Built without any permission check, because insertItem, restoreBasicItems and
		// addAlarmItem all use it as their anchor.
		contractDetailsItem = new JMenuItem(Messages.getMessage("MenuItems", "Contract details"));

		contractDetailsItem.setActionCommand("Contract Details");
		contractDetailsItem.setFont(defaultFont);
		contractDetailsItem.setIcon(IconLoader.loadIcon("Contract Details"));
		contractDetailsItem.addActionListener(actionListener);

		final Provisioning provisioning = Provisioning.getInstance();

		items.add(contractDetailsItem);

		if (permissions.isAllowed(4L)) {
			quoteItem = new JMenuItem(Messages.getMessage("MenuItems", "id_place_rfq"));

			quoteItem.setActionCommand("Request Quote");
			quoteItem.setFont(defaultFont);
			quoteItem.setIcon(IconLoader.loadIcon("Desktop Display RFQ Small"));
			quoteItem.addActionListener(actionListener);

			items.add(quoteItem);
		}

		if (permissions.isAllowed(8L)) {
			strategyBuilderItem = new JMenuItem(Messages.getMessage("MenuItems", "id_build_uds"));

			strategyBuilderItem.setActionCommand("Strategy Builder");
			strategyBuilderItem.setFont(defaultFont);
			strategyBuilderItem.setIcon(IconLoader.loadIcon("Desktop UDS Small"));
			strategyBuilderItem.addActionListener(actionListener);

			items.add(strategyBuilderItem);
		}

		if (permissions.isAllowed(64L)) {
			calculatorItem = new JMenuItem(Messages.getMessage("Options", "id_options_calculator"));
			calculatorItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			calculatorItem.setIcon(IconLoader.loadIcon("Options Calculator"));
			calculatorItem.addActionListener(actionListener);
			calculatorItem.setActionCommand("Options Calc");
			items.add(calculatorItem);
		}

		if (permissions.isAllowed(32L)) {
			// what-if charts
			whatIfItem = new JMenuItem(Messages.getMessage("MenuItems", "id_whatif_charts"));

			whatIfItem.setActionCommand("What-If Charts");
			whatIfItem.setFont(defaultFont);
			whatIfItem.setIcon(IconLoader.loadIcon("Options What If Charts"));
			whatIfItem.addActionListener(actionListener);

			items.add(whatIfItem);
		}

		// created here, only added to the menu by 'placeOrderItem'
		equityDerivativesItem = new JMenuItem(Messages.getMessage("MenuItems", "Equity Derivatives"));

		equityDerivativesItem.setActionCommand("Equity Derivatives");
		equityDerivativesItem.setFont(defaultFont);
		equityDerivativesItem.setIcon(IconLoader.loadIcon("Desktop Equity Derivatives Small"));
		equityDerivativesItem.addActionListener(actionListener);

		items.add(new JPopupMenu.Separator());

		if (permissions.isAllowed(2L)) {
			allContractsItem = new JMenuItem(Messages.getMessage("General", "All Contracts"));

			allContractsItem.setActionCommand("All Contracts");
			allContractsItem.setFont(defaultFont);
			allContractsItem.addActionListener(actionListener);

			items.add(allContractsItem);
		}

		if (permissions.isAllowed(1L)) {
			monetaryValueItem = new JMenuItem(Messages.getMessage("MenuItems", "Show monetary value"));

			monetaryValueItem.setActionCommand("Show Monetary Value");
			monetaryValueItem.setFont(defaultFont);
			monetaryValueItem.addActionListener(actionListener);

			items.add(monetaryValueItem);
		}

		// CUSTOM-MENUS
		if (extraItems != null) {
			items.add(new JPopupMenu.Separator());

			for (int i = 0; i < extraItems.size(); i++) {
				final MenuEntry entry;
				final MenuItemAction customAction;
				final JMenuItem customItem;

				entry = (MenuEntry) extraItems.get(i);

				customAction = new MenuItemAction(this, entry.getTitle(), entry.getIcon(), null, null,
						entry.getCommand(), null);
				customItem = new JMenuItem(customAction);

				customItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

				items.add(customItem);
			}
		}

		// * Daily Chart, ...
		if (provisioning.hasLimit(0)) {
			if (permissions.isAllowed(1152921504606846992L)) {
				items.add(new JPopupMenu.Separator());

				dailyChartItem = createChartItem("Daily Chart", defaultFont);
				items.add(dailyChartItem);

				weeklyChartItem = createChartItem("Weekly Chart", defaultFont);
				items.add(weeklyChartItem);

				monthlyChartItem = createChartItem("Monthly Chart", defaultFont);
				items.add(monthlyChartItem);

				quarterlyChartItem = createChartItem("Quarterly Chart", defaultFont);
				items.add(quarterlyChartItem);

				if (provisioning.hasLimit(25)) {
					tickChartItem = createChartItem("Tick Chart", defaultFont);
					items.add(tickChartItem);
				}

				if (provisioning.hasFeature(6917529027641212928L)) {
					volumeChartItem = createChartItem("Volume Chart", defaultFont);
					items.add(volumeChartItem);
				}

				if (provisioning.hasFeature(6917529027641344000L)) {
					priceChangeChartItem = createChartItem("Price Change Chart", defaultFont);
					items.add(priceChangeChartItem);
				}

				if (provisioning.hasFeature(6917529031936049152L)) {
					priceRangeChartItem = createChartItem("Price Range Chart", defaultFont);
					items.add(priceRangeChartItem);
				}

				if (provisioning.hasLimit(24)) {
					// The intraday entries live in a submenu, so they are not in items themselves,
					// but release still detaches them through their fields.
					intradayMenu = new JMenu(Messages.getMessage("MenuItems", "id_intraday_chart"));
					intradayMenu.setFont(defaultFont);

					oneMinuteItem = createChartItem("1 Minute", defaultFont);
					intradayMenu.add(oneMinuteItem);

					fiveMinuteItem = createChartItem("5 Minute", defaultFont);
					intradayMenu.add(fiveMinuteItem);

					fifteenMinuteItem = createChartItem("15 Minute", defaultFont);
					intradayMenu.add(fifteenMinuteItem);

					thirtyMinuteItem = createChartItem("30 Minute", defaultFont);
					intradayMenu.add(thirtyMinuteItem);

					sixtyMinuteItem = createChartItem("60 Minute", defaultFont);
					intradayMenu.add(sixtyMinuteItem);

					// intraday item
					items.add(intradayMenu);
				}
			}

			items.add(new JPopupMenu.Separator());
		}

		// OPTIONS
		if (provisioning.hasLimit(8) && permissions.isAllowed(1152921504606846984L)) {
			optionsItem = createChartItem("Options", defaultFont);
			items.add(optionsItem);
		}

		// PRICE LADDER
		if (provisioning.hasLimit(6) && permissions.isAllowed(1152921504606846978L)) {
			priceLadderItem = createChartItem("Price Ladder", defaultFont);
			items.add(priceLadderItem);
		}

		// TICKET
		if (permissions.isAllowed(1152921504606847008L)) {
			tradeTicketItem = createChartItem("Trade Ticket", defaultFont);
			items.add(tradeTicketItem);
		}

		// TIME&SALES
		if (provisioning.hasFeature(1152921504606848000L) && permissions.isAllowed(1152921504606846980L)) {
			timeSalesItem = createChartItem("Time & Sales", defaultFont);
			items.add(timeSalesItem);
		}

		// DEPTH OF MARKET
		if (provisioning.hasLimit(5) && permissions.isAllowed(1152921504606846977L)) {
			depthOfMarketItem = createChartItem("Depth Of Market", defaultFont);
			items.add(depthOfMarketItem);
		}

		return;
	}

	/**
	 * Creates a module-launch item via ModuleTrigger. The title doubles as the action command, so
	 * the listener receives "Daily Chart" or "Time & Sales" as sent.
	 */
	private JMenuItem createChartItem(String title, Font font) {
		ModuleTrigger trigger;
		JMenuItem item;

		trigger = ModuleTrigger.getInstance();
		item = trigger.createMenuItem(title);
		item.setFont(font);
		item.setActionCommand(title);
		item.addActionListener(actionListener);

		return item;
	}

	/**
	 * Depending on the contract type, shows either the strategy builder or the
	 * equity derivatives entry.
	 */
	private void placeOrderItem(Contract contract) {
		int position;

		// Any exception thrown during the swap is reported rather than thrown, so showFor goes on
		// with the remaining adjustments.
		try {
			// StockInstrument shows equity derivatives in place of strategy builder, and every
			// other contract gets the reverse.
			if (isCallOption(contract)) {
				// remove strategy builder
				position = items.indexOf(strategyBuilderItem);

				items.removeRange(position, 1);

				// add equity derivatives after point of interest
				insertItem(equityDerivativesItem);

			} else {
				// remove equity derivatives
				position = items.indexOf(equityDerivativesItem);

				items.removeRange(position, 1);

				// add strategy builder after point of interest
				insertItem(strategyBuilderItem);
			}

		} catch (Exception error) {
			ErrorReporter.report(error, getClass());
		}

		return;
	}

	/**
	 * Utility method to easily add menu entries after a well known menu item.
	 */
	private void insertItem(JMenuItem entry) {
		// Ignores a null entry, which happens when the item's permission was missing at build
		// time. It also ignores an entry already in the list, so repeated opens do not duplicate
		// it.
		int index;

		if (entry == null) {
			return;
		}

		if (items.indexOf(entry) >= 0) {
			return;
		}

		// first place after RFQ if present
		if ((index = items.indexOf(quoteItem)) < 0) {
			// otherwise place after contract details, this one should always exist
			index = items.indexOf(contractDetailsItem);
		}

		// Example: with header, details and quote at positions 0, 1 and 2, the entry goes to
		// position 3, right after the quote item.
		items.insert(entry, index + 1);

		return;
	}

	/**
	 * True only for StockInstrument.
	 */
	private boolean isCallOption(Contract contract) {
		// Despite the name, the test is only whether the contract is a StockInstrument; a null
		// contract gives false.
		return (contract instanceof StockInstrument);
	}

	private boolean isDerivative(Contract contract) {
		return (contract instanceof Instrument2);
	}

	/**
	 * Removes the items that do not apply to this kind of contract.
	 */
	private void showBasicItems() {
		// Removal is by identity, so these entries can be put back later by restoreBasicItems.
		items.removeIdentity(allContractsItem);
		items.removeIdentity(monetaryValueItem);
		items.removeIdentity(optionsItem);

		return;
	}

	/**
	 * Puts back the items removed by showBasicItems at their built positions.
	 */
	private void restoreBasicItems() {
		// Rebuilds the positions these entries had after buildMenu, because showBasicItems may
		// have removed them on an earlier open.
		int index;

		// all contracts and monetary value follow the separator that ends the contract group
		index = items.indexOf(contractDetailsItem) + 1;

		// Stops at the first separator after contract details, which closes the contract group, or
		// at the end of the list.
		while (index < items.size() && (items.get(index) instanceof JPopupMenu.Separator) == false) {
			index++;
		}

		if (items.indexOf(monetaryValueItem) < 0) {
			// Both are inserted at the same slot, monetary value first, so all contracts ends up
			// in front of it as in the build order. Example: with the separator at 6, monetary
			// value goes to 7, then all contracts goes to 7 and pushes monetary value to 8.
			items.insert(monetaryValueItem, index + 1);
		}

		if (items.indexOf(allContractsItem) < 0) {
			items.insert(allContractsItem, index + 1);
		}

		// options go before the first of price ladder, ticket, time & sales and depth of market
		if (items.indexOf(optionsItem) < 0) {
			index = items.size();

			// The candidates are checked in reverse build order and each one present overwrites
			// index, so the earliest present one wins. When none is present, options is appended
			// at the end.
			for (JMenuItem entry : new JMenuItem[] { depthOfMarketItem, timeSalesItem, tradeTicketItem, priceLadderItem }) {
				if (items.indexOf(entry) >= 0) {
					index = items.indexOf(entry);
				}
			}

			items.insert(optionsItem, index);
		}

		return;
	}

	/**
	 * Whether or not you can price this option.
	 */
	private boolean isPriceable(Contract contract) {
		return (contract instanceof ContractDetails);
	}

	/**
	 * Adds the calculator and what-if items after the last present item of the
	 * contract details group.
	 */
	private void placeAfterDetails() {
		// Only acts when the calculator was built and is currently absent. The anchor is the last
		// present of strategy builder, quote and details, checked from the end.
		if (calculatorItem != null && items.indexOf(calculatorItem) < 0) {
			// add it after contract-details/request-quote/strategy-builder
			ObjectList list;
			int index;
			Component extra;

			list = new ObjectList(3);

			// checked from last to first
			list.add(contractDetailsItem);
			list.add(quoteItem);
			list.add(strategyBuilderItem);

			// now look for the best spot
			for (int i = list.size() - 1; i >= 0; i--) {
				extra = (Component) list.get(i);

				index = items.indexOf(extra);

				if (index >= 0) {
					// Example: if placeOrderItem swapped the strategy builder for equity
					// derivatives, the quote item is the anchor. The calculator then lands before
					// equity derivatives, which is not an anchor candidate.
					items.insert(calculatorItem, index + 1);

					break;
				}
			}

			list.release();
		}

		// Runs after the calculator block so the calculator, when just inserted, can serve as the
		// what-if anchor.
		if (whatIfItem != null && items.indexOf(whatIfItem) < 0) {
			// add it after contract-details/request-quote/strategy-builder/calculator
			ObjectList list;
			int index;
			Component extra;

			list = new ObjectList(4);

			// checked from last to first
			list.add(contractDetailsItem);
			list.add(quoteItem);
			list.add(strategyBuilderItem);
			list.add(calculatorItem);

			// now look for the best spot
			for (int i = list.size() - 1; i >= 0; i--) {
				extra = (Component) list.get(i);

				index = items.indexOf(extra);

				if (index >= 0) {
					items.insert(whatIfItem, index + 1);

					break;
				}
			}

			list.release();
		}

		return;
	}

	/**
	 * Calculator and what-if are removed for contracts that are not ContractDetails;
	 * placeAfterDetails puts them back later.
	 */
	private void hideExtraItems() {
		if (whatIfItem != null) {
			items.removeIdentity(whatIfItem);
		}

		if (calculatorItem != null) {
			items.removeIdentity(calculatorItem);
		}

		return;
	}

	private void addAlarmItem(QuoteModel quote) {
		Contract contract;
		int index;
		JMenuItem menuItem;
		int detailsIndex, insertionIndex, separatorIndex;

		// remove if present
		index = -1;

		// First removes the alarm entry left by the previous open, so entries do not pile up; only
		// the first match is removed. The JMenu test must come before the JMenuItem test because
		// JMenu is itself a JMenuItem.
		for (int i = 0; i < items.size(); i++) {
			Component item;

			item = (Component) items.get(i);

			if (item instanceof JMenu) {
				JMenu menu;

				menu = (JMenu) item;

				if (menu.getText().equals(Messages.getMessage("MenuItems", "Alarms"))) {
					index = i;

					break;
				}

			} else if (item instanceof JMenuItem) {
				JMenuItem check;

				check = (JMenuItem) item;

				if (check.getActionCommand() == "Add Alarm") {
					index = i;

					break;
				}
			}
		}

		if (index >= 0) {
			items.removeRange(index, 1);
		}

		detailsIndex = -1;

		// Locates contract details by action command rather than by field.
		for (int i = 0; i < items.size(); i++) {
			Component item;

			item = (Component) items.get(i);

			if (item instanceof JMenuItem) {
				JMenuItem check;

				check = (JMenuItem) item;

				if (check.getActionCommand() == "Contract Details") {
					detailsIndex = i;

					break;
				}
			}
		}

		// Without contract details no alarm entry is added, although any old one has already been
		// removed.
		if (detailsIndex < 0) {
			// no anchor item
			return;
		}

		insertionIndex = separatorIndex = -1;

		// The alarm entry goes at the first separator after contract details, ending up last in
		// the contract group, or right after details when no separator follows.
		for (int i = detailsIndex + 1; i < items.size(); i++) {
			Component item;

			item = (Component) items.get(i);

			if (item instanceof JPopupMenu.Separator) {
				insertionIndex = separatorIndex = i;

				break;
			}
		}

		if (separatorIndex < 0) {
			// no separator, place right after the contract details
			insertionIndex = detailsIndex + 1;
		}

		contract = null;

		if (quote != null) {
			contract = quote.getUnderlying();
		}

		// The contract is normalized here on its own, the same way the header does it, before the
		// type test.
		if (contract != null && permissions.isAllowed(16L)) {
			// RESOLVE
			final ContractFactory factory;
			final Contract processed;

			factory = ContractFactory.getInstance();

			if (contract != null && factory.canResolve(contract)) {
				processed = factory.normalize(contract);

				if (processed != null) {
					contract = processed;
				}
			}

			// Alarms are offered only for futures, options and strategies, and only when an alarm
			// provider was given.
			if ((factory.isFuture(contract) || factory.isOption(contract) || factory.isStrategy(contract))
					&& alarmProvider != null) {
				ObjectListView priceAlarms, volumeAlarms, tradeSizeAlarms;

				priceAlarms = alarmProvider.getPriceAlarms(contract);
				volumeAlarms = alarmProvider.getVolumeAlarms(contract);
				tradeSizeAlarms = alarmProvider.getTradeSizeAlarms(contract);

				// If any price, volume or trade size alarm already exists, a submenu listing them
				// is built; otherwise a single Add Alarm action is offered.
				if (priceAlarms.size() > 0 || volumeAlarms.size() > 0 || tradeSizeAlarms.size() > 0) {
					Component menu;

					// multi menu
					menu = new AlarmMenu(Messages.getMessage("MenuItems", "Alarms"), contract, priceAlarms,
							volumeAlarms, tradeSizeAlarms);
					menu.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
					((AbstractButton) menu).setIcon(IconLoader.loadIcon("Chart Alarms Small"));

					items.insert(menu, insertionIndex);

				} else {
					MenuItemAction signalAction;

					signalAction = new MenuItemAction(this, Messages.getMessage("MenuItems", "id_add_alarm"),
							"Add Alarm");
					menuItem = new JMenuItem(signalAction);
					menuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
					((AbstractButton) menuItem).setIcon(IconLoader.loadIcon("Chart Alarms Small"));

					items.insert(menuItem, insertionIndex);
				}
			}
		}

		return;
	}

	private void detachListener(JMenuItem entry) {
		if (entry != null) {
			entry.removeActionListener(actionListener);
		}

		return;
	}

	/**
	 * Package-level hook for menu actions. Reports the command with the quote and target stored by
	 * the most recent showFor.
	 */
	void notifyCallback(String command) {
		QuoteModel quote;
		MenuTarget context;

		quote = (pendingContext == null) ? null : pendingContext.getContract();
		context = (pendingContext == null) ? null : pendingContext.getContext();

		menuCallback.onAlarmRequested(command, quote, context);

		return;
	}

}
