package CVS.colors;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.collections.ArrayWrapper;
import CVS.collections.ObjectList;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.OrdersGroup;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.TreeNode2;
import CVS.order.Side;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.order.text.OeDefaults;
import CVS.positions.PositionMonitor;
import CVS.q.u.v.bws.BrokerWorkstationConfig;
import CVS.clearing.firms.GiveUpManager;
import app.order.text.OrderStatusHelper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.r.order.MessageView;
import CVS.theme.ColorPair;
import CVS.theme.HighlightColors;
import CVS.theme.ThemeRules;
import CVS.volatility.TickOffset;
import CVS.contract.CurrencyCode;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.xml.XmlNode;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OrdersAndPositionsMonitorSettings
extends LifecycleObject
{
	/**
	 * loadSettings and saveSettings use this name as the settings key; saveSettings compares the
	 * key it is given with it to tell the default file from a named workspace.
	 */
	public String getDefaultSettingsFileName()
	{
		return "OrdersAndPositionsMonitor_default.xml";
	}

	/**
	 * The choices offered by the "Volatility modifier" and "Volatility increment type" properties
	 * are copied from these arrays, in this order, so the defaults createDefaultSettings picks by
	 * index depend on it.
	 */
	public static final ArrayWrapper volatilityModifierOptions = new ArrayWrapper( new String[] { "Volatility Up", "Volatility unchanged", "Volatility Down" } );
	public static final ArrayWrapper volatilityIncrementOptions = new ArrayWrapper( new String[] { "Absolute percent", "Percent of implied volatility" } );

	/**
	 * Linear search by header text over the cached columns, which getAllColumns builds on first
	 * use; the first match wins, and a null title or a header that matches nothing gives null.
	 */
	public TableColumn2 getColumnByTitle(String title)
	{
		if(title == null)
			return null;

		TableColumn2 col;
		Vector<TableColumn2> vector = getAllColumns();
		for(int i=0; i< vector.size(); i++)
		{
			col = vector.get(i);
			if(col != null && title.equals(col.getHeader()))
				return col;
		}
		return null;
	}


	// Settings versions: older than V2 get the grid color patched, older than V3 get the
	// group colors converted, older than V5 get the "Resubmit Order" menu item forced visible.

	private Vector displayedColumns;
	/**
	 * After a load that finds a columns element, hiddenColumns holds every cached column minus the
	 * displayed ones; the order of displayedColumns is the table's column order and is saved in
	 * that order.
	 */
	private Vector hiddenColumns;

	/**
	 * Both lists hold PositionMonitor entries; loaders match them against getAllMenuItems with
	 * Vector.contains, so matching goes through PositionMonitor.equals.
	 */
	private Vector displayedMenuItems;
	private Vector hiddenMenuItems;

	/**
	 * Each slot holds an OrderColumn label; the constructor sets slot 1 to "" and leaves slots 2
	 * and 3 null, and getSortingElement skips a slot that is null or "".
	 */
	protected String sortColumn1;
	protected String sortColumn2;
	protected String sortColumn3;
		
	protected SortOrder3 sortDirection1;
	protected SortOrder3 sortDirection2;
	protected SortOrder3 sortDirection3;

	/**
	 * Wall-clock milliseconds of the last change made through this class, read by getLastModified.
	 */
	private long lastModified;
	/**
	 * Font binding created with this instance in the constructor; getFont, getListener,
	 * _getListener and getFontSettings all hand it out, and release sets it to null.
	 */
	private FontPropertiesBinding listener;

	/**
	 * Named properties created by createDefaultSettings; every colour, flag and limit lookup in
	 * this class goes through these names.
	 */
	public PropertyContainer settings;

	/**
	 * These fields are assigned each time getAllColumns rebuilds its cache, so they always point
	 * at the newest column objects; groupingColumn is created there but never added to the cache
	 * and is only used by updateColumnOrder.
	 */
	public TableColumn2 groupingColumn;
	public TableColumn2 orderNrColumn;
	public TableColumn2 cancelNrColumn;
	public TableColumn2 accountNrColumn;
	public TableColumn2 salesCodeColumn;
	public TableColumn2 exchangeOrderIdColumn;
	public TableColumn2 specialInstructionsColumn;
	public TableColumn2 enteredByColumn;
	public TableColumn2 canceledByColumn;
	public TableColumn2 statusColumn;
	public TableColumn2 reportFillColumn;
	public TableColumn2 orderDateColumn;
	public TableColumn2 fillDateColumn;
	public TableColumn2 timeColumn;

	public TableColumn2 sideColumn;
	public TableColumn2 quantityColumn;
	public TableColumn2 outrightQtyColumn;
	public TableColumn2 spreadQtyColumn;

	public TableColumn2 totalQtyColumn;
	public TableColumn2 contractColumn;
	public TableColumn2 contractDescriptionColumn;
	public TableColumn2 exchangeColumn;
	public TableColumn2 productColumn;
	public TableColumn2 putCallColumn;
	public TableColumn2 strikeColumn;
	public TableColumn2 positionColumn;
	public TableColumn2 priceColumn;
	public TableColumn2 currencyColumn;
	public TableColumn2 lastTickColumn;
	public TableColumn2 settlementColumn;
	public TableColumn2 estimatedPriceColumn;
	public TableColumn2 sessionColumn;
	public TableColumn2 orderTypeColumn;
	public TableColumn2 limitColumn;
	public TableColumn2 lifetimeColumn;
	public TableColumn2 futuresProfitLossColumn;
	public TableColumn2 optionsProfitLossColumn;
	public TableColumn2 stocksProfitLossColumn;
	public TableColumn2 todayProfitLossColumn;

	public TableColumn2 goodTillDateColumn;
	public TableColumn2 proximityColumn;
	public TableColumn2 activeAtColumn;
	public TableColumn2 initialOrderPriceColumn;
	public TableColumn2 chainColumn;
	public TableColumn2 accountNameColumn;
	public TableColumn2 secondaryOrderNrColumn;
	public TableColumn2 orderListIdColumn;
	public TableColumn2 orderContingencyIdColumn;
	public TableColumn2 expirationDateColumn;
	public TableColumn2 optionValueColumn;
	public TableColumn2 stocksValueColumn;
	public TableColumn2 giveupAccountColumn;
	public TableColumn2 giveupFirmColumn;
	public TableColumn2 contraFirmColumn;
	public TableColumn2 contraAccountColumn;
	public TableColumn2 contractNrColumn;
	public TableColumn2 filledQtyColumn;
	public TableColumn2 filledPriceColumn;
	public TableColumn2 avgFilledPriceColumn;
	public TableColumn2 contractMonthColumn;
	public TableColumn2 quotedInstrumentColumn;
	public TableColumn2 shortInstrumentColumn;
	public TableColumn2 outrightMarginsColumn;
	public TableColumn2 totalOutrightMarginsColumn;
	public TableColumn2 grossTotalOutrightMarginsColumn;
	public TableColumn2 orderChainIdColumn;
	public TableColumn2 careIdColumn;
	public TableColumn2 midMarketMarkColumn;
	public TableColumn2 orderSourceColumn;

	/**
	 * Mirrors of whether the three margin columns are displayed, recomputed by updateMarginFlags
	 * whenever displayedColumns is rebuilt so readers need not search the list.
	 */
	private boolean showOutrightMargins = false;
	private boolean showTotalOutrightMargins = false;
	private boolean showGrossTotalOutrightMargins = false;
	
	/**
	 * Read and written only while isOverrideDefaultAccount is true; the loaders reset both to null
	 * before reading them.
	 */
	private MessageView overrideViewAccountLive;
	private MessageView overrideViewAccountPaper;
	/**
	 * Version attribute found by loadSettings; it stays null until then, and isVersionOlderThan
	 * treats null as older than any target.
	 */
	private String lastVersion;
	/**
	 * Cached list from getAllColumns; null means it must be rebuilt, which loadSettings and
	 * applySettings force so the deviation columns follow "deviations_count".
	 */
	private Vector columnCache;

	public OrdersAndPositionsMonitorSettings()
	{
		// The settings must exist before getAllColumns runs below, because its deviation branch
		// reads "deviations_count" from them.
		settings = createDefaultSettings();
		listener = new FontPropertiesBinding(this);

		displayedColumns = new Vector();
		displayedColumns.addAll(getAllColumns());

		hiddenColumns = new Vector();

		// Walks backwards so removing index i does not shift the entries still to be visited;
		// deviation columns and the estimated price column therefore start hidden, in reverse of
		// their cache order.
		for(int i=displayedColumns.size()-1; i>=0; i--)
		{
			TableColumn2 col = (TableColumn2)displayedColumns.elementAt(i);
			if(isDeviationColumn(col))
			{
				displayedColumns.remove(i);
				hiddenColumns.add(col);
			}
			else if(isEstimatedPriceColumn(col))
			{
				displayedColumns.remove(i);
				hiddenColumns.add(col);
			}
		}

		// Only needed to stay consistent with the displayed list just built; the margin columns
		// start displayed, so all three flags become true here.
		updateMarginFlags();

		displayedMenuItems = new Vector();
		displayedMenuItems.addAll(getAllMenuItems());

		hiddenMenuItems = new Vector();

		// Slot 1 starts as "" rather than null; both mean no sorting for that slot when the
		// sorting element is written.
		sortColumn1 = "";
		sortDirection1 = SortOrder3.ASCENDING;
		sortDirection2 = SortOrder3.ASCENDING;
		sortDirection3 = SortOrder3.ASCENDING;

		lastModified = System.currentTimeMillis();
	}

	/**
	 * A second call returns at once because of the isReleased2 check; otherwise it empties all
	 * four lists and hands every property back to the factory for disposal.
	 */
	@Override
	public void release()
	{
		if(isReleased2())
			return;

		super.release();

		listener = null;
		displayedColumns.removeAllElements();
		hiddenColumns.removeAllElements();
		displayedMenuItems.removeAllElements();
		hiddenMenuItems.removeAllElements();

		Enumeration names = settings.propertyNames();
		while(names.hasMoreElements())
		{
			String name = (String)names.nextElement();
			Property prop = settings.getProperty(name);
			PropertyFactory.getInstance().disposeProperty(prop);
		}
	}

	/**
	 * Every property is registered with its default through the group's change listener, and the
	 * group's model becomes the container; the names given here are the keys that the loaders, the
	 * colour lookups and the getters use.
	 */
	protected PropertyContainer createDefaultSettings()
	{
		PropertyGroup group = new PropertyGroup();
		PropertyVisitor propertyAdder = group.getChangeListener();
		PropertyFactory factory = PropertyFactory.getInstance();

		propertyAdder.visit(factory.boolProperty("Show proximity icon", true));

		propertyAdder.visit(factory.colorProperty("GridColor", Color.LIGHT_GRAY));

		// These pairs are the group colours: getGroupColor uses GPB/GPF for the first "Group By"
		// level and for any group it cannot place, GCB/GCF for the second and GOB/GOF for the
		// third.
		ColorPair couple = ThemeRules.accentColors();
		propertyAdder.visit(factory.colorProperty("GPB", couple.foreground()));
		propertyAdder.visit(factory.colorProperty("GPF", couple.background()));

		couple = ThemeRules.infoColors();
		propertyAdder.visit(factory.colorProperty("GCB", couple.foreground()));
		propertyAdder.visit(factory.colorProperty("GCF", couple.background()));
		propertyAdder.visit(factory.colorProperty("GOB", new Color(242,183,183)));
		propertyAdder.visit(factory.colorProperty("GOF", Color.BLACK));

		// Used for every OrdersGroup node regardless of grouping level.
		propertyAdder.visit(factory.colorProperty("GOGIB", new Color(242,183,183)));
		propertyAdder.visit(factory.colorProperty("GOGIF", Color.BLACK));

		// NLO and NSO switch on the net colours for position groups with a non-zero quantity: NL
		// keys when the group's side is BUY, NS keys otherwise.
		HighlightColors longColors = ThemeRules.positiveColors();
		propertyAdder.visit(factory.boolProperty("NLO", longColors.isHighlighted()));
		propertyAdder.visit(factory.colorProperty("NLF", longColors.foreground()));
		propertyAdder.visit(factory.colorProperty("NLB", longColors.background()));

		HighlightColors shortColors = ThemeRules.negativeColors();
		propertyAdder.visit(factory.boolProperty("NSO", shortColors.isHighlighted()));
		propertyAdder.visit(factory.colorProperty("NSF", shortColors.foreground()));
		propertyAdder.visit(factory.colorProperty("NSB", shortColors.background()));

		// filled buys / sells
		propertyAdder.visit(factory.colorProperty("FBB", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("FBF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("FSB", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("FSF", Color.BLACK));

		// partially filled buys / sells
		propertyAdder.visit(factory.colorProperty("PFBB", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("PFBF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("PFSB", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("PFSF", Color.BLACK));

		// open positions
		propertyAdder.visit(factory.colorProperty("PBB", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("PBF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("PSB", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("PSF", Color.BLACK));

		// proximity levels
		propertyAdder.visit(factory.colorProperty("P1F", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("P1B", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("P2F", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("P2B", Color.WHITE));
		propertyAdder.visit(factory.colorProperty("P3F", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("P3B", Color.WHITE));

		// canceled orders
		propertyAdder.visit(factory.colorProperty("CF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("CB", Color.WHITE));

		// rejected orders
		propertyAdder.visit(factory.colorProperty("RF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("RB", Color.WHITE));

		// unplaced and parked orders
		propertyAdder.visit(factory.colorProperty("UF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("UB", new Color(255, 153, 0)));

		// cancel / replace
		propertyAdder.visit(factory.colorProperty("CRF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("CRB", Color.WHITE));

		// expired orders
		propertyAdder.visit(factory.colorProperty("EF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("EB", Color.WHITE));

		// working orders with a firm id
		propertyAdder.visit(factory.colorProperty("LIDF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("LIDB", Color.WHITE));

		// partially filled orders
		propertyAdder.visit(factory.colorProperty("PFF", Color.BLACK));
		propertyAdder.visit(factory.colorProperty("PFB", Color.WHITE));

		// getRowColorKey uses the BO keys for working buy orders and the SO keys for other working
		// orders, and only while the BOO or SOO flag is true.
		HighlightColors neutral = ThemeRules.neutralColors();
		propertyAdder.visit(factory.boolProperty("BOO", neutral.isHighlighted() ));
		propertyAdder.visit(factory.colorProperty("BOF", neutral.foreground() ));
		propertyAdder.visit(factory.colorProperty("BOB", neutral.background() ));

		HighlightColors warning = ThemeRules.warningColors();
		propertyAdder.visit(factory.boolProperty("SOO", warning.isHighlighted()));
		propertyAdder.visit(factory.colorProperty("SOF", warning.foreground()));
		propertyAdder.visit(factory.colorProperty("SOB", warning.background()));

		propertyAdder.visit(factory.colorProperty("PLPC", new Color(0,165,0)));
		propertyAdder.visit(factory.colorProperty("PLNC", Color.RED));

		propertyAdder.visit(factory.boolProperty( "Font Bold", false));

		propertyAdder.visit(factory.boolProperty( "Override Font Size", true));
		// The font size defaults to the factory's default size and is bounded by 9 and 36; "Row
		// Insets" runs from 0 to 15 and getRowPadding doubles it.
		propertyAdder.visit(factory.intProperty( "Font Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
		propertyAdder.visit(factory.boolProperty( "Override Font Family", false));
		propertyAdder.visit(factory.stringProperty( "Font Family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration() ));
		propertyAdder.visit(factory.intProperty( "Row Insets", 0, 0, 15));

		propertyAdder.visit(factory.stringProperty( "User filter", "" ));

		StringConstraints ssc = new StringConstraints();
		ssc.options = new Vector<String>();
		ssc.options.add("Case Insensitive");
		ssc.options.add("Case Sensitive");
		propertyAdder.visit(factory.stringProperty( "String Filter", "Case Insensitive", ssc));

		// The currency codes collected here become the choices of the "dc" property; the capacity
		// of 14 is only an initial size.
		Vector currencyCodes = new Vector(14);

		CurrencyCode[] pluginCodes = CurrencyCode.values();
		for(CurrencyCode code: pluginCodes)
		{
			currencyCodes.addElement(code.getCode());
		}

		// Holds either "fillsPositions" or "openClosed"; the loaders set it from an older "Filter
		// By" property and isFillsPositionsFilter tests it.
		propertyAdder.visit(factory.stringProperty("FP_OC_FILTERS", "fillsPositions"));
		propertyAdder.visit(factory.boolProperty("Show Closed Trades", true));
		propertyAdder.visit(factory.boolProperty("Show Open Trades", true));
		propertyAdder.visit(factory.boolProperty("Show Fills Today", true));
		propertyAdder.visit(factory.boolProperty("Show Start-Of-Day Positions", true));
		propertyAdder.visit(factory.boolProperty("Show Working Orders", true));
		propertyAdder.visit(factory.boolProperty("Show Rejected Orders", true));
		propertyAdder.visit(factory.boolProperty("Show Canceled Orders", true));
		propertyAdder.visit(factory.boolProperty("Show Cancel/Replaced Orders", true));
		propertyAdder.visit(factory.boolProperty("Show Suspended Orders", true));
		propertyAdder.visit(factory.boolProperty("Show Expired Orders", true));
		propertyAdder.visit(factory.boolProperty("Show Equities Profit/Loss", false));

		propertyAdder.visit(factory.boolProperty("Show Total Buys/Sells", true));
		propertyAdder.visit(factory.boolProperty("Show Order Buys/Sells", ThemeRules.isCoreMode()));

		// This property exists only when the same provisioning feature that getAllColumns checks
		// before adding deviation columns is granted.
		if(Provisioning.getInstance().hasFeature(3458764513820606464L))
		{
			propertyAdder.visit(factory.boolProperty("Show Standard Deviations", false));
		}

		propertyAdder.visit(factory.boolProperty("id_opm_filter_by_contract_when_linked", ThemeRules.isNotDemoMode()));
		propertyAdder.visit(factory.boolProperty( "Use separate column for grouping", true));
		propertyAdder.visit(factory.boolProperty( "Group by Order Group ID", false ));
		propertyAdder.visit(factory.boolProperty( "Group by Order List ID", false ));
		propertyAdder.visit(factory.boolProperty( "Group by Order Contigency ID", false ));

		// getGroupByFields parses this value; levels are joined by " - " or "_", and the default
		// is the contract column's label alone.
		propertyAdder.visit(factory.stringProperty("Group By",					OrderColumn.CONTRACT.getLabel()));
		propertyAdder.visit(factory.boolProperty("id_opm_show_expand_for_each_group",false));
		propertyAdder.visit(factory.boolProperty("Totals only for displayed positions",true));
		propertyAdder.visit(factory.boolProperty("Show date for current day order", true));
		propertyAdder.visit(factory.boolProperty("Show fill date",false));

		propertyAdder.visit(factory.boolProperty("Show Filled/Total Quantity", false));
		propertyAdder.visit(factory.boolProperty("Show Timezone for time fields", false));
		propertyAdder.visit(factory.intProperty( "Average price precision", 4, 0, 10));

		propertyAdder.visit(factory.stringProperty("dc", CurrencyCode.USD.getCode(), currencyCodes.elements()));

		propertyAdder.visit(factory.boolProperty("reset_currency_with_account", true));
		// Thresholds compared with the absolute proximity by getProximityIcon and getRowColorKey;
		// with 3 and 10, a proximity of 2 lands in the first band, 3 to 10 in the second, 11 or
		// more in the third.
		propertyAdder.visit(factory.intProperty("First limit", 3));
		propertyAdder.visit(factory.intProperty("Second limit", 10));
		propertyAdder.visit(factory.boolProperty("Is Top Panel Folded", false));

		Vector deviationModes = new Vector();
		deviationModes.add("Currency");
		deviationModes.add("Ticks");
		deviationModes.add("Price");
		deviationModes.add("Delta");

		// Both deviation content properties default to "Currency", the first mode;
		// getDeviationContent maps the chosen label through DisplayMode2.fromLabel.
		propertyAdder.visit(factory.stringProperty("Deviation content", (String)deviationModes.get(0), deviationModes.elements()));
		propertyAdder.visit(factory.stringProperty("Aggregate deviation content", (String)deviationModes.get(0), deviationModes.elements()));

		Vector volatilityModifiers = new Vector(volatilityModifierOptions.size());
		for(int i=0; i<volatilityModifierOptions.size(); i++)
			volatilityModifiers.add((String)volatilityModifierOptions.get(i));
		// Index 1 of volatilityModifierOptions is the default, so reordering that array changes
		// the default.
		propertyAdder.visit(factory.stringProperty("Volatility modifier", (String)volatilityModifiers.get(1), volatilityModifiers.elements()));

		propertyAdder.visit(factory.boolProperty("Default rate of interest", Boolean.TRUE.booleanValue()));
		propertyAdder.visit(factory.doubleProperty("Rate of interest", 0.0));

		Vector incrementTypes = new Vector(volatilityIncrementOptions.size());
		for(int i=0; i<volatilityIncrementOptions.size(); i++)
			incrementTypes.add((String)volatilityIncrementOptions.get(i));
		propertyAdder.visit(factory.stringProperty("Volatility increment type", (String)incrementTypes.get(0), incrementTypes.elements()));
		propertyAdder.visit(factory.doubleProperty("Volatility increment value", 10.0));

		Vector computers = new Vector(2);
		computers.addElement("deviation_computer_v1");
		computers.addElement("deviation_computer_v2");
		// deviations_count, bounded by 1 and 9, is passed to TickOffset.valuesForRange by
		// getAllColumns to decide which deviation columns exist.
		propertyAdder.visit(factory.stringProperty("deviation_computer", "deviation_computer_v2", computers.elements()));
		propertyAdder.visit(factory.intProperty("deviations_count", 4, 1, 9));

		// A BrokerWorkstationConfig gets no such property, so getBooleanSetting returns null for
		// it; isOverrideDefaultAccount answers false for that class before it reads the property.
		if(!(this instanceof BrokerWorkstationConfig))
			propertyAdder.visit(factory.boolProperty("Override Default Account", false));

		propertyAdder.visit(factory.boolProperty("Show Contract Description tooltip", false));
		propertyAdder.visit(factory.boolProperty("Show Bid/Ask tooltip", false));
		propertyAdder.visit(factory.boolProperty("Show Special Instructions tooltip", false));

		return group.getModel();
	}

	/**
	 * A column counts as a deviation column when its OrderColumn carries a TickOffset; a null
	 * column or a column without an OrderColumn gives false.
	 */
	public boolean isDeviationColumn(TableColumn2 col)
	{
		OrderColumn field = col == null ? null : col.getColumn();
		return field == null ? false :
			   field.getDeviation() != null;
	}
	
	/**
	 * Compares by identity with OrderColumn.ESTIMATED_PRICE; a null column gives false.
	 */
	public boolean isEstimatedPriceColumn(TableColumn2 col)
	{
		OrderColumn field = col == null ? null : col.getColumn();
		return field == OrderColumn.ESTIMATED_PRICE;
	}
	
	/**
	 * Builds the column objects only when the cache is null, assigning the public fields and
	 * adding them in default display order; every rebuild creates new objects, so lists filled
	 * before a rebuild still hold the old ones.
	 */
	public Vector getAllColumns()
	{
		if(columnCache == null)
		{
			// The second argument is each column's starting width; the loaders later store a saved
			// width through setIndex, and toSettingsElement writes getIndex back as "width".
			groupingColumn = new TableColumn2(OrderColumn.GROUPING, 110);
			orderNrColumn = new TableColumn2(OrderColumn.ORDER_NR, 75);
			cancelNrColumn = new TableColumn2(OrderColumn.CANCEL_NR, 75);
			accountNrColumn = new TableColumn2(OrderColumn.ACCOUNT_NR, 80);
			salesCodeColumn = new TableColumn2(OrderColumn.SALES_CODE, 75);
			exchangeOrderIdColumn = new TableColumn2(OrderColumn.EXCHANGE_ORDER_ID, 75);
			specialInstructionsColumn = new TableColumn2(OrderColumn.SPECIAL_INSTRUCTIONS, 75);
			enteredByColumn = new TableColumn2(OrderColumn.ENTERED_BY, 75);
			canceledByColumn = new TableColumn2(OrderColumn.CANCELED_BY, 80);
			statusColumn = new TableColumn2(OrderColumn.STATUS, 75);
			reportFillColumn = new TableColumn2(OrderColumn.REPORT_FILL, 25);	
			
			orderDateColumn = new TableColumn2(OrderColumn.ORDER_DATE, 130);
			fillDateColumn = new TableColumn2(OrderColumn.FILL_DATE, 80);
			timeColumn = new TableColumn2(OrderColumn.TIME, 130);
			sideColumn = new TableColumn2(OrderColumn.SIDE, 75);
			
			quantityColumn = new TableColumn2(OrderColumn.QUANTITY, 75);
			outrightQtyColumn = new TableColumn2(OrderColumn.OUTRIGHT_QTY, 75);			
			spreadQtyColumn = new TableColumn2(OrderColumn.SPREAD_QTY, 75); 
			totalQtyColumn = new TableColumn2(OrderColumn.TOTAL_QTY, 75);
			contractColumn = new TableColumn2(OrderColumn.CONTRACT, 75);
			contractDescriptionColumn = new TableColumn2(OrderColumn.CONTRACT_DESCRIPTION, 100);
			exchangeColumn = new TableColumn2(OrderColumn.EXCHANGE, 75);
			productColumn = new TableColumn2(OrderColumn.PRODUCT, 100);
			putCallColumn = new TableColumn2(OrderColumn.PUT_CALL, 75);
			strikeColumn = new TableColumn2(OrderColumn.STRIKE, 75);
			positionColumn = new TableColumn2(OrderColumn.POSITION, 75);
			priceColumn = new TableColumn2(OrderColumn.PRICE, 75);
			currencyColumn = new TableColumn2(OrderColumn.CURRENCY, 75);
			lastTickColumn = new TableColumn2(OrderColumn.LAST_TICK, 90);
			settlementColumn = new TableColumn2(OrderColumn.SETTLEMENT, 90);
			estimatedPriceColumn = new TableColumn2(OrderColumn.ESTIMATED_PRICE, 90);
			
			sessionColumn = new TableColumn2(OrderColumn.SESSION, 75);
			orderTypeColumn = new TableColumn2(OrderColumn.ORDER_TYPE, 75);
			
			limitColumn = new TableColumn2(OrderColumn.LIMIT, 75);
			lifetimeColumn = new TableColumn2(OrderColumn.LIFETIME, 75);
			
			futuresProfitLossColumn = new TableColumn2(OrderColumn.FUTURES_PROFIT_LOSS, 75);
			optionsProfitLossColumn = new TableColumn2(OrderColumn.OPTIONS_PROFIT_LOSS, 75);
			stocksProfitLossColumn = new TableColumn2(OrderColumn.STOCKS_PROFIT_LOSS, 75);
			todayProfitLossColumn = new TableColumn2(OrderColumn.TODAY_PROFIT_LOSS, 75);
			goodTillDateColumn = new TableColumn2(OrderColumn.GOOD_TILL_DATE, 85);

			proximityColumn = new TableColumn2(OrderColumn.PROXIMITY, 75);
			activeAtColumn = new TableColumn2(OrderColumn.ACTIVE_AT, 130);
			initialOrderPriceColumn = new TableColumn2(OrderColumn.INITIAL_ORDER_PRICE, 130);
			
			chainColumn = new TableColumn2(OrderColumn.CHAIN, 130);
			accountNameColumn = new TableColumn2(OrderColumn.ACCOUNT_NAME, 130);
			secondaryOrderNrColumn = new TableColumn2(OrderColumn.SECONDARY_ORDER_NR, 130);
			orderListIdColumn = new TableColumn2(OrderColumn.ORDER_LIST_ID, 130);
			orderContingencyIdColumn = new TableColumn2(OrderColumn.ORDER_CONTIGENCY_ID, 130);
			expirationDateColumn = new TableColumn2(OrderColumn.EXPIRATION_DATE, 120);
			optionValueColumn = new TableColumn2(OrderColumn.OPTION_VALUE, 120);
			stocksValueColumn = new TableColumn2(OrderColumn.STOCKS_VALUE, 120);
			giveupAccountColumn = new TableColumn2(OrderColumn.GIVEUP_ACCOUNT, 75);
			giveupFirmColumn = new TableColumn2(OrderColumn.GIVEUP_FIRM, 120);
			contraFirmColumn = new TableColumn2(OrderColumn.CONTRA_FIRM, 120);
			contraAccountColumn = new TableColumn2(OrderColumn.CONTRA_ACCOUNT, 120);
			contractNrColumn = new TableColumn2(OrderColumn.CONTRACT_NR, 120);
			filledQtyColumn = new TableColumn2(OrderColumn.FILLED_QTY, 75);
			filledPriceColumn = new TableColumn2(OrderColumn.FILLED_PRICE, 75);
			avgFilledPriceColumn = new TableColumn2(OrderColumn.AVG_FILLED_PRICE, 100);
			contractMonthColumn = new TableColumn2(OrderColumn.CONTRACT_MONTH, 100);
			quotedInstrumentColumn = new TableColumn2(OrderColumn.QUOTED_INSTRUMENT, 120);
			shortInstrumentColumn = new TableColumn2(OrderColumn.SHORT_INSTRUMENT, 120);
			outrightMarginsColumn = new TableColumn2(OrderColumn.OUTRIGHT_MARGINS, 75);
			totalOutrightMarginsColumn = new TableColumn2(OrderColumn.TOTAL_OUTRIGHT_MARGINS, 85);
			grossTotalOutrightMarginsColumn = new TableColumn2(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, 90);
			
			orderChainIdColumn = new TableColumn2(OrderColumn.ORDER_CHAIN_ID, 100);
			midMarketMarkColumn = new TableColumn2(OrderColumn.MID_MARKET_MARK, 100);
			
			careIdColumn = new TableColumn2(OrderColumn.CARE_ID, 100);
			orderSourceColumn = new TableColumn2(OrderColumn.ORDER_SOURCE, 120);
			
			// groupingColumn is never added, so it cannot appear in the displayed or hidden lists;
			// the order of the adds below is the order shown when no saved columns exist.
			columnCache = new Vector();
			
			columnCache.add(orderNrColumn);
			columnCache.add(cancelNrColumn);
			columnCache.add(accountNrColumn);
			columnCache.add(salesCodeColumn);
			columnCache.add(exchangeOrderIdColumn);
			columnCache.add(enteredByColumn);
			columnCache.add(canceledByColumn);
			columnCache.add(statusColumn);
			columnCache.add(reportFillColumn);
			
			columnCache.add(orderDateColumn);
			columnCache.add(fillDateColumn);
			columnCache.add(timeColumn);
			columnCache.add(sideColumn);
			
			columnCache.add(quantityColumn);
			columnCache.add(outrightQtyColumn);
			columnCache.add(spreadQtyColumn);
			columnCache.add(totalQtyColumn);
			columnCache.add(contractColumn);
			columnCache.add(putCallColumn);
			columnCache.add(strikeColumn);
			columnCache.add(positionColumn);
			columnCache.add(priceColumn);
			columnCache.add(currencyColumn);
			columnCache.add(lastTickColumn);
			columnCache.add(settlementColumn);
			columnCache.add(estimatedPriceColumn);
			
			columnCache.add(sessionColumn);
			columnCache.add(orderTypeColumn);
			
			columnCache.add(limitColumn);
			columnCache.add(lifetimeColumn);
			
			columnCache.add(futuresProfitLossColumn);
			columnCache.add(optionsProfitLossColumn);
			columnCache.add(stocksProfitLossColumn);
			columnCache.add(todayProfitLossColumn);
			columnCache.add(goodTillDateColumn);
			
			columnCache.add(proximityColumn);
			columnCache.add(specialInstructionsColumn);
			columnCache.add(activeAtColumn);
			columnCache.add(initialOrderPriceColumn);
			
			columnCache.add(chainColumn);
			columnCache.add(contractDescriptionColumn);
			columnCache.add(productColumn);
			columnCache.add(exchangeColumn);
			columnCache.add(accountNameColumn);
			columnCache.add(secondaryOrderNrColumn);
			columnCache.add(orderListIdColumn);
			columnCache.add(expirationDateColumn);
			columnCache.add(optionValueColumn);
			columnCache.add(stocksValueColumn);
			columnCache.add(giveupAccountColumn);
			columnCache.add(giveupFirmColumn);
			columnCache.add(contraFirmColumn);
			columnCache.add(contraAccountColumn);
			columnCache.add(contractNrColumn);
			columnCache.add(filledQtyColumn);
			columnCache.add(filledPriceColumn);
			columnCache.add(avgFilledPriceColumn);
			columnCache.add(contractMonthColumn);
			columnCache.add(quotedInstrumentColumn);
			columnCache.add(shortInstrumentColumn);
			columnCache.add(outrightMarginsColumn);
			columnCache.add(totalOutrightMarginsColumn);
			columnCache.add(grossTotalOutrightMarginsColumn);
			
			columnCache.add(orderChainIdColumn);
			columnCache.add(orderContingencyIdColumn);
			columnCache.add(careIdColumn);
			columnCache.add(orderSourceColumn);
			// The mid-market mark column exists only in development or debug builds, so saved
			// settings from other builds that list it resolve to nothing and are skipped.
			if(FeatureGate.isDevOrDebugBuild())
				columnCache.add(midMarketMarkColumn);
			
			if(Provisioning.getInstance().hasFeature(3458764513820606464L))
			{
				// Deviation columns are built from the offsets for the configured count and kept
				// in ascending offset value by insertion: each one goes before the first stored
				// column with a strictly greater value, otherwise at the end. Offsets with values
				// 2, -1, 1 give [2], then [-1, 2], then [-1, 1, 2]; equal values keep their input
				// order.
				TickOffset[] offsets = TickOffset.valuesForRange((Integer)getSettings().getProperty("deviations_count").getValue());
				ObjectList sorted = new ObjectList(offsets.length);
				for(int i=0; i<offsets.length; i++)
				{
					TickOffset offset = offsets[i];
					OrderColumn field = OrderColumn.fromDeviation(offset);
					int pos = -1;
					for(int j=0; j<sorted.size(); j++)
					{
						OrderColumn existing = (OrderColumn)sorted.get(j);
						if(existing.getDeviation().getValue() > offset.getValue())
						{
							pos = j;
							break;
						}
					}
					if(pos < 0)
						sorted.add(field);
					else
						sorted.insert(field, pos);
				}

				for(OrderColumn field: (Iterable<OrderColumn>)sorted)
				{
					// Every deviation column starts 130 wide and is appended after all the fixed
					// columns, in the sorted order.
					TableColumn2 col = new TableColumn2(field, 130);
					columnCache.add(col);
				}
				// The temporary list is released once its columns have been copied into the cache.
				sorted.release();
			}
		}
		return columnCache;
	}

	/**
	 * Returns new PositionMonitor objects on every call, in default menu order; the three
	 * care-order items are included only when care orders are enabled, which limits what the
	 * loaders accept as valid.
	 */
	public Vector getAllMenuItems()
	{
		Vector items = new Vector();

		items.add(new PositionMonitor("Activate"));
		items.add(new PositionMonitor("Cancel"));
		items.add(new PositionMonitor("Cancel / Replace"));
		items.add(new PositionMonitor("Cancel / Replace Market"));
		items.add(new PositionMonitor("Offset"));
		items.add(new PositionMonitor("Reverse"));
		items.add(new PositionMonitor("Mark Fill as Reported"));
		items.add(new PositionMonitor("Exercise Option"));
		items.add(new PositionMonitor("Exercise and Offset Against"));
		items.add(new PositionMonitor("Export to Excel File"));
		items.add(new PositionMonitor("NetSummary"));
		items.add(new PositionMonitor("Refresh this order"));
		items.add(new PositionMonitor("Add to Position"));
		items.add(new PositionMonitor("Park Order"));
		items.add(new PositionMonitor("Cross"));
		items.add(new PositionMonitor("Take"));
		items.add(new PositionMonitor("Recall"));
		items.add(new PositionMonitor("Resubmit Order"));
		items.add(new PositionMonitor("Duplicate"));
		items.add(new PositionMonitor("Rollover"));

		if(FeatureGate.isCareOrderEnabled())
		{
			items.add(new PositionMonitor("Add Execution Order"));
			items.add(new PositionMonitor("Accept Care Order"));
			items.add(new PositionMonitor("Reject Care Order"));
		}
		return items;
	}

	/**
	 * Loads from a node the caller already holds, in the same sections as loadSettings but without
	 * version patches, cache refresh, give-up columns or forced menu items. A null startupWS
	 * throws inside the outer try, is reported, and nothing is loaded.
	 */
	public void loadSettingsFromElement(XmlNode node, String startupWS)
	{
		try
		{
			// Workspace defaults are applied before the node is read, so values saved in the node
			// overwrite them; with a null node they are the only change.
			if(startupWS.startsWith("Working Order Monitor"))
			{
				settings.getProperty("Show Fills Today").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Start-Of-Day Positions").setValue(Boolean.valueOf(false));
				settings.getProperty("Use separate column for grouping").setValue(Boolean.valueOf(false));
			}
			if(startupWS.startsWith("Position Monitor"))
			{
				settings.getProperty("Show Working Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Canceled Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show date for current day order").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Cancel/Replaced Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Rejected Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Suspended Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Expired Orders").setValue(Boolean.valueOf(false));				
			}

			if(node == null)
			{
				lastModified = System.currentTimeMillis();
				return;
			}
			
			try
			{
				XmlNode container = node.getChild("container");
				if(container != null)
				{
					// A node that wraps its properties in a "container" child is handed over
					// through that child, otherwise the node itself is.
					settings.setPropertyKind(container);

					// alter filter from old config to a new fashion
					Vector props = container.getChildren();
					for(int i=0; i< props.size(); i++)
					{
						XmlNode prop = (XmlNode)props.get(i);
						// Converts an older "Filter By" property: the value "Open / Closed"
						// becomes "openClosed" and any other value "fillsPositions"; only the
						// first such property counts.
						if(prop != null && "property".equals(prop.getCode()) && "Filter By".equals(prop.getAttribute("name")))
						{
							setStringSetting("FP_OC_FILTERS", "Open / Closed".equals(prop.getValue()) ? "openClosed" : "fillsPositions");
							break;
						}
					}
				}
				else
				{
					settings.setPropertyKind(node);
				}
			}
			catch(Exception exception)
			{
				ErrorReporter.report( exception, this.getClass(), "load settings");
			}

				try
				{
					// Both lists are emptied before the saved layout is read, so a failure inside
					// this block leaves whatever had been rebuilt so far.
					hiddenColumns.removeAllElements();
					displayedColumns.removeAllElements();

					XmlNode columnContainer = node.getChild( "displayed_columns" );
					// "displayed_columns" is preferred; "Visible_Columns" is read only when it is
					// missing.
					if(columnContainer == null)
						columnContainer = node.getChild( "Visible_Columns" );
					if(columnContainer != null)
					{
						hiddenColumns.addAll(getAllColumns());

						Vector children = columnContainer.getChildren();
						XmlNode columnNode;
						TableColumn2 col;
						String name;
						int width;
						for(int i=0; i<children.size(); i++)
						{
							columnNode = (XmlNode)children.elementAt(i);
							name = columnNode.getAttribute( "name");
							// The "name" attribute is tried first and "Column_Name" only when it
							// is absent; widths use "width" then "Column_Width" the same way.
							if(name == null)
								name = columnNode.getAttribute( "Column_Name");
							
							// A missing or non-numeric width makes parseInt throw, which the empty
							// catch swallows, leaving the default of 75.
							width = 75;
							try
							{
								String s = columnNode.getAttribute( "width");
								if(s == null)
									s = columnNode.getAttribute( "Column_Width");
								width = Integer.parseInt(s);
							}
							catch(Throwable ex)
							{
							}
							// Names are resolved through current labels and then the older
							// aliases; a name that resolves to nothing is skipped, so unknown
							// columns simply disappear from the layout.
							col = getColumnByLegacyName(name);
							if(col == null)
								continue;
							col.setIndex(width);
							displayedColumns.add(col);
						}

						// Hidden becomes every cached column except the ones just displayed.
						hiddenColumns.removeAll(displayedColumns);
					}
					else
					{
						// With no columns element at all, every cached column is displayed,
						// deviation and estimated price columns included, and hidden stays empty.
						displayedColumns.addAll(getAllColumns());
					}

					updateMarginFlags();
					
				}
				catch(Exception exception)
				{
					ErrorReporter.report( exception, this.getClass(), "_load settings");
				}

				try
				{
					hiddenMenuItems.removeAllElements();
					displayedMenuItems.removeAllElements();

					XmlNode menuContainer = node.getChild( "displayed_menu_items" );
					if(menuContainer != null)
					{
						// only item names that are known are kept
						Vector validItems = getAllMenuItems();
						hiddenMenuItems.addAll(validItems);

						Vector children = menuContainer.getChildren();
						XmlNode menuNode;
						PositionMonitor menuItem;
						for(int i=0; i<children.size(); i++)
						{
							menuNode = (XmlNode)children.elementAt(i);
							menuItem = new PositionMonitor(menuNode.getAttribute( "Menu_Item_Name"));
							if(menuItem == null || menuItem.accepts("")) // not accepted if ""
								continue;

							// Only names that getAllMenuItems still offers are displayed; hidden
							// then receives the rest of the valid items.
							if(validItems.contains(menuItem))
								displayedMenuItems.add(menuItem);
						}
						hiddenMenuItems.removeAll(displayedMenuItems);
					}
					else
					{
						displayedMenuItems.addAll(getAllMenuItems());
					}
				}
				catch(Exception exception)
				{
					ErrorReporter.report( exception, this.getClass(), "load settings" );
				}

				try
				{
					// get the sorting element and apply the sorting to the properties
					XmlNode sortingContainer = node.getChild( "Sorting" );
					if(sortingContainer != null)
					{
						Vector children = sortingContainer.getChildren();
						XmlNode columnNode;
						String columnName;
						SortOrder3 direction;
						for(int i=0; i<children.size(); i++)
						{
							columnNode = (XmlNode)children.elementAt(i);
							columnName = columnNode.getAttribute( "Column_Name" );
							if((columnName == null) || columnName.equals(""))
								continue;

							// Only "descending", in any letter case, gives DESCENDING; a missing
							// or other value gives ASCENDING.
							direction = parseSortDirection(columnNode.getAttribute( "Direction"));

							if(i == 0)
							{
								if(OrderColumn.fromLabel(columnName) != null)
									sortColumn1 = OrderColumn.fromLabel(columnName).getLabel();

								sortDirection1 = direction;
							}
							else if(i == 1)
							{
								if(OrderColumn.fromLabel(columnName) != null)
									sortColumn2 = OrderColumn.fromLabel(columnName).getLabel();

								sortDirection2 = direction;
							}
							else if(i == 2)
							{
								if(OrderColumn.fromLabel(columnName) != null)
									sortColumn3 = OrderColumn.fromLabel(columnName).getLabel();

								sortDirection3 = direction;
							}
						}
					}
				}
				catch(Exception exception)
				{
					ErrorReporter.report( exception, this.getClass(), "_load settings");
				}

				try
				{
					// Whether the accounts are read depends on the "Override Default Account"
					// value loaded just above.
					overrideViewAccountLive = null;
					overrideViewAccountPaper = null;
					if(isOverrideDefaultAccount())
					{
						XmlNode mvNode = node.getChild("overrideViewAccountLive");
						if(mvNode != null)
							overrideViewAccountLive = OeDefaults.styles.parseAccount(mvNode);

						mvNode = node.getChild("overrideViewAccountPaper");
						if(mvNode != null)
							overrideViewAccountPaper = OeDefaults.styles.parseAccount(mvNode);
					}
				}
				catch(Exception exception)
				{
					ErrorReporter.report( exception, this.getClass(), "_load settings");
				}
			}
		catch(Throwable exception)
		{
			ErrorReporter.report( exception, this.getClass(), "_load settings");
		}

		lastModified = System.currentTimeMillis();
	}

	/**
	 * Fetches the saved node for startupWS from ServiceLocator's cache and restores it section by
	 * section, applying version patches and forcing certain columns and menu items that
	 * loadSettingsFromElement does not; a missing node leaves only the workspace defaults.
	 */
	public void loadSettings(String startupWS)
	{		
		try
		{
			// The prefix checks run before the saved node is read, so these defaults only hold
			// where the saved settings do not set the same properties.
			if(startupWS.startsWith("Working Order Monitor"))
			{
				settings.getProperty("Show Fills Today").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Start-Of-Day Positions").setValue(Boolean.valueOf(false));
				settings.getProperty("Use separate column for grouping").setValue(Boolean.valueOf(false));
			}
			if(startupWS.startsWith("Position Monitor"))
			{
				settings.getProperty("Show Working Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Canceled Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show date for current day order").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Cancel/Replaced Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Rejected Orders").setValue(Boolean.valueOf(false));
				settings.getProperty("Show Suspended Orders").setValue(Boolean.valueOf(false));				
				settings.getProperty("Show Expired Orders").setValue(Boolean.valueOf(false));
			}

			XmlNode node = ServiceLocator.getInstance().getCachedResponse(startupWS);
			if(node == null)
			{
				lastModified = System.currentTimeMillis();
				return;
			}

			try
			{
				XmlNode container = node.getChild( "container" );
				if(container == null)
				{
					settings.setPropertyKind(node);
					// The version sits on the node itself when there is no container element; a
					// missing attribute leaves null, which counts as older than every target so
					// all patches run.
					lastVersion = node.getAttribute( "version");

					// Patches run after the saved properties are loaded, so the grid colour is
					// derived from the loaded position backgrounds and the group colours from the
					// loaded "Group By".
					if(isVersionOlderThan(lastVersion, "V2"))
					{
						patchGridColor();
					}
					
					if(isVersionOlderThan(lastVersion, "V3"))
					{
						OrderColumn[] fields = getGroupByFields();
						new GroupColorPatcher(fields).patchGroupColors(settings);
					}
					
					// settings without partially filled colors take them from the filled colors
					boolean isPFBSet = false;
					// Only direct children whose "name" attribute is exactly "PFBB" count; when
					// none exists, all four partially-filled colours take the values of the
					// corresponding filled colours.
					Vector props = node.getChildren();
					for(int i=0; i< props.size(); i++)
					{
						String name = ((XmlNode)props.elementAt(i)).getAttribute("name");
						if (name != null && name.equals("PFBB"))
						{
							isPFBSet = true;
							break;
						}
					}

					if (!isPFBSet)
					{
						Color color = (Color)settings.getProperty("FBB").getValue();
						settings.getProperty("PFBB").setValue(color);
	
						color = (Color)settings.getProperty("FBF").getValue();
						settings.getProperty("PFBF").setValue(color);
	
						color = (Color)settings.getProperty("FSB").getValue();
						settings.getProperty("PFSB").setValue(color);
	
						color = (Color)settings.getProperty("FSF").getValue();
						settings.getProperty("PFSF").setValue(color);
					}

				}
				else
				{
					settings.setPropertyKind(container);
					// In the container form the version attribute is read from the container
					// element, and the partially-filled colour copy above is not applied.
					lastVersion = container.getAttribute( "version");
					
					if(isVersionOlderThan(lastVersion, "V2"))
					{
						patchGridColor();
					}
					
					if(isVersionOlderThan(lastVersion, "V3"))
					{
						OrderColumn[] fields = getGroupByFields();
						new GroupColorPatcher(fields).patchGroupColors(settings);
					}

					// alter filter from old config to a new fashion
					Vector props = container.getChildren();
					for(int i=0; i< props.size(); i++)
					{
						XmlNode prop = (XmlNode)props.get(i);
						if(prop != null && "property".equals(prop.getCode()) && "Filter By".equals(prop.getAttribute("name")))
						{
							setStringSetting("FP_OC_FILTERS", "Open / Closed".equals(prop.getValue()) ? "openClosed" : "fillsPositions");
							break;
						}
					}
				}
				
			}
			catch(Exception exception)
			{
				ErrorReporter.report( exception, this.getClass(), "load settings" );
			}

			try
			{
				hiddenColumns.removeAllElements();
				displayedColumns.removeAllElements();

				// Refresh column cache (each time) to add or remove deviation columns.
				columnCache = null;
				
				XmlNode columnContainer = node.getChild( "displayed_columns" );
				if(columnContainer == null)
					columnContainer = node.getChild( "Visible_Columns" );
				if(columnContainer != null)
				{
					// Because the cache was cleared just before, this builds new column objects,
					// and the names below resolve against those same objects, so displayed and
					// hidden share identities.
					hiddenColumns.addAll(getAllColumns());

					Vector children = columnContainer.getChildren();
					XmlNode columnNode;
					TableColumn2 col;
					String name;
					int width;
					for(int i=0; i<children.size(); i++)
					{
						columnNode = (XmlNode)children.elementAt(i);
						name = columnNode.getAttribute( "name");
						if(name == null)
							name = columnNode.getAttribute( "Column_Name");
						
						width = 75;
						try
						{
							String s = columnNode.getAttribute( "width");
							if(s == null)
								s = columnNode.getAttribute( "Column_Width");
							width = Integer.parseInt(s);
						}
						catch(Throwable exception)
						{
						}
						col = getColumnByLegacyName(name);
						if(col == null)
							continue;
						col.setIndex(width);
						displayedColumns.add(col);
					}

					// When give-ups are enabled the two give-up columns are appended to the
					// displayed list if missing; this happens before the removeAll below so they
					// also leave the hidden list.
					if(GiveUpManager.getInstance().isGiveUpEnabled())
						ensureGiveupColumns();

					hiddenColumns.removeAll(displayedColumns);
				}
				else
				{
					displayedColumns.addAll(getAllColumns());
				}

				updateMarginFlags();
			}
			catch(Exception exception)
			{
				ErrorReporter.report( exception, this.getClass(), "load settings");
			}

			try
			{
				hiddenMenuItems.removeAllElements();
				displayedMenuItems.removeAllElements();

				XmlNode menuContainer = node.getChild( "displayed_menu_items" );
				if(menuContainer != null)
				{
					// only item names that are known are kept
					Vector validItems = getAllMenuItems();
					hiddenMenuItems.addAll(validItems);

					Vector children = menuContainer.getChildren();
					XmlNode menuNode;
					PositionMonitor menuItem;
					for(int i=0; i<children.size(); i++)
					{
						menuNode = (XmlNode)children.elementAt(i);
						menuItem = new PositionMonitor(menuNode.getAttribute( "Menu_Item_Name"));
						if(menuItem == null || menuItem.accepts("")) // not accepted if ""
							continue;

						if(validItems.contains(menuItem))
							displayedMenuItems.add(menuItem);
					}

					// Settings saved before V5 get the "Resubmit Order" item added unless the
					// saved file already shows or hides it.
					if(isVersionOlderThan(lastVersion, "V5"))
					{
						forceResubmitMenuItem(node);
					}
					
					// When care orders are enabled, any of the three care-order items missing from
					// the displayed list is appended, so they end up displayed after every load
					// even when the saved file listed them as hidden.
					if(FeatureGate.isCareOrderEnabled())
					{
						try
						{
							// Check whether Care Order related menu items are visible
							for(Object obj: validItems)
							{
								PositionMonitor menuItem2 = (PositionMonitor)obj;

								if(menuItem2 == null || menuItem2.getName() == null)
									continue;
								
								if(("Accept Care Order".equals(menuItem2.getName()) || "Reject Care Order".equals(menuItem2.getName())) || ("Add Execution Order".equals(menuItem2.getName())))
								{
									boolean alreadyVisible = false;
									for(Object obj2: displayedMenuItems)
									{
										PositionMonitor vm = (PositionMonitor)obj2;
										if(menuItem2.equals(vm))
										{
											alreadyVisible = true;
											break;
										}
									}
									if(!alreadyVisible)
										displayedMenuItems.add(menuItem2);
								}
							}
						}
						catch(Throwable exception)
						{
							ErrorReporter.report(exception, this.getClass(), "OPMSettings.loadSettings() - exeption forcing Care order actions as displayed");
						}
					}
				
					// Hidden is computed after the forced additions so a forced item never appears
					// in both lists.
					hiddenMenuItems.removeAll(displayedMenuItems);
				}
				else
				{
					displayedMenuItems.addAll(getAllMenuItems());
				}
			}
			catch(Exception exception)
			{
				ErrorReporter.report( exception, this.getClass(), "load settings" );
			}

			try
			{
				// get the sorting element and apply the sorting to the properties
				XmlNode sortingContainer = node.getChild( "Sorting" );
				if(sortingContainer != null)
				{
					Vector children = sortingContainer.getChildren();
					XmlNode columnNode;
					String columnName;
					SortOrder3 direction;
					for(int i=0; i<children.size(); i++)
					{
						columnNode = (XmlNode)children.elementAt(i);
						columnName = columnNode.getAttribute( "Column_Name" );
						if((columnName == null) || columnName.equals(""))
							continue;

						direction = parseSortDirection(columnNode.getAttribute( "Direction"));

						if(i == 0)
						{
							if(OrderColumn.fromLabel(columnName) != null)
								sortColumn1 = OrderColumn.fromLabel(columnName).getLabel();
							sortDirection1 = direction;
						}
						else if(i == 1)
						{
							if(OrderColumn.fromLabel(columnName) != null)
								sortColumn2 = OrderColumn.fromLabel(columnName).getLabel();
							sortDirection2 = direction;
						}
						else if(i == 2)
						{
							if(OrderColumn.fromLabel(columnName) != null)
								sortColumn3 = OrderColumn.fromLabel(columnName).getLabel();
							sortDirection3 = direction;
						}
					}
				}
			}
			catch(Exception exception)
			{
				ErrorReporter.report( exception, this.getClass(), "load settings");
			}

			try
			{
				overrideViewAccountLive = null;
				overrideViewAccountPaper = null;
				if(isOverrideDefaultAccount())
				{
					XmlNode mvNode = node.getChild("overrideViewAccountLive");
					if(mvNode != null)
						overrideViewAccountLive = OeDefaults.styles.parseAccount(mvNode);

					mvNode = node.getChild("overrideViewAccountPaper");
					if(mvNode != null)
						overrideViewAccountPaper = OeDefaults.styles.parseAccount(mvNode);
				}
			}
			catch(Exception exception)
			{
				ErrorReporter.report( exception, this.getClass(), "_load settings" );
			}
		}
		catch(Throwable exception)
		{
			ErrorReporter.report(exception, this.getClass(), "load settings");
		}
		
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Also true before any load, because lastVersion is still null then.
	 */
	public boolean needsV5Upgrade()
	{
		return isVersionOlderThan(lastVersion, "V5");
	}

	/**
	 * 
	 * @param currentVersion - current version of settings
	 * @param targetVersion - target version of settings
	 * @return currentVersion is lower than targetVersion
	 */	
	private boolean isVersionOlderThan(String currentVersion, String targetVersion)
	{
		if (currentVersion == null)
		{
			// undefined version - for sure older than target version
			return true;
		}
	
		try
		{
			// Only the digits after a leading "V" are compared as integers: "V4" against "V5"
			// gives true, "V10" against "V5" gives false. A version without a leading "V" counts
			// as older; a non-numeric tail such as "Vx" throws, is reported, and gives false.
			String numString = "1"; // default
			if (currentVersion.startsWith("V"))
			{
				numString = currentVersion.substring(1);
			}
			else
			{
				// invalid versions count as older
				return true;
			}
	
			// compare version numbers
			int currentVersionNum = Integer.parseInt(numString);
			int targetVersionNum = Integer.parseInt(targetVersion.substring(1));
			boolean result = (currentVersionNum < targetVersionNum);
			
			return result;
		}
		catch (Throwable exception)
		{
			ErrorReporter.report( exception, this.getClass(), "OPM - verify if the settings can be patched");
		}
	
		return false;
	}
	
	/**
	 * Derives the grid colour from the two position background colours; any failure is reported
	 * and the grid colour keeps its current value.
	 */
	private void patchGridColor()
	{
		try
		{
			Color bg1 = (Color)settings.getProperty("PBB").getValue();
			Color bg2 = (Color)settings.getProperty("PSB").getValue();
			Color gridColor = ThemeColors.computeGridColorAgainst(bg1, bg2);
			settings.getProperty("GridColor").setValue(gridColor);
			return;
		}
		catch (Throwable exception)
		{
			ErrorReporter.report(exception, this.getClass(), "OPM - patch the settings");
		}
	
		return;
	}
	
	

	/**
	 * Adds "Resubmit Order" to the displayed items only when it is neither displayed already nor
	 * listed in the saved node's "hidden_menu_items", so a user's choice to hide it is kept. The
	 * item comes from getAllMenuItems; an exception, for example from a missing hidden element, is
	 * reported and nothing is added.
	 */
	private void forceResubmitMenuItem(XmlNode node)
	{
		try
		{
			if (node == null)
			{
				return;
			}
	
			// Force the "Resubmit Order" menu item visible unless it is already shown or explicitly hidden.
	
			boolean resubmitMenuItemFound = false;
			for (Object obj : displayedMenuItems)
			{
				PositionMonitor menuItem = (PositionMonitor)obj;
	
				if (menuItem != null && "Resubmit Order".equals(menuItem.getName()))
				{
					resubmitMenuItemFound = true;
					break;
				}
			}
	
			if (!resubmitMenuItemFound)
			{
				Vector children = node.getChild("hidden_menu_items").getChildren();
				for(int i=0; i<children.size(); i++)
				{
					XmlNode menuNode = (XmlNode)children.get(i);
					if (menuNode != null && "Resubmit Order".equals(menuNode.getAttribute("Menu_Item_Name")))
					{
						resubmitMenuItemFound = true;
						break;
					}
				}
	
				if (!resubmitMenuItemFound)
				{
					Vector allItems = getAllMenuItems();
					for (Object obj : allItems)
					{
						PositionMonitor item = (PositionMonitor)obj;
						if (item != null && "Resubmit Order".equals(item.getName()))
						{
							displayedMenuItems.add(item);
							break;
						}
					}
				}
			}
		}
		catch(Throwable exception)
		{
			ErrorReporter.report(exception, this.getClass(), "OPMSettings.forceResubmitMenuItem()");
		}
	}

	/**
	 * Doubles "Row Insets", so an inset of 3 gives a padding of 6; a missing or non-integer
	 * property is reported and gives 0.
	 */
	public int getRowPadding()
	{
		try
		{
			int insets = ((Integer) settings.getProperty( "Row Insets" ).getValue()).intValue();
			return 2*insets;
		}
		catch(Exception exception)
		{
			ErrorReporter.report( exception, this.getClass(), "Get Insets Value");
		}
		return 0;
	}

	/**
	 * Returns toString of whatever value the property holds, so non-string properties also come
	 * back as text; an unknown name or a null value gives null.
	 */
	public String getStringSetting(String namePattern)
	{
		Property prop = settings.getProperty(namePattern);
		if(prop == null || prop.getValue() == null)
			return null;
		return prop.getValue().toString();
	}

	/**
	 * An unknown name or null value gives null, while a value that is not a Color fails the cast
	 * inside the try and gives Color.BLACK.
	 */
	public Color getColorSetting(String namePattern)
	{
		try
		{
			Property prop = settings.getProperty(namePattern);
			if(prop == null || prop.getValue() == null)
				return null;
			return (Color)prop.getValue();
		}
		catch(Throwable exception)
		{
		}
		return Color.BLACK;
	}

	/**
	 * An unknown name is ignored without stamping lastModified; the value is stored as given, with
	 * no check against the property's type.
	 */
	public void setStringSetting(String namePattern, String newValue)
	{
		Property prop = settings.getProperty(namePattern);
		if(prop == null)
			return;
		prop.setValue(newValue);
		lastModified = System.currentTimeMillis();
	}

	public void setBooleanSetting(String namePattern, Boolean newValue)
	{
		Property prop = settings.getProperty(namePattern);
		if(prop == null)
			return;
		prop.setValue(newValue);
		lastModified = System.currentTimeMillis();
	}

	/**
	 * The new instance starts from the constructor's defaults and then takes this one's property
	 * values, new vectors holding the same column objects, and the same override account objects;
	 * menu items and sort slots keep the new instance's defaults.
	 */
	public OrdersAndPositionsMonitorSettings copy()
	{
		OrdersAndPositionsMonitorSettings copy = new OrdersAndPositionsMonitorSettings();

		copy.settings.copyFrom(settings);

		copy.displayedColumns = new Vector(displayedColumns);
		copy.hiddenColumns = new Vector(hiddenColumns);

		copy.overrideViewAccountLive = overrideViewAccountLive;
		copy.overrideViewAccountPaper = overrideViewAccountPaper;

		return copy;
	}

	/**
	 * The theme's property values are copied over the current ones; a failure is reported, and
	 * lastModified is stamped either way.
	 */
	public void applyTheme(ColorSettings theme)
	{
		try
		{
			settings.copyFrom(theme.getSettings());
		}
		catch(Throwable exception)
		{
			ErrorReporter.report( exception, this.getClass(), "apply theme");
		}

		lastModified = System.currentTimeMillis();
	}

	/**
	 * Turns the "Group By" text into one OrderColumn per level: "Contract - Product" becomes
	 * "Contract_Product" and then [CONTRACT, PRODUCT]. "None" yields a null entry at its level,
	 * and other text is looked up with OrderColumn.fromLabel, which may also give null; the array
	 * length always equals the number of tokens.
	 */
	public OrderColumn[] getGroupByFields()
	{
		String currentGroupBy = (String)settings.getProperty("Group By").getValue();
		currentGroupBy = currentGroupBy.replaceAll(" - ","_");
		StringTokenizer tk = new StringTokenizer( currentGroupBy, "_" );
		OrderColumn[] fields=new OrderColumn[tk.countTokens()];
		OrderColumn c;
		String s;
		int i=0;
		while(tk.hasMoreTokens())
		{
			s = tk.nextToken();
			c = null;
			if(s.equals("Contract"))
			{
				c = OrderColumn.CONTRACT;
			}
			else if(s.equals("Ord #"))
			{
				c = OrderColumn.ORDER_NR;
			}
			else if(s.equals("Product"))
			{
				c = OrderColumn.PRODUCT;
			}
			else if(s.equals("None"))
			{
				c = null;
			}
			else
			{
				c = OrderColumn.fromLabel(s);
			}
			fields[i++] = c;
		}
		return fields;
	}

	/**
	 * Picks a colour key for a group node and reads it from the settings; any exception is
	 * reported and null is returned, as it is when the chosen property does not exist.
	 */
	public Color getGroupColor(boolean background, TreeNode2 node)
	{
		Color c = null;
		try
		{
			String keyLabel = null;
			if(node != null)
			{
				if(node instanceof PositionGroup)
				{
					PositionGroup group = (PositionGroup)node;
					boolean useNetColor = false;
					// Net long or short colours apply only to groups with a non-zero absolute
					// quantity and only when their flag is on; otherwise the grouping level
					// decides.
					if(group.getAbsoluteQuantity() > 0)
					{
						if(group.getSide() == Side.BUY)
						{
							useNetColor = ((Boolean)settings.getProperty("NLO").getValue()).booleanValue();
							if(useNetColor)
							{
								keyLabel = background ? "NLB" : "NLF";
							}
						}
						else
						{
							useNetColor = ((Boolean)settings.getProperty("NSO").getValue()).booleanValue();
							if(useNetColor)
							{
								keyLabel = background ? "NSB" : "NSF";
							}
						}
					}
					if(!useNetColor)
					{
						// The grouping mode is the group's level in the "Group By" order.
						switch(java.util.Arrays.asList(getGroupByFields()).indexOf(group.getColumn()))
						{
							case 0:
								keyLabel = background ? "GPB" : "GPF";
								break;
							case 1:
								keyLabel = background ? "GCB" : "GCF";
								break;
							case 2:
								keyLabel = background ? "GOB" : "GOF";
								break;
							// The default branch also catches index -1, a group whose column is
							// not in the current "Group By", and levels beyond the third.
							default:
								keyLabel = background ? "GPB" : "GPF";
								break;
						}
					}
				}
				else if(node instanceof OrdersGroup)
				{
					// Any node that is neither kind of group, or a null node, leaves keyLabel null
					// and falls back to the first-level colours below.
					keyLabel = background ? "GOGIB" : "GOGIF";
				}
			}

			if(keyLabel == null)
				keyLabel = background ? "GPB" : "GPF";

			Property prop = settings.getProperty(keyLabel);
			if(prop != null)
				c = (Color)prop.getValue();
		}
		catch(Throwable exception)
		{
			ErrorReporter.report( exception, this.getClass(), "OPM - determine the group color");
		}

		return c;
	}

	/**
	 * Returns an icon key only for order rows: none when the icon is switched off or the order is
	 * canceled, being replaced, rejected or expired, a buy or sell key for unplaced orders, and
	 * otherwise a coloured dot chosen from the proximity cell and the two limits.
	 */
	public String getProximityIcon(TreeNode2 node)
	{
		if(node instanceof OrderItem)
		{
			if(!getBooleanSetting("Show proximity icon").booleanValue())
				return null;

			CVSOrder ord = ((OrderItem)node).getRawOrder();
	
			if(OrderStatusHelper.isCanceledNotReplaced(ord))
				return null;
			
			if(OrderStatusHelper.isCanceledReplacing(ord))
				return null;
	
			if(OrderStatusHelper.isRejected(ord))
				return null;
	
			// Unplaced orders are checked before expiry, so an unplaced order always gets the
			// unplaced icon for its side.
			if(OrderStatusHelper.isUnplaced(ord))
			{
				return ord.getBuySell() == Side.BUY ? "oe buy unplaced order" : "oe sell unplaced order";
			}
	
			if(OrderStatusHelper.isExpired(ord))
				return null;
	
			int proximity = ((Integer)((OrderItem)node).getCellValue(OrderColumn.PROXIMITY)).intValue();

			int proximityState = 3;
			int firstLimit = ((Integer)settings.getProperty("First limit").getValue()).intValue();
			int secondLimit = ((Integer)settings.getProperty("Second limit").getValue()).intValue();

			// Integer.MIN_VALUE must be tested before the absolute value is used, because
			// Math.abs(Integer.MIN_VALUE) stays negative and would otherwise land in the first
			// band; with limits 3 and 10, proximity -2 gives "red_dot", 10 gives "yellow_dot" and
			// 11 gives "green_dot".
			int absProximity = Math.abs(proximity);
			// 0: unknown proximity, 1: within the first limit, 2: within the second limit, 3: beyond both
			if(proximity == Integer.MIN_VALUE)
				proximityState = 0;
			else if(absProximity < firstLimit)
				proximityState = 1;
			else if(firstLimit <= absProximity && absProximity <= secondLimit)
				proximityState = 2;

			switch(proximityState)
			{
				case 0:
					return "gray_dot";
				case 1:
					return "red_dot";
				case 2:
					return "yellow_dot";
				case 3:
					return "green_dot";
				default:
					return null;
			}
		}
		return null;
	}

	/**
	 * The order of the checks sets the precedence for order rows: canceled, being replaced,
	 * rejected, unplaced or parked, expired, then working orders, then partially filled, then
	 * proximity bands. A working order falls through to the later checks only when its side's
	 * highlight flag is off and it has no firm id.
	 */
	private String getRowColorKey(boolean background, TreeNode2 node)
	{
		if(node instanceof OrderItem)
		{
			CVSOrder ord = ((OrderItem)node).getRawOrder();

			if(OrderStatusHelper.isCanceled(ord))
				return background ? "CB" : "CF";

			if(OrderStatusHelper.isCanceledReplacing(ord))
				return background ? "CRB" : "CRF";

			if(OrderStatusHelper.isRejected(ord))
				return background ? "RB" : "RF";

			if(OrderStatusHelper.isUnplaced(ord) || OrderStatusHelper.isParked(ord))
				return background ? "UB" : "UF";

			if(OrderStatusHelper.isExpired(ord))
				return background ? "EB" : "EF";

			if(OrderStatusHelper.isWorking(ord))
			{
				if(OrderStatusHelper.isBuyOrder(ord))
				{
					boolean hl = ((Boolean)settings.getProperty("BOO").getValue()).booleanValue();
					if(hl)
						return background ? "BOB" : "BOF";
				}
				else
				{
					boolean hl = ((Boolean)settings.getProperty("SOO").getValue()).booleanValue();
					if(hl)
						return background ? "SOB" : "SOF";
				}
				if(ord.getFirmId()!=null)
					return background ? "LIDB" : "LIDF";
			}

			if(OrderStatusHelper.isPartiallyFilled(ord))
				return background ? "PFB" : "PFF";

			String keyLabel;
			// This band test reads the node's getProximity and has no unknown-proximity state, so
			// only the two limits decide: with 3 and 10, 12 gives the P3 keys.
			int proximity2 = ((OrderItem)node).getProximity();
			int proximityState2 = 3;
			int firstLimit2 = ((Integer)settings.getProperty("First limit").getValue()).intValue();
			int secondLimit2 = ((Integer)settings.getProperty("Second limit").getValue()).intValue();

			int absProximity2 = Math.abs(proximity2);
			if(absProximity2 < firstLimit2)
				proximityState2 = 1;
			else if(firstLimit2 <= absProximity2 && absProximity2 <= secondLimit2)
				proximityState2 = 2;

			if(proximityState2 == 1) //its the first limit
			{
				keyLabel = background ? "P1B" : "P1F";
			}
			else if(proximityState2 == 2) //its the second limit
			{
				keyLabel = background ? "P2B" : "P2F";
			}
			else //its none of them
			{
				keyLabel = background ? "P3B" : "P3F";
			}

			return keyLabel;
		}
		else
		{
			// Non-order rows are fills or positions: an under-filled FilledOrder takes the
			// partially-filled keys, a row with an order number the filled keys, and any other row
			// the position keys, each split by side.
			boolean hasOrderNr = (node.getText(OrderColumn.ORDER_NR) != null) && !"".equals(node.getText(OrderColumn.ORDER_NR));
			boolean isSell = node.getSide() == Side.SELL;
			boolean isUnderFilled = false;

			if(node instanceof PositionItem && ((PositionItem)node).getOrder() instanceof FilledOrder)
			{
				FilledOrder fo = (FilledOrder)((PositionItem)node).getOrder();
				isUnderFilled = fo.isUnderFilled();
			}

			String keyLabel = null;
			if(isUnderFilled)
			{
				if(isSell)
					keyLabel = background ? "PFSB" : "PFSF";
				else
					keyLabel = background ? "PFBB" : "PFBF";
			}
			else
			{
				if(hasOrderNr)
				{
					if(isSell)
						keyLabel = background ? "FSB" : "FSF";
					else
						keyLabel = background ? "FBB" : "FBF";
				}
				else
				{
					if(isSell)
						keyLabel = background ? "PSB" : "PSF";
					else
						keyLabel = background ? "PBB" : "PBF";
				}
			}

			return keyLabel;
		}
	}

	/**
	 * Null when the key names a property that does not exist.
	 */
	public Color getRowColor(boolean background, TreeNode2 node)
	{
		String keyLabel = getRowColorKey(background, node);
		if (keyLabel != null)
		{
			Property prop = settings.getProperty(keyLabel);
			if(prop != null)	
				return (Color)prop.getValue();
		}	
		
		return null;
	}

	/**
	 * Copies the user's column order and widths from the Swing column model back into the
	 * displayed list. It acts only when the model holds exactly the displayed columns, plus one
	 * when the separate grouping column is on: 5 displayed columns need 6 model columns then,
	 * otherwise the call returns without change.
	 */
	public void updateColumnOrder(TableColumnModel model)
	{
		if(model == null)
		{
			ErrorReporter.report(new Exception("null model"), this.getClass(), "null OPM table model");
			return;
		}

		boolean hasGroupColumn = getBooleanSetting( "Use separate column for grouping").booleanValue();
		if(hasGroupColumn)
		{
			if(displayedColumns.size() +1 != model.getColumnCount())
				return;
		}
		else
		{
			if(displayedColumns.size() != model.getColumnCount())
				return;
		}

		displayedColumns.clear();

		for(int i=0; i<model.getColumnCount(); i++)
		{
			try
			{
				TableColumn col = model.getColumn(i);
				String name = (String)col.getHeaderValue();
		
				// The grouping column's width is recorded but it is not added to the displayed
				// list, so it is never saved with the other columns.
				if(groupingColumn.getHeader().equals(name))
				{
					groupingColumn.setIndex(col.getWidth());
					continue;
				}
		
				// Headers that match no cached column are dropped, and columns found are also
				// taken out of the hidden list so the two lists stay apart.
				TableColumn2 myCol = getColumnByHeader(name);
				if(myCol != null)
				{
					myCol.setIndex(col.getWidth());
					displayedColumns.add(myCol);
		
					if(hiddenColumns.contains(myCol))
						hiddenColumns.remove(myCol);
				}
			}
			catch(Throwable exception)
			{
				ErrorReporter.report( exception, this.getClass(), "exception updating OPM column order from model, index=" + i);
			}
		}
		updateMarginFlags();
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Null for an unknown name or a null value; a property holding something other than a Boolean
	 * makes the cast throw.
	 */
	public Boolean getBooleanSetting(String namePattern)
	{
		Property prop = settings.getProperty(namePattern);
		if(prop == null || prop.getValue() == null)
			return null;
		return (Boolean)prop.getValue();
	}

	/**
	 * Returns the live vector, so callers that change it bypass lastModified and the margin flags;
	 * setDisplayedColumns keeps both in step.
	 */
	public Vector getDisplayedColumns()
	{
		return displayedColumns;
	}

	public Vector getHiddenColumns()
	{
		return hiddenColumns;
	}

	/**
	 * Compares OrderColumn values by identity against each displayed column; an exception while
	 * scanning is reported and gives false.
	 */
	public boolean isFieldVisible(OrderColumn field)
	{
		boolean found = false;
		try
		{
			TableColumn2 myCol;
			for(int i=0; i<displayedColumns.size(); i++)
			{
				myCol = (TableColumn2)displayedColumns.elementAt(i);
				if(myCol.getColumn() == field)
				{
					found = true;
					break;
				}
			}
		}
		catch(Throwable exception)
		{
			ErrorReporter.report( exception, this.getClass(), "OPM - isFieldVisible");
		}
		return found;
	}

	/**
	 * Replaces the contents rather than the vector, so references handed out by
	 * getDisplayedColumns see the new columns.
	 */
	public void setDisplayedColumns(Vector newColumns)
	{
		displayedColumns.removeAllElements();
		displayedColumns.addAll(newColumns);

		updateMarginFlags();
		
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Unlike setDisplayedColumns this does not refresh the margin flags, since those depend only
	 * on the displayed list.
	 */
	public void setHiddenColumns(Vector newColumns)
	{
		hiddenColumns.removeAllElements();
		hiddenColumns.addAll(newColumns);
		lastModified = System.currentTimeMillis();
	}

	/**
	 * The parse and format helpers round-trip: only DESCENDING is written as "descending", and
	 * only that word reads back as DESCENDING.
	 */
	protected static SortOrder3 parseSortDirection(String sortDirection)
	{
		if((sortDirection != null) && sortDirection.equalsIgnoreCase("descending"))
			return SortOrder3.DESCENDING;
		return SortOrder3.ASCENDING;
	}

	protected static String formatSortDirection(SortOrder3 sortOrder)
	{
		if(sortOrder == SortOrder3.DESCENDING)
			return "descending";
		return "ascending";
	}

	/**
	 * Matches header text against the cached columns; the header must not be null because equals
	 * is called on it.
	 */
	protected TableColumn2 getColumnByHeader(String header)
	{
		TableColumn2 col;
		Vector vector = getAllColumns();
		for(int i=0; i< vector.size(); i++)
		{
			col = (TableColumn2)vector.get(i);
			if(header.equals(col.getHeader()))
				return col;
		}
		return null;
	}
	
	/**
	 * Current labels are tried first, so columns saved by toSettingsElement resolve directly; the
	 * fixed names below map older saved names onto current columns, with "Order" and "Ord/Pos"
	 * both meaning the side column. Anything else is logged to the console and gives null.
	 */
	protected TableColumn2 getColumnByLegacyName(String name)
	{
		TableColumn2 column;
		Vector columns = getAllColumns();
		for(int i=0; i< columns.size(); i++)
		{
			column = (TableColumn2)columns.get(i);
			if(name.equals(column.getLabel()))
				return column;
		}

		// Fix older settings that have different header names.
		if("Exchange Order ID".equals(name))
		{
			return exchangeOrderIdColumn;
		}
		else
		if("Order".equals(name))
		{
			return sideColumn;
		}
		else
		if("Call/Put".equals(name))
		{
			return putCallColumn;
		}
		else
		if("Open/Close".equals(name))
		{
			return positionColumn;
		}
		else
		if("Ord. Type".equals(name))
		{
			return orderTypeColumn;
		}
		else
		if("Ord/Pos #".equals(name))
		{
			return orderNrColumn;
		}
		else
		if("Ord/Pos".equals(name))
		{
			return sideColumn;
		}
		else
		if("Ord Type".equals(name))
		{
			return orderTypeColumn;
		}
		else
		if("Futures P/L".equals(name))
		{
			return futuresProfitLossColumn;
		}
		else
		if("Options P/L".equals(name))
		{
			return optionsProfitLossColumn;
		}
		else
		if("Stocks P/L".equals(name))
		{
			return stocksProfitLossColumn;
		}
		else
		if("Good Till Date".equals(name))
		{
			return goodTillDateColumn;
		}
		else
		if("Ord. #".equals(name))
		{
			return orderNrColumn;
		}
		else
		if("Cancel #".equals(name))
		{
			return cancelNrColumn;
		}

		ConsoleLogger.println("unresolved column in Orders and Positions Monitor settings: " + name);
		return null;
	}

	/**
	 * Starts from the XML produced by the property container and appends the override accounts,
	 * both column lists with label and width, the sorting element and both menu lists. The lists
	 * are written in their current order, which the loaders keep.
	 */
	public XmlNode toSettingsElement()
	{
		TableColumn2 col;
		XmlNode node = settings.getPropertyKind();

		if(isOverrideDefaultAccount())
		{
			if(overrideViewAccountLive != null)
				node.addChild(OeDefaults.styles.toElement("overrideViewAccountLive", overrideViewAccountLive));
			if(overrideViewAccountPaper != null)
				node.addChild(OeDefaults.styles.toElement("overrideViewAccountPaper", overrideViewAccountPaper));
		}

		XmlNode columns = new XmlNode( "displayed_columns" );
		for(int i=0; i<displayedColumns.size(); i++)
		{
			col = (TableColumn2)displayedColumns.elementAt(i);
			XmlNode column = new XmlNode( "Column");
			column.setAttribute( "name", col.getLabel());
			column.setAttribute( "width", String.valueOf(col.getIndex()));
			columns.addChild(column);
		}
		node.addChild(columns);


		XmlNode columns2 = new XmlNode( "hidden_columns" );
		for(int i=0; i<hiddenColumns.size(); i++)
		{
			col = (TableColumn2)hiddenColumns.elementAt(i);
			XmlNode column = new XmlNode( "Column");
			column.setAttribute( "name", col.getLabel());
			column.setAttribute( "width", String.valueOf(col.getIndex()));
			columns2.addChild(column);
		}
		node.addChild(columns2);

		// Add current sorting columns
		node.addChild(getSortingElement());

		// Add current menu items
		XmlNode menuItems1 = new XmlNode( "displayed_menu_items" );
		PositionMonitor menuItem;
		for(int i=0; i< displayedMenuItems.size(); i++)
		{
			menuItem = (PositionMonitor)displayedMenuItems.elementAt(i);
			XmlNode item = new XmlNode( "Menu_Item_Name");
			item.setAttribute( "Menu_Item_Name", menuItem.getName());
			menuItems1.addChild(item);
		}

		node.addChild(menuItems1);

		XmlNode menuItems2 = new XmlNode( "hidden_menu_items" );
		for(int i=0; i< hiddenMenuItems.size(); i++)
		{
			menuItem = (PositionMonitor)hiddenMenuItems.elementAt(i);
			XmlNode item = new XmlNode( "Menu_Item_Name");
			item.setAttribute( "Menu_Item_Name", menuItem.getName());
			menuItems2.addChild(item);
		}

		node.addChild(menuItems2);

		// The "V5" stamp makes the next loadSettings skip the V2, V3 and V5 patches.
		node.setAttribute( "version", "V5");

		return node;
	}
	
	/**
	 * The second argument to ServiceLocator tells it whether the key is the default settings file;
	 * any failure while building or saving is reported rather than thrown.
	 */
	public void saveSettings(String startupWS)
	{
		try
		{
			XmlNode node = toSettingsElement();
			ServiceLocator.getInstance().saveSettings(startupWS, startupWS.equals(getDefaultSettingsFileName()), node);

		}
		catch (Throwable exception)
		{
			ErrorReporter.report( exception, this.getClass(), "save settings");
		}
	}

	public void saveCurrentSettings()
	{
		saveSettings(getDefaultSettingsFileName());
	}

	/**
	 * The default row filters are applied after the load so their values win over the ones just
	 * loaded.
	 */
	public void reloadSettings()
	{
		loadSettings(getDefaultSettingsFileName());
		loadDefaultRowFilters();
	}

	public Vector getDisplayedMenuItems()
	{
		return displayedMenuItems;
	}

	public Vector getHiddenMenuItems()
	{
		return hiddenMenuItems;
	}

	public void setDisplayedMenuItems(Vector newItems)
	{
		displayedMenuItems.removeAllElements();
		displayedMenuItems.addAll(newItems);
		lastModified = System.currentTimeMillis();
	}

	public void setHiddenMenuItems(Vector newItems)
	{
		hiddenMenuItems.removeAllElements();
		hiddenMenuItems.addAll(newItems);
		lastModified = System.currentTimeMillis();
	}

	/**
	 * A slot other than the three known ones changes nothing, though lastModified is still
	 * stamped.
	 */
	public void setSortDirection(ColumnSlot index, SortOrder3 newValue)
	{
		if(index == ColumnSlot.FIRST)
			sortDirection1 = newValue;
		if(index == ColumnSlot.SECOND)
			sortDirection2 = newValue;
		if(index == ColumnSlot.THIRD)
			sortDirection3 = newValue;
			
		lastModified = System.currentTimeMillis();
	}

	public void setSortColumn(ColumnSlot index, String newValue)
	{
		if(index == ColumnSlot.FIRST)
			sortColumn1 = newValue;
		if(index == ColumnSlot.SECOND)
			sortColumn2 = newValue;
		if(index == ColumnSlot.THIRD)
			sortColumn3 = newValue;
		
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Null for an unknown slot, while getSortDirection answers ASCENDING for one.
	 */
	public String getSortColumn(ColumnSlot index)
	{
		if(index == ColumnSlot.FIRST)
			return sortColumn1;
		if(index == ColumnSlot.SECOND)
			return sortColumn2;
		if(index == ColumnSlot.THIRD)
			return sortColumn3;
		
		return null;
	}

	public SortOrder3 getSortDirection(ColumnSlot index)
	{
		if(index == ColumnSlot.FIRST)
			return sortDirection1;
		if(index == ColumnSlot.SECOND)
			return sortDirection2;
		if(index == ColumnSlot.THIRD)
			return sortDirection3;
		
		return SortOrder3.ASCENDING;
	}

	
	public PropertyContainer getSettings()
	{
		return settings;
	}

	/**
	 * Replaces the container without stamping lastModified or touching the column lists.
	 */
	public void setSettings(PropertyContainer settings)
	{
		this.settings = settings;
	}

	/**
	 * True only for the exact value "fillsPositions"; a missing property gives false.
	 */
	public boolean isFillsPositionsFilter()
	{
		return "fillsPositions".equals(getStringSetting("FP_OC_FILTERS"));
	}

	public FontSettings _getListener()
	{
		return listener;
	}

	/**
	 * A BrokerWorkstationConfig never overrides the default account; elsewhere a missing property
	 * also means false.
	 */
	public boolean isOverrideDefaultAccount()
	{
		if(this instanceof BrokerWorkstationConfig)
			return false;

		Boolean overriden = getBooleanSetting("Override Default Account");
		if(overriden != null)
			return overriden.booleanValue();

		return false;
	}

	public MessageView getOverrideViewAccount(boolean paper)
	{
		if(paper)
			return overrideViewAccountPaper;
		else
			return overrideViewAccountLive;
	}

	public void setOverrideViewAccount(MessageView style, boolean paper)
	{
		if(paper)
			overrideViewAccountPaper = style;
		else
			overrideViewAccountLive = style;
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Assumes the "Deviation content" property exists and holds a String; the label is mapped by
	 * DisplayMode2.fromLabel.
	 */
	public DisplayMode2 getDeviationContent()
	{
		String s = (String)settings.getProperty("Deviation content").getValue();
		return DisplayMode2.fromLabel(s);
	}

	/**
	 * Assumes the property holds an Integer; getAllColumns reads the same property when it builds
	 * the deviation columns.
	 */
	public int getDeviationsCount()
	{
		return ((Integer)settings.getProperty("deviations_count").getValue()).intValue();
	}

	public long getLastModified()
	{
		return lastModified;
	}

	/**
	 * Writes one Column child per sort slot that is set and still resolves to a column,
	 * normalising the saved name to the column's current label so it resolves directly on reload.
	 */
	public XmlNode getSortingElement()
	{
		XmlNode sortingNode = new XmlNode( "Sorting" );
		if((sortColumn1 != null) && !sortColumn1.equals(""))
		{
			if (getColumnByLegacyName(sortColumn1) != null)
			{
				XmlNode columnNode = new XmlNode( "Column");
				columnNode.setAttribute("Column_Name", getColumnByLegacyName(sortColumn1).getLabel());
				columnNode.setAttribute("Direction", formatSortDirection(sortDirection1));
				sortingNode.addChild(columnNode);
			}
		}

		if((sortColumn2 != null) && !sortColumn2.equals(""))
		{
			if (getColumnByLegacyName(sortColumn2) != null)
			{
				XmlNode columnNode = new XmlNode( "Column");
				columnNode.setAttribute("Column_Name", getColumnByLegacyName(sortColumn2).getLabel());
				columnNode.setAttribute("Direction", formatSortDirection(sortDirection2));

				sortingNode.addChild(columnNode);
			}
		}

		if((sortColumn3 != null) && !sortColumn3.equals(""))
		{
			if (getColumnByLegacyName(sortColumn3) != null)
			{			
				XmlNode columnNode = new XmlNode( "Column");
				columnNode.setAttribute("Column_Name", getColumnByLegacyName(sortColumn3).getLabel());
				columnNode.setAttribute("Direction", formatSortDirection(sortDirection3));

				sortingNode.addChild(columnNode);
			}
		}
		return sortingNode;
	}

	/**
	 * Copies the new values over the current ones, then rebuilds the column cache because
	 * "deviations_count" may have changed. Columns the rebuilt list does not contain, per
	 * Vector.contains, are dropped from both lists, and each cached column in neither list is
	 * inserted by insertColumnSorted: into the displayed list when a deviation column is already
	 * displayed, otherwise into the hidden list.
	 */
	public void applySettings(PropertyContainer newSettings)
	{
		settings.copyFrom(newSettings);
		columnCache = null;
		Vector cols = getAllColumns();
		boolean deviationsMode = false;
		for(int i=displayedColumns.size()-1; i>=0; i--)
		{
			TableColumn2 col = (TableColumn2)displayedColumns.elementAt(i);
			if(!cols.contains(col))
			{
				displayedColumns.removeElement(col);
			}
			else
			{
				if(col.getColumn().getDeviation() != null)
					deviationsMode = true;
			}
		}
		for(int i=hiddenColumns.size()-1; i>=0; i--)
		{
			TableColumn2 col = (TableColumn2)hiddenColumns.elementAt(i);
			if(!cols.contains(col))
			{
				hiddenColumns.removeElement(col);
			}
		}
		// insertColumnSorted returns at once for columns without a deviation offset, so only
		// deviation columns are added back here.
		for(int i=cols.size()-1; i>=0; i--)
		{
			TableColumn2 col = (TableColumn2)cols.elementAt(i);
			if(!hiddenColumns.contains(col) && !displayedColumns.contains(col))
			{
				if(deviationsMode)
					insertColumnSorted(displayedColumns, col);
				else
					insertColumnSorted(hiddenColumns, col);
			}
		}
	}

	/**
	 * Inserts a deviation column before the first deviation column with a greater offset value,
	 * else right after the last deviation column, else at the end. In [A, -1, 2, B], offset 1 goes
	 * to index 2, giving [A, -1, 1, 2, B], and offset 3 goes after 2, giving [A, -1, 2, 3, B].
	 */
	private void insertColumnSorted(Vector vector, TableColumn2 column)
	{
		TickOffset offset = column.getColumn().getDeviation();
		if(offset == null)
			return;

		int pos = -1;
		int pos2 = -1;
		for(int i=0; i<vector.size(); i++)
		{
			TableColumn2 col2 = (TableColumn2)vector.elementAt(i);
			if(col2.getColumn().getDeviation() != null)
			{
				pos2 = i;
				if(col2.getColumn().getDeviation().getValue() > offset.getValue())
				{
					pos = i;
					break;
				}
			}
		}

		if(pos >= 0)
			vector.insertElementAt(column, pos);
		else
		if(pos2 >= 0)
			vector.insertElementAt(column, pos2 +1);
		else
			vector.addElement(column);
	}

	/**
	 * Appends each missing give-up column to the end of the displayed list and takes it out of the
	 * hidden list; the result tells whether anything changed. It neither stamps lastModified nor
	 * refreshes the margin flags.
	 */
	public boolean ensureGiveupColumns()
	{
		TableColumn2 accountColumn = giveupAccountColumn;
		TableColumn2 firmColumn = giveupFirmColumn;

		boolean dirty = false;

		if(!displayedColumns.contains(accountColumn))
		{
			displayedColumns.add(accountColumn);
			hiddenColumns.remove(accountColumn);
			dirty = true;
		}
		if(!displayedColumns.contains(firmColumn))
		{
			displayedColumns.add(firmColumn);
			hiddenColumns.remove(firmColumn);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Loads the default row-filter file, if it exists and has children, into this monitor's own
	 * container and then calls applySettings to reconcile the columns; a failure is reported and
	 * leaves the settings as loaded.
	 */
	private void loadDefaultRowFilters()
	{
		PropertyContainer rowFiltersSettings = getSettings();

		try
		{
			// load default settings if any
			XmlNode rowFilterNode = ServiceLocator.getInstance().loadByKey(new LoadKey("OPMRowFiltersDefaultSettings.xml", false, true));
			if(rowFilterNode != null && rowFilterNode.getChildCount()>0)
			{
				rowFiltersSettings.setPropertyKind(rowFilterNode);
				applySettings(rowFiltersSettings);
			}
		}
		catch(Throwable exception)
		{
			ErrorReporter.report(exception, this.getClass(), "Row filters - load default settings");
		}
	}
	
	public boolean isShowOutrightMargins()
	{
		return showOutrightMargins;
	}

	public boolean isShowTotalOutrightMargins()
	{
		return showTotalOutrightMargins;
	}

	public boolean isShowGrossTotalOutrightMargins()
	{
		return showGrossTotalOutrightMargins;
	}

	/**
	 * Must run after every rebuild of displayedColumns, because the three getters below read only
	 * these cached flags.
	 */
	private void updateMarginFlags()
	{
		showOutrightMargins = isFieldVisible(OrderColumn.OUTRIGHT_MARGINS);
		showTotalOutrightMargins = isFieldVisible(OrderColumn.TOTAL_OUTRIGHT_MARGINS);
		showGrossTotalOutrightMargins = isFieldVisible(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS);
	}

	// The names under which the monitor's rows, groups and panes read these settings.

	/**
	 * Group nodes (position and order groups) take the group colours, any other node the row
	 * colours.
	 */
	public Color getColor(boolean background, TreeNode2 node)
	{
		if(node instanceof PositionGroup || node instanceof OrdersGroup)
			return getGroupColor(background, node);
		return getRowColor(background, node);
	}

	/**
	 * The rows' font: the default font, with the family and size replaced where the settings
	 * override them, bold when set. The same for every row.
	 */
	public Font getFont(TreeNode2 node)
	{
		// The family and size overrides and the bold flag are read through the font binding made
		// in the constructor; after release that binding is null.
		Font base = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		String family = listener.isOverrideFamily() ? listener.getFamily() : base.getFamily();
		int size = listener.isOverrideSize() ? listener.getSize() : base.getSize();
		return new Font(family, listener.isBold() ? Font.BOLD : Font.PLAIN, size);
	}

	/**
	 * A missing setting counts as off.
	 */
	public boolean isSettingEnabled(String namePattern)
	{
		Boolean value = getBooleanSetting(namePattern);
		return value != null && value.booleanValue();
	}

	/**
	 * The methods from here to the end forward to the accessors above under other names, so both
	 * names read and write the same container and stamp lastModified in the same way.
	 */
	public String getString(String namePattern)
	{
		return getStringSetting(namePattern);
	}

	public String getSetting(String namePattern)
	{
		return getStringSetting(namePattern);
	}

	public Boolean getBoolean(String namePattern)
	{
		return getBooleanSetting(namePattern);
	}

	public void setString(String namePattern, String newValue)
	{
		setStringSetting(namePattern, newValue);
	}

	public void setStringProperty(String namePattern, String newValue)
	{
		setStringSetting(namePattern, newValue);
	}

	public void setBoolean(String namePattern, Boolean newValue)
	{
		setBooleanSetting(namePattern, newValue);
	}

	public PropertyContainer getProperties()
	{
		return getSettings();
	}

	public FontSettings getFontSettings()
	{
		return listener;
	}

	/**
	 * getListener, _getListener and getFontSettings all return the same binding object.
	 */
	public FontSettings getListener()
	{
		return listener;
	}

	public Vector getMenuItems()
	{
		return getDisplayedMenuItems();
	}

	public void setMenuItems(Vector newItems)
	{
		setDisplayedMenuItems(newItems);
	}

	public Vector getColumns()
	{
		return getDisplayedColumns();
	}

	public TableColumn2 getColumn(String title)
	{
		return getColumnByTitle(title);
	}

	/**
	 * Returns the same per-level array as getGroupByFields, including null entries for "None" or
	 * unknown levels.
	 */
	public OrderColumn[] getGroupingColumns()
	{
		return getGroupByFields();
	}

	public String getSlotColumn(ColumnSlot index)
	{
		return getSortColumn(index);
	}

	public SortOrder3 getSlotOrder(ColumnSlot index)
	{
		return getSortDirection(index);
	}

	public boolean isOverrideEnabled()
	{
		return isOverrideDefaultAccount();
	}

	public MessageView getOverrideAccount(boolean paper)
	{
		return getOverrideViewAccount(paper);
	}

	public void setOverrideAccount(MessageView account, boolean paper)
	{
		setOverrideViewAccount(account, paper);
	}

	public DisplayMode2 getDisplayMode()
	{
		return getDeviationContent();
	}

	/**
	 * These three read the cached flags, so they reflect the displayed list only as of the last
	 * updateMarginFlags call.
	 */
	public boolean isOutrightMarginShown()
	{
		return isShowOutrightMargins();
	}

	public boolean isTotalOutrightMarginShown()
	{
		return isShowTotalOutrightMargins();
	}

	public boolean isGrossTotalOutrightMarginShown()
	{
		return isShowGrossTotalOutrightMargins();
	}
}
