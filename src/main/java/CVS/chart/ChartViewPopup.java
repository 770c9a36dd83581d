/*
 * Builds a chart's right-click menu and turns each menu choice into a call on a ChartOperations.
 * The constructor stores the chart, contract and flags, loads the alarm views and the fixed
 * interval lists, then buildContent creates the items through createItem and the build methods,
 * puts them in ButtonGroups, picks a layout and adds only the parts that ChartMenuFlags and
 * ChartOptions permit. Each item's command string comes back into handleAction, which reads the
 * current menu selection through getSelectedKind, getSelectedCount and getChartType and forwards
 * changes to the chart. The owner pushes the chart's state back with setChartType and setInterval,
 * which select items and refresh which styles are enabled, and dispose drops the chart link and
 * empties the menu.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.alarms.AlarmCreationPanel;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.alarms.BaseMenuFactory;
import CVS.alarms.EmailNotification;
import CVS.chart.alarm.AlarmContextMenu;
import CVS.chart.alarm.ChartAlarmsManager;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Right-click menu of a chart. It offers the chart style, the interval kind and count, the
 * contract, alarms, overlays and the scroll mode, and passes each choice to the ChartOperations.
 * Two ButtonGroups keep at most one style item and one interval item selected.
 */
class ChartViewPopup extends JPopupMenu {

	/**
	 * Style last given to setChartType. handleAction notifies the chart only when the style now
	 * picked in the menu differs from this value.
	 */
	private String selectedType;
	/**
	 * Kind and count last applied through setInterval. They start as the empty string and zero,
	 * and getSelectedKind never returns an empty string, so the first interval pick always counts
	 * as a change and is forwarded.
	 */
	private String currentKind;
	private int currentCount;
	/**
	 * Chart category passed to ChartOptions and ChartStyleNames. Alarm entries and the
	 * alarm-specific layouts are only chosen when this is 0.
	 */
	private byte chartType;
	/**
	 * Count entered in the custom interval dialog. getSelectedCount returns it whenever a custom
	 * item is the selected one; before any dialog is confirmed it is 1.
	 */
	private int defaultCount = 1;

	/**
	 * Continuation settings submenu, created in the constructor, enabled by refreshSettingsEnabled
	 * and reset in dispose.
	 */
	private ContinuationMenu chartSettingsItem;
	
	/**
	 * Extra interval choices copied from ResolutionManager when each submenu is built; each
	 * becomes a check item after a separator. tickOptions stays null when the tick extras are not
	 * built.
	 */
	private ObjectList intradayOptions;
	private ObjectList tickOptions;
	private ObjectList volumeOptions;
	private ObjectList priceChangeOptions;
	private ObjectList priceRangeOptions;

	/**
	 * Counts that each submenu already offers as fixed items. showIntervalDialog records a custom
	 * count in ResolutionManager only when it is missing from the matching list, so these must
	 * agree with the literal counts in the build methods.
	 */
	private IntList intradayIntervals;
	private IntList tickIntervals;
	private IntList volumeIntervals;
	private IntList priceChangeIntervals;
	private IntList priceRangeIntervals;
	
	/**
	 * We need more than one map so that the various groups of items can be
	 * displayed and grouped together.
	 */
	private HashMap tickItems;
	/**
	 * Each map key is a LabelledIndex holding the kind string and a count, with 0 for the custom
	 * item, and the value is that item. selectKindAndCount finds an item by kind and count, and
	 * getSelectedCount reads the count back from the key.
	 */
	private HashMap volumeItems;
	private HashMap priceChangeItems;
	private HashMap priceRangeItems;
	private HashMap intradayItems;
	
	/**
	 * Style items. groupChartTypeItems puts them in one ButtonGroup, and updateEnabledItems
	 * enables only the styles valid for the current kind.
	 */
	private JCheckBoxMenuItem lineItem;
	private JCheckBoxMenuItem areaItem;
	private JCheckBoxMenuItem barsItem;
	private JCheckBoxMenuItem candlesItem;
	
	/**
	 * Interval submenus. All five are always built, but buildContent adds each one only when
	 * ChartOptions reports data for its kind.
	 */
	private JMenu tickMenu;
	private JMenu volumeMenu;
	private JMenu priceChangeMenu;
	private JMenu priceRangeMenu;
	private JMenu intradayMenu;
	
	/**
	 * Period items. They share one ButtonGroup with every item of the five interval maps.
	 */
	private JCheckBoxMenuItem dailyItem;
	private JCheckBoxMenuItem weeklyItem;
	private JCheckBoxMenuItem monthlyItem;
	private JCheckBoxMenuItem quarterlyItem;
	private JCheckBoxMenuItem yearlyItem;
	/**
	 * Scroll mode items, preselected from chart.getScrollMode when built. They are not added to
	 * any ButtonGroup.
	 */
	private JCheckBoxMenuItem verticalScrollItem;

	private JCheckBoxMenuItem horizontalScrollItem;
	private JCheckBoxMenuItem crossScrollItem;
	private JCheckBoxMenuItem noScrollItem;
	private JMenu scrollMenu;
	private JMenuItem changeContractItem;
	private JMenuItem contractDetailsItem;
	private JMenuItem contractDetailsAltItem;
	private JMenu overlayMenu;
	/**
	 * Shown in place of alarmsItem when all four alarm views of the contract are empty.
	 */
	private BaseMenuFactory addAlarmItem;
	/**
	 * Shown when at least one of the four alarm views is non-empty.
	 */
	private AlarmMenu alarmsItem;
	
	private ChartOperations chart;
	/**
	 * Shared ResolutionManager that supplies the extra interval options and records custom counts
	 * that no fixed item offers.
	 */
	public ResolutionManager chartSettings;
	
	/**
	 * Alarm views of the contract. They stay null when the contract is null, and every size check
	 * on them below sits behind a contract != null test.
	 */
	public ObjectListView priceAlarms;
	public ObjectListView volumeAlarms;
	public ObjectListView changeAlarms;
	public ObjectListView rangeAlarms;
	private Contract contract;
	private AlarmManager alarmManager;
	
