/*
 * Holds the option-chain table settings. These are a named property store (colors, flags, fonts,
 * greeks choices and layout values) plus ordered lists of visible and hidden columns for the
 * futures, calls, two strike sides, print and spreadsheet tables. The constructor registers each
 * property with its default and builds the default column lists, choosing colors and widths by
 * whether the app is Qt based. load reads a saved XML node, patches older versions and merges
 * saved column lists with the current ones so no known column drops out; toXmlElement writes the
 * same lists back under a version tag. release clears everything and should be the last call.
 */
package CVS.ui.options;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.properties.Property;
import CVS.quotes.ServiceLocator;
import CVS.options.chain.ScrollButtonsLayout;
import CVS.util.ErrorReporter;
import CVS.G.greeks.PricingModel;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens only to Show_Side through the property store; the dynamic time decay pair is derived
 * once, by a direct call from the constructor. clone does not use Object.clone but builds a fresh
 * instance and copies state into it.
 */
@SuppressWarnings("rawtypes")
public class TableProperties extends CVS.LifecycleObject implements CVS.properties.PropertyListener, Cloneable {

	/**
	 * Created by getViewHelper on its first call and reused after that.
	 */
	private FontSettingsAdapter viewHelper;
	/** PROPERTIES */
	private CVS.properties.PropertyContainer propertyStore;
	/**
	 * Owns the store and the visitor below; release hands both back through
	 * propertyManager.release().
	 */
	private CVS.properties.PropertyGroup propertyManager;

	/**
	 * Visiting a property with this object is how the constructor adds each default setting to the
	 * store.
	 */
	private CVS.properties.PropertyVisitor propertyList;
	/**
	 * Each column list holds ItemRef entries in display order, and an entry's index holds the
	 * column width, as the constructors, setColumnWidthIn and columnsToXml show. Visible and
	 * hidden lists come in pairs, and load's merge keeps every column already known in one of the
	 * two.
	 */
	private Vector futuresColumns;
	private Vector hiddenFuturesColumns;
	private Vector callsColumns;
	private Vector hiddenCallsColumns;
	private Vector strikesCallsColumns;
	private Vector strikesPutsColumns;
	private Vector hiddenStrikesColumns;
	/**
	 * Print pair; the constructor fills it from the strike defaults.
	 */
	private Vector printColumns;
	/**
	 * Unlike the other lists, the spreadsheet pair is replaced by its setters rather than
	 * refilled, so the caller's vector becomes the stored list.
	 */
	private Vector xlsColumns;
	private Vector hiddenXlsColumns;
	private Vector hiddenPrintColumns;
	/**
	 * Refreshable objects told by notifyOthers; addListener does not check for duplicates.
	 */
	private ArrayList listeners;