	/**
	 * Singleton used to look up range alarms by chart name rather than by contract.
	 */
	private ChartAlarmsManager symbolLookup;
	private ChartMenuFlags menuFlags;

	
	/**
	 * Stores the chart, contract and flags, then builds the whole menu at once. The
	 * ContinuationMenu and the five item maps are created before buildContent because the build
	 * methods fill the maps and buildContent adds the settings item. chart is read during the
	 * build, since buildScrollItems asks it for the current scroll mode.
	 */
	public ChartViewPopup(byte chartType,boolean isMain,ChartOperations chart,Contract contract,boolean sessionChart,int sessionLength,boolean includeAfterHourTrades,boolean ibisScale,char type,String chartName, ChartMenuFlags flags) {
		super();
		
		this.chartType = chartType;
		this.chart = chart;
		this.contract = contract;
		
		// A null flag set falls back to a default ChartMenuFlags, so the menuFlags tests in
		// buildContent never read through null.
		if (flags==null)
			flags = new ChartMenuFlags();
		
		this.menuFlags = flags;
		
		alarmManager = AlarmManager.getInstance();
		symbolLookup = ChartAlarmsManager.getInstance();
		
		if (contract != null) {
			priceAlarms = alarmManager.getPriceAlarms(contract);
			volumeAlarms = alarmManager.getVolumeAlarms(contract);
			changeAlarms = alarmManager.getTradeSizeAlarms(contract);
			// Range alarms come from the ChartAlarmsManager under the chart name, while the other
			// three views come from the AlarmManager under the contract.
			rangeAlarms = symbolLookup.getAlarmsByName(chartName).getView();
		}
		
		chartSettings = ResolutionManager.getInstance();

		// Fixed counts per kind in the same order as the menu items; intraday holds 1, 5, 15, 30
		// and 60, matching the 1 to 60 Minute items built in buildIntradayMenu.
		intradayIntervals = new IntList(5);
		intradayIntervals.add(1);
		intradayIntervals.add(5);
		intradayIntervals.add(15);
		intradayIntervals.add(30);
		intradayIntervals.add(60);
		
		tickIntervals = new IntList(5);
		tickIntervals.add(1);
		tickIntervals.add(5);
		tickIntervals.add(10);
		tickIntervals.add(25);
		tickIntervals.add(100);
		
		volumeIntervals = new IntList(3);
		volumeIntervals.add(1);
		volumeIntervals.add(10);
		volumeIntervals.add(100);
		
		priceChangeIntervals = new IntList(3);
		priceChangeIntervals.add(1);
		// Price change uses 1, 89 and 144, the same counts as the items in buildPriceChangeMenu.
		priceChangeIntervals.add(89);
		priceChangeIntervals.add(144);
		
		priceRangeIntervals = new IntList(3);
		priceRangeIntervals.add(1);
		priceRangeIntervals.add(5);
		priceRangeIntervals.add(10);
		
		// Empty strings rather than null, so the equals calls in handleAction work before
		// setChartType or setInterval has ever been called.
		currentKind = "";
		selectedType = "";
		chartSettingsItem = new ContinuationMenu(chart,chartType,sessionChart,sessionLength,includeAfterHourTrades,ibisScale);
		
		tickItems = new HashMap();
		volumeItems = new HashMap();
		priceChangeItems = new HashMap();
		priceRangeItems = new HashMap();
		intradayItems = new HashMap();
		
		buildContent(isMain,contract,chartType,type,chartName);
	
	}

	
	/**
	 * Creates all items, groups them and adds the visible ones in a fixed order: styles, interval
	 * submenus, period items, contract items, the alarm entry, settings, scroll and overlay menus.
	 * Any Throwable is reported through ErrorReporter, and whatever was already added stays in the
	 * menu.
	 */
	private void buildContent(boolean isMain,Contract contract,byte chartType,char type,String chartName) {

		try {
			
			Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			// These builders must run before groupChartTypeItems and groupSelectionItems below,
			// because the grouping methods add the fields they fill to ButtonGroups.
			buildChartTypeItems();
			buildDailyItems();
			buildOverlayMenu(isMain);
			buildScrollItems();
			
			String label = Messages.getMessage("MenuItems", "change_contract");
			CommandAction action = new CommandAction(this, label, null, null, null, "Change Contract", null);
			
			changeContractItem = new JMenuItem(action);			
			changeContractItem.setFont(popupFont);
			
			label = Messages.getMessage("MenuItems", "Contract details");
			CommandAction action2 = new CommandAction(this, label, null, null, null, "Contract Details", null);

			contractDetailsItem = new JMenuItem(action2);
			contractDetailsItem.setFont(popupFont);
			
			// Both details items share the same action, so either one fires the same 'Contract
			// Details' command.
			contractDetailsAltItem = new JMenuItem(action2);
			contractDetailsAltItem.setFont(popupFont);
			
			addAlarmItem = new AlarmCreationPanel(Messages.getMessage("General","Add Alarm"),contract,true,false);
			addAlarmItem.setFont(popupFont);
			
			alarmsItem = new AlarmContextMenu(Messages.getMessage("General","Alarms"),contract,priceAlarms,volumeAlarms,
					changeAlarms, rangeAlarms,type,chartName);
				
			groupChartTypeItems();
			groupSelectionItems();

			// The layout label matches the alarm entry that may be added further down: 'Alarms'
			// when any alarm view is non-empty, otherwise 'Add Alarm'. The same test already ran
			// in buildScrollItems, and this call sets the layout again.
			if (contract != null && chartType == 0) {
				if (priceAlarms.size() > 0 || volumeAlarms.size() > 0 || changeAlarms.size() > 0 
					|| rangeAlarms.size() > 0) { 
	
					setLayout(new ChartMenuLayout(true, Messages.getMessage("General","Alarms")));
				} else {

					setLayout(new ChartMenuLayout(true, Messages.getMessage("General","Add Alarm")));
				}
			} else
				setLayout(new ChartMenuLayout());
			
			chartSettingsItem.setFont(popupFont);
			
			// Each section is gated by its own menuFlags field; the two contract details items are
			// the only ones added unconditionally.
			if (menuFlags.showChartTypes) {
				add(lineItem);
				add(areaItem);
				add(barsItem);
				add(candlesItem);
				
			}
			
			// A submenu is added only when its kind has data. The period items are always added
			// and carry the enabled state set in buildDailyItems instead.
			if (menuFlags.showViews) {
				if (ChartOptions.hasDataForInterval("tick"))
					add(tickMenu);
	
				if (ChartOptions.hasDataForInterval("volume"))
					add(volumeMenu);
	
				if (ChartOptions.hasDataForInterval("pchange"))
					add(priceChangeMenu);
	
				if (ChartOptions.hasDataForInterval("prange"))
					add(priceRangeMenu);
	
				if (ChartOptions.hasDataForInterval("intraday"))
					add(intradayMenu);
	
				add(dailyItem);
				add(weeklyItem);
				add(monthlyItem);
				add(quarterlyItem);
				add(yearlyItem);
			}
			
			if (menuFlags.showChangeContract)
				add(changeContractItem);
			
			add(contractDetailsItem);
			add(contractDetailsAltItem);
			
			if (contract!=null && menuFlags.showAddAlarm)
			{
				// A resolvable contract is normalized first so that the future, option and
				// strategy checks see the resolved form.
				Contract realContract = contract;
				
				if (ContractFactory.getInstance().canResolve(contract))
					realContract = ContractFactory.getInstance().normalize(contract);
				boolean isDerivative = ContractFactory.getInstance().isFuture(realContract) ||
						ContractFactory.getInstance().isOption(
						realContract) || 
						ContractFactory.getInstance().isStrategy(realContract);
				
				// The alarm entry appears only when the provisioning feature is present, the
				// contract is a future, option or strategy, and chartType is 0.
				if (Provisioning.getInstance().hasFeature(6917529027641081860L)&&
						isDerivative && chartType == 0)
				{				
					// Any existing alarm selects the alarms submenu, and with none the add-alarm
					// entry is shown, so at most one of the two is added.
					if (priceAlarms.size() > 0 || volumeAlarms.size() > 0 || changeAlarms.size() > 0 
						|| rangeAlarms.size() > 0)  
						add(alarmsItem); 
					else 
						add(addAlarmItem);  
				}
					
			}
		
			if (menuFlags.showChartSettings)
				add(chartSettingsItem);
			
			if (menuFlags.showScrollMenu) {
				add(scrollMenu);
			}
		
			if (menuFlags.showOverlayMenu) {
				add(overlayMenu);
			}
		
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DataViewAndResolutionChooserPopup - buildContentPopupMenu()");
		}
	}
	
	
	/**
	 * Build the menu items used to set the chart type (as opposed to the interval).
	 */
	private void buildChartTypeItems() {

		String text;
		boolean b;       
		
		// Each style item starts enabled only if ChartOptions allows that style for chartType. The
		// line item's command is 'Line' while the style name used elsewhere is 'Lines'.
		text = Messages.getMessage("Charts","line_view");
		b = ChartOptions.isAllowed(chartType,"Lines");
		lineItem = createItem(text,"Line",b);
		
		text = Messages.getMessage("Charts","area_view");
		b = ChartOptions.isAllowed(chartType,"Area");
		areaItem = createItem(text,"Area",b);

		text = Messages.getMessage("Charts","bars_view");
		b = ChartOptions.isAllowed(chartType,"Bars");
		barsItem = createItem(text,"Bars",b);

		text = Messages.getMessage("Charts","candles_view");
		b = ChartOptions.isAllowed(chartType,"Candles");
		candlesItem = createItem(text,"Candles",b);
		
	} 

	
	/**
	 * Creates the five period items, each enabled when ChartOptions has data for its kind key,
	 * then builds the five interval submenus. The keys used here ('day', 'week', 'month',
	 * 'quarterly', 'yearly') are the strings getSelectedKind returns and selectKindAndCount
	 * matches.
	 */
	private void buildDailyItems() {                                            
		boolean enabled;
		String text;
		enabled = ChartOptions.hasDataForInterval("day");
		text = Messages.getMessage("Charts","daily_view");
		dailyItem = createItem(text,"Daily",enabled);
		enabled = ChartOptions.hasDataForInterval("week");
		text = Messages.getMessage("Charts","weekly_view");
		weeklyItem = createItem(text,"Weekly",enabled);
		enabled = ChartOptions.hasDataForInterval("month");
		text = Messages.getMessage("Charts","monthly_view");
		monthlyItem = createItem(text,"Monthly",enabled);
		enabled = ChartOptions.hasDataForInterval("quarterly");
		text = Messages.getMessage("Charts","quarterly_view");
		quarterlyItem = createItem(text,"Quarterly",enabled);
		enabled = ChartOptions.hasDataForInterval("yearly");
		text = Messages.getMessage("Charts","id_yearly_view");
		yearlyItem = createItem(text,"Yearly",enabled);
		tickMenu = buildTickMenu();
		volumeMenu = buildVolumeMenu();
		priceChangeMenu = buildPriceChangeMenu();
		priceRangeMenu = buildPriceRangeMenu();
		intradayMenu = buildIntradayMenu();
	} 

	
	/**
	 * Builds the tick submenu. The 1-tick item is always present; the 5, 10, 25 and 100 tick
	 * items, the ResolutionManager extras and the custom item are added only when tick data exists
	 * and the provisioning feature is on, so otherwise the menu holds a single item and
	 * tickOptions stays null.
	 */
	private JMenu  buildTickMenu() {               
		
		boolean enabled;
		String text;
		String command;
		Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		command = Messages.getMessage("Charts","ticks_view");
		// The menu's own action carries the command 'Ticks'; the variable is then reused as the
		// kind key 'tick' for every LabelledIndex below.
		CommandAction action = new CommandAction(this,command, null, null, null, "Ticks", null);
		command = "tick";
		JMenu menu = new JMenu(action);
		menu.setFont(popupFont);		
		LabelledIndex l1 = new LabelledIndex(this, command, 1);
		text = Messages.getMessage("Charts","1 Tick");
		JCheckBoxMenuItem aTickItem = createItem(text,"1 tick",ChartOptions.hasDataForInterval("tick"));
		tickItems.put(l1,aTickItem);
		menu.add(aTickItem);
		enabled = ChartOptions.hasDataForInterval("tick")&&Provisioning.getInstance().hasFeature(6917529027641147392L);
		if (enabled == true) {
			// Inside this branch the fixed multiples and the custom item follow isNonDailyType,
			// which is a separate test from data availability.
			boolean nonDailyEnabled = ChartOptions.isNonDailyType("tick");
			text = Messages.getMessage("Charts","5 Ticks");
			JCheckBoxMenuItem nTickItem5 = createItem(text,"5 ticks",nonDailyEnabled);
			text = Messages.getMessage("Charts","10 Ticks");
			JCheckBoxMenuItem nTickItem10 = createItem(text,"10 ticks",nonDailyEnabled);
			text = Messages.getMessage("Charts","25 Ticks");
			JCheckBoxMenuItem nTickItem25 = createItem(text,"25 ticks",nonDailyEnabled);
			text = Messages.getMessage("Charts","100 Ticks");
			JCheckBoxMenuItem nTickItem100 = createItem(text,"100 ticks",nonDailyEnabled);
			text = Messages.getMessage("Charts","Custom");
			JCheckBoxMenuItem nTickCustom = createItem(text,"Custom Ticks",nonDailyEnabled);
			menu.add(nTickItem5);
			menu.add(nTickItem10);
			menu.add(nTickItem25);
			menu.add(nTickItem100);
			LabelledIndex l2 = new LabelledIndex(this, command, 5);
			LabelledIndex l3 = new LabelledIndex(this, command, 10);
			LabelledIndex l4 = new LabelledIndex(this, command, 25);
			LabelledIndex l5 = new LabelledIndex(this, command, 100);
			LabelledIndex l6 = new LabelledIndex(this, command, 0); // For custom
			tickItems.put(l2,nTickItem5);
			tickItems.put(l3,nTickItem10);
			tickItems.put(l4,nTickItem25);
			tickItems.put(l5,nTickItem100);
			tickItems.put(l6,nTickCustom);
			tickOptions = new ObjectList();
			tickOptions.addAll(chartSettings.getTickOptions());
			int size = tickOptions.size();
			String label;
			IntervalOption option;
			JCheckBoxMenuItem item;
			boolean selected = ChartOptions.hasDataForInterval("tick");
			// A separator goes before the extras only when there is at least one. Each extra uses
			// its label as both text and command and its value as the key's count.
			for (int i = 0; i < size; i++) {
				if (i == 0)
					menu.addSeparator();

				option = (IntervalOption)tickOptions.get(i);
				label = option.getLabel();
				item = createItem(label,label,selected);
				menu.add(item);
				LabelledIndex temp = new LabelledIndex(this, command, option.getValue());
				tickItems.put(temp,item);
			}
			
			// The custom item goes last, after any extras. Its key count is 0, which
			// getSelectedCount never returns for it.
			menu.add(nTickCustom);
			// Inside this branch selected is true, so the menu ends up enabled; outside the branch
			// the menu keeps its default state.
			menu.setEnabled(selected);
		}
		return menu;
	} 


	/**
	 * Builds the volume submenu with fixed counts 1, 10 and 100, ResolutionManager extras after a
	 * separator, and a custom item last. The fixed items, the extras and the menu follow volume
	 * data, while the custom item follows isNonDailyType.
	 */
	private JMenu buildVolumeMenu() {               

		String text;
		String command;
		Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		boolean enabled = ChartOptions.hasDataForInterval("volume");
		command = "volume";
		text = Messages.getMessage("Charts","Volume");
		CommandAction action = new CommandAction(this,text, null, null, null, "Volume", null);
		JMenu menu = new JMenu(action); 
		menu.setFont(popupFont);
		// Text is the localized word plus the count, for example 'Volume 10', while the command
		// '10 volume' keeps the lowercase word that handleAction looks for.
		JCheckBoxMenuItem volumeItem1 = createItem(Messages.getMessage("Charts","Volume")+" 1","1 volume",enabled);
		JCheckBoxMenuItem volumeItem10 = createItem(Messages.getMessage("Charts","Volume")+" 10","10 volume",enabled);
		JCheckBoxMenuItem volumeItem100 = createItem(Messages.getMessage("Charts","Volume")+" 100","100 volume",enabled);
		JCheckBoxMenuItem nVolumeCustom = createItem(Messages.getMessage("Charts","Custom"),"Custom Volume",ChartOptions.isNonDailyType("volume"));
		menu.add(volumeItem1);
		menu.add(volumeItem10);
		menu.add(volumeItem100);
		LabelledIndex l1 = new LabelledIndex(this, command, 1);
		LabelledIndex l2 = new LabelledIndex(this, command, 10);
		LabelledIndex l3 = new LabelledIndex(this, command, 100);
		LabelledIndex l4 = new LabelledIndex(this, command, 0); // For custom
		volumeItems.put(l1,volumeItem1);
		volumeItems.put(l2,volumeItem10);
		volumeItems.put(l3,volumeItem100);
		volumeItems.put(l4,nVolumeCustom);
		volumeOptions = new ObjectList();
		volumeOptions.addAll(chartSettings.getVolumeOptions());
		int size = volumeOptions.size();
		String label;
		IntervalOption option;
		JCheckBoxMenuItem item;
		for (int i = 0; i < size; i++) {
			if (i == 0)
				menu.addSeparator();

			option = (IntervalOption)volumeOptions.get(i);
			label = option.getLabel();
			item = createItem(label,label,enabled);
			menu.add(item);
			LabelledIndex temp = new LabelledIndex(this, command, option.getValue());
			volumeItems.put(temp,item);
		}
		
		menu.add(nVolumeCustom);
		menu.setEnabled(enabled);
		return menu;
	} 