	/**
	 * Alignmen values for strikes and prices columns
	 */
	private final Hashtable alignments;
	/**
	 * Registers each property with its default: first one of two default sets chosen by
	 * AppVersion.isQtBased(), then the settings common to both. After that it builds the column
	 * lists and finally derives the dependent flags. Every list comes from its own factory call,
	 * so no two fields share a vector; this matters because most setters clear and refill in
	 * place.
	 */
	public TableProperties() {
			super();
		// Paired with onInstanceReleased in finalize, so the monitor sees both creation and
		// release of each instance.
		CVS.test.InstanceMonitor.getInstance().onInstanceCreated(getClass());
		listeners = new ArrayList();
		propertyManager = new CVS.properties.PropertyGroup();
		propertyStore = propertyManager.getModel();
		propertyList = propertyManager.getChangeListener();

		CVS.properties.PropertyFactory factory = CVS.properties.PropertyFactory.getInstance();
		// The Qt branch uses the wide column defaults and its own colors; it registers Bold as
		// true and does not register the volume and open interest flag that the other branch adds.
		if(CVS.AppVersion.isQtBased()) {

			CVS.properties.Property property = factory.colorProperty("Even_Background", Color.WHITE);
			propertyList.visit(property);
			property = factory.colorProperty("Even_Text", Color.BLACK);
			propertyList.visit(property);
			property = factory.colorProperty("Even_NC_Negative", Color.RED);
			propertyList.visit(property);
			property = factory.colorProperty("Even_NC_Positive", new Color(0, 0, 204));
			propertyList.visit(property);

			property = factory.colorProperty("Odd_Background", Color.WHITE);
			propertyList.visit(property);
			property = factory.colorProperty("Odd_Text", Color.BLACK);
			propertyList.visit(property);
			property = factory.colorProperty("Odd_NC_Negative", Color.RED);

			propertyList.visit(property);
			property = factory.colorProperty("Odd_NC_Positive", new Color(0, 0, 204));
			propertyList.visit(property);

			// The override and ask/bid highlight flags take their defaults from the shared
			// constants at the bottom of the class, in both branches.
			property = factory.boolProperty("Enable Override Bid Colors", overrideBidColorsDefaultValue);
			propertyList.visit(property);
			property = factory.colorProperty("Override Bid Background Color", overrideBidBackground);
			 propertyList.visit(property);
			 property = factory.colorProperty("Override Bid Text Color", overrideBidText);
			 propertyList.visit(property);


			property = factory.boolProperty("Enable Override Ask Colors", overrideAskColorsDefaultValue);
			 propertyList.visit(property);
			 property = factory.colorProperty("Override Ask Background Color", overrideAskBackground);
			 propertyList.visit(property);
			 property = factory.colorProperty("Override Ask Text Color", overrideAskText);
			 propertyList.visit(property);

			 property = factory.boolProperty("Enable Highlight Ask Bid", highlightAskBidDefaultValue);
			 propertyList.visit(property);
			 property = factory.colorProperty("Highlight Ask Bid Background", new Color(0, 0, 204));
			 propertyList.visit(property);
			 property = factory.colorProperty("Highlight Ask Bid Text", Color.YELLOW);
			 propertyList.visit(property);


			property = factory.boolProperty("Enable_Highlight", true);
			propertyList.visit(property);
			property = factory.boolProperty("Enable_Highlight_Last", true);
			propertyList.visit(property);
			property = factory.colorProperty("Highlight_Background", Color.WHITE);
			propertyList.visit(property);
			property = factory.colorProperty("Highlight_Text", Color.BLACK);
			propertyList.visit(property);
			property = factory.colorProperty("Highlight_Last_Background", new Color(0, 0, 204));
			propertyList.visit(property);
			property = factory.colorProperty("Highlight_Last_Text", Color.YELLOW);
			propertyList.visit(property);

			// Derived from the white background alone here, whereas the other branch derives the
			// grid from both row backgrounds.
			property = factory.colorProperty("Table Grid Color", ThemeColors.computeGridColor(Color.WHITE));
			propertyList.visit(property);

			property = factory.colorProperty("Strikes_Degardee_Background", new Color(0, 51, 153));
			propertyList.visit(property);
			property = factory.colorProperty("Strikes_Degardee_Text", Color.BLACK);
			propertyList.visit(property);
			property = factory.colorProperty("Underlying Price Color", new Color(198, 219, 255));
			propertyList.visit(property);

			property = factory.boolProperty("Enable_Strikes_Color_Coding", true);
			propertyList.visit(property);
			property = factory.boolProperty("Color_Traded_Strikes", false);
			propertyList.visit(property);

			property = factory.boolProperty("NC_Color_For_Last", false, false);
			propertyList.visit(property);

			property = factory.boolProperty("Bold", true);
			propertyList.visit(property);
			property = factory.boolProperty("Sync_Horiz_Scroll", false);
			propertyList.visit(property);
			property = factory.boolProperty("Include_CP_Columns", false);
			propertyList.visit(property);
			property = factory.boolProperty("Mirror Columns Calls and Puts", true);
			propertyList.visit(property);
			property = factory.boolProperty("Mirror Fixed Columns Calls and Puts", true);
			propertyList.visit(property);
			property = factory.boolProperty("Show_Side", true);
			propertyList.visit(property);
			property = factory.boolProperty("Show_By_Month", true);
			propertyList.visit(property);
			property = factory.boolProperty("Show_Puts", true);
			propertyList.visit(property);
			property = factory.boolProperty("Show_Calls", true);
			propertyList.visit(property);
			property = factory.boolProperty("Show_Bid_Ask_Trade_Size", true);
			propertyList.visit(property);

			// Trading_Size_Rendering accepts only these two TokenKind labels;
			// getTradingSizeRendering maps any other stored text to UNDETERMINED.
			CVS.properties.StringConstraints strings = new CVS.properties.StringConstraints();
			strings.options = new Vector(2);
			strings.options.add(TokenKind.PARENTHESIS.getLabel());
			strings.options.add(TokenKind.SEPARATOR.getLabel());
			property = factory.stringProperty("Trading_Size_Rendering", TokenKind.SEPARATOR.getLabel(), strings);

			propertyList.visit(property);
			property = factory.boolProperty("Print_Filter", true);
			propertyList.visit(property);
			property = factory.boolProperty("Print_Highlight", false);
			propertyList.visit(property);
			property = factory.boolProperty("Print_Page_Nr", true);
			propertyList.visit(property);
			property = factory.boolProperty("Print_Dialog", true);

			propertyList.visit(property);
			// Row Insets defaults to 0 with bounds 0 and 15 passed to the factory; getInsetsValue
			// doubles it, so the padding it returns spans 0 to 30.
			property = factory.intProperty("Row Insets", 0, 0, 15);
			propertyList.visit(property);
			// The map must be filled before its keys are enumerated below, because each alignment
			// property takes its allowed values from alignments.keys() at this moment.
			alignments = new Hashtable();
			alignments.put("Left", Integer.valueOf(2));
			alignments.put("Center", Integer.valueOf(0));
			alignments.put("Right", Integer.valueOf(4));
			Enumeration elements = alignments.keys();
			// Both alignment properties store the label, not the code; getAlignment turns the
			// label back into a number through the map.
			property = factory.stringProperty("Alignment_For_Strikes", "Center", elements);

			propertyList.visit(property);
			property = factory.stringProperty("Alignment_For_Prices", "Right", alignments.keys());
			propertyList.visit(property);

			// Strike calls, strike puts and print start from the same defaults, but each call
			// returns a new vector, so editing one list leaves the others alone.
			futuresColumns = defaultWideFuturesColumns();
			hiddenFuturesColumns = defaultWideFuturesHiddenColumns();
			callsColumns = defaultWideCallsColumns();
			hiddenCallsColumns = defaultWideCallsHiddenColumns();
			strikesCallsColumns = defaultStrikesSideColumns();
			strikesPutsColumns = defaultStrikesSideColumns();
			hiddenStrikesColumns = defaultStrikesHiddenSideColumns();
			printColumns = defaultStrikesSideColumns();
			hiddenPrintColumns = defaultStrikesHiddenSideColumns();
		}
		else {
	        // Non-Qt defaults: grey even rows, green positive net change, and one pale highlight
	        // color for ask/bid, normal and last highlights.
	        CVS.properties.Property property = factory.colorProperty("Even_Background",
	                new Color(242, 242, 242));
	        propertyList.visit(property);
	        property = factory.colorProperty("Even_Text", Color.BLACK);
	        propertyList.visit(property);
	        property = factory.colorProperty("Even_NC_Negative", Color.RED);
	        propertyList.visit(property);
	        property = factory.colorProperty("Even_NC_Positive", new Color(0, 165, 0));

	        propertyList.visit(property);

	        property = factory.colorProperty("Odd_Background", Color.WHITE);
	        propertyList.visit(property);
	        property = factory.colorProperty("Odd_Text", Color.BLACK);
	        propertyList.visit(property);
	        property = factory.colorProperty("Odd_NC_Negative", Color.RED);
	        propertyList.visit(property);
	        property = factory.colorProperty("Odd_NC_Positive", new Color(0, 165, 0));
	        propertyList.visit(property);

	        property = factory.boolProperty("Enable Override Bid Colors", overrideBidColorsDefaultValue);
	        propertyList.visit(property);
	         property = factory.colorProperty("Override Bid Background Color", overrideBidBackground);
	         propertyList.visit(property);
	         property = factory.colorProperty("Override Bid Text Color", overrideBidText);
	         propertyList.visit(property);

	        property = factory.boolProperty("Enable Override Ask Colors", overrideAskColorsDefaultValue);
	        propertyList.visit(property);
	         property = factory.colorProperty("Override Ask Background Color", overrideAskBackground);
	         propertyList.visit(property);
	         property = factory.colorProperty("Override Ask Text Color", overrideAskText);
	         propertyList.visit(property);

	        property = factory.boolProperty("Enable Highlight Ask Bid", highlightAskBidDefaultValue);
	        propertyList.visit(property);
	         property = factory.colorProperty("Highlight Ask Bid Background", new Color(255, 255, 153));
	         propertyList.visit(property);
	         property = factory.colorProperty("Highlight Ask Bid Text", Color.BLACK);
	         propertyList.visit(property);

	        property = factory.boolProperty("Enable_Highlight", true);
	        propertyList.visit(property);

	        property = factory.boolProperty("Enable_Highlight_Last", true);
	        propertyList.visit(property);

	        property = factory.colorProperty("Highlight_Background", new Color(255, 255, 153));
	        propertyList.visit(property);

	        property = factory.colorProperty("Highlight_Text", Color.BLACK);
	        propertyList.visit(property);

	        property = factory.colorProperty("Highlight_Last_Background", new Color(255, 255, 153));
	        propertyList.visit(property);

	        property = factory.colorProperty("Highlight_Last_Text", Color.BLACK);
	        propertyList.visit(property);

	        // Computed against both row backgrounds; patchGridColor repeats this same call on the
	        // stored colors when older settings are loaded.
	        property = factory.colorProperty("Table Grid Color",
	        		ThemeColors.computeGridColorAgainst(
	        				Color.WHITE,
	        				new Color(242, 242, 242)));
	        propertyList.visit(property);

	        property = factory.colorProperty("Strikes_Degardee_Background",
	                new Color(217, 217, 217));
	        propertyList.visit(property);

	        property = factory.colorProperty("Strikes_Degardee_Text", Color.BLACK);
	        propertyList.visit(property);

	        property = factory.colorProperty("Underlying Price Color",
	        		new Color(218,239,241));
	        propertyList.visit(property);

	        property = factory.boolProperty("Enable_Strikes_Color_Coding", true);
	        propertyList.visit(property);

	        property = factory.boolProperty("Color_Traded_Strikes", false);
	        propertyList.visit(property);

	        property = factory.boolProperty("NC_Color_For_Last", false);
	        propertyList.visit(property);

	        property = factory.boolProperty("Bold", false);
	        propertyList.visit(property);

	        property = factory.boolProperty("Sync_Horiz_Scroll", false);
	        propertyList.visit(property);

	        property = factory.boolProperty("Include_CP_Columns", false);
	        propertyList.visit(property);

	        property = factory.boolProperty("Show_Side", true);
	        propertyList.visit(property);
	        property = factory.boolProperty("Show_By_Month", true);
	        propertyList.visit(property);
	        property = factory.boolProperty("Show_Puts", true);
	        propertyList.visit(property);
	        property = factory.boolProperty("Show_Calls", true);
	        propertyList.visit(property);
	        property = factory.boolProperty("Show_Bid_Ask_Trade_Size", true);
	        propertyList.visit(property);
	        CVS.properties.StringConstraints strings = new CVS.properties.StringConstraints();
	        strings.options = new Vector(2);
	        strings.options.add(TokenKind.PARENTHESIS.getLabel());
	        strings.options.add(TokenKind.SEPARATOR.getLabel());
	        property = factory.stringProperty("Trading_Size_Rendering", TokenKind.SEPARATOR.getLabel(), strings);
	        propertyList.visit(property);

	        property = factory.boolProperty("Mirror Columns Calls and Puts", true);
	        propertyList.visit(property);

	        property = factory.boolProperty("Mirror Fixed Columns Calls and Puts", true);
	        propertyList.visit(property);

	        // Registered only in this branch; under Qt, getBoolean answers false for it because a
	        // missing property yields false there.
	        property = factory.boolProperty("Show Volume and Open Interest Columns", false);
	        propertyList.visit(property);
	        property = factory.boolProperty("Print_Filter", true);
	        propertyList.visit(property);
	        property = factory.boolProperty("Print_Highlight", false);
	        propertyList.visit(property);
	        property = factory.boolProperty("Print_Page_Nr", true);
	        propertyList.visit(property);
	        property = factory.boolProperty("Print_Dialog", true);
	        propertyList.visit(property);
	        property = factory.boolProperty("Print_Dialog", true);
	        propertyList.visit(property);
	        property = factory.intProperty("Row Insets", 0, 0, 15);
	        propertyList.visit(property);

	        // Here the codes come from the SwingConstants values for the three labels.
	        alignments = new Hashtable();
	        alignments.put("Left", Integer.valueOf(SwingConstants.LEFT));
	        alignments.put("Center", Integer.valueOf(SwingConstants.CENTER));
	        alignments.put("Right", Integer.valueOf(SwingConstants.RIGHT));
	        Enumeration alignmentsEnumeration = alignments.keys();
	        property = factory.stringProperty("Alignment_For_Strikes",
	        		"Center",
	        		alignmentsEnumeration);
	        propertyList.visit(property);
	        property = factory.stringProperty("Alignment_For_Prices",
	        		"Right",
	        		alignments.keys());
	        propertyList.visit(property);
	        // Narrow defaults at width 70; the futures, calls and strike lists add an order entry
	        // column only when FeatureGate reports an active account.
	        futuresColumns = defaultFuturesColumns();
	        hiddenFuturesColumns = defaultFuturesHiddenColumns();
	        callsColumns = defaultCallsColumns();
	        hiddenCallsColumns = defaultCallsHiddenColumns();
	        strikesCallsColumns = defaultStrikesSideColumns();
	        strikesPutsColumns = defaultStrikesSideColumns();
	        hiddenStrikesColumns = defaultHiddenStrikeColumns();
	        // The print pair reuses the strike defaults, each as a fresh vector.
	        printColumns = defaultStrikeColumns();
	        hiddenPrintColumns = defaultHiddenStrikeColumns();
		}

		// From here on both branches register the same settings.
		CVS.properties.Property property = factory.boolProperty("greeks_bid_ask_options", false);
		propertyList.visit(property);

		property = factory.boolProperty("greeks_bid_ask_futures", false);
		propertyList.visit(property);


		// Allowed values for Greeks Model: the Default Model label followed by each PricingModel's
		// toString, in this order.
		java.util.Vector models = new java.util.Vector();
		models.add("Default Model");
		models.addElement(PricingModel.BLACK76.toString());
		models.addElement(PricingModel.BLACK_SCHOLES.toString());
		models.addElement(PricingModel.BINOMIAL.toString());
		models.addElement(PricingModel.TRINOMIAL.toString());
		models.addElement(PricingModel.BJERKSUND_STENSLAND.toString());
		models.addElement(PricingModel.WHALEY.toString());
		models.addElement(PricingModel.BACHELIER.toString());


		// Keeps a value the store already holds under Greeks Model if there is one; otherwise the
		// default is BLACK76, not the Default Model label that heads the choices.
		String modelName = PricingModel.BLACK76.toString();
		if (propertyStore.getProperty("Greeks Model") != null) {
			modelName = propertyStore.getProperty("Greeks Model").getValue().toString();
		}
		property = factory.stringProperty("Greeks Model", modelName, models.elements());
		propertyList.visit(property);

		property = factory.boolProperty("id_update_greeks", true);
		propertyList.visit(property);
		property = factory.boolProperty("id_display_greeks", true);
		propertyList.visit(property);
		property = factory.boolProperty("Use dynamic time decay", false);
		propertyList.visit(property);

		property = factory.boolProperty("Ignore suspend-resume period", false);
		propertyList.visit(property);

		property = factory.boolProperty("Custom_Greeks", false);
		propertyList.visit(property);

		// This boolean Default Model flag is a separate setting from the Default Model label
		// offered in the Greeks Model choices.
		property = factory.boolProperty("Default Model", true);
		propertyList.visit(property);
		property = factory.boolProperty("Fair_Value_Format_Greeks", true);
		propertyList.visit(property);
		property = factory.intProperty("Volatility_Precision_Greeks", 2);
		propertyList.visit(property);
		property = factory.boolProperty("Enable Bid Ask Estimations", false);
		propertyList.visit(property);
		property = factory.colorProperty("Estimation Foreground", new Color(30, 60, 115));
		propertyList.visit(property);
		property = factory.boolProperty("Greeks_using_calendar_days", true);
		propertyList.visit(property);
		property = factory.boolProperty("Advanced Options Tabs Order", false);
		property.setIgnoreUnchanged(true);  // the options dialog's observer writes it back as it handles it
		propertyList.visit(property);
		property = factory.boolProperty("Load All Option Types", false);
		propertyList.visit(property);

		// Built outside the branch, so both app kinds share the same spreadsheet defaults.
		xlsColumns = defaultXlsColumns();
		hiddenXlsColumns = defaultHiddenXlsColumns();
		property = factory.boolProperty("Override_Font_Size", true);
		propertyList.visit(property);
		// Both font sizes default to FontFactory's resolved size with bounds 9 and 36; getFontSize
		// falls back to that same size when Font_Size is missing.
		property = factory.intProperty("Font_Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36);
		propertyList.visit(property);
		property = factory.boolProperty("Override_Font_Family", false);
		propertyList.visit(property);
		// The family choices come from FontFactory's family name enumeration, with its default
		// family preselected.
		property = factory.stringProperty("Font_Family",
                FontFactory.defaultFamily.toString(),
                FontFactory.getFamilyNameEnumeration());
		propertyList.visit(property);
		property = factory.intProperty("Font_Size_Print", FontFactory.getInstance().resolveDefaultSize(), 9, 36);
		propertyList.visit(property);
		property = factory.boolProperty("Use Frame Font for Status Bar", true);
		propertyList.visit(property);
		property = factory.intProperty("Strikes_Nr_Limit", -1);
		propertyList.visit(property);
		property = factory.intProperty("Strikes_Pane_Width", 500);
		propertyList.visit(property);
		property = factory.boolProperty("Default_rate_of_interest", true);
		propertyList.visit(property);
		property = factory.doubleProperty("Rate_of_interest", 0.0);
		propertyList.visit(property);
		// Contract holds the chain as text; setContract writes an empty string for null, and
		// getContract parses the text back with OptionChainDescriptor.parse.
		property = factory.stringProperty("Contract", "");
		propertyList.visit(property);
		// The default 3 matches the fallback getTradingSizeAllocatedCharacters returns when this
		// property is missing.
		property = factory.intProperty("Trading_Size_Allocated_Characters", 3, 1, 9);
		propertyList.visit(property);

		// Reached later through getRecenterStrikesProperty; like the underlying color flag below,
		// it passes a third boolean to the factory.
		property = factory.boolProperty("Recenter Strikes at Underlying Updates",
				true,
				false);
		propertyList.visit(property);


		property = factory.boolProperty("Enable Underlying Price Color",
				false,
				false);
		propertyList.visit(property);


		// Must run after every property above exists: the listener and the two direct calls read
		// and write Show_Side, Include_CP_Columns and both time decay settings, and a missing one
		// would throw NullPointerException. With the defaults, Show_Side true leaves
		// Include_CP_Columns false, and dynamic decay false sets the suspend-resume flag to true.
		propertyStore.getProperty("Show_Side").addChangeListener(this);
		propertyChanged(propertyStore.getProperty("Use dynamic time decay"));
		propertyChanged(propertyStore.getProperty("Show_Side"));
	}

	@Override
	protected void finalize() throws Throwable {
		CVS.test.InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	@Override
	public void release() {
		if(isReleased2())
			return;
		propertyStore.getProperty("Show_Side").removeChangeListener(this);
		listeners.clear();
		futuresColumns.clear();
		hiddenFuturesColumns.clear();
		callsColumns.clear();
		hiddenCallsColumns.clear();
		strikesCallsColumns.clear();
		strikesPutsColumns.clear();
		hiddenStrikesColumns.clear();
		printColumns.clear();
		hiddenPrintColumns.clear();
		xlsColumns.clear();
		hiddenXlsColumns.clear();
		alignments.clear();
		propertyManager.release();

		super.release();
	}

	// Getters and setters for Properties
	protected CVS.properties.PropertyVisitor getPropertyList() {
		return propertyList;
	}

	/**
	 * Restores settings from a Tables_Properties node; null returns with nothing changed. Property
	 * values load first, then the version decides whether the grid color is patched and which
	 * strike column tags are read, then each visible/hidden pair is merged with the current lists.
	 * Any failure while reading the property container is swallowed, so the column lists still
	 * load.
	 */
	public void load(XmlNode element)
	{
		if(element == null)
			return;

		XmlNode properties = element.getChild("container");
		try {
			if(properties != null)
				propertyStore.setPropertyKind(properties);
		}catch(java.lang.Throwable e) {
		}
		String version = element.getAttribute("version");
		// needsPatch is true for a missing version and for a V number below VERSION, e.g. V2
		// against V3; the grid color is then recomputed from the loaded row backgrounds.
		if(needsPatch(version))
			patchGridColor();

		mergeColumns("Visible_Futures_Columns", "Hidden_Futures_Columns", futuresColumns, hiddenFuturesColumns, element);
		mergeColumns("Visible_Calls_Columns", "Hidden_Calls_Columns", callsColumns, hiddenCallsColumns, element);
		// For versions below V3 or with no version, the single Visible_Strikes_Columns tag feeds
		// both strike sides; from V3 on, calls and puts have their own tags.
		if(strikesNeedPatch(version)) {
			mergeColumns("Visible_Strikes_Columns", "Hidden_Strikes_Columns", strikesCallsColumns, hiddenStrikesColumns, element);
			mergeColumns("Visible_Strikes_Columns", "Hidden_Strikes_Columns", strikesPutsColumns, hiddenStrikesColumns, element);
		}else {
			mergeColumns("Visible_Strikes_Calls_Columns", "Hidden_Strikes_Columns", strikesCallsColumns, hiddenStrikesColumns, element);
			mergeColumns("Visible_Strikes_Puts_Columns", "Hidden_Strikes_Columns", strikesPutsColumns, hiddenStrikesColumns, element);
		}

		// Reads the shared hidden strike tag once more after the two merges, so when that tag is
		// present the saved hidden list is what remains.
		loadColumns("Hidden_Strikes_Columns", hiddenStrikesColumns, element);
		mergeColumns("Visible_Print_Columns", "Hidden_Print_Columns", printColumns, hiddenPrintColumns, element);
		mergeColumns("Visible_Xls_Columns", "Invisible_Xls_Columns", xlsColumns, hiddenXlsColumns, element);


		// Both greeks bid/ask flags are set to false after every load, whatever the file held.
		propertyStore.getProperty("greeks_bid_ask_futures").setValue(Boolean.FALSE);
		propertyStore.getProperty("greeks_bid_ask_options").setValue(Boolean.FALSE);
	}

	/**
	 * Snapshots the current visible and hidden entries, replaces each list from its tag when the
	 * tag exists, and then appends to the hidden list each snapshot entry whose name is now in
	 * neither list. Matching is by getName(). Example: visible [Last, Bid], hidden [Bid Size], and
	 * a file with only a visible tag holding [Bid]: visible becomes [Bid], hidden keeps [Bid Size]
	 * as its tag is absent, and Last is appended, giving [Bid Size, Last].
	 */
	private void mergeColumns(String visibleCode, String hiddenCode, Vector visibleColumns, Vector hiddenColumns, XmlNode parent) {
		// The snapshot is required because loadColumns clears the lists in place.
		Vector items = new Vector(visibleColumns.size() + hiddenColumns.size());
		items.addAll(visibleColumns);
		items.addAll(hiddenColumns);
		loadColumns(visibleCode, visibleColumns, parent);
		loadColumns(hiddenCode, hiddenColumns, parent);
		// Snapshot order is kept, so appended columns follow the saved hidden ones in their former
		// relative order.
		for(int ii = 0; ii < items.size(); ii++) {
			ItemRef existing = (ItemRef) items.elementAt(ii);
			boolean found = false;
			for(int jj = 0; jj < visibleColumns.size(); jj++) {
				ItemRef column = (ItemRef) visibleColumns.elementAt(jj);
				if(existing.getName().equals(column.getName())) {
					found = true;
					break;
				}
			}
			if(!found) {
				for(int jj = 0; jj < hiddenColumns.size(); jj++) {
					ItemRef column = (ItemRef) hiddenColumns.elementAt(jj);
					if(existing.getName().equals(column.getName())) {
						found = true;
						break;
					}
				}
				if(!found)
					hiddenColumns.addElement(existing);
			}
		}

	}

	@SuppressWarnings("deprecation")
	private OptionColumn getColumnByCode(String code) {
		if("ls".equals(code)) {
			return OptionColumn.LAST_COLUMN;
		}else if("ps".equals(code)) {
			return OptionColumn.PREV_SETTLEMENT_COLUMN;
		}
		else if("st".equals(code)) {
			return OptionColumn.SETTLEMENT_COLUMN;
		}else if("ak".equals(code)) {
			return OptionColumn.ASK_COLUMN;
		}
		else if("bd".equals(code)) {
			return OptionColumn.BID_COLUMN;
		}
		else if("hg".equals(code)) {
			return OptionColumn.HIGH_COLUMN;
		}
		else if("lw".equals(code)) {
			return OptionColumn.LOW_COLUMN;
		}
		else if("nc".equals(code)) {
			return OptionColumn.NET_CHANGE_COLUMN;
		}
		else if("pnc".equals(code)) {
			return OptionColumn.NET_CHANGE_PERCENT_COLUMN;
		}
		else if("op".equals(code)) {
			return OptionColumn.OPEN_COLUMN;
		}
		else if("cl".equals(code)) {
			return OptionColumn.CLOSE_COLUMN;
		}
		else if("vl".equals(code)) {
			return OptionColumn.VOLUME_COLUMN;
		}
		else if("oi".equals(code)) {
			return OptionColumn.OPEN_INTEREST_COLUMN;
		}
		else if("ts".equals(code)) {
			return OptionColumn.TIMESTAMP_COLUMN;
		}
		return null;
	}

	/**
	 * Replaces the list with the children of the named tag and leaves it untouched when the tag is
	 * absent. Each child needs a numeric Width; a missing or non-numeric value throws
	 * NumberFormatException, which skips that child only. A child with an id resolves through
	 * OptionColumn.fromShortName and then the legacy codes, while one without an id but with a
	 * Name resolves by localized name.
	 */
	private void loadColumns(String visibleCode, Vector visibleColumns, XmlNode parent) {
		XmlNode node = parent.getChild(visibleCode);
		if(node != null) {
			// Clearing happens only once the tag is known to exist, so an empty tag yields an
			// empty list while a missing tag keeps the current entries.
			visibleColumns.clear();
			Vector children = node.getChildren();
			for(int ii = 0; ii < children.size(); ii++) {
				XmlNode child = (XmlNode) children.elementAt(ii);
				try {
					int width = Integer.parseInt(child.getAttribute("Width"));
					String code = child.getAttribute("id");
					String name;
					OptionColumn parent2;
					if(code != null) {

						parent2 = OptionColumn.fromShortName(code);
						if(parent2 == null) {
							// older settings store the legacy short codes
							parent2 = getColumnByCode(code);
						}

						// The OE id is skipped when FeatureGate reports no active account, as the
						// defaults add the order entry column only with an active account.
						if(!CVS.FeatureGate.hasActiveAccount() && code.equals("OE"))
							continue;
						if(parent2 == null){
							CVS.util.ConsoleLogger.println("neparsuibil: " + code);
						} else
							visibleColumns.addElement(new ItemRef(parent2, width));

						// An id always ends handling of the child, so the Name attribute is read
						// only when id is absent.
						continue;
					}
					name = child.getAttribute("Name");
					// Legacy English names are mapped to current localized names first: Volatility
					// is checked on its own, and the chain after it handles the other three.
					if(name != null) {
						if(name.equals("Volatility"))
							name = OptionColumn.VOLATILITY_COLUMN.getLocalizedName();
						if(name.equals("Custom Volatility"))
							name = OptionColumn.VOLATILITY_CUSTOM_COLUMN.getLocalizedName();
						else if(name.equals("Custom Fair Value"))
							name = OptionColumn.FAIR_VALUE_CUSTOM_COLUMN.getLocalizedName();
						else if(name.equals("Variation"))
							name = OptionColumn.VARIANCE_COLUMN.getLocalizedName();
						// Entries built from a name keep that name in the ItemRef, unlike id
						// entries, which are built from the column alone.
						parent2 = OptionColumn.fromLocalizedName(name);
						if(parent2 != null)
							visibleColumns.addElement(new ItemRef(name, parent2, width));
						else {
							CVS.util.DebugLogger.logDetail("AO - invalid column id: " + name);
							CVS.platform.log.FileLogger.log("AO - invalid column id: " + name);
						}
					}
				}
				catch(NumberFormatException ex) { }
			}
		}
	}



	/**
	 * Returns a {@code Table_Settings} element wrapping the {@code Tables_Properties} element
	 * with the columns and the property container.
	 */
	public XmlNode toXmlElement() {
		// The version attribute is written as V3, the same text as VERSION, so files saved here
		// skip both patches on the next load. Strike columns are always written in the split
		// calls/puts form.
		XmlNode outer = new XmlNode("Tables_Properties");
		XmlNode container = null;
		outer.addChild(columnsToXml("Visible_Futures_Columns", futuresColumns));
		outer.addChild(columnsToXml("Hidden_Futures_Columns", hiddenFuturesColumns));
		outer.addChild(columnsToXml("Visible_Calls_Columns", callsColumns));
		outer.addChild(columnsToXml("Hidden_Calls_Columns", hiddenCallsColumns));
		outer.addChild(columnsToXml("Visible_Strikes_Calls_Columns", strikesCallsColumns));
		outer.addChild(columnsToXml("Visible_Strikes_Puts_Columns", strikesPutsColumns));
		outer.addChild(columnsToXml("Hidden_Strikes_Columns", hiddenStrikesColumns));
		outer.addChild(columnsToXml("Visible_Print_Columns", printColumns));
		outer.addChild(columnsToXml("Hidden_Print_Columns", hiddenPrintColumns));
		outer.addChild(columnsToXml("Visible_Xls_Columns", xlsColumns));
		outer.addChild(columnsToXml("Invisible_Xls_Columns", this.hiddenXlsColumns));
		// Property values are added after the eleven column lists.
		outer.addChild(container = propertyStore.getPropertyKind());
		outer.setAttribute("version", "V3");
		XmlNode wrapper = new XmlNode("Table_Settings");
		wrapper.addChild(outer);
		return wrapper;
	}

	/**
	 * Writes one Column child per entry, with the id from getParentName and Width from getIndex.
	 * Entries whose parent name is null are skipped and are therefore absent on the next load.
	 * Example: an entry with index 70 is written with Width "70".
	 */
	public XmlNode columnsToXml(String name, Vector columns) {
		XmlNode parent = new XmlNode(name);
		for(int ii = 0; ii < columns.size(); ii++) {
			XmlNode column = new XmlNode("Column");
			ItemRef item = (ItemRef) columns.elementAt(ii);
			if(item.getParentName() != null) {
				column.setAttribute("id", item.getParentName());
				column.setAttribute("Width", String.valueOf(item.getIndex()));
				parent.addChild(column);
			}
		}

		return parent;
	}

	/**
	 * Sets Font_Size, serializes all settings, saves them under the given file name and then
	 * applies the general settings. The flag passed to saveSettings is true only for Options.xml.
	 * A missing Font_Size property throws NullPointerException before anything is saved.
	 */
	public void setFontSize(String fileName, int value) {
		propertyStore.getProperty("Font_Size").setValue(Integer.valueOf(value));
		XmlNode tableProperties = toXmlElement();
		// update the options settings
		ServiceLocator.getInstance().saveSettings(fileName, fileName.equals("Options.xml"), tableProperties);
		CVS.GeneralSettings.getInstance().apply();
	}

	@Override
	public Object clone() {
		TableProperties settings = new TableProperties();
		settings.copyFrom(this);
		return settings;
	}

	/**
	 * Clones each ItemRef into a new vector, so width changes on the copy do not reach the source
	 * entries.
	 */
	private static Vector copyColumns(Vector vector) {
		Vector clone = new Vector(vector.size());
		for(int ii = 0; ii < vector.size(); ii++)
			clone.addElement((ItemRef)((ItemRef)vector.elementAt(ii)).clone());
		return clone;
	}

	/**
	 * Copies the property values through the store, then each column list as fresh ItemRef clones.
	 * Most setters refill the existing vectors, but the two spreadsheet setters replace the
	 * references.
	 */
	public void copyFrom(TableProperties from) {
		propertyStore.copyFrom(from.propertyStore);
		setFuturesColumns(copyColumns(from.futuresColumns));
		setFuturesHiddenColumns(copyColumns(from.hiddenFuturesColumns));
		setCallsColumns(copyColumns(from.callsColumns));
		setCallsHiddenColumns(copyColumns(from.hiddenCallsColumns));
		setStrikesCallsColumns(copyColumns(from.strikesCallsColumns));
		setStrikesPutsColumns(copyColumns(from.strikesPutsColumns));
		setHiddenStrikesColumns(copyColumns(from.hiddenStrikesColumns));
		setPrintColumns(copyColumns(from.printColumns));
		setHiddenPrintColumns(copyColumns(from.hiddenPrintColumns));
		setXlsColumns(copyColumns(from.xlsColumns));
		setHiddenXlsColumns(copyColumns(from.hiddenXlsColumns));
	}

	/**
	 * Narrow futures defaults at width 70: 17 entries, or 18 when an active account adds the order
	 * entry column.
	 */
	public Vector defaultFuturesColumns() {
		Vector futuresColumns = new Vector();
		futuresColumns.addElement(new ItemRef(OptionColumn.LAST_COLUMN, 70));
		if(CVS.FeatureGate.hasActiveAccount())
			futuresColumns.addElement(new ItemRef(OptionColumn.ORDER_ENTRY_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.MONETARY_VALUE_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.NET_CHANGE_PERCENT_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.HIGH_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.LOW_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.BID_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.ASK_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.OPEN_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.VOLUME_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.PREV_SETTLEMENT_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.SETTLEMENT_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.CLOSE_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.TIMESTAMP_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.QUOTED_INSTRUMENT_COLUMN, 70));
		futuresColumns.addElement(new ItemRef(OptionColumn.CONTRACT_MONTH_COLUMN, 70));
		return new Vector(futuresColumns);
	}

	/**
	 * Bid and ask size start hidden in both futures default sets.
	 */
	public Vector defaultFuturesHiddenColumns() {
		Vector hiddenFuturesColumns = new Vector();
		hiddenFuturesColumns.addElement(new ItemRef(OptionColumn.BID_SIZE_COLUMN, 70));
		hiddenFuturesColumns.addElement(new ItemRef(OptionColumn.ASK_SIZE_COLUMN, 70));
		return hiddenFuturesColumns;
	}

	/**
	 * Wide futures defaults used by the Qt branch: 18 entries at width 105, with a bid/ask average
	 * column and no order entry column.
	 */
	public Vector defaultWideFuturesColumns() {
		Vector futuresColumns = new Vector();
		futuresColumns.addElement(new ItemRef(OptionColumn.LAST_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.MONETARY_VALUE_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.NET_CHANGE_PERCENT_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.HIGH_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.LOW_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.BID_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.ASK_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.BID_ASK_AVERAGE_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.OPEN_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.VOLUME_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.PREV_SETTLEMENT_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.SETTLEMENT_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.CLOSE_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.TIMESTAMP_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.QUOTED_INSTRUMENT_COLUMN, 105));
		futuresColumns.addElement(new ItemRef(OptionColumn.CONTRACT_MONTH_COLUMN, 105));
		return new Vector(futuresColumns);
	}

	public Vector defaultWideFuturesHiddenColumns() {
		Vector hiddenFuturesColumns = new Vector();
		hiddenFuturesColumns.addElement(new ItemRef(OptionColumn.BID_SIZE_COLUMN, 70));
		hiddenFuturesColumns.addElement(new ItemRef(OptionColumn.ASK_SIZE_COLUMN, 70));
		return hiddenFuturesColumns;
	}

	/**
	 * Narrow call defaults at width 70, covering prices, dates, greeks, fair values and
	 * volatilities; the order entry column again depends on an active account.
	 */
	public Vector defaultCallsColumns() {
		Vector columns = new Vector();
		columns.addElement(new ItemRef(OptionColumn.LAST_COLUMN, 70));
		if(CVS.FeatureGate.hasActiveAccount())
			columns.addElement(new ItemRef(OptionColumn.ORDER_ENTRY_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.PREV_SETTLEMENT_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.SETTLEMENT_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.MONETARY_VALUE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.NET_CHANGE_PERCENT_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.BID_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.ASK_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.BID_ASK_AVERAGE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.LOW_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.HIGH_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.TIMESTAMP_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.EXPIRATION_DATE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.DELTA_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.GAMMA_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.RHO_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.THETA_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VEGA_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.FAIR_VALUE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.FAIR_VALUE_CUSTOM_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VARIANCE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VOLATILITY_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VOLATILITY_MINICHART_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VOLATILITY_CUSTOM_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VOLUME_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 70));
		return columns;
	}

	public Vector defaultCallsHiddenColumns() {
		Vector hiddenCallsColumns = new Vector();
		hiddenCallsColumns.addElement(new ItemRef(OptionColumn.BID_SIZE_COLUMN, 70));
		hiddenCallsColumns.addElement(new ItemRef(OptionColumn.ASK_SIZE_COLUMN, 70));
		return hiddenCallsColumns;
	}

	/**
	 * Wide call defaults mix widths 158 and 70: both settlements, the fair value and variance
	 * columns, volume and open interest stay at 70.
	 */
	public Vector defaultWideCallsColumns() {
		Vector columns = new Vector();
		columns.addElement(new ItemRef(OptionColumn.LAST_COLUMN, 158));

		columns.addElement(new ItemRef(OptionColumn.PREV_SETTLEMENT_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.SETTLEMENT_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.MONETARY_VALUE_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.NET_CHANGE_PERCENT_COLUMN, 158));

		columns.addElement(new ItemRef(OptionColumn.BID_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.ASK_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.BID_ASK_AVERAGE_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.LOW_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.HIGH_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.TIMESTAMP_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.EXPIRATION_DATE_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.DELTA_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.GAMMA_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.RHO_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.THETA_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.VEGA_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.FAIR_VALUE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.FAIR_VALUE_CUSTOM_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VARIANCE_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.VOLATILITY_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.VOLATILITY_MINICHART_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.VOLATILITY_CUSTOM_COLUMN, 158));
		columns.addElement(new ItemRef(OptionColumn.VOLUME_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 70));
		return new Vector(columns);
	}

	public Vector defaultWideCallsHiddenColumns() {
		Vector hiddenCallsColumns = new Vector();
		hiddenCallsColumns.addElement(new ItemRef(OptionColumn.BID_SIZE_COLUMN, 70));
		hiddenCallsColumns.addElement(new ItemRef(OptionColumn.ASK_SIZE_COLUMN, 70));
		return hiddenCallsColumns;
	}

	/**
	 * Strike comes first, then order entry when an account is active, then last, both settlements
	 * and net change.
	 */
	public Vector defaultStrikeColumns() {
		Vector columns = new Vector();
		columns.addElement(new ItemRef(OptionColumn.STRIKE_COLUMN, 70));

		if(CVS.FeatureGate.hasActiveAccount())
			columns.addElement(new ItemRef(OptionColumn.ORDER_ENTRY_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.LAST_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.PREV_SETTLEMENT_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.SETTLEMENT_COLUMN, 70));
		columns.addElement(new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 70));
		return columns;
	}

	/**
	 * Columns that start hidden for the strike and print tables, including bid, ask, greeks,
	 * volatilities and sizes, all at width 70.
	 */
	public Vector defaultHiddenStrikeColumns() {
		Vector hiddenStrikesColumns = new Vector();
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.BID_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.ASK_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.BID_ASK_AVERAGE_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.LOW_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.HIGH_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.NET_CHANGE_PERCENT_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.TIMESTAMP_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.EXPIRATION_DATE_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.VOLUME_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.MONETARY_VALUE_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.DELTA_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.GAMMA_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.RHO_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.THETA_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.VEGA_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.VOLATILITY_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.VOLATILITY_MINICHART_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.VOLATILITY_CUSTOM_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.FAIR_VALUE_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.FAIR_VALUE_CUSTOM_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.VARIANCE_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.BID_SIZE_COLUMN, 70));
		hiddenStrikesColumns.addElement(new ItemRef(OptionColumn.ASK_SIZE_COLUMN, 70));
		return hiddenStrikesColumns;
	}

	/**
	 * Both side variants build new lists from the same defaults, so each caller gets its own
	 * vector.
	 */
	public Vector defaultStrikesSideColumns() {
		return defaultStrikeColumns();
	}

	public Vector defaultStrikesHiddenSideColumns() {
		return defaultHiddenStrikeColumns();
	}

	/**
	 * The getters return the live vectors, so changes a caller makes alter the stored settings
	 * directly.
	 */
	public Vector getFuturesColumns() {
		return futuresColumns;
	}

	/**
	 * These setters empty the stored vector and copy the given entries in, so vectors obtained
	 * earlier from the getters stay valid and show the new content; the entries themselves are
	 * shared, not cloned.
	 */
	public void setFuturesColumns(Vector columns) {
		futuresColumns.clear();
		futuresColumns.addAll(columns);
	}

	public Vector getFuturesHiddenColumns() {
		return hiddenFuturesColumns;
	}

	public void setFuturesHiddenColumns(Vector columns) {
		hiddenFuturesColumns.clear();
		hiddenFuturesColumns.addAll(columns);
	}

	public Vector getCallsColumns() {
		return callsColumns;
	}

	public void setCallsColumns(Vector columns) {
		callsColumns.clear();
		callsColumns.addAll(columns);
	}

	public Vector getCallsHiddenColumns() {
		return hiddenCallsColumns;
	}

	public void setCallsHiddenColumns(Vector columns) {
		hiddenCallsColumns.clear();
		hiddenCallsColumns.addAll(columns);
	}

	/**
	 * Returns a copy so the stored order is untouched; with Mirror Columns Calls and Puts on, the
	 * copy is reversed, e.g. [Last, Bid, Ask] becomes [Ask, Bid, Last].
	 */
	public Vector getCallsColumnsForDisplay() {
		Vector _callsColumns = new Vector(callsColumns);
		boolean isCP = getBoolean("Mirror Columns Calls and Puts");
		if (!isCP) return _callsColumns;
		Collections.reverse(_callsColumns);
		return _callsColumns;
	}

	public Vector getStrikesCallsColumns() {
		return strikesCallsColumns;
	}

	public Vector getStrikesPutsColumns() {
		return strikesPutsColumns;
	}

	public void setStrikesCallsColumns(Vector columns) {
		strikesCallsColumns.clear();
		strikesCallsColumns.addAll(columns);
	}

	public void setStrikesPutsColumns(Vector columns) {
		strikesPutsColumns.clear();
		strikesPutsColumns.addAll(columns);
	}

	public Vector getHiddenStrikesColumns() {
		return hiddenStrikesColumns;
	}

	public void setHiddenStrikesColumns(Vector columns) {
		hiddenStrikesColumns.clear();
		hiddenStrikesColumns.addAll(columns);
	}

	public Vector getPrintColumns() {
		return printColumns;
	}

	public void setPrintColumns(Vector columns) {
		printColumns.clear();
		printColumns.addAll(columns);
	}

	public Vector getHiddenPrintColumns() {
		return hiddenPrintColumns;
	}

	public void setHiddenPrintColumns(Vector columns) {
		hiddenPrintColumns.clear();
		hiddenPrintColumns.addAll(columns);
	}

	public Vector getXlsColumns() {
		return xlsColumns;
	}

	/**
	 * Stores the given vector itself, so vectors returned earlier by getXlsColumns keep the old
	 * list.
	 */
	public void setXlsColumns(Vector xlsColumns) {
		this.xlsColumns = xlsColumns;
	}

	public Vector getHiddenXlsColumns() {
		return hiddenXlsColumns;
	}

	public void setHiddenXlsColumns(Vector hiddenXlsColumns) {
		this.hiddenXlsColumns = hiddenXlsColumns;
	}

	/**
	 * Spreadsheet defaults: greeks first, then prices and counts; net change, timestamp and open
	 * use width 80, and open interest 85.
	 */
	private static Vector defaultXlsColumns() {
		Vector xlsColumns = new Vector();
		xlsColumns.addElement(new ItemRef(OptionColumn.RHO_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.DELTA_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.THETA_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.GAMMA_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.VEGA_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.LAST_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 80));
		xlsColumns.addElement(new ItemRef(OptionColumn.NET_CHANGE_PERCENT_COLUMN, 80));
		xlsColumns.addElement(new ItemRef(OptionColumn.HIGH_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.LOW_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.BID_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.ASK_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.BID_ASK_AVERAGE_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.TIMESTAMP_COLUMN, 80));
		xlsColumns.addElement(new ItemRef(OptionColumn.OPEN_COLUMN, 80));
		xlsColumns.addElement(new ItemRef(OptionColumn.VOLUME_COLUMN, 70));
		xlsColumns.addElement(new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 85));
		return xlsColumns;
	}

	/**
	 * Spreadsheet columns that start hidden, all at width 50.
	 */
	private static Vector defaultHiddenXlsColumns() {
		Vector xlsColumns = new Vector();
		xlsColumns.addElement(new ItemRef(OptionColumn.PREV_SETTLEMENT_COLUMN, 50));
		xlsColumns.addElement(new ItemRef(OptionColumn.SETTLEMENT_COLUMN, 50));
		xlsColumns.addElement(new ItemRef(OptionColumn.VOLATILITY_COLUMN, 50));
		xlsColumns.addElement(new ItemRef(OptionColumn.CLOSE_COLUMN, 50));		
		return xlsColumns;
	}

	/**
	 * Only ContractScope.ALL stores true; any other value, null included, stores false.
	 */
	public void setLoadAllOptionTypes(ContractScope flag) {
		propertyStore.getProperty("Load All Option Types")
		.setValue(
				Boolean.valueOf(flag == ContractScope.ALL)
		);
	}

	/**
	 * Stored true maps back to ALL and false to DEFAULT, so no other ContractScope value survives
	 * a round trip.
	 */
	public ContractScope getLoadAllOptionTypes() {
		return ((Boolean)propertyStore.getProperty("Load All Option Types").getValue()).booleanValue()?
				ContractScope.ALL : ContractScope.DEFAULT;
	}

	/**
	 * BY_DTE stores true and any other order stores false.
	 */
	public void setAdvancedTabsOrder(ExpiryOrder flag) {
		propertyStore.getProperty("Advanced Options Tabs Order").setValue(Boolean.valueOf(
				flag == ExpiryOrder.BY_DTE));
	}

	public ExpiryOrder getAdvancedTabsOrder() {
		return ((Boolean)propertyStore.getProperty("Advanced Options Tabs Order").getValue()).booleanValue()?
				ExpiryOrder.BY_DTE : ExpiryOrder.DEFAULT;
	}

	/**
	 * Returns null for a null name or a name with no property, since the NullPointerException from
	 * the missing property is caught; a property holding a non-Color value still throws
	 * ClassCastException.
	 */
	public Color getColor(String property) {
		try {
			if(property != null)
				return (Color)propertyStore.getProperty(property).getValue();
		}catch(NullPointerException e) {
		}
		return null;
	}

	/**
	 * A null name or any failure inside the store gives null instead of an exception.
	 */
	final CVS.properties.Property getProperty(String property) {
		if(property == null)
			return null;
		try {
			return propertyStore.getProperty(property);
		}
		catch(java.lang.Throwable e) {
		}
		return null;
	}

	/**
	 * Font.BOLD when Bold is true, otherwise Font.PLAIN, also when the property is missing.
	 */
	public int getBoldValue() {
		try {
			if(((Boolean)propertyStore.getProperty("Bold").getValue()).booleanValue())
				return Font.BOLD;
		}catch(NullPointerException e){
		}
		return Font.PLAIN;
	}

	/**
	 * A missing Font_Size is reported and answered with FontFactory's resolved default size, the
	 * same value the property starts with.
	 */
	public int getFontSize() {
		try {
			return ((Integer)propertyStore.getProperty("Font_Size").getValue()).intValue();
		}
		catch(NullPointerException e) {
			ErrorReporter.report(e, getClass(), "get font size");
		}
		return FontFactory.getInstance().resolveDefaultSize();
	}

	/**
	 * Returns twice the Row Insets value, e.g. 3 gives 6; any failure is reported and gives 0.
	 */
	public int getInsetsValue() {
		try {
			return 2 * ((Integer)propertyStore.getProperty("Row Insets").getValue()).intValue();
		}
		catch(java.lang.Exception e) {
			ErrorReporter.report(e, getClass(), "Get Insets Value");
		}
		return 0;
	}

	/**
	 * null when the property is missing; otherwise whatever OptionChainDescriptor.parse makes of
	 * the stored text, the empty default included.
	 */
	public OptionChainDescriptor getContract() {
		CVS.properties.Property result = propertyStore.getProperty("Contract");
		if(result == null)
			return null;
		return OptionChainDescriptor.parse((String)result.getValue());
	}

	public void setContract(OptionChainDescriptor value) {
		CVS.properties.Property result = propertyStore.getProperty("Contract");
		if(result == null)
			return;
		result.setValue(value == null? "" : value.toString());
	}

	/**
	 * Looks the stored label up in alignments. A null name, a missing property or a label not in
	 * the map each end in 0, the last two through a caught NullPointerException. Example:
	 * Alignment_For_Prices defaults to Right and returns the code stored under Right.
	 */
	public int getAlignment(String property) {
		if(property != null)
			try {
				Object result = propertyStore.getProperty(property).getValue();
				return ((Integer)alignments.get(result)).intValue();
			}
			catch(NullPointerException e) { }
		return 0;
	}

	/**
	 * Sets any named property to a string; a null name or unknown property is ignored.
	 */
	public void setPropertyValue(String property, String result) {
		if(property != null)
			try {
				propertyStore.getProperty(property).setValue(result);
			}
			catch(NullPointerException exception) { }
	}

	/**
	 * Any stored text other than the line layout key gives SQUARE_LAYOUT; a missing property or
	 * null value prints a message and gives LINE_LAYOUT.
	 */
	public ScrollButtonsLayout getScrollButtonsLayout() {
		try {
			String stringValue = (String) propertyStore.getProperty(
					ScrollButtonsLayout.PROPERTY_ID.getKey()).getValue();
			if (stringValue.equals(ScrollButtonsLayout.LINE_LAYOUT.getKey()))
				return ScrollButtonsLayout.LINE_LAYOUT;
			else
				return ScrollButtonsLayout.SQUARE_LAYOUT;
		} catch (NullPointerException exception) {
			System.out.println("Scroll buttons layout value not found for input property id: "+ScrollButtonsLayout.PROPERTY_ID.getKey());
			return ScrollButtonsLayout.LINE_LAYOUT;
		}
	}

	/**
	 * A missing property or a null layout is reported on standard output and changes nothing.
	 */
	public void setScrollButtonsLayout(ScrollButtonsLayout layout) {
		try {
			propertyStore.getProperty(ScrollButtonsLayout.PROPERTY_ID.getKey()).setValue(layout.getKey());
		} catch (NullPointerException exception) {
			System.out.println("Failed setting the value for scroll buttons layout");
		}
	}

	/**
	 * Chooses the list by the ordinal of series: 0 and 1 both use the calls list, 2 futures, 3 the
	 * strike call side and 4 the strike put side; other ordinals do nothing. Only the calls case
	 * notifies the other listeners, skipping box itself. The index argument is the new width.
	 */
	public void setColumnWidth(Refreshable box, SeriesKind series, OptionColumn parent, int index) {
		switch(series.ordinal()) {
		case 0:
		case 1:
			setColumnWidthIn(callsColumns, parent, index);
			notifyOthers(box);
			break;
		case 2:
			setColumnWidthIn(futuresColumns, parent, index);
			break;

		case 3:
			setColumnWidthIn(strikesCallsColumns, parent, index);
			break;
		case 4:
			setColumnWidthIn(strikesPutsColumns, parent, index);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the width of the first entry whose column is parent, compared by identity; with no
	 * match the list stays unchanged.
	 */
	public void setColumnWidthIn(Vector columns, OptionColumn parent, int width) {
		for(int ii = 0; ii < columns.size(); ii++) {
			ItemRef column = (ItemRef) columns.elementAt(ii);
			if(column.getParent() == parent) {
				column.setIndex(width);
				break;
			}
		}
	}

	/**
	 * Multiplies each width in the futures, calls and strike lists by fraction, rounded to the
	 * nearest integer, e.g. 70 at 1.5 gives 105; the print and spreadsheet lists are not scaled.
	 */
	public synchronized void scaleColumnWidths(float fraction) {
		scaleWidths(futuresColumns, fraction);
		scaleWidths(hiddenFuturesColumns, fraction);
		scaleWidths(callsColumns, fraction);
		scaleWidths(hiddenCallsColumns, fraction);
		scaleWidths(strikesCallsColumns, fraction);
		scaleWidths(strikesPutsColumns, fraction);
		scaleWidths(hiddenStrikesColumns, fraction);
	}

	/**
	 * Math.round on a float returns an int, so widths stay whole, and repeated scaling compounds
	 * the rounding.
	 */
	public void scaleWidths(Vector vector, float fraction) {
		for(int ii = 0; ii < vector.size(); ii++) {
			ItemRef item = (ItemRef) vector.elementAt(ii);
			item.setIndex(Math.round(fraction * item.getIndex()));
		}
	}

	public CVS.properties.PropertyContainer getPropertyStore() {
		return propertyStore;
	}

	/**
	 * Copies each table column's width onto both strike sides. For every model column it finds the
	 * first position in the calls list whose column matches the column's kind, then sets the entry
	 * at the same position in the puts list too. It expects both lists to hold the same columns in
	 * the same order, and each model column to be a StrikeColumn, else the cast throws
	 * ClassCastException.
	 */
	public synchronized void syncColumnWidths(TableColumnModel model)
	{
		for(int ii = 0; ii < model.getColumnCount(); ii++) {
			TableColumn column = model.getColumn(ii);
			int newWidth = column.getWidth();
			for(int jj = 0; jj < strikesCallsColumns.size(); jj++) {
				ItemRef callsRef = (ItemRef) strikesCallsColumns.elementAt(jj);
				ItemRef putsRef = (ItemRef) strikesPutsColumns.elementAt(jj);
				StrikeColumn strikesColumn = (StrikeColumn) column;
				if(callsRef.getParent() == strikesColumn.getKind()) {
					callsRef.setIndex(newWidth);
					putsRef.setIndex(newWidth);
					break;
				}
			}
		}

	}

	/**
	 * Loads the Tables_Properties child of the node cached for the file name; with no cached node
	 * nothing changes, and a missing child returns through load's null check.
	 */
	public void loadFrom(String fileName) {
		XmlNode tableProperties = ServiceLocator.getInstance().getCachedResponse(fileName);
		if(tableProperties != null)
			load(tableProperties.getChild("Tables_Properties"));
	}

	public void loadOptions() {
		loadFrom("Options.xml");
	}

	/**
	 * Saves by writing the current font size back through setFontSize, which stores and saves all
	 * settings; any failure is swallowed, so callers get no sign of it.
	 */
	public void saveToFile(String fileName) {
		try {
			int size = getFontSize();
			setFontSize(fileName, size);
		}
		catch(java.lang.Throwable e){
		}
	}

	public void saveOptions() {
		saveToFile("Options.xml");
	}

	/**
	 * Null is ignored; the same listener can be added twice and is then called twice.
	 */
	public void addListener(Refreshable listener) {
		if(listener != null)
			listeners.add(listener);
	}

	public void removeListener(Refreshable listener) {
		if(listener != null)
			listeners.remove(listener);
	}

	/**
	 * Calls onDataChanged on each listener except source, compared by identity; a null source
	 * notifies all of them.
	 */
	public void notifyOthers(Refreshable source) {
		for(int ii = 0; ii < listeners.size(); ii++) {
			Refreshable box = (Refreshable) listeners.get(ii);
			if(box != source)
				box.onDataChanged();
		}

	}

	/**
	 * Unknown names are ignored by the setters and give false or 0 from the getters; a property of
	 * another type throws ClassCastException in the getters.
	 */
	public void setBoolean(String property, boolean flag) {
		CVS.properties.Property result = propertyStore.getProperty(property);
		if(result == null)
			return;
		result.setValue(flag? Boolean.TRUE : Boolean.FALSE);
	}

	public boolean getBoolean(String property) {
		CVS.properties.Property result = propertyStore.getProperty(property);
		if(result == null)
			return false;
		return ((Boolean)result.getValue()).booleanValue();
	}

	public int getInt(String property) {
		CVS.properties.Property result = propertyStore.getProperty(property);
		if(result == null)
			return 0;
		return ((Integer)result.getValue()).intValue();

	}

	public void setInt(String property, int value) {
		CVS.properties.Property result = propertyStore.getProperty(property);
		if(result == null)
			return;
		result.setValue(Integer.valueOf(value));
	}



	/**
	 * Matches the stored text against each model's toString; BLACK76, the Default Model label,
	 * unknown text and a missing property all give BLACK76.
	 */
	public PricingModel getGreeksModel() {
		Property result = propertyStore.getProperty("Greeks Model");
		if (result == null)
			return PricingModel.BLACK76;
		String value = (String) result.getValue();
		if (value.equals(PricingModel.BLACK_SCHOLES.toString()))
			return PricingModel.BLACK_SCHOLES;
		if (value.equals(PricingModel.BINOMIAL.toString()))
			return PricingModel.BINOMIAL;
		if (value.equals(PricingModel.TRINOMIAL.toString()))
			return PricingModel.TRINOMIAL;
		if (value.equals(PricingModel.BJERKSUND_STENSLAND.toString()))
			return PricingModel.BJERKSUND_STENSLAND;
		if (value.equals(PricingModel.WHALEY.toString()))
			return PricingModel.WHALEY;
		if (value.equals(PricingModel.BACHELIER.toString()))
			return PricingModel.BACHELIER;
		return PricingModel.BLACK76;
	}

	/**
	 * False for the five listed columns and true for any other value, null included.
	 */
	public static boolean isStandardColumn(OptionColumn parent) {
		return
				OptionColumn.VARIANCE_COLUMN != parent &&
				OptionColumn.VOLATILITY_CUSTOM_COLUMN != parent &&
				OptionColumn.VOLATILITY_MINICHART_COLUMN != parent &&
				OptionColumn.MONETARY_VALUE_COLUMN != parent &&
				OptionColumn.ORDER_ENTRY_COLUMN != parent;
	}

	/**
	 * These highlight and override checks return true when their property is missing, even though
	 * the registered defaults of the override and ask/bid flags are false.
	 */
	public boolean isHighlightEnabled() {
		try {
			return ((Boolean)propertyStore.getProperty("Enable_Highlight").getValue()).booleanValue();
		}
		catch(NullPointerException e) {
		}
		return true;
	}

	public boolean isHighlightLastEnabled() {
		try {
			return ((Boolean)propertyStore.getProperty("Enable_Highlight_Last").getValue()).booleanValue();
		}
		catch(NullPointerException e) {
		}
		return true;
	}

	public boolean isHighlightAskBidEnabled() {
		try {
			return ((Boolean)propertyStore.getProperty("Enable Highlight Ask Bid").getValue()).booleanValue();
		}
		catch(NullPointerException e) {
		}
		return true;
	}

	public boolean isOverrideAskColorsEnabled() {
		try {
			return ((Boolean)propertyStore.getProperty("Enable Override Ask Colors").getValue()).booleanValue();
		}
		catch(NullPointerException e) {
		}
		return true;
	}

	public boolean isOverrideBidColorsEnabled() {
		try {
			return ((Boolean)propertyStore.getProperty("Enable Override Bid Colors").getValue()).booleanValue();
		}
		catch(NullPointerException e) {
		}
		return true;
	}

	/**
	 * Unlike the checks above, any failure here is reported and answered with false.
	 */
	public boolean isTradingSizeVisible() {
		try {
			return ((Boolean)propertyStore.getProperty("Show_Bid_Ask_Trade_Size").getValue()).booleanValue();
		}catch(java.lang.Throwable e) {
			ErrorReporter.report(e, getClass(), "TableProperties - isTradingSizeVisible()");
		}
		return false;
	}

	/**
	 * Maps the stored label back to its TokenKind; a missing property, null value or unknown text
	 * gives UNDETERMINED.
	 */
	public TokenKind getTradingSizeRendering() {
		CVS.properties.Property property = propertyStore.getProperty("Trading_Size_Rendering");
		if(property == null)
			return TokenKind.UNDETERMINED;
		Object value = property.getValue();
		if(value == null)
			return TokenKind.UNDETERMINED;
		String result = value.toString();
		if(TokenKind.PARENTHESIS.getLabel().equals(result))
			return TokenKind.PARENTHESIS;
		if(TokenKind.SEPARATOR.getLabel().equals(result))
			return TokenKind.SEPARATOR;
		return TokenKind.UNDETERMINED;
	}

	/**
	 * Get how many characters are allocated to the trading size
	 */
	public int getTradingSizeAllocatedCharacters() {
		CVS.properties.Property property = propertyStore.getProperty("Trading_Size_Allocated_Characters");
		if(property == null)
			return 3;
		return ((Integer)property.getValue()).intValue();
	}

// Interface CVS.properties.PropertyListener
	@Override
	public void propertyChanged(CVS.properties.Property property) {
		// "Ignore suspend-resume period" starts as the inverse of "Use dynamic time decay" (only the
		// constructor runs this branch); the user then sets it on its own while dynamic decay is on.
		if(property.getName().equals("Use dynamic time decay")) {
			Boolean dynamic = (Boolean)property.getValue();
			propertyStore.getProperty("Ignore suspend-resume period").setValue(!dynamic.booleanValue());
		}else
			if(property.getName().equals("Show_Side")) {
			// Show_Side true sets Include_CP_Columns to false; false leaves it true, after it
			// first passes through false.
			if(((Boolean)property.getValue()).booleanValue())
				propertyStore.getProperty("Include_CP_Columns").setValue(false);
			else {
				propertyStore.getProperty("Include_CP_Columns").setValue(Boolean.FALSE);
				propertyStore.getProperty("Include_CP_Columns").setValue(true);
			}
		}
	}

	/**
	 * Returns the Property object itself rather than its value.
	 */
	public Property getRecenterStrikesProperty() {
		return propertyStore.getProperty("Recenter Strikes at Underlying Updates");
	}

	/**
	 * True for a null version, for text without a leading V, and for a V number below VERSION: V2
	 * gives true, V3 false. A V with a non-numeric rest is reported and gives false.
	 */
	private boolean needsPatch(String version) {
		if(version != null)
			try {
				if(version.startsWith("V"))
					return Integer.parseInt(version.substring(1)) < Integer.parseInt(TableProperties.VERSION.substring(1));
			}
			catch(java.lang.Throwable ignored) {
				ErrorReporter.report(ignored, getClass(), "Advanced Options - verify if the settings can be patched");
				return false;
			}
		return true;
	}

	/**
	 * True for null or a V number below 3, such as V2; V3 and later, text without a leading V, and
	 * unparsable numbers give false, the last after a report.
	 */
	private boolean strikesNeedPatch(String version) {
		if(version == null)
			return true;
		try {
			if(version.startsWith("V")) {
				int version_int = Integer.parseInt(version.substring(1));
				return version_int < 3;
			}
		}
		catch(java.lang.Throwable ignored) {
			ErrorReporter.report(ignored, getClass(), "Advanced Options - Verify if the Strikes table columns can be patched");
		}
		return false;
	}

	/**
	 * Recomputes Table Grid Color from the loaded odd and even backgrounds with the same
	 * ThemeColors call the non-Qt defaults use; on any failure it reports and the old grid color
	 * stays.
	 */
	private void patchGridColor() {
		try {
			Color odd_color = getColor("Odd_Background");
			Color even_color = getColor("Even_Background");
			Color grid_color = CVS.ComponentsV2.ThemeColors.computeGridColorAgainst(odd_color, even_color);
			propertyStore.getProperty("Table Grid Color").setValue(grid_color);
		}
		catch(java.lang.Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Charts - patch the settings");
		}
	}

	public Property getUnderlyingPriceColorProperty() {
		return propertyStore.getProperty("Underlying Price Color");
	}

	/**
	 * Unlike most getters here, a missing property throws NullPointerException instead of
	 * returning a default.
	 */
	public boolean isUnderlyingPriceColorEnabled() {
		return ((Boolean)propertyStore.getProperty("Enable Underlying Price Color").getValue()).booleanValue();
	}

	public void setUnderlyingPriceColorEnabled(boolean enabled) {
		propertyStore.getProperty("Enable Underlying Price Color").setValue(Boolean.valueOf(enabled));
	}

	/**
	 * The adapter wraps this object; it is created on the first call and reused afterwards.
	 */
	public FontSettings getViewHelper() {
		if (viewHelper == null) {
			viewHelper = new FontSettingsAdapter(this);
		}
		return viewHelper;
	}

	// Constants
	protected static final boolean overrideBidColorsDefaultValue = false;
	/**
	 * These three defaults are used by both constructor branches for the override and ask/bid
	 * highlight flags.
	 */
	protected static final boolean overrideAskColorsDefaultValue = false;
	protected static final boolean highlightAskBidDefaultValue = false;

	/**
	 * Current settings version: toXmlElement writes the same text, and needsPatch compares loaded
	 * version numbers against it.
	 */
	protected static final String VERSION = "V3";

	/**
	 * Default override colors, shared by both constructor branches.
	 */
	public static final Color overrideAskBackground = new Color(16179938);
	public static final Color overrideAskText = Color.BLACK;
	public static final Color overrideBidBackground = new Color(14609654);
	public static final Color overrideBidText = Color.BLACK;

}