	/**
	 * Builds the price change submenu with fixed counts 1, 89 and 144, extras after a separator,
	 * and a custom item last. Every item and the menu itself follow pchange data.
	 */
	private JMenu buildPriceChangeMenu() {               

		String text;
		Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		boolean enabled = ChartOptions.hasDataForInterval("pchange");
		String command = "pchange";
		text = Messages.getMessage("Charts","Price Change");
		CommandAction action = new CommandAction(this,text, null, null, null, "Price", null);
		JMenu menu = new JMenu(action); 
		menu.setFont(popupFont);
		HashMap replacements = new HashMap(1);
		// One replacement map is reused; each put overwrites 'count' before the next lookup, so
		// the second lookup fills the template with 89 and the third with 144.
		replacements.put("count","1");
		text = Messages.getMessage("Charts","Price Change {count}",replacements);
		JCheckBoxMenuItem priceChangeItem1 = createItem(text,"1 price",enabled);
		replacements.put("count","89");
		text = Messages.getMessage("Charts","Price Change {count}",replacements);
		JCheckBoxMenuItem priceChangeItem89 = createItem(text,"89 price",enabled);
		replacements.put("count","144");
		text = Messages.getMessage("Charts","Price Change {count}",replacements);
		JCheckBoxMenuItem priceChangeItem144 = createItem(text,"144 price",enabled);
		replacements.put("count","Custom");
		text = Messages.getMessage("Charts","Custom",replacements);
		JCheckBoxMenuItem priceChangeCustom = createItem(text,"Custom PC",enabled);
		
		menu.add(priceChangeItem1);
		menu.add(priceChangeItem89);
		menu.add(priceChangeItem144);
		LabelledIndex l1 = new LabelledIndex(this, command, 1);
		LabelledIndex l2 = new LabelledIndex(this, command, 89);
		LabelledIndex l3 = new LabelledIndex(this, command, 144);
		LabelledIndex l4 = new LabelledIndex(this, command, 0); // for custom
		priceChangeItems.put(l1,priceChangeItem1);
		priceChangeItems.put(l2,priceChangeItem89);
		priceChangeItems.put(l3,priceChangeItem144);
		priceChangeItems.put(l4,priceChangeCustom);
		priceChangeOptions = new ObjectList();
		priceChangeOptions.addAll(chartSettings.getPriceChangeOptions());
		int size = priceChangeOptions.size();
		String label;
		IntervalOption option;
		JCheckBoxMenuItem item;
		for (int i = 0; i < size; i++) {
			if (i == 0)
				menu.addSeparator();

			option = (IntervalOption)priceChangeOptions.get(i);
			label = option.getLabel();
			item = createItem(label,label,enabled);
			menu.add(item);
			LabelledIndex temp = new LabelledIndex(this, command, option.getValue());
			priceChangeItems.put(temp,item);
		}
		
		menu.add(priceChangeCustom);
		menu.setEnabled(enabled);
		return menu;
	} 


	/**
	 * Builds the price range submenu. Only the 1-tick item, the extras and the menu itself follow
	 * prange data; the 5, 10 and custom items follow isNonDailyType instead.
	 */
	private JMenu buildPriceRangeMenu() {                

		String text;
		Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		boolean enabled = ChartOptions.isNonDailyType("prange");
		String command = "prange";
		text = Messages.getMessage("Charts","id_price_range");
		CommandAction action = new CommandAction(this,text, null, null, null, "Price Range", null);
		JMenu menu = new JMenu(action); 
		menu.setFont(popupFont);
		text = Messages.getMessage("Charts","1 Tick");
		// The command '1 tick' is the same as the tick submenu's first item. handleAction does not
		// separate them, because it reads the kind from the selected item, and the 'prange' key on
		// this item's LabelledIndex is what distinguishes it.
		JCheckBoxMenuItem priceRangeItem1 = createItem(text,"1 tick",ChartOptions.hasDataForInterval("prange"));
		text = Messages.getMessage("Charts","5 Ticks");
		JCheckBoxMenuItem priceRangeItem5 = createItem(text,"5 tick",enabled);
		text = Messages.getMessage("Charts","10 Ticks");
		JCheckBoxMenuItem priceRangeItem10 = createItem(text,"10 tick",enabled);
		text = Messages.getMessage("Charts","Custom");
		JCheckBoxMenuItem priceRangeCustom = createItem(text,"Custom Price Range",enabled);
		menu.add(priceRangeItem1);
		menu.add(priceRangeItem5);
		menu.add(priceRangeItem10);
		LabelledIndex l1 = new LabelledIndex(this, command, 1);
		LabelledIndex l2 = new LabelledIndex(this, command, 5);
		LabelledIndex l3 = new LabelledIndex(this, command, 10);
		LabelledIndex l4 = new LabelledIndex(this, command, 0); // for custom
		priceRangeItems.put(l1,priceRangeItem1);
		priceRangeItems.put(l2,priceRangeItem5);
		priceRangeItems.put(l3,priceRangeItem10);
		priceRangeItems.put(l4,priceRangeCustom);
		priceRangeOptions = new ObjectList();
		priceRangeOptions.addAll(chartSettings.getPriceRangeOptions());
		int size = priceRangeOptions.size();
		String label;
		IntervalOption option;
		JCheckBoxMenuItem item;
		boolean selected = ChartOptions.hasDataForInterval("prange");
		for (int i = 0; i < size; i++) {
			if (i == 0)
				menu.addSeparator();

			option = (IntervalOption)priceRangeOptions.get(i);
			label = option.getLabel();
			item = createItem(label,label,selected);
			menu.add(item);
			LabelledIndex temp = new LabelledIndex(this, command, option.getValue());
			priceRangeItems.put(temp,item);
		}
		
		menu.add(priceRangeCustom);
		menu.setEnabled(selected);
		return menu;
	} 


	/**
	 * Builds the intraday submenu with fixed counts 1, 5, 15, 30 and 60, extras after a separator,
	 * and a custom item last. Every item and the menu follow intraday data.
	 */
	private JMenu buildIntradayMenu() {

		String text;
		Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		boolean enabled = ChartOptions.hasDataForInterval("intraday");
		String command = "intraday";
		text = Messages.getMessage("Charts","intraday_view");
		CommandAction action2 = new CommandAction(this,text, null, null, null, "Intraday", null);
		JMenu menu = new JMenu(action2); 
		menu.setFont(popupFont);
		text = Messages.getMessage("Charts","1 Minute");
		JCheckBoxMenuItem intradayItem1 = createItem(text,"1 minute",enabled);
		text = Messages.getMessage("Charts","5 Minute");
		JCheckBoxMenuItem intradayItem5 = createItem(text,"5 minute",enabled);
		text = Messages.getMessage("Charts","15 Minute");
		JCheckBoxMenuItem intradayItem15 = createItem(text,"15 minute",enabled);
		text = Messages.getMessage("Charts","30 Minute");
		JCheckBoxMenuItem intradayItem30 = createItem(text,"30 minute",enabled);
		text = Messages.getMessage("Charts","60 Minute");
		JCheckBoxMenuItem intradayItem60 = createItem(text,"60 minute",enabled);
		text = Messages.getMessage("Charts","Custom");
		JCheckBoxMenuItem intradayCustom = createItem(text,"Custom Intraday",enabled);
		menu.add(intradayItem1);
		menu.add(intradayItem5);
		menu.add(intradayItem15);
		menu.add(intradayItem30);
		menu.add(intradayItem60);
		LabelledIndex l1 = new LabelledIndex(this, command, 1);
		LabelledIndex l2 = new LabelledIndex(this, command, 5);
		LabelledIndex l3 = new LabelledIndex(this, command, 15);
		LabelledIndex l4 = new LabelledIndex(this, command, 30);
		LabelledIndex l5 = new LabelledIndex(this, command, 60);
		LabelledIndex l6 = new LabelledIndex(this, command, 0); // for custom
		intradayItems.put(l1,intradayItem1);
		intradayItems.put(l2,intradayItem5);
		intradayItems.put(l3,intradayItem15);
		intradayItems.put(l4,intradayItem30);
		intradayItems.put(l5,intradayItem60);
		intradayItems.put(l6,intradayCustom);
		intradayOptions = new ObjectList();
		intradayOptions.addAll(chartSettings.getIntradayOptions());
		int size = intradayOptions.size();
		String label;
		IntervalOption option;
		JCheckBoxMenuItem item;
		for (int i = 0; i < size; i++) {
			if (i == 0)
				menu.addSeparator();

			option = (IntervalOption)intradayOptions.get(i);
			label = option.getLabel();
			item = createItem(label,label,enabled);
			menu.add(item);
			LabelledIndex temp = new LabelledIndex(this, command, option.getValue());
			intradayItems.put(temp,item);
		}
		
		menu.add(intradayCustom);
		menu.setEnabled(enabled);
		return menu;
	} 


	/**
	 * Convenience method to create a <code>JCheckBoxMenuItem</code>.
	 */
	private JCheckBoxMenuItem createItem(String text,String command,boolean enabled) {              

		Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The code relies on this command being the item's action command: handleAction matches
		// it, and getSelectedCount compares it with the custom commands.
		CommandAction action = new CommandAction(this,text, null, null, null, command, null);
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);		
		// Disabled items are still grouped and indexed in the maps; only their enabled flag
		// differs.
		item.setEnabled(enabled);		
		item.setFont(popupFont);
		return item;
	} 


	/********************************************
	 * Group components and index them in maps. *
	 * ------------------------------------------*
	 * The items must be added to a button group *
	 * to give them the desired (correct) toggle *
	 * effect, and the maps provide a convenient *
	 * means to index toggled buttons and items. *
	 * ******************************************/

	private void groupSelectionItems() {
		
		// One group spans all five maps and the five period items, so picking any interval in any
		// submenu clears the previous one; for example, choosing '5 minute' deselects 'Weekly'.
		ButtonGroup group = new ButtonGroup();
		Iterator iterator;
		Map.Entry entry;
		
		iterator = tickItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			group.add((JCheckBoxMenuItem)entry.getValue());
		}
		
		iterator = volumeItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			group.add((JCheckBoxMenuItem)entry.getValue());
		}
		
		iterator = priceChangeItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			group.add((JCheckBoxMenuItem)entry.getValue());
		}
		
		iterator = priceRangeItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			group.add((JCheckBoxMenuItem)entry.getValue());
		}

		iterator = intradayItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			group.add((JCheckBoxMenuItem)entry.getValue());
		}
		
		group.add(dailyItem);
		group.add(weeklyItem);
		group.add(monthlyItem);
		group.add(quarterlyItem);
		group.add(yearlyItem);
		
	}
	
	
	/**
	 * Puts the four style items in a ButtonGroup of their own, separate from the interval group,
	 * so one style and one interval can be selected at the same time.
	 */
	private void groupChartTypeItems() {
		
		ButtonGroup group = new ButtonGroup();
		
		group.add(lineItem);
		group.add(areaItem);
		group.add(barsItem);
		group.add(candlesItem);
		
	}

	/**
	 * Build the overlay-chart menu.
	 */
	
	void buildOverlayMenu(boolean isMain) {
		
		CommandAction action = null;
		Font popupFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);		
		String label = Messages.getMessage("Charts","edit_overlay_sync");
		
		action = new CommandAction(this,label, null, null, null, "Edit Overlay Synchronization", null);
		JMenuItem editSyncItem = new JMenuItem(action);
		editSyncItem.setFont(popupFont);
		// Synchronization and both remove items are enabled only for the main chart, while the
		// new-overlay item is always enabled.
		editSyncItem.setEnabled(isMain);
		
		label = Messages.getMessage("Charts","remove_main_overlay");		
		action = new CommandAction(this,label, null, null, null, "Remove Main Overlay", null);
		JMenuItem removeMainItem = new JMenuItem(action);
		removeMainItem.setFont(popupFont);
		removeMainItem.setEnabled(isMain);		
			
		label = Messages.getMessage("Charts","remove_all_overlays");					
		action = new CommandAction(this,label, null, null, null, "Remove All Overlay Charts", null);
		JMenuItem removeAllItem = new JMenuItem(action);
		removeAllItem.setFont(popupFont);
		removeAllItem.setEnabled(isMain);	
		
		label = Messages.getMessage("Charts","new_overlay_chart");
		
		// Only the new-overlay and swap items carry an icon and a shortcut, Alt+O and Alt+S
		// respectively.
		action = new CommandAction(this,label,IconLoader.loadIcon("Chart:New Overlay Small"),"New Overlay Chart", null, "New Overlay Chart",KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK));							        		
		JMenuItem newOverlayItem = new JMenuItem(action); 		
		newOverlayItem.setFont(popupFont);
		newOverlayItem.setEnabled(true);
		
		label = Messages.getMessage("Charts","swap_primary_overlay");
		action = new CommandAction(this, label, IconLoader.loadIcon("Chart:Swap with Overlay Small"), label,null, "Swap Primary with Overlay",KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK));							        		
		JMenuItem swapItem = new JMenuItem(action);
		swapItem.setFont(popupFont);
		swapItem.setEnabled(isMain);				
		
		overlayMenu = new JMenu(Messages.getMessage("General","Overlay Charts"));
		overlayMenu.setFont(popupFont);
		overlayMenu.add(newOverlayItem);
		overlayMenu.add(swapItem);            		
		overlayMenu.add(editSyncItem);
		overlayMenu.add(removeMainItem);
		overlayMenu.add(removeAllItem);				
		
		// The whole submenu is then enabled or disabled by ChartOptions.isExtendedFeatureEnabled,
		// on top of each item's own state.
		boolean enabled = ChartOptions.isExtendedFeatureEnabled();
		overlayMenu.setEnabled(enabled);
		
	} 

	/**
	 * Builds the scroll submenu with four check items, each preselected when the chart's current
	 * scroll mode code matches: 3 vertical, 2 horizontal, 4 crosshair, 1 none, the same codes
	 * handleAction sends through setScrollMode. It also sets the popup layout using the
	 * alarm-count test that buildContent repeats, so the alarm views must be loaded before this
	 * runs.
	 */
	private void buildScrollItems()
	{
		String command;
		String title;
		Font popupFont= FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);							   
		CommandAction action;
		title = Messages.getMessage("Charts","verticalScroll");
		command = "Scroll Vertical";
		action = new CommandAction(this, title, 
				                           IconLoader.loadIcon("Vertical Line"),
				                           null, 
				                           null, 
				                           command, 
				                           null);
		verticalScrollItem = new JCheckBoxMenuItem(action);
		verticalScrollItem.setFont(popupFont);
		verticalScrollItem.setSelected(isVerticalScroll());
		
		title = Messages.getMessage("Charts","horizontalScroll");
		command = "Scroll Horizontal";
		action = new CommandAction(this, title, 
				                           IconLoader.loadIcon("Horizontal Line"),
				                           null, 
				                           null, 
				                           command, 
				                           null);
		horizontalScrollItem = new JCheckBoxMenuItem(action);
		horizontalScrollItem.setFont(popupFont);
		horizontalScrollItem.setSelected(isHorizontalScroll());
				
		title = Messages.getMessage("Charts","crossScroll");
		command = "Scroll Crosshair";
		action = new CommandAction(this, title, 
				                           IconLoader.loadIcon("Crosshair Lines"),
				                           null, 
				                           null, 
				                           command, 
				                           null);
		crossScrollItem = new JCheckBoxMenuItem(action);
		crossScrollItem.setFont(popupFont);
		crossScrollItem.setSelected(isCrossScroll());
		
		if (contract != null && chartType == 0) {
			if (priceAlarms.size() > 0 || volumeAlarms.size() > 0 || changeAlarms.size() > 0 
					|| rangeAlarms.size() > 0) { 

				setLayout(new ChartMenuLayout(true, Messages.getMessage("General","Alarms")));
			} else {

				setLayout(new ChartMenuLayout(true, Messages.getMessage("General","Add Alarm")));
			}
		} else
			setLayout(new ChartMenuLayout());
		
		title = Messages.getMessage("Charts","noScroll");
		// 'None' is the command of the no-scroll item; handleAction maps it to mode 1.
		command = "None";
		
		action = new CommandAction(this, title, 
				                         IconLoader.loadIcon("No Cursor"),
				                         null,
				                         null,
				                         command,
				                         null);
		noScrollItem = new JCheckBoxMenuItem(action);
		noScrollItem.setFont(popupFont);
		noScrollItem.setSelected(isNoScroll());
		
		scrollMenu = new JMenu(Messages.getMessage("Charts", "scrollType"));
		scrollMenu.setFont(popupFont);
		scrollMenu.add(verticalScrollItem);
		scrollMenu.add(horizontalScrollItem);
		scrollMenu.add(crossScrollItem);
		scrollMenu.add(noScrollItem);
	}
	
	
	/**
	 * Releases the chart and the settings menu and removes all items.
	 */
	public void dispose() {

		// After this the methods that check chart for null do nothing; chartSettingsItem is reset
		// before its reference is dropped.
		chart = null;
		chartSettingsItem.reset();
		chartSettingsItem = null;
		removeAll();

	}
	
	
	/**
	 * Handles the action commands of the popup's menu items.
	 */
	
	final void handleAction(String command) {
				
		// Custom commands are tested before the general interval branch because 'Custom Ticks',
		// 'Custom Volume' and 'Custom Price Range' contain 'Tick', 'Volume' and 'Price' and would
		// otherwise be treated as plain interval picks. Each opens the dialog seeded with
		// currentCount when the current kind matches, and with 1 otherwise.
		if (command.equals("Custom Intraday")) {
			if (currentKind.equals("intraday")) {
				showIntervalDialog(currentCount,Messages.getMessage("Charts","intraday_view"));
			} else {
				showIntervalDialog(1,Messages.getMessage("Charts","intraday_view"));
			}
		}

		else if (command.equals("Custom Ticks")) {
			if (currentKind.equals("tick")) {
				showIntervalDialog(currentCount,Messages.getMessage("Charts","tick_view"));
			} else {
				showIntervalDialog(1,Messages.getMessage("Charts","tick_view"));
			}
		}

		else if (command.equals("Custom PC")) {
			if (currentKind.equals("pchange")) {
				showIntervalDialog(currentCount,Messages.getMessage("Charts","Price Change"));
			} else {
				showIntervalDialog(1,Messages.getMessage("Charts","Price Change"));
			}
		}

		else if (command.equals("Custom Price Range")) {
			if (currentKind.equals("prange")) {
				showIntervalDialog(currentCount,Messages.getMessage("Charts","id_price_range"));
			} else {
				showIntervalDialog(1,Messages.getMessage("Charts","id_price_range"));
			}
		}		

		else if (command.equals("Custom Volume")) {
			if (currentKind.equals("volume")) {
				showIntervalDialog(currentCount,Messages.getMessage("Charts","Volume"));
			} else {
				showIntervalDialog(1,Messages.getMessage("Charts","Volume"));
			}
		} else 

		if (command.equals("Daily") ||
			command.equals("Weekly") ||
			command.equals("Monthly") ||
			command.equals("Quarterly") ||
			command.equals("Yearly") ||
			command.contains("Tick")||
			command.contains("tick")||
			command.contains("volume") ||
			command.contains("Volume") ||
			command.contains("price")||
			command.contains("Price")||
			command.contains("Minute")||
			command.contains("minute")) {

			// The command only routes here; kind and count come from whichever interval item is
			// now selected. Example: after setInterval("intraday", 5), picking '15 minute' gives
			// 'intraday' and 15, which differs from 5, so styles are refreshed and the chart is
			// told. currentKind and currentCount change only in setInterval, so every pick is
			// compared with the last interval the owner applied.
			String kind = getSelectedKind();
			if (!kind.equals(currentKind) || getSelectedCount() != currentCount) {
				updateEnabledItems(kind);
				notifyInterval();
			}
		} else if (command.equals("Line") ||
				   command.equals("Area") ||
				   command.equals("Bars") ||
				   command.equals("Candles")) {

			// getChartType returns 'Lines' for the item whose command is 'Line', and selectedType
			// holds the value last passed to setChartType.
			String type = getChartType();
			if (!type.equals(selectedType)) {
				notifyChartType();
			}
		} else if (command.equals("Change Contract")) {

			changeContract();
		} else if (command.equals("Add Alarm"))	{

			addAlarm();
		} else if (command.equals("Edit Overlay Synchronization")) {

			editOverlaySync();
		} else if (command.equals("Remove Main Overlay")) {

			removeMainOverlay();
		} else if (command.equals("Remove All Overlay Charts")) {

			removeAllOverlays();
		} else if (command.equals("Scroll Vertical")) {
			
			// Mode codes match the scroll predicates at the end of the class: 3 vertical, 2
			// horizontal, 4 crosshair, 1 none.
			chart.setScrollMode((byte) 3);
		} else if (command.equals("Scroll Horizontal")) {
					 
			chart.setScrollMode((byte) 2);
		} else if (command.equals("Scroll Crosshair")) {
						 
			chart.setScrollMode((byte) 4);
		} else if (command.equals("None")) {
			
			chart.setScrollMode((byte) 1);
		} else if (command.equals("New Overlay Chart")) {
		
			chart.createOverlayChart();
		} else if (command.equals("Swap Primary with Overlay")) {
			
			chart.swapPrimaryOverlay();
		} else if (command.equals("Contract Details")) {
			
			chart.showContractDetails();
		}
		
			
	}


	/**
	 * Selects the menu item of the given chart style.
	 */

	private void selectChartType(String type) {
	
		// All four are cleared before one is set, so an unknown name leaves none selected and
		// getChartType then reports 'Bars'.
		lineItem.setSelected(false);
		areaItem.setSelected(false);
		barsItem.setSelected(false);
		candlesItem.setSelected(false);
		
		if (type.equals("Lines")) {
			lineItem.setSelected(true);
		} else if (type.equals("Area")) {
			areaItem.setSelected(true);
		} else if (type.equals("Bars")) {
			barsItem.setSelected(true);
		} else if (type.equals("Candles")) {
			candlesItem.setSelected(true);
		}
		
	}


	/**
	 * Clears every interval and period item, then selects the item whose key has this kind and
	 * count, or the period item for a period kind. Example: ('tick', 25) selects '25 ticks' when
	 * the tick extras were built; ('intraday', 7) matches no key unless an extra option has value
	 * 7, so everything stays cleared and getSelectedKind then falls back to 'day'.
	 */
	private void selectKindAndCount(String kind,int count) {
		
		Iterator iterator;
		Map.Entry entry;
		JCheckBoxMenuItem item;
		
		iterator = tickItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			item = (JCheckBoxMenuItem)entry.getValue();
			item.setSelected(false);
		}
		
		iterator = volumeItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			item = (JCheckBoxMenuItem)entry.getValue();
			item.setSelected(false);
		}
		
		iterator = priceChangeItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			item = (JCheckBoxMenuItem)entry.getValue();
			item.setSelected(false);
		}
		
		iterator = priceRangeItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			item = (JCheckBoxMenuItem)entry.getValue();
			item.setSelected(false);
		}
		
		iterator = intradayItems.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			item = (JCheckBoxMenuItem)entry.getValue();
			item.setSelected(false);
		}

		dailyItem.setSelected(false);
		weeklyItem.setSelected(false);
		monthlyItem.setSelected(false);
		quarterlyItem.setSelected(false);
		yearlyItem.setSelected(false);

		LabelledIndex label;
		if (kind.equals("tick")) {

			iterator = tickItems.entrySet().iterator();

			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				label = (LabelledIndex)entry.getKey();
				// getLabel returns the kind string given to the LabelledIndex constructor, so kind
				// and count together pick one item, and the return stops at the first match.
				if (label != null && kind.equals(label.getLabel()) && count == label.getIndex()) {
					item = (JCheckBoxMenuItem)entry.getValue();
					item.setSelected(true);
					return;
				}
			}			
		} else if (kind.equals("volume")) {

			iterator = volumeItems.entrySet().iterator();

			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				label = (LabelledIndex)entry.getKey();
				if (label != null && kind.equals(label.getLabel()) && count == label.getIndex()) {
					item = (JCheckBoxMenuItem)entry.getValue();
					item.setSelected(true);
					return;
				}
			}			
		} else if (kind.equals("pchange")) {

			iterator = priceChangeItems.entrySet().iterator();

			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				label = (LabelledIndex)entry.getKey();
				if (label != null && kind.equals(label.getLabel()) && count == label.getIndex()) {
					item = (JCheckBoxMenuItem)entry.getValue();
					item.setSelected(true);
					return;
				}
			}			
		} else if (kind.equals("prange")) {

			iterator = priceRangeItems.entrySet().iterator();

			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				label = (LabelledIndex)entry.getKey();
				if (label != null && kind.equals(label.getLabel()) && count == label.getIndex()) {
					item = (JCheckBoxMenuItem)entry.getValue();
					item.setSelected(true);
					return;
				}
			}			
		} else if (kind.equals("intraday")) {

			iterator = intradayItems.entrySet().iterator();

			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				label = (LabelledIndex)entry.getKey();
				if (label != null && kind.equals(label.getLabel()) && count == label.getIndex()) {
					item = (JCheckBoxMenuItem)entry.getValue();
					item.setSelected(true);
					return;
				}
			}			
		} else if (kind.equals("day")) {
			dailyItem.setSelected(true);
		} else if (kind.equals("week")) {
			weeklyItem.setSelected(true);
		} else if (kind.equals("month")) {
			monthlyItem.setSelected(true);
		} else if (kind.equals("quarterly")) {
			quarterlyItem.setSelected(true);
		} else if (kind.equals("yearly")) {
			yearlyItem.setSelected(true);
		}
		
	}


	/**
	 * Public methods for setting and reading the selection from outside the class.
	 */
	
	
	public void setChartType(String type) {
		
		// Selects the style, records it for handleAction's comparison, then refreshes enabled
		// styles for the current kind. That last step can move the selection to the kind's default
		// style without telling the chart.
		selectChartType(type);
		selectedType = type;
		updateEnabledItems(getSelectedKind());
		
	}
	
	
	/**
	 * Reads the style from the first selected item in the order line, area, bars, candles, and
	 * answers 'Bars' when none is selected.
	 */
	public String getChartType() {
		
		if (lineItem.isSelected()) {
			return "Lines";
		} else if (areaItem.isSelected()) {
			return "Area";
		} else if (barsItem.isSelected()) {
			return "Bars";
		} else if (candlesItem.isSelected()) {
			return "Candles";
		}

		return "Bars";
	}
	
	
	/**
	 * Applies an interval chosen elsewhere: selects the matching item, records kind and count for
	 * handleAction's change test and refreshes the enabled styles. It does not call the chart.
	 */
	public void setInterval(String kind,int count) {
		
		selectKindAndCount(kind,count);
		currentKind = kind;
		currentCount = count;
		updateEnabledItems(kind);
		
	}
	
	
	/**
	 * Returns the kind of the first selected item found, scanning the tick, volume, pchange,
	 * prange and intraday maps, each only when its menu exists and ChartOptions has data for that
	 * kind, then the period items. With nothing selected it returns 'day'.
	 */
	public String getSelectedKind() {
		
		Iterator iterator;
		JCheckBoxMenuItem item;
		Map.Entry entry;
		
		if (tickMenu != null && ChartOptions.hasDataForInterval("tick")) {

			iterator = tickItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					return "tick";
				}
			}
		}

		if (volumeMenu != null && ChartOptions.hasDataForInterval("volume")) {

			iterator = volumeItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					return "volume";
				}
			}
		}

		if (priceChangeMenu != null && ChartOptions.hasDataForInterval("pchange")) {

			iterator = priceChangeItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					return "pchange";
				}
			}
		}

		if (priceRangeMenu != null && ChartOptions.hasDataForInterval("prange")) {

			iterator = priceRangeItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					return "prange";
				}
			}
		}

		if (intradayMenu != null && ChartOptions.hasDataForInterval("intraday")) {

			iterator = intradayItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					return "intraday";
				}
			}
		}
		
		if (dailyItem.isSelected()) {
			return "day";
		} else if (weeklyItem.isSelected()) {
			return "week";			
		} else if (monthlyItem.isSelected()) {
			return "month";			
		} else if (quarterlyItem.isSelected()) {
			return "quarterly";			
		} else if (yearlyItem.isSelected()) {
			return "yearly";			
		} 
		
		return "day";
		
	}
	
	
	/**
	 * Returns the count of the selected interval item, scanning intraday first, then tick, volume,
	 * pchange and prange, each only when its kind has data. A selected custom item yields
	 * defaultCount and any other item its key's count; period kinds and an empty selection give 1.
	 * Example: '89 price' gives 89, and 'Custom PC' after a dialog entry of 200 gives 200.
	 */
	public int getSelectedCount() {
		
		Iterator iterator;
		JCheckBoxMenuItem item;
		Map.Entry entry;
		LabelledIndex label;
		if (ChartOptions.hasDataForInterval("intraday")) {

			iterator = intradayItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					// The custom key holds 0, so this check is what makes a custom pick return
					// defaultCount instead of 0.
					if (item.getActionCommand().equals("Custom Intraday"))
						return defaultCount;

					label = (LabelledIndex)entry.getKey();
					if (label != null)
						return label.getIndex();
				}
			}
		}
			
		if (ChartOptions.hasDataForInterval("tick")) {

			iterator = tickItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					if (item.getActionCommand().equals("Custom Ticks"))
						return defaultCount;

					label = (LabelledIndex)entry.getKey();
					if (label != null)
						return label.getIndex();
				}
			}
		}
			
		if (ChartOptions.hasDataForInterval("volume")) {

			iterator = volumeItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					if (item.getActionCommand().equals("Custom Volume"))
						return defaultCount;
					
					label = (LabelledIndex)entry.getKey();
					if (label != null)
						return label.getIndex();
				}
			}
		}
			
		if (ChartOptions.hasDataForInterval("pchange")) {

			iterator = priceChangeItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					if (item.getActionCommand().equals("Custom PC"))
						return defaultCount;
					
					label = (LabelledIndex)entry.getKey();
					if (label != null)
						return label.getIndex();
				}
			}
		}

		if (ChartOptions.hasDataForInterval("prange")) {
		
			iterator = priceRangeItems.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				item = (JCheckBoxMenuItem)entry.getValue();
				if (item.isSelected()) {
					if (item.getActionCommand().equals("Custom Price Range"))
						return defaultCount;

					label = (LabelledIndex)entry.getKey();
					if (label != null)
						return label.getIndex();
				}
			}
		}
			
		return 1;
		
	}


	/**
	 * Shows a modal IntervalDialog seeded with count and titled by type. On confirm it stores the
	 * entered count in defaultCount, refreshes styles and sends the selected kind and count to the
	 * chart. The type title is compared with the same localized messages handleAction passes to
	 * pick the kind, and a count missing from that kind's fixed list is recorded in
	 * ResolutionManager; for example intraday 7 is recorded while 15 is not. The dialog is
	 * disposed whether or not it was confirmed.
	 */
	public void showIntervalDialog(int count, String type) {
		
		IntervalDialog dialog = new IntervalDialog(type,count);
		ChartOperations jChartPane = chart;
		dialog.showDialog(this,true);

		if (dialog.isConfirmed()) {
			
			defaultCount = dialog.getResolution();
			updateEnabledItems(getSelectedKind());
			jChartPane.setInterval(getSelectedKind(),getSelectedCount());
			
			if (type.equals(Messages.getMessage("Charts","intraday_view")) &&  (intradayIntervals.indexOf(defaultCount) < 0)) {
				chartSettings.setInterval("intraday", defaultCount);
			} else if (type.equals(Messages.getMessage("Charts","tick_view")) &&  (tickIntervals.indexOf(defaultCount) < 0)) {
				chartSettings.setInterval("tick", defaultCount);
			} else if (type.equals(Messages.getMessage("Charts","Volume")) &&  (volumeIntervals.indexOf(defaultCount) < 0)) {
				chartSettings.setInterval("volume", defaultCount);
			} else if (type.equals(Messages.getMessage("Charts","Price Change")) &&  (priceChangeIntervals.indexOf(defaultCount) < 0)) {
				chartSettings.setInterval("pchange", defaultCount);
			} else if (type.equals(Messages.getMessage("Charts","id_price_range")) &&  (priceRangeIntervals.indexOf(defaultCount) < 0)) {
				chartSettings.setInterval("prange", defaultCount);
			}

		}
		
		dialog.disposeDialog();
		
	}
	
	
	/**************************
	 * Notification methods. *
	 * **********************/

	private void notifyChartType() {
		
		// Does nothing once dispose has cleared chart.
		if (chart != null) {
			chart.setChartType(getChartType());
		}
		
	}
	
	
	/**
	 * Sends the kind and count read from the menu, not currentKind and currentCount, and does
	 * nothing after dispose.
	 */
	private void notifyInterval() {
		
		if (chart != null) {
			chart.setInterval(getSelectedKind(),getSelectedCount());
		}
		
	}
	
	
	public void changeContract() {
		
		if (chart != null) {
			chart.changeContract();
		}
		
	}
	

	private void editOverlaySync() {
		
		if (chart != null) {
			chart.editOverlaySync(null);
		}
		
	}
		

	private void removeMainOverlay() {
		
		if (chart != null) {
			chart.removeMainOverlay();
		}
		
	}
	

	private void removeAllOverlays() {
		
		if (chart != null) {
			chart.removeAllOverlays();
		}
		
	}
	

	/**
	 * Opens a modal price alarm dialog for the popup's contract, normalized first when
	 * ContractFactory can resolve it. An accepted alarm is marked sent and passed to the
	 * AlarmManager, and the dialog is disposed either way.
	 */
	private void addAlarm() {
		
		Contract contract = this.contract;
				
		if (ContractFactory.getInstance().canResolve(contract))
			contract = ContractFactory.getInstance().normalize(contract);
		
		AlarmDialog alarmDialog = new AlarmDialog (AlarmType.PRICE_ALARM);
		alarmDialog.applyChanges(contract);
		alarmDialog.showDialog(this, true);	
		if (alarmDialog.isAccepted())  {
			EmailNotification notification = alarmDialog.getAlarm();
			notification.setSent(true);
			alarmManager.onAlarmAdded(notification);
		}
		alarmDialog.disposeDialog();
		
	}
	

	/******************************************
	 * Utility methods ************************
	 * ****************************************/

	/**
	 * Method is used to set the enabling of the components within the
	 * JPopupMenu class according to the chart type associated with the menu 
	 * and the given type. This should take place regardless of whether the given
	 * type is the same as the current type.
	 */
	
	private void updateEnabledItems(String type) {
			
		// Style names valid for chartType and the given kind come from ChartStyleNames. All four
		// items are disabled first, so a style missing from that list stays disabled even when
		// ChartOptions allows it.
		ChartStyleNames nameResolver = ChartStyleNames.getInstance();
		String[] names = nameResolver.getStyleNames(chartType,type);
		lineItem.setEnabled(false);
		areaItem.setEnabled(false);
		barsItem.setEnabled(false);
		candlesItem.setEnabled(false);
		
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("Lines")) {
				lineItem.setEnabled(ChartOptions.isAllowed(chartType,"Lines"));
			} else if (names[i].equals("Area")) {
				areaItem.setEnabled(ChartOptions.isAllowed(chartType,"Area"));
			} else if (names[i].equals("Bars")) {
				barsItem.setEnabled(ChartOptions.isAllowed(chartType,"Bars"));
			} else if (names[i].equals("Candles")) {
				candlesItem.setEnabled(ChartOptions.isAllowed(chartType,"Candles"));
			}
		}
		
		// This local shadows the field, which is not changed here. If the selected style is not
		// valid for the kind, the kind's default style is selected in the menu only, and the chart
		// is not notified.
		String selectedType = getChartType();
		if (!nameResolver.isStyleName(chartType,type,selectedType))
			selectChartType(nameResolver.getDefaultStyle(chartType,type));
		
	}


	/**
	 * Enables the style, interval and period controls when a source exists and disables them for
	 * null. Change-contract and contract-details additionally need a source that is not a
	 * StaticDataSource. The style items keep this state until updateEnabledItems runs again.
	 */
	public void setEnabledFor(AbstractChart source) {
		
		boolean enabled = source != null;
		lineItem.setEnabled(enabled);
		areaItem.setEnabled(enabled);
		candlesItem.setEnabled(enabled);
		barsItem.setEnabled(enabled);
		
		if (tickMenu != null)
			tickMenu.setEnabled(enabled);
			
		if (volumeMenu != null)
			volumeMenu.setEnabled(enabled);
			
		if (priceChangeMenu != null)
			priceChangeMenu.setEnabled(enabled);
			
		if (priceRangeMenu != null)
			priceRangeMenu.setEnabled(enabled);

		if (intradayMenu != null)
			intradayMenu.setEnabled(enabled);

		dailyItem.setEnabled(enabled);
		weeklyItem.setEnabled(enabled);
		monthlyItem.setEnabled(enabled);
		quarterlyItem.setEnabled(enabled);
		yearlyItem.setEnabled(enabled);
		
		enabled = source != null && !(source instanceof StaticDataSource);
		changeContractItem.setEnabled(enabled);
		contractDetailsItem.setEnabled(enabled);
		
	}
	
	
	public void refreshSettingsEnabled() {
		
		// Enables the continuation settings item only when ContinuationUtils allows continuation
		// for the contract and the kind currently selected in the menu.
		chartSettingsItem.setEnabled(ContinuationUtils.isContinuationAllowed(contract,getSelectedKind()));
		
	}
	
	
	/**
	 * Each scroll predicate compares chart.getScrollMode with the code that handleAction sends for
	 * the same item, and needs chart to be non-null.
	 */
	private boolean isVerticalScroll() {
	
		return chart.getScrollMode() == 3;
		
	}	
	
	
	private boolean isHorizontalScroll() {
		
		return chart.getScrollMode() == 2;
		
	}	

	
	private boolean isCrossScroll() {
		
		return chart.getScrollMode() == 4;
		
	}
	
	
	private boolean isNoScroll() {
		
		return chart.getScrollMode() == 1;
		
	}
	
}
