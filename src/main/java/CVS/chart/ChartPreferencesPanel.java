/*
 * Builds and runs a tabbed chart preferences popup that edits the object returned by
 * settings.clone() instead of the settings passed in. The constructor first creates the radio
 * buttons, sliders, font editors and order entry toggles, then buildLayout assembles the Settings,
 * Advanced, optional Order Entry, optional Overlay and Components tabs from them, putting each
 * Property's own editor component into a labeled row. onCommand branches on the same names the
 * radio buttons and dialog buttons are created with, and writes the chosen value straight into the
 * clone, while applySettings copies slider, checkbox and sub-panel state in only when Apply, Apply
 * to All or Default for New runs. Property listeners are attached in beforeShow and removed in
 * beforeHide, and onPropertyChanged derives dependent colors and repaints the previews. Several
 * builders share the titledBorder and previewContainer fields, so the order in which they run
 * decides which border and which settings pane end up shown.
 */
package CVS.chart;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.themes.ThemesManager;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.ThemeNotifier;
import CVS.workspace.AbstractContentPane;
import CVS.chart.vtc.VolumeTradeSettings;
import CVS.chart.renderer.BarSizePanel;
import CVS.chart.renderer.CandleEditorPanel;
import app.chart.pad.PadSettingsPanel;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.chart.orderentry.TradingPadSettings;
import app.trading.chartoptions.ProfitLineChartToggle;
import app.trading.chartoptions.PositionsChartToggle;
import app.trading.chartoptions.OrdersChartToggle;
import CVS.properties.PropertyContainer;
import CVS.properties.Property;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Popup content that overrides the lifecycle hooks beforeShow, beforeHide, dispose and onCommand;
 * getChartSettings exposes the edited copy and isApplied tells the caller whether Apply closed the
 * popup.
 */
class ChartPreferencesPanel extends CVS.ComponentsV2.PopupContent {

	/**
	 * Chart preview on the Settings tab, built in buildSettingsTab and repainted at the end of
	 * every onPropertyChanged call, so it has to exist before any property change is handled.
	 */
	private ChartPanel2				previewPane;

	/**
	 * Second chart preview, shown on the Advanced tab below the display options; it is also
	 * repainted on every onPropertyChanged call and is disposed in dispose.
	 */
	private ChartPanel2				infoPreviewPane;
	/**
	 * Style renderer placed inside orderEntryPanel by buildPreviewPanel; onPreviewChanged and
	 * onPropertyChanged repaint it only when it is non-null.
	 */
	ChartStyleRenderer			chartPreview;
	/**
	 * Single panel that every data view builder reuses for the main series; buildSettingsTab fixes
	 * its size once, and each chart type command clears and refills it.
	 */
	private CVS.ComponentsV2.ComponentPanel				previewContainer;
	/**
	 * Overlay tab content; buildOverlayPanel empties and refills this same object, so the scroll
	 * pane made in buildLayout keeps showing it after a chart type change.
	 */
	private CVS.ComponentsV2.ComponentPanel				overlayContainer;
	/**
	 * Becomes true only on the Apply command; Cancel and beforeShow set it back to false, and
	 * isApplied reports it.
	 */
	private boolean						applyPending;
	/**
	 * Cleared together with applyPending in the constructor and again in beforeShow.
	 */
	private boolean						dirty;

	/**
	 * Chart type radios whose first constructor argument matches the names onCommand tests; the
	 * constructor disables all five and then enables only those whose contract name appears in
	 * chartOptions.
	 */
	private CVS.ComponentsV2.RadioButton				barsButton, 
						candlesButton, 
						areaButton,
						linesButton,
						pointFigureButton;

	/**
	 * Mirrors the Enable Wicks Color property of the Candles view; loadWicksSetting fills it, and
	 * saveWicksSetting, run by the Enable Wicks command, writes it back.
	 */
	private CVS.ComponentsV2.CVSCheckBox				wicksCheckBox;

	/**
	 * Cursor choices that map onto the drawing booleans Show Scroll H Axe, Show Scroll V Axe and
	 * Hide Scroll; they are shown beside icons through labeledIcon and grouped at the end of the
	 * constructor.
	 */
	private CVS.ComponentsV2.RadioButton				scrollVerticalButton,
						scrollHorizontalButton,
						scrollCrosshairButton;
	private CVS.ComponentsV2.RadioButton				noScrollButton;
	/**
	 * Choose whether Info Last Point is chart or viewport; buildSettingsTab selects the matching
	 * one from the clone.
	 */
	private CVS.ComponentsV2.RadioButton				lastChartPointButton;
	private CVS.ComponentsV2.RadioButton				lastViewportPointButton;
	/**
	 * Chart alignment radios; their commands write Left Alignment or Right Alignment into the
	 * Chart Alignment property.
	 */
	private CVS.ComponentsV2.RadioButton				chartLeftAlignButton;
	private CVS.ComponentsV2.RadioButton				chartRightAlignButton;
	/**
	 * Status item font choice; their commands write one of two fixed lower case strings into Use
	 * Font Status Item, and buildSettingsTab compares getFontStatusItem against the same strings.
	 */
	private CVS.ComponentsV2.RadioButton				frameFontButton;
	private CVS.ComponentsV2.RadioButton				appFontButton;

	/**
	 * Components tab content; applySettings copies its countdown, price scale and news settings
	 * into the clone.
	 */
	private ChartDisplayPanel		componentsPanel;
	/**
	 * Order entry pad editor built on the clone's OAP settings; it is shown and committed only
	 * when chartOptions reports order entry enabled.
	 */
	private PadSettingsPanel 		pluginPanel;
	private FramePrefsPane 			buttonBar;
	/**
	 * Wraps buttonBar and sits at the south edge of the popup.
	 */
	private CVS.ComponentsV2.LabeledControlPanel 		dialogButtons;

	/**
	 * Working copy made by clone() in the constructor; every editor in the panel reads and writes
	 * this object, and dispose releases it.
	 */
	ChartSettings2 					chartSettings;
	private ChartType 					parentPanel;

	/**
	 * Transparency sliders whose values reach the settings only in applySettings, apart from the
	 * box slider, whose Box Transp command also writes BoxTrans at once.
	 */
	private CVS.ComponentsV2.TransparencySlider	orderTransparencySlider;
	private CVS.ComponentsV2.TransparencySlider	positionTransparencySlider;
	private CVS.ComponentsV2.TransparencySlider	profitLossTransparencySlider;
	private CVS.ComponentsV2.TransparencySlider	tooltipTransparencySlider;
	private CVS.ComponentsV2.TransparencySlider	boxTransparencySlider;
	/**
	 * The Buy & Sell Slider command stores whether buySellSliderButton is selected as Orders Scale
	 * Single Slider.
	 */
	private CVS.ComponentsV2.RadioButton 				buySellSliderButton;
	private CVS.ComponentsV2.RadioButton 				buySliderButton;

	/**
	 * Drives setEnabledState through EnablePluginListener and is read by applySettings as the
	 * Enable Plugin value.
	 */
	CVS.ComponentsV2.CVSCheckBox				enablePluginCheckBox; 

	ChartOptions					chartOptions;
	/**
	 * Plain default font for labels and editors; fontMetrics, measured from it in the constructor,
	 * sizes most of the fixed-width controls.
	 */
	private Font 					labelFont = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
	private FontMetrics 			fontMetrics;

	/**
	 * Scratch border reassigned by the tab and data view builders; buildSeriesList relies on it
	 * still holding the border that the builder just created when it registers a panel.
	 */
	private TitledBorder 			titledBorder;
	/**
	 * Panel holding chartPreview; buildOverlayPanel places it to the right of the overlay list.
	 */
	private CVS.ComponentsV2.ComponentPanel				orderEntryPanel;

	/**
	 * Tracks the overlay panels built by buildSeriesList together with their borders, and binds
	 * the add and remove overlay buttons.
	 */
	PanelFocusManager 				overlayPanelManager;

	/**
	 * Light gray line used as the inner border of titled overlay panels, so they look different
	 * from the main series panels.
	 */
	private Border 					overlayBorder;
	private BevelButton 				addOverlayButton;
	BevelButton 				removeOverlayButton;

	ChartHost2 				preferencesStore;

	/**
	 * Info bar editor built in buildAdvancedTab; applySettings saves it and dispose releases it.
	 */
	private TimestampEditor 		infoBarPanel;

	/**
	 * Tab container, also the key under which themeListener is registered with ThemeNotifier.
	 */
	private CloseAndMaxTabbedPane tabbedPane;
	/**
	 * Not bound to a property: its initial state comes from isCenteredZoom, and applySettings
	 * turns it into the Zoom string.
	 */
	private CVS.ComponentsV2.CVSCheckBox				centeredZoomCheckBox;
	/**
	 * Holds only the BarSizePanel from the latest buildBarsSettings call, since each call replaces
	 * it; dispose disposes that one.
	 */
	private BarSizePanel		barStylePanel;
	/**
	 * Values scale side; their commands write Right or Left into Values Scale Position.
	 */
	private CVS.ComponentsV2.RadioButton				rightScaleButton;
	private CVS.ComponentsV2.RadioButton				leftScaleButton;

	//listeners
	private OverlayButtonListener 				overlayButtonListener;
	/**
	 * Created anew in each registerObservers call and set to null by unregisterObservers, which
	 * treats null as nothing registered.
	 */
	private PropertiesListener 					propertiesListener;
	/**
	 * Attached to every property of each overlay's view settings; created in registerObservers and
	 * cleared in unregisterObservers.
	 */
	private OverlayDisplayListener				overlayDisplayListener;
	/**
	 * Registered with ThemeNotifier under tabbedPane once the layout exists.
	 */
	private ThemeListener 						themeListener;
	/**
	 * Font editors for scales and info text; onPropertyChanged enables or disables their size
	 * field when the matching auto size checkbox changes.
	 */
	private FontEditor scaleFontPanel;
	private FontEditor infoFontPanel;
	/**
	 * Order entry display toggles built from the clone's plugin settings; buildOrderEntryTab gives
	 * all three the same toggle width.
	 */
	private ProfitLineChartToggle aggregatePanel;
	private PositionsChartToggle positionPanel;
	private OrdersChartToggle orderPanel;

	/**
	 * Builds every control before buildLayout because the tab builders read these fields; chart
	 * type enabling, wicks and scroll selection come after the layout because buildSettingsTab
	 * selects and commands the saved data view while it builds.
	 */
	public ChartPreferencesPanel(ChartType parent, ChartSettings2 settings, ChartOptions options, ChartHost2 rollOverPreferencesStore) {
		parentPanel = parent;
		applyPending = false;
		dirty = false;
		preferencesStore = rollOverPreferencesStore;

		// Measured once here; createButtonBar, a few lines below, and every row builder read these
		// metrics.
		fontMetrics = CVS.ComponentsV2.FallbackFont.getMetrics(labelFont);

		// The chart host wraps this panel and the focus manager wraps the host; buildSeriesList
		// later registers overlay panels with it.
		ChartHost chartPanelManager = new ChartHost(this); 
		overlayPanelManager = new PanelFocusManager(chartPanelManager);

		overlayButtonListener = new OverlayButtonListener(this);

		// All edits go to the object clone() returns, not to settings; dispose releases this
		// object.
		chartSettings = (ChartSettings2) settings.clone();
		chartOptions = options;

		themeListener = new ThemeListener(this);

		// Each button's first argument is the command name tested in onCommand, the second its
		// localized text.
		barsButton = new CVS.ComponentsV2.RadioButton("Bars", Messages.getMessage("Properties", "Bars"));
		barsButton.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		candlesButton = new CVS.ComponentsV2.RadioButton("Candles", Messages.getMessage("Properties", "Candles"));
		candlesButton.setFont(labelFont);
		areaButton = new CVS.ComponentsV2.RadioButton("Area", Messages.getMessage("Charts", "area_view"));
		areaButton.setFont(labelFont);
		linesButton = new CVS.ComponentsV2.RadioButton("Lines", Messages.getMessage("Properties", "Lines"));
		linesButton.setFont(labelFont);
		pointFigureButton = new CVS.ComponentsV2.RadioButton("Point & Figure", Messages.getMessage("Properties", "Point & Figure"));
		pointFigureButton.setFont(labelFont);

		wicksCheckBox = new CVS.ComponentsV2.CVSCheckBox ("Enable Wicks", Messages.getMessage("Properties", "Wicks Color"));
		wicksCheckBox.setFont(labelFont);

		// The four cursor radios get empty text and no font; labeledIcon shows each one next to an
		// icon instead.
		scrollHorizontalButton = new CVS.ComponentsV2.RadioButton("Scroll Horizontal", "");
		scrollVerticalButton = new CVS.ComponentsV2.RadioButton("Scroll Vertical", "");
		scrollCrosshairButton = new CVS.ComponentsV2.RadioButton("Scroll Crosshair", "");
		noScrollButton = new CVS.ComponentsV2.RadioButton("No Scroll", "");

		lastChartPointButton = new CVS.ComponentsV2.RadioButton("last chart point", Messages.getMessage("Properties", "last chart point"));
		lastChartPointButton.setFont(labelFont);

		lastViewportPointButton = new CVS.ComponentsV2.RadioButton("last viewport point", Messages.getMessage("Properties", "last viewport point"));
		lastViewportPointButton.setFont(labelFont);

		chartLeftAlignButton = new CVS.ComponentsV2.RadioButton("Use Chart Left Alignment", "");
		chartLeftAlignButton.setFont(labelFont);

		chartRightAlignButton = new CVS.ComponentsV2.RadioButton("Use Chart Right Alignment", "");
		chartRightAlignButton.setFont(labelFont);
		
		rightScaleButton = new CVS.ComponentsV2.RadioButton("Right", "");
		rightScaleButton.setFont(labelFont);
		leftScaleButton = new CVS.ComponentsV2.RadioButton("Left", "");
		leftScaleButton.setFont(labelFont);

		frameFontButton = new CVS.ComponentsV2.RadioButton("Use Frame Font For Status Item", Messages.getMessage("Properties", "id_use_frame_font"));
		frameFontButton.setFont(labelFont);

		appFontButton = new CVS.ComponentsV2.RadioButton("Use Application Font For Status Item", Messages.getMessage("Properties", "id_use_app_font"));
		appFontButton.setFont(labelFont);

		overlayBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
		// Built before buildLayout, which wraps it in dialogButtons.
		buttonBar = createButtonBar();

		//plugin panel
		ChartPluginSettings container = chartSettings.getOrderEntrySettings(); 

		aggregatePanel = new ProfitLineChartToggle(container);
		positionPanel = new PositionsChartToggle(container);
		orderPanel = new OrdersChartToggle(container);
		enablePluginCheckBox = new CVS.ComponentsV2.CVSCheckBox ("Enable Plugin", Messages.getMessage("Properties", "Enable Order Entry from Charts"));
		enablePluginCheckBox.setFont(labelFont);
		EnablePluginListener l = new EnablePluginListener(this);
		enablePluginCheckBox.addChangeListener(l);
		// The change listener is added before the initial selection is set, so a change event
		// raised by setSelected reaches EnablePluginListener.
		enablePluginCheckBox.setSelected(container.isEnabled());
		
		// Created disabled; applySettings still copies its value to Ord Transp.
		orderTransparencySlider = new CVS.ComponentsV2.TransparencySlider("", container.getInt("Ord Transp"));	 
		orderTransparencySlider.setEnabled(false);
		positionTransparencySlider = new CVS.ComponentsV2.TransparencySlider("", container.getInt("Pos Transp"));
		profitLossTransparencySlider = new CVS.ComponentsV2.TransparencySlider("", container.getInt("P/L Transp"));
		// These two read their start values through the settings argument rather than the clone,
		// while applySettings writes them into the clone.
		tooltipTransparencySlider = new CVS.ComponentsV2.TransparencySlider("", settings.getTooltipSettings().getInt("Tooltips Transp"));
		boxTransparencySlider = new CVS.ComponentsV2.TransparencySlider ("Box Transp", settings.getDrawing().getInt("BoxTrans"));

		buySellSliderButton = new CVS.ComponentsV2.RadioButton("Buy & Sell Slider", "Buy & Sell Slider");
		buySliderButton = new CVS.ComponentsV2.RadioButton("Buy Slider, Sell Slider", "Buy Slider, Sell Slider");
		// The radios and the box slider all receive the listener from getActionListener; dispose
		// removes it from the same components.
		buySellSliderButton.addActionListener(getActionListener());
		buySliderButton.addActionListener(getActionListener());
		boxTransparencySlider.addActionListener(getActionListener());
		barsButton.addActionListener(getActionListener());
		candlesButton.addActionListener(getActionListener());
		areaButton.addActionListener(getActionListener());
		linesButton.addActionListener(getActionListener());
		pointFigureButton.addActionListener(getActionListener());
		
		// Has to exist before buildLayout, because buildOverlayPanel adds orderEntryPanel next to
		// the overlay list.
		orderEntryPanel = buildPreviewPanel();

		wicksCheckBox.addCheckListener(new WicksListener(this));

		scrollHorizontalButton.addActionListener(getActionListener());
		scrollVerticalButton.addActionListener(getActionListener());
		scrollCrosshairButton.addActionListener(getActionListener());
		noScrollButton.addActionListener(getActionListener());
		lastChartPointButton.addActionListener(getActionListener());
		lastViewportPointButton.addActionListener(getActionListener());
		frameFontButton.addActionListener(getActionListener());
		appFontButton.addActionListener(getActionListener());
		chartLeftAlignButton.addActionListener(getActionListener());
		chartRightAlignButton.addActionListener(getActionListener());
		rightScaleButton.addActionListener(getActionListener());
		leftScaleButton.addActionListener(getActionListener());

		// Built before buildLayout because buildAdvancedTab adds both editors and reads the size
		// field of scaleFontPanel.
		scaleFontPanel = FontUtils.createEditor(chartSettings.getDrawing().getScalesFontSettings(), false);
		infoFontPanel = FontUtils.createEditor(chartSettings.getDrawing().getInfoFontSettings(), false, false);
		pluginPanel = new PadSettingsPanel(chartSettings.getOapSettings());

		// A null chartOptions turns off order entry, overlays and the trade pad line; for example,
		// hasOE false leaves the Order Entry tab out.
		boolean hasOE = chartOptions != null ? chartOptions.hasOrderEntry() : false; 
		boolean hasOv = chartOptions != null ? chartOptions.allowsOverlays() : false;
		boolean allowsTradePadLine = chartOptions != null ? chartOptions.allowsDataViews() : false;
		componentsPanel = new ChartDisplayPanel(chartSettings, labelFont, hasOE, allowsTradePadLine);

		// Builds all tabs; buildSettingsTab in turn calls onCommand for the saved chart type,
		// alignment and scale choices.
		buildLayout(chartOptions, hasOE, hasOv);

		ThemeNotifier.register(tabbedPane, themeListener);

		// All chart types start disabled and a type is enabled only when a contract name equals
		// its key; with contracts Candles and Bars only those two radios work, and a null
		// chartOptions leaves all five disabled.
		candlesButton.setEnabled(false);
		areaButton.setEnabled(false);
		linesButton.setEnabled(false);
		barsButton.setEnabled(false);
		pointFigureButton.setEnabled(false);

		if (chartOptions != null){
			for (int i = 0; i < chartOptions.getContractCount(); i++){
				String contract = chartOptions.getContractName(i);
				if (contract != null){
					if (contract.equals("Candles")){
						candlesButton.setEnabled(true);
					}
					if (contract.equals("Bars")){
						barsButton.setEnabled(true);
					}
					if (contract.equals("Lines")){
						linesButton.setEnabled(true);
					}
					if (contract.equals("Area")){
						areaButton.setEnabled(true);
					}
					// Point and figure is matched by Points And Figure, the data view name, not by
					// its command name Point & Figure.
					if (contract.equals("Points And Figure")){
						pointFigureButton.setEnabled(true);
					}	
				}
			}
		}

		loadWicksSetting();

		// The scroll radios are grouped here rather than in buildSettingsTab, then
		// loadScrollSelection selects one from the clone's drawing settings.
		CVS.ComponentsV2.RadioGroup scrollGroup = new CVS.ComponentsV2.RadioGroup();
		scrollGroup.addRadio(scrollHorizontalButton);
		scrollGroup.addRadio(scrollVerticalButton);
		scrollGroup.addRadio(scrollCrosshairButton);
		scrollGroup.addRadio(noScrollButton);
		loadScrollSelection();
	}

	/**
	 * Returns without releasing anything when canClose() is true; otherwise removes listeners and
	 * disposes every owned control, and super.dispose runs even when one step throws.
	 */
	@Override
	public void dispose() {
		if (canClose()) return;
		// A failure in any step is reported through ErrorReporter and skips the rest of the block.
		try {

			barsButton.removeActionListener(getActionListener());
			candlesButton.removeActionListener(getActionListener());
			areaButton.removeActionListener(getActionListener());
			linesButton.removeActionListener(getActionListener());
			pointFigureButton.removeActionListener(getActionListener());

			scrollHorizontalButton.removeActionListener(getActionListener());
			scrollVerticalButton.removeActionListener(getActionListener());
			scrollCrosshairButton.removeActionListener(getActionListener());
			noScrollButton.removeActionListener(getActionListener());

			lastChartPointButton.removeActionListener(getActionListener());
			lastViewportPointButton.removeActionListener(getActionListener());

			frameFontButton.removeActionListener(getActionListener());
			appFontButton.removeActionListener(getActionListener());
			chartLeftAlignButton.removeActionListener(getActionListener());
			chartRightAlignButton.removeActionListener(getActionListener());
			boxTransparencySlider.removeActionListener(getActionListener());
			rightScaleButton.removeActionListener(getActionListener());
			leftScaleButton.removeActionListener(getActionListener());

			// Detaches the shared action listener from the button bar before it is disposed
			// further down.
			buttonBar.removeActionListener(getActionListener());	
			scaleFontPanel.dispose();
			infoFontPanel.dispose();
			if (pluginPanel != null) pluginPanel.dispose();

			buySellSliderButton.removeActionListener(getActionListener());
			buySliderButton.removeActionListener(getActionListener());

			buySellSliderButton.dispose();
			buySliderButton.dispose();
			lastChartPointButton.dispose();
			lastViewportPointButton.dispose();
			scrollCrosshairButton.dispose();
			scrollHorizontalButton.dispose();
			scrollVerticalButton.dispose();
			noScrollButton.dispose();

			orderTransparencySlider.dispose();
			positionTransparencySlider.dispose();
			profitLossTransparencySlider.dispose();
			tooltipTransparencySlider.dispose();
			boxTransparencySlider.dispose();

			barsButton.dispose();
			candlesButton.dispose();
			areaButton.dispose();
			linesButton.dispose();
			pointFigureButton.dispose();
			wicksCheckBox.dispose();

			previewPane.dispose();
			infoPreviewPane.dispose();
			overlayContainer.dispose();
			// Unregisters the same tabbedPane and themeListener pair registered in the
			// constructor.
			ThemeNotifier.unregister(tabbedPane, themeListener);
			// Releases the working copy made in the constructor; the previews that drew from it
			// are disposed just above.
			chartSettings.release();

			overlayPanelManager.dispose();
			infoBarPanel.release();
			dialogButtons.dispose();
			centeredZoomCheckBox.dispose();
			buttonBar.dispose();
			barStylePanel.dispose();

			aggregatePanel.dispose();
			positionPanel.dispose();
			orderPanel.dispose();

		} catch(Exception ef) {
			ErrorReporter.report(ef, getClass());
		}
		super.dispose();
	}

	/**
	 * Returns at once when canClose() is true; otherwise fills the popup with the tabs in the
	 * center and the button row at the south edge, inside a 10 pixel margin.
	 */
	private void buildLayout(ChartOptions options, boolean enableOE, boolean enableOverlays) {
		if (canClose()) return;

		setLayout(new BorderLayout(10,10));
		tabbedPane = new CloseAndMaxTabbedPane(JTabbedPane.TOP);
		tabbedPane.setScrollButtonsVisible(false);

		// An empty panel is made even without overlays, because the chart type commands fired from
		// buildSettingsTab call buildOverlayPanel, which works on this field.
		overlayContainer = new CVS.ComponentsV2.ComponentPanel ();
		if (enableOverlays)
			overlayContainer = buildOverlayPanel(options);

		tabbedPane.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		// Tab order is Settings, Advanced, Order Entry when enableOE, Overlay when enableOverlays,
		// then Components; the Settings tab is built after overlayContainer exists for the reason
		// above.
		tabbedPane.add(Messages.getMessage("Properties", "Settings"), buildSettingsTab(options));
		tabbedPane.add(Messages.getMessage("General", "Advanced"), buildAdvancedTab(options));

		if (enableOE)
			tabbedPane.add(Messages.getMessage("Properties", "Order Entry"), buildOrderEntryTab(options));

		if (enableOverlays) {
			JScrollPane sp = new JScrollPane(overlayContainer);
			setScrollSpeed(sp);
			tabbedPane.add(Messages.getMessage("Properties", "Overlay"), sp);
		}

		// The Components tab is always added, in a scroll pane with no border.
		JScrollPane sp = new JScrollPane(componentsPanel); 
		sp.setBorder(BorderFactory.createEmptyBorder());
		setScrollSpeed(sp);
		tabbedPane.add(Messages.getMessage("Charts", "Components"), sp);
		dialogButtons = new CVS.ComponentsV2.LabeledControlPanel(buttonBar, "CVS.Modules.Charts.PreferencesDialog", 0);

		add(tabbedPane, BorderLayout.CENTER);
		add(dialogButtons, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	// create a basic panel
	private CVS.ComponentsV2.ComponentPanel buildPreviewPanel() {
		// Wraps chartPreview in a bordered panel; the second setBorder call replaces the first,
		// leaving a 2 pixel top and right gap outside a lowered bevel.
		CVS.ComponentsV2.ComponentPanel previewPanel = new CVS.ComponentsV2.ComponentPanel();
		previewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		chartPreview = new ChartStyleRenderer(chartSettings, chartOptions);

		previewPanel.setLayout (new BorderLayout());
		previewPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 0, 2) ,BorderFactory.createLoweredBevelBorder()));
		previewPanel.add(chartPreview, BorderLayout.CENTER);	
		return previewPanel;

	}

	//Create a button bar with Apply, Cancel and the other dialog buttons:
	private FramePrefsPane createButtonBar() {
		// Gives the five buttons one common size from the widest of four localized captions;
		// Themes is not measured but gets the same width.
		FramePrefsPane buttonBar;
		
		buttonBar = FramePrefsPane.createWithTheme("Charts");
		buttonBar.addActionListener(getActionListener());
		// Example: captions 30, 62, 85 and 40 pixels wide give buttonWidth 85, so each button is
		// 110 wide, and a 15 pixel font height makes them 25 high.
		int buttonWidth = Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")), 
				Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")), 
						Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")),fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel")))));
		int buttonHeight = fontMetrics.getHeight() + 10;
		buttonBar.addButton( "Apply", buttonWidth + 25, buttonHeight);
		buttonBar.addButton( "Apply to All", buttonWidth + 25, buttonHeight);
		buttonBar.addButton( "Default for New", buttonWidth + 25, buttonHeight);
		buttonBar.addButton( "Themes", buttonWidth + 25, buttonHeight);
		buttonBar.addButton( "Cancel", buttonWidth + 25, buttonHeight);
		return buttonBar;
	}

	//
	// Create the overlay tab content
	//

	private CVS.ComponentsV2.ComponentPanel buildOverlayPanel(ChartOptions options) {
		// Clears and refills overlayContainer itself and returns it; the chart type commands call
		// this to rebuild the overlay list for the new data view.
		overlayContainer.removeAll();
		int buttonHeight = fontMetrics.getHeight() + 6;

		CVS.ComponentsV2.ComponentPanel previewPanel = new CVS.ComponentsV2.ComponentPanel();
		previewPanel.setLayout(new BorderLayout(5, 5));
		// The chart name serves as the data view key for buildSeriesList, which builds panels only
		// for Bars, Area, Candles and Lines.
		ObjectListView panels = buildSeriesList(options, chartSettings.getChartName()); 

		CVS.ComponentsV2.ComponentPanel panelContainer = new CVS.ComponentsV2.ComponentPanel();
		panelContainer.setLayout (new BoxLayout (panelContainer, BoxLayout.Y_AXIS));

		// Adds one panel per chart metric; the loop stops at once if panels is null.
		for (int i = 0; panels != null && i < chartSettings.getChartMetrics().size(); i++) {
			panelContainer.add((CVS.ComponentsV2.ComponentPanel)panels.get(i));
		}

		// Vertical glue pushes the overlay panels to the top of the scroll area.
		panelContainer.add(Box.createVerticalGlue());

		JScrollPane sp = new JScrollPane(panelContainer);
		setScrollSpeed(sp);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		previewPanel.setSize2(new Dimension(220, 480));
		previewPanel.add(sp, BorderLayout.CENTER);

		CVS.ComponentsV2.ComponentPanel controls = new CVS.ComponentsV2.ComponentPanel();
		controls.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

		// Both overlay buttons share overlayButtonListener and are bound to overlayPanelManager.
		addOverlayButton = new BevelButton("Add Overlay Settings");
		addOverlayButton.setText(Messages.getMessage("Charts", "Add Overlay"));
		addOverlayButton.setFixedSize(100, buttonHeight);
		addOverlayButton.addActionListener(overlayButtonListener);
		overlayPanelManager.bindActionSource(addOverlayButton);

		removeOverlayButton = new BevelButton("Remove Overlay Settings");
		removeOverlayButton.setText(Messages.getMessage("Charts", "Delete Overlay"));
		removeOverlayButton.setFixedSize(100, buttonHeight);
		removeOverlayButton.addActionListener(overlayButtonListener);
		overlayPanelManager.bindActionSource(removeOverlayButton);

		controls.setLayout(new GridLayout(1, 2, 5, 0));
		controls.add(addOverlayButton);
		controls.add(removeOverlayButton);

		// Uses the editor of the overlay display on top property, sized exactly to its localized
		// text width and one row high.
		JCheckBox cb = (JCheckBox)chartSettings.getDrawing().getProperties().getProperty("overlay display on top").getOrCreateComponent();
		cb.setText(Messages.getMessage("Charts", "id_overlay_on_top"));
		int width = fontMetrics.stringWidth(cb.getText());
		Dimension size = new Dimension(width, buttonHeight);
		cb.setMinimumSize(size);
		cb.setPreferredSize(size);
		cb.setMaximumSize(size);

		CVS.ComponentsV2.ComponentPanel pp = new CVS.ComponentsV2.ComponentPanel();
		pp.setLayout(new BorderLayout());
		pp.add(cb, BorderLayout.NORTH);
		pp.add(controls, BorderLayout.SOUTH);

		previewPanel.add(pp, BorderLayout.SOUTH);

		// Places the overlay list and orderEntryPanel side by side with a 5 pixel gap, both given
		// the shared width spring from SpringUtil.
		SpringLayout layout = new SpringLayout();

		overlayContainer.setLayout(layout);

		overlayContainer.add(previewPanel);
		overlayContainer.add(orderEntryPanel);

		//Align the first row of components in the container
		//concurrently from the left edge to the right edge.
		Spring padx = Spring.constant(5);
		Spring pady = Spring.constant(5);
		Spring initialPadx = Spring.constant(0);
		Spring initialPady = Spring.constant(0);

		Vector<JComponent> components = new Vector<JComponent>();
		components.add(previewPanel);
		components.add(orderEntryPanel);

		Spring maxWide = SpringUtil.getMaxWidth(layout, components);
		SpringUtil.setWidths(layout, components, maxWide);

		components.clear();
		components.add(previewPanel);
		components.add(orderEntryPanel);
		SpringUtil.setHeights(layout, components, SpringUtil.getMaxHeight(layout, components));

		//Set the first component
		SpringLayout.Constraints cons = layout.getConstraints(previewPanel);
		cons.setX(padx);
		cons.setY(pady);
		cons.setWidth(maxWide);

		//Set the second component
		SpringLayout.Constraints previewCons = layout.getConstraints(orderEntryPanel);
		// Example: with a shared width of 300, the list starts at x 5 and ends at 305, so
		// orderEntryPanel starts at 310 and ends at 610.
		previewCons.setX(Spring.sum(cons.getConstraint("East"), padx));
		previewCons.setY(pady);
		previewCons.setWidth(maxWide);

		//Set the master components
		SpringLayout.Constraints containerCons = layout.getConstraints(overlayContainer);
		// The container's east and south edges sit 7 pixels past orderEntryPanel; continuing the
		// example, east is 617.
		containerCons.setConstraint("East", Spring.sum(previewCons.getConstraint("East"), Spring.constant(7)));
		containerCons.setConstraint("South", Spring.sum(previewCons.getConstraint("South"), Spring.constant(7)));

		// Revalidation matters because this method also runs after the panel is already on screen.
		overlayContainer.revalidate();

		return overlayContainer;

	}

	//Create the settings tab content:
	private JComponent buildSettingsTab(ChartOptions options) {
		// Builds the Settings tab as a grid held together by SpringLayout, then selects the saved
		// radios and fires their commands so the data view pane and the related properties match
		// the clone.
		CVS.ComponentsV2.ComponentPanel settingsPanel = new CVS.ComponentsV2.ComponentPanel ();
		ChartSettings3 drawingSettings = this.chartSettings.getDrawing();
		ChartDisplayOptions chartWideSettings = this.chartSettings.getChartModel();

		JPanel background = new JPanel();
		background.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "General"));
		titledBorder.setTitleFont(this.labelFont);
		background.setBorder(titledBorder);
		background.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		background.setLayout(new BoxLayout(background, BoxLayout.Y_AXIS));

		// The Background color editor is enabled only when ChartOptions.isSnapshotEnabled returns
		// true; every other row on this tab is enabled.
		boolean snapshotEnabled = CVS.chart.options.ChartOptions.isSnapshotEnabled();

		background.add(labeledControlWithState(Messages.getMessage("Properties", "Background"), drawingSettings.getProperties(), "Background", snapshotEnabled));
		background.add(labeledControl(Messages.getMessage("Properties", "Grid"), drawingSettings.getProperties(), "Grid"));

		JPanel informations = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Information"));
		titledBorder.setTitleFont(this.labelFont);
		informations.setBorder(titledBorder);
		informations.setLayout (new BoxLayout (informations, BoxLayout.Y_AXIS));

		informations.add(labeledControl(Messages.getMessage("Properties", "Information"), drawingSettings.getProperties(), "Information"));
		informations.add(labeledControl(Messages.getMessage("Properties", "Higher Value"), drawingSettings.getProperties(), "HighValue"));
		informations.add(labeledControl(Messages.getMessage("Properties", "Lower Value"), drawingSettings.getProperties(), "LowValue"));
		informations.add(labeledControl(Messages.getMessage("Properties", "Background"), drawingSettings.getProperties(), "BoxBg"));
		// Box transparency comes from the slider field instead of a property, so it is written by
		// the Box Transp command and by applySettings.
		informations.add(labeledControl(Messages.getMessage("Properties", "Transparency"), boxTransparencySlider));

		JPanel valuesScalePanel = buildValuesScalePanel();

		JPanel timeScale = new JPanel ();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Time Scale"));
		titledBorder.setTitleFont(this.labelFont);
		timeScale.setBorder(titledBorder);
		timeScale.setLayout (new BoxLayout (timeScale, BoxLayout.Y_AXIS));

		timeScale.add(labeledControl(Messages.getMessage("Properties", "Values"), drawingSettings.getProperties(),"Time"));
		timeScale.add(labeledControl(Messages.getMessage("Properties", "Scale"), drawingSettings.getProperties(),"TimeLine"));
		timeScale.add(labeledControl(Messages.getMessage("Properties", "Special Values"), drawingSettings.getProperties(), "SpecialTime"));
		timeScale.add(labeledControl(Messages.getMessage("Properties", "id_session_separator"), drawingSettings.getProperties(), "SessionSeparatorLine"));

		timeScale.add(labeledControl(Messages.getMessage("Properties", "Future Scale"), drawingSettings.getProperties(), "futureTimeLine"));

		JPanel chartPanel = new JPanel ();
		// Groups the five chart type radios: bars, lines and area on the top row, candles and
		// point and figure below.
		CVS.ComponentsV2.RadioGroup chartGroup = new CVS.ComponentsV2.RadioGroup();
		chartGroup.add(barsButton);
		chartGroup.add(candlesButton);
		chartGroup.add(linesButton);
		chartGroup.add(areaButton);
		chartGroup.add(pointFigureButton);

		JPanel topButtons = new JPanel();
		topButtons.setLayout (new BoxLayout (topButtons, BoxLayout.X_AXIS));
		topButtons.add(barsButton);
		topButtons.add(Box.createHorizontalGlue());
		topButtons.add(linesButton);
		topButtons.add(Box.createHorizontalGlue());
		topButtons.add(areaButton);

		JPanel buttons = new JPanel();
		buttons.setLayout (new BoxLayout (buttons, BoxLayout.X_AXIS));
		buttons.add(candlesButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(pointFigureButton);

		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Chart"));
		titledBorder.setTitleFont(this.labelFont);
		chartPanel.setBorder(titledBorder);

		// Alignment radios sit beside icons on the right of the chart type panel, separated from
		// it by a vertical bar.
		CVS.ComponentsV2.RadioGroup alignGroup = new CVS.ComponentsV2.RadioGroup();
		alignGroup.add(chartLeftAlignButton);
		alignGroup.add(chartRightAlignButton);
	
		CVS.ComponentsV2.ComponentPanel leftAlign = new CVS.ComponentsV2.ComponentPanel();
		leftAlign.setLayout(new BoxLayout(leftAlign, BoxLayout.X_AXIS));
		leftAlign.add(chartLeftAlignButton);
		leftAlign.add(new JLabel(CVS.IconLoader.loadIcon("Allign left small")));
		leftAlign.add(Box.createHorizontalStrut(5));

		CVS.ComponentsV2.ComponentPanel rightAlign = new CVS.ComponentsV2.ComponentPanel();
		rightAlign.setLayout(new BoxLayout(rightAlign, BoxLayout.X_AXIS));
		rightAlign.add(chartRightAlignButton);
		rightAlign.add(new JLabel(CVS.IconLoader.loadIcon("Allign right small")));  
		rightAlign.add(Box.createHorizontalStrut(5));
		
		CVS.ComponentsV2.ComponentPanel alignButtonControl = new CVS.ComponentsV2.ComponentPanel();
		alignButtonControl.setLayout(new GridLayout(2,1)); 
		alignButtonControl.add(leftAlign);
		alignButtonControl.add(rightAlign);
		
		CVS.ComponentsV2.ComponentPanel verticalSeparator = new CVS.ComponentsV2.ComponentPanel();
		verticalSeparator.setLayout(new BoxLayout(verticalSeparator, BoxLayout.X_AXIS));
		verticalSeparator.add(new CVS.ComponentsV2.ToolsBarSeparator(
		        CVS.ComponentsV2.Orientation.VERTICAL)); 
		verticalSeparator.add(Box.createHorizontalStrut(5));
		verticalSeparator.add(alignButtonControl);

		CVS.ComponentsV2.ComponentPanel buttonPanel = new CVS.ComponentsV2.ComponentPanel();
		buttonPanel.setLayout(new GridLayout(2, 1, 5, 5));

		buttonPanel.add(topButtons);
		buttonPanel.add(buttons);

		chartPanel.setLayout(new BorderLayout(5, 5));
		chartPanel.add(buttonPanel, BorderLayout.CENTER);
		chartPanel.add(verticalSeparator, BorderLayout.EAST);

		// Left empty here; the builder calls below fill it, first to measure and later through the
		// chart type command.
		previewContainer = new CVS.ComponentsV2.ComponentPanel();

		CVS.ComponentsV2.ComponentPanel floatingPanel = new CVS.ComponentsV2.ComponentPanel();
		floatingPanel.setLayout(new BoxLayout(floatingPanel, BoxLayout.Y_AXIS));
		// Tooltip rows bind to the tooltip settings' own properties, with the transparency taken
		// from the tooltip slider.
		PropertyContainer tSettings = this.chartSettings.getTooltipSettings().getSettings();
		floatingPanel.add(labeledControl(Messages.getMessage("Properties", "Box"), tSettings.getProperty("Tooltip BG")));
		floatingPanel.add(labeledControl(Messages.getMessage("Properties", "Text"), tSettings.getProperty("Tooltip FG")));
		floatingPanel.add(labeledControl(Messages.getMessage("Properties", "Transparency"), tooltipTransparencySlider));

		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Tooltip")); 
		titledBorder.setTitleFont(this.labelFont);
		floatingPanel.setBorder(titledBorder);

		////////// Cursors

		CVS.ComponentsV2.ComponentPanel scrollTypes = new CVS.ComponentsV2.ComponentPanel();
		// The four cursor choices share one fixed 20 pixel row, each radio paired with an icon.
		scrollTypes.setLayout(new GridLayout(1, 4));
		scrollTypes.setFixedHeight(20);
		scrollTypes.add(labeledIcon(scrollVerticalButton, CVS.IconLoader.loadIcon("Vertical Line")));
		scrollTypes.add(labeledIcon(scrollHorizontalButton, CVS.IconLoader.loadIcon("Horizontal Line")));
		scrollTypes.add(labeledIcon(scrollCrosshairButton, CVS.IconLoader.loadIcon("Crosshair Lines")));
		scrollTypes.add(labeledIcon(noScrollButton, CVS.IconLoader.loadIcon("No Cursor")));

		CVS.ComponentsV2.ComponentPanel cursor = new CVS.ComponentsV2.ComponentPanel();
		cursor.setLayout(new GridLayout(4, 1));
		cursor.add(scrollTypes);
		cursor.add(labeledControl(Messages.getMessage("Properties", "Color"), drawingSettings.getProperties(), "Scroll"));
		cursor.add(labeledControl(Messages.getMessage("Properties", "Text"), drawingSettings.getProperties(), "Scroll Text Color"));
		cursor.add(labeledControl(Messages.getMessage("Properties", "Width"), drawingSettings.getProperties(), "Scroll Width"));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Cursor")); 
		titledBorder.setTitleFont(this.labelFont);
		cursor.setBorder(titledBorder);

		CVS.ComponentsV2.ComponentPanel chartInteractions = new CVS.ComponentsV2.ComponentPanel();
		chartInteractions.setLayout(new GridLayout(3, 1));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Chart Interactions")); 
		titledBorder.setTitleFont(this.labelFont);
		chartInteractions.setBorder(titledBorder);
		PropertyContainer chartProperties = this.chartSettings.getSettings();
	
		// Two of the interaction checkboxes are property editors from two containers, drawing and
		// chart settings, while the centered zoom checkbox is created here.
		CVS.ComponentsV2.CVSCheckBox priceTooltipCheckBox = (CVS.ComponentsV2.CVSCheckBox) drawingSettings.getProperties().getProperty("Show Price Tooltip On Tools At Scroll").getOrCreateComponent();
		CVS.ComponentsV2.CVSCheckBox dragModeCheckBox = (CVS.ComponentsV2.CVSCheckBox) chartProperties.getProperty("dragModeInteraction").getOrCreateComponent();
		priceTooltipCheckBox.setFixedHeight(fontMetrics.getHeight()+6);
		centeredZoomCheckBox = new CVS.ComponentsV2.CVSCheckBox ("Centered Zoom", Messages.getMessage("Properties", "id_use_centered_zoom")) ;
		centeredZoomCheckBox.setSelected(this.chartSettings.getDrawing().isCenteredZoom());
		centeredZoomCheckBox.setFixedHeight(fontMetrics.getHeight()+6);

		dragModeCheckBox.setFixedHeight(fontMetrics.getHeight()+6);
		chartInteractions.add(priceTooltipCheckBox);
		chartInteractions.add(centeredZoomCheckBox);
		chartInteractions.add(dragModeCheckBox);

		// create the preview panels
		JPanel previewPanel = new JPanel();
		previewPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		// The preview is fixed at 420 by 120, but the SpringLayout constraints set further down
		// decide its final width and height.
		Dimension previewSize = new Dimension(420, 120);
		previewPanel.setMaximumSize(previewSize); 
		previewPanel.setMinimumSize(previewSize);
		previewPanel.setPreferredSize(previewSize);

		previewPane = new ChartPanel2(this.chartSettings, options);

		previewPanel.setLayout (new BorderLayout());
		previewPanel.add(previewPane,  BorderLayout.CENTER);	

		// build layout
		SpringLayout layout = new SpringLayout();

		settingsPanel.setLayout(layout);
		settingsPanel.add(background);
		settingsPanel.add(informations);
		settingsPanel.add(valuesScalePanel);
		settingsPanel.add(timeScale);
		settingsPanel.add(chartPanel);
		settingsPanel.add(previewContainer);
		settingsPanel.add(cursor);
		settingsPanel.add(chartInteractions);
		settingsPanel.add(floatingPanel);
		settingsPanel.add(previewPanel);

		// width1 and height1 collect the size of previewContainer after each of the five data view
		// builders fills it; the null series name means the main series.
		Spring width1 = Spring.constant(0);
		Spring height1 = Spring.constant(0);

		// measure every data view settings pane to size the shared container
		buildBarsSettings(options, previewContainer, null);
		width1 = Spring.max(width1, layout.getConstraints(previewContainer).getWidth());
		height1 = Spring.max(height1, layout.getConstraints(previewContainer).getHeight());

		buildCandlesSettings(options, previewContainer, null);
		width1 = Spring.max(width1, layout.getConstraints(previewContainer).getWidth());
		height1 = Spring.max(height1, layout.getConstraints(previewContainer).getHeight());
		height1.getValue();

		buildLinesSettings(options, previewContainer, null);
		width1 = Spring.max(width1, layout.getConstraints(previewContainer).getWidth());
		height1 = Spring.max(height1, layout.getConstraints(previewContainer).getHeight());

		buildAreaSettings(options, previewContainer, null);
		width1 = Spring.max(width1, layout.getConstraints(previewContainer).getWidth());
		height1 = Spring.max(height1, layout.getConstraints(previewContainer).getHeight());

		buildPointFigureSettings(options, previewContainer, null);
		width1 = Spring.max(width1, layout.getConstraints(previewContainer).getWidth());
		height1 = Spring.max(height1, layout.getConstraints(previewContainer).getHeight());

		//Align the first row of components in the container
		//concurrently from the left edge to the right edge.
		Spring padx = Spring.constant(5);
		Spring pady = Spring.constant(5);
		Spring initialPadx = Spring.constant(0);
		Spring initialPady = Spring.constant(0);

		Vector<JComponent> components = new Vector<JComponent>();
		components.addElement(background);
		components.addElement(informations);
		components.addElement(timeScale);
		components.addElement(valuesScalePanel);
		components.addElement(chartPanel);
		components.addElement(previewContainer);
		components.addElement(floatingPanel);
		components.addElement(cursor);
		components.addElement(chartInteractions);
		// The shared column width is the larger of the widest listed panel and the data view
		// measurement.
		Spring maxWide = Spring.max(SpringUtil.getMaxWidth(layout, components), width1);

		Spring width2 = maxWide;
		SpringUtil.setWidths(layout, components, maxWide);

		// First row (background, values scale, chart type) shares one height.
		components.clear();
		components.addElement(background);
		components.addElement(valuesScalePanel);
		components.addElement(chartPanel);
		SpringUtil.setHeights(layout, components, SpringUtil.getMaxHeight(layout, components));

		components.clear();
		components.addElement(informations);
		components.addElement(timeScale);
		components.addElement(previewContainer);
		// Second row (information, time scale, data view pane) shares one height, at least as tall
		// as the measured data view panes.
		Spring maxTall = Spring.max(SpringUtil.getMaxHeight(layout, components), height1);

		Spring height2 = maxTall;
		SpringUtil.setHeights(layout, components, maxTall);

		// Freezes the spring values into a fixed size, so later rebuilds of previewContainer for
		// another chart type keep the same footprint.
		Dimension containerSize = new Dimension(width2.getValue(), height2.getValue());
		previewContainer.setMinimumSize(containerSize); 
		previewContainer.setMaximumSize(containerSize); 
		previewContainer.setPreferredSize(containerSize);

		//Set the first row
		SpringLayout.Constraints cons = layout.getConstraints(background);
		// Row one: background at (5, 5), then the values scale and chart panels each 5 pixels
		// right of the previous east edge.
		cons.setX(padx);
		cons.setY(pady);

		SpringLayout.Constraints valuesCons = layout.getConstraints(valuesScalePanel);
		valuesCons.setX(Spring.sum(cons.getConstraint("East"), padx));
		valuesCons.setY(pady);

		SpringLayout.Constraints chartCons = layout.getConstraints(chartPanel);
		chartCons.setX(Spring.sum(valuesCons.getConstraint("East"), padx));
		chartCons.setY(pady);

		//Set the second row
		SpringLayout.Constraints infoCons = layout.getConstraints(informations);
		// Row two starts 5 pixels below row one; because row one shares a height, information and
		// time scale get the same y.
		infoCons.setX(padx);
		infoCons.setY(Spring.sum(cons.getConstraint("South"), pady));

		SpringLayout.Constraints timeCons = layout.getConstraints(timeScale);
		timeCons.setX(Spring.sum(infoCons.getConstraint("East"), padx));
		timeCons.setY(Spring.sum(valuesCons.getConstraint("South"), pady));

		SpringLayout.Constraints containerCons = layout.getConstraints(previewContainer);
		containerCons.setX(Spring.sum(timeCons.getConstraint("East"), padx));
		containerCons.setY(Spring.sum(chartCons.getConstraint("South"), pady));
		// The data view pane is also given the shared width explicitly.
		containerCons.setWidth(maxWide);

		//Set the left column
		SpringLayout.Constraints cursorCons = layout.getConstraints(cursor);
		// Left column: cursor, tooltip and interactions stack under information with 5 pixel gaps,
		// cursor and tooltip matching information's width.
		cursorCons.setX(padx);
		cursorCons.setY(Spring.sum(infoCons.getConstraint("South"), pady));
		cursorCons.setWidth(infoCons.getWidth());

		SpringLayout.Constraints floatingCons = layout.getConstraints(floatingPanel);
		floatingCons.setX(padx);
		floatingCons.setY(Spring.sum(cursorCons.getConstraint("South"), pady));
		floatingCons.setWidth(cursorCons.getWidth());

		SpringLayout.Constraints interactionsCons = layout.getConstraints(chartInteractions);
		interactionsCons.setX(padx);
		interactionsCons.setY(Spring.sum(floatingCons.getConstraint("South"), pady));
		interactionsCons.setWidth(interactionsCons.getWidth());

		//Set the preview
		SpringLayout.Constraints previewCons = layout.getConstraints(previewPanel);
		// The main preview sits right of the interactions panel and starts at the cursor panel's
		// y, since time scale and information share both y and height.
		previewCons.setX(Spring.sum(interactionsCons.getConstraint("East"), padx));
		previewCons.setY(Spring.sum(timeCons.getConstraint("South"), pady));
		// Spans the time scale and data view columns plus the 5 pixel gap between them.
		previewCons.setWidth(Spring.sum(Spring.sum(containerCons.getWidth(), timeCons.getWidth()), padx));
		// Height is cursor plus tooltip plus interactions plus two 5 pixel gaps, so with heights
		// 90, 70 and 60 the preview is 230 tall and ends level with the interactions panel.
		previewCons.setHeight(Spring.sum(Spring.sum(Spring.sum(Spring.sum(cursorCons.getHeight(),
				floatingCons.getHeight()), interactionsCons.getHeight()), pady), pady));

		//Set the master components
		SpringLayout.Constraints panelCons = layout.getConstraints(settingsPanel);
		// The panel extends 7 pixels past the preview so the scroll pane reports room for all of
		// it.
		panelCons.setConstraint("South", Spring.sum(previewCons.getConstraint("South"), Spring.constant(7)));
		panelCons.setConstraint("East", Spring.sum(previewCons.getConstraint("East"), Spring.constant(7)));

		// Restores each radio choice from the clone and fires its command; a stored value that
		// matches no branch leaves every radio of that group unselected.
		String viewName = chartWideSettings.getActiveDataView();

		if (viewName.equals("Bars"))
		{
			barsButton.setSelected(true);
			// onCommand for Bars rebuilds previewContainer for the main series, writes Bars back
			// as Active DataView and rebuilds the overlay list.
			onCommand("Bars");
		}
		else if (viewName.equals("Lines"))
		{
			linesButton.setSelected(true);
			onCommand("Lines");
		}
		else if (viewName.equals("Area"))
		{
			areaButton.setSelected(true);
			onCommand("Area");
		}
		else if (viewName.equals("Candles"))
		{
			candlesButton.setSelected(true);
			onCommand("Candles");
		}
		else if (viewName.equals("Points And Figure"))
		{
			pointFigureButton.setSelected(true);
			// The data view is stored as Points And Figure but the command name is Point & Figure.
			onCommand("Point & Figure");
		}

		// Info Last Point has to be exactly chart or viewport for a radio to be selected.
		String lastPoint = this.chartSettings.getChartModel().getInfoLastPoint();
		if (lastPoint.equals("chart"))
		{
			lastChartPointButton.setSelected(true);
			onCommand("last chart point");
		}
		else if (lastPoint.equals("viewport"))
		{
			lastViewportPointButton.setSelected(true);
			onCommand("last viewport point");
		}

		// Compares with the lower case strings that the status item commands write.
		String fontStatusItem = this.chartSettings.getDrawing().getFontStatusItem();
		if (fontStatusItem.equals("Use frame font for status item"))
		{
			frameFontButton.setSelected(true);
			onCommand("Use Frame Font For Status Item");
		}
		else if (fontStatusItem.equals("Use application font for status item"))
		{
			appFontButton.setSelected(true);
			onCommand("Use Application Font For Status Item");
		}

		// Chart alignment and values scale position follow the same pattern, writing the same
		// value back through onCommand.
		String chartAlignment = this.chartSettings.getChartAlignment();
		if (chartAlignment.equals("Left Alignment"))
		{
			chartLeftAlignButton.setSelected(true);
			onCommand("Use Chart Left Alignment");

		}
		else if (chartAlignment.equals("Right Alignment"))
		{
			chartRightAlignButton.setSelected(true);
			onCommand("Use Chart Right Alignment");
		}
		
		String valuesScalePosValue = this.chartSettings.getDrawing().getValuesScalePosition();
		if (valuesScalePosValue.equals("Right"))
		{
			rightScaleButton.setSelected(true);
			onCommand("Right");

		}
		else if (valuesScalePosValue.equals("Left"))
		{
			leftScaleButton.setSelected(true);
			onCommand("Left");
		}

		// The whole grid scrolls with a 20 pixel step set by setScrollSpeed.
		JScrollPane sp = new JScrollPane(settingsPanel);
		sp.setBorder(BorderFactory.createEmptyBorder());
		setScrollSpeed(sp);
		return sp;
	}

	/**
	 * Centers a radio and its icon in a row by putting glue on both sides.
	 */
	private CVS.ComponentsV2.ComponentPanel labeledIcon(CVS.ComponentsV2.RadioButton button, ImageIcon icon) {
		CVS.ComponentsV2.ComponentPanel previewPanel = new CVS.ComponentsV2.ComponentPanel();
		previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.X_AXIS));
		previewPanel.add(Box.createHorizontalGlue());
		previewPanel.add(button);
		previewPanel.add(new JLabel(icon));
		previewPanel.add(Box.createHorizontalGlue());
		return previewPanel;
	}

	/**
	 * Sets a 20 pixel unit increment on both scroll bars; a null pane is ignored.
	 */
	private void setScrollSpeed(JScrollPane sp) {
		if (sp != null) {
			sp.getVerticalScrollBar().setUnitIncrement(20);
			sp.getHorizontalScrollBar().setUnitIncrement(20);
		}
	}

	/**
	 * Always-enabled variant of labeledControlWithState.
	 */
	private JPanel labeledControl(String labelStr, PropertyContainer settings, String property) {
		return labeledControlWithState(labelStr, settings, property, true );
	}

	/**
	 * Builds a label, glue and the property's editor in one horizontal row; when settings is null
	 * or has no such property the row holds only the label.
	 */
	private JPanel labeledControlWithState(String labelStr, PropertyContainer settings, String property, boolean enabled ) {
		JPanel panel = new JPanel();
		JLabel label = new JLabel(labelStr);

		label.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));

		JComponent component = null;

		if (settings != null) {
			Property prop = settings.getProperty(property);
			if (prop != null) {
				component = prop.getOrCreateComponent();
			}
		}

		panel.setLayout(new BoxLayout (panel, BoxLayout.X_AXIS));
		panel.add(label);
		panel.add(Box.createHorizontalGlue());
		
		if (component != null) {
			// Editors get a fixed size of six W widths plus 30 by the font height plus 6, so with
			// an 8 pixel W and a 15 pixel height every editor is 78 by 21.
			int width = fontMetrics.charWidth('W') * 6 + 30; 
			int height = fontMetrics.getHeight() + 6;
			Dimension size;

			size = new Dimension(width, height);
			
			component.setFont(labelFont);
			component.setMinimumSize(size);
			component.setPreferredSize(size);
			component.setMaximumSize(size);
			
			// enabled is applied after sizing, so a disabled editor keeps the same footprint.
			component.setEnabled(enabled);
    
			panel.add(component);
		}

		return panel;
	}

	/**
	 * Values scale panel with the color rows in the center and the left and right position radios
	 * at the east edge.
	 */
	private JPanel buildValuesScalePanel() {
		JPanel valuesScalePanel = new JPanel ();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Values Scale"));
		titledBorder.setTitleFont(this.labelFont);
		valuesScalePanel.setBorder(titledBorder);
		valuesScalePanel.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		valuesScalePanel.setLayout(new BorderLayout(5, 0));

		JPanel leftPanel = new JPanel ();
		leftPanel.setLayout (new BoxLayout (leftPanel, BoxLayout.Y_AXIS));

		ChartSettings3 drawingSettings = this.chartSettings.getDrawing();
		leftPanel.add(labeledControl(Messages.getMessage("Properties", "Values") ,drawingSettings.getProperties(),"Values"));
		leftPanel.add(labeledControl(Messages.getMessage("Properties", "Scale"),drawingSettings.getProperties(),"ValuesLine"));

		JPanel rightPanel = buildScalePositionPanel();

		valuesScalePanel.add(leftPanel, BorderLayout.CENTER);
		valuesScalePanel.add(rightPanel, BorderLayout.EAST);

		return valuesScalePanel;
	}

	/**
	 * Same arrangement as the chart alignment block in buildSettingsTab, but grouping
	 * rightScaleButton and leftScaleButton, with the left radio on top.
	 */
	private JPanel buildScalePositionPanel() {
		CVS.ComponentsV2.RadioGroup alignGroup = new CVS.ComponentsV2.RadioGroup();
		alignGroup.add(rightScaleButton);
		alignGroup.add(leftScaleButton);
	
		CVS.ComponentsV2.ComponentPanel leftAlign = new CVS.ComponentsV2.ComponentPanel();
		leftAlign.setLayout(new BoxLayout(leftAlign, BoxLayout.X_AXIS));
		leftAlign.add(leftScaleButton);
		leftAlign.add(new JLabel(CVS.IconLoader.loadIcon("Allign left small")));
		leftAlign.add(Box.createHorizontalStrut(5));

		CVS.ComponentsV2.ComponentPanel rightAlign = new CVS.ComponentsV2.ComponentPanel();
		rightAlign.setLayout(new BoxLayout(rightAlign, BoxLayout.X_AXIS));
		rightAlign.add(rightScaleButton);
		rightAlign.add(new JLabel(CVS.IconLoader.loadIcon("Allign right small")));  
		rightAlign.add(Box.createHorizontalStrut(5));
		
		CVS.ComponentsV2.ComponentPanel alignButtonControl = new CVS.ComponentsV2.ComponentPanel();
		alignButtonControl.setLayout(new GridLayout(2,1)); 
		alignButtonControl.add(leftAlign);
		alignButtonControl.add(rightAlign);
		
		CVS.ComponentsV2.ComponentPanel verticalSeparator = new CVS.ComponentsV2.ComponentPanel();
		verticalSeparator.setLayout(new BoxLayout(verticalSeparator, BoxLayout.X_AXIS));
		verticalSeparator.add(new CVS.ComponentsV2.ToolsBarSeparator(
		        CVS.ComponentsV2.Orientation.VERTICAL)); 
		verticalSeparator.add(Box.createHorizontalStrut(5));
		verticalSeparator.add(alignButtonControl);
		return verticalSeparator;
	}

	//Create the order entry tab content:
	private JComponent buildOrderEntryTab(ChartOptions options) {
		// Builds the order entry tab in two columns, plugin options and display toggles on the
		// left and arrow, profit and loss and horizontal line colors on the right, with the pad
		// editor below when order entry is enabled.
		ChartPluginSettings orderEntry = chartSettings.getOrderEntrySettings();
		TradingPadSettings tradingPad = orderEntry.getTradingPad();
		PropertyContainer orderEntrySettings = orderEntry.getSettings();
		int comboHeight = fontMetrics.getHeight() + 6;
		// Combos are 18 W widths plus 25 wide; with an 8 pixel W that is 169 pixels.
		int comboWidth = fontMetrics.charWidth('W') * 18 + 25;

		CVS.ComponentsV2.ComponentPanel arrows = new CVS.ComponentsV2.ComponentPanel();
		arrows.setLayout(new BoxLayout(arrows, BoxLayout.Y_AXIS));
		arrows.add(labeledControl(Messages.getMessage("Properties", "Buy"), orderEntrySettings.getProperty("Buy")));
		arrows.add(labeledControl(Messages.getMessage("OrderEntry", "Sell"), orderEntrySettings.getProperty("Sell")));
		arrows.add(labeledControl(Messages.getMessage("Properties", "Flat"), orderEntrySettings.getProperty("Flat")));
		arrows.add(labeledControl(Messages.getMessage("Properties", "Aggregate"), orderEntrySettings.getProperty("Agregate")));
		arrows.add(labeledControl(Messages.getMessage("General", "Order Text"), orderEntrySettings.getProperty("Ord Text")));
		arrows.add(labeledControl(Messages.getMessage("Properties", "Possition Text"), orderEntrySettings.getProperty("Pos Text")));
		arrows.add(labeledControl(Messages.getMessage("Properties", "Order Transparency"), orderTransparencySlider));
		arrows.add(labeledControl(Messages.getMessage("Properties", "Position Transparency"), positionTransparencySlider));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
				"Arrow(s) displayed on charts. Set the colors."));
		titledBorder.setTitleFont(labelFont);
		arrows.setBorder(titledBorder);

		CVS.ComponentsV2.ComponentPanel profitLoss = new CVS.ComponentsV2.ComponentPanel();
		profitLoss.setLayout(new BoxLayout(profitLoss, BoxLayout.Y_AXIS));
		profitLoss.add(labeledControl(Messages.getMessage("Properties", "Gain"), orderEntrySettings.getProperty("P/L Gain Color")));
		profitLoss.add(labeledControl(Messages.getMessage("Properties", "Loss"), orderEntrySettings.getProperty("P/L Loss Color")));
		profitLoss.add(labeledControl(Messages.getMessage("Properties", "Breakeven"), orderEntrySettings.getProperty("P/L Breakeven Color")));
		profitLoss.add(labeledControl(Messages.getMessage("Properties", "Transparency"), profitLossTransparencySlider));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "How to Display Profit / Loss"));
		titledBorder.setTitleFont(labelFont);
		profitLoss.setBorder(titledBorder);

		CVS.ComponentsV2.ComponentPanel toggles = new CVS.ComponentsV2.ComponentPanel();
		toggles.setLayout(new GridLayout(4, 1, 10, 3));
		// give the three toggles the same label width
		int ordersWidth = orderPanel.getToggleWidth();
		int aggregateWidth = aggregatePanel.getToggleWidth();
		int positionsWidth = positionPanel.getToggleWidth();
		// The widest of the three toggle widths is applied to all, so widths 80, 95 and 70 all
		// become 95 and the labels line up.
		int labelWidth = MathUtil.max(new int[]{ordersWidth, aggregateWidth, positionsWidth});
		orderPanel.setToggleWidth(labelWidth);
		aggregatePanel.setToggleWidth(labelWidth);
		positionPanel.setToggleWidth(labelWidth);
		toggles.add(orderPanel);
		toggles.add(aggregatePanel);
		toggles.add(positionPanel);
		// setEnabledState looks this property up again by name to enable or disable its editor.
		JCheckBox outsideCheckBox = (JCheckBox) orderEntrySettings.getProperty("Show Orders And Positions Outside Visible Timeframe").getOrCreateComponent();
		outsideCheckBox.setFont(labelFont);
		outsideCheckBox.setText(Messages.getMessage("Properties", "id_oap_outside_visible_timeframe"));
		toggles.add(outsideCheckBox);

		CVS.ComponentsV2.ComponentPanel pluginOptions = new CVS.ComponentsV2.ComponentPanel();
		pluginOptions.setLayout(new GridLayout(4, 1, 10, 3));
		JCheckBox rescaleCheckBox = (JCheckBox) orderEntrySettings.getProperty("Rescale To Fit Orders And Positions").getOrCreateComponent();
		rescaleCheckBox.setText(Messages.getMessage("Properties", "Rescale To Fit Orders And Positions"));
		rescaleCheckBox.setFont(labelFont);

		CVS.ComponentsV2.ComponentPanel placeOrderPanel = new CVS.ComponentsV2.ComponentPanel();
		placeOrderPanel.setLayout(new BoxLayout(placeOrderPanel, BoxLayout.X_AXIS));
		JComboBox placeOrderCombo = (JComboBox) orderEntrySettings.getProperty("Place Order Type").getOrCreateComponent();
		// While the extended feature gate is on, the place order combo stays disabled whatever the
		// plugin checkbox says; setEnabledState repeats this rule.
		if (CVS.FeatureGate.isExtendedFeatureOn()) {
			placeOrderCombo.setEnabled(false);
		} else {
			placeOrderCombo.setEnabled(true);
		}
		Dimension comboSize = new Dimension(comboWidth, comboHeight);
		placeOrderCombo.setMaximumSize(comboSize);
		placeOrderCombo.setMinimumSize(comboSize);
		placeOrderCombo.setSize(comboSize);
		placeOrderCombo.setPreferredSize(comboSize);
		placeOrderCombo.setFont(labelFont);
		JLabel placeOrderLabel = new JLabel(Messages.getMessage("OrderEntry", "When Placing an Order"));
		placeOrderLabel.setFont(labelFont);
		placeOrderPanel.add(Box.createHorizontalStrut(5));
		placeOrderPanel.add(placeOrderLabel);
		placeOrderPanel.add(Box.createHorizontalStrut(2));
		placeOrderPanel.add(Box.createHorizontalGlue());
		placeOrderPanel.add(placeOrderCombo);

		JComboBox tradingBarCombo = (JComboBox) tradingPad.getSettings().getProperty("Trading Bar State").getOrCreateComponent();
		CVS.ComponentsV2.ComponentPanel tradingPadPanel = new CVS.ComponentsV2.ComponentPanel();
		tradingPadPanel.setLayout(new BoxLayout(tradingPadPanel, BoxLayout.LINE_AXIS));
		tradingBarCombo.setMaximumSize(comboSize);
		tradingBarCombo.setMinimumSize(comboSize);
		tradingBarCombo.setSize(comboSize);
		tradingBarCombo.setPreferredSize(comboSize);
		tradingBarCombo.setFont(labelFont);
		JLabel tradingPadLabel = new JLabel(Messages.getMessage("Properties", "Trading Pad State"));
		tradingPadLabel.setFont(labelFont);
		tradingPadPanel.add(Box.createHorizontalStrut(5));
		tradingPadPanel.add(tradingPadLabel);
		tradingPadPanel.add(Box.createHorizontalGlue());
		tradingPadPanel.add(tradingBarCombo);

		pluginOptions.add(enablePluginCheckBox);
		pluginOptions.add(rescaleCheckBox);
		pluginOptions.add(placeOrderPanel);
		pluginOptions.add(tradingPadPanel);
		// Runs after all the controls it touches have been built, so their initial enabled state
		// follows the plugin checkbox.
		setEnabledState(enablePluginCheckBox.isSelected());

		CVS.ComponentsV2.ComponentPanel horizontalLine = new CVS.ComponentsV2.ComponentPanel();
		horizontalLine.setLayout(new GridLayout(2, 1));
		horizontalLine.add(labeledControl(Messages.getMessage("Properties", "Color"), orderEntrySettings.getProperty("Hr Line Color")));
		horizontalLine.add(labeledControl(Messages.getMessage("Properties", "Width"), orderEntrySettings.getProperty("Hr Line Width")));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Horizontal Line"));
		titledBorder.setTitleFont(labelFont);
		horizontalLine.setBorder(titledBorder);

		CVS.ComponentsV2.ComponentPanel pluginWrapper = new CVS.ComponentsV2.ComponentPanel();
		pluginWrapper.setLayout(new BorderLayout());
		pluginWrapper.add(pluginOptions, BorderLayout.NORTH);
		// Wrappers pin each block to its preferred height so the vertical glue below takes the
		// slack.
		pluginWrapper.setFixedHeight(pluginOptions.getPreferredSize().height);

		CVS.ComponentsV2.ComponentPanel togglesWrapper = new CVS.ComponentsV2.ComponentPanel();
		togglesWrapper.setLayout(new BorderLayout());
		togglesWrapper.add(toggles, BorderLayout.NORTH);
		togglesWrapper.setFixedHeight(toggles.getPreferredSize().height);

		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		CVS.ComponentsV2.ComponentPanel separatorPanel = new CVS.ComponentsV2.ComponentPanel();
		separatorPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 1));
		separatorPanel.setLayout(new BoxLayout(separatorPanel, BoxLayout.X_AXIS));
		separatorPanel.add(separator);

		CVS.ComponentsV2.ComponentPanel leftColumn = new CVS.ComponentsV2.ComponentPanel();
		leftColumn.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		leftColumn.setLayout(new BoxLayout(leftColumn, BoxLayout.Y_AXIS));
		leftColumn.add(pluginWrapper);
		leftColumn.add(Box.createVerticalStrut(20));
		leftColumn.add(separatorPanel);
		leftColumn.add(Box.createVerticalStrut(20));
		leftColumn.add(togglesWrapper);
		leftColumn.add(Box.createVerticalGlue());

		CVS.ComponentsV2.ComponentPanel rightColumn = new CVS.ComponentsV2.ComponentPanel();
		rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
		rightColumn.add(arrows);
		rightColumn.add(profitLoss);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(horizontalLine);
		rightColumn.add(Box.createVerticalGlue());

		CVS.ComponentsV2.ComponentPanel columns = new CVS.ComponentsV2.ComponentPanel();
		columns.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		columns.setLayout(new GridLayout(1, 2, 5, 5));
		columns.add(leftColumn);
		columns.add(rightColumn);

		CVS.ComponentsV2.ComponentPanel content = new CVS.ComponentsV2.ComponentPanel();
		content.setLayout(new BorderLayout());
		content.add(columns, BorderLayout.NORTH);
		// pluginPanel is added only when order entry is enabled, matching applySettings, which
		// commits it only in that case.
		if (options.isOrderEntryEnabled()) {
			content.add(pluginPanel, BorderLayout.CENTER);
		}

		JScrollPane sp = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(BorderFactory.createEmptyBorder());
		setScrollSpeed(sp);
		return sp;
	}

	/**
	 * Turns the order entry editors on or off as a group and also stores en in the Enable Slider
	 * View Tooltip property; the place order combo stays off while the extended feature gate is
	 * on.
	 */
	void setEnabledState(boolean en) {
		ChartPluginSettings p1 = this.chartSettings.getOrderEntrySettings(); 
		TradingPadSettings pag = p1.getTradingPad();
		PropertyContainer orderEntrySettings = p1.getSettings();

		Property enable = orderEntrySettings.getProperty("Enable Slider View Tooltip");
		enable.setValue(Boolean.valueOf(en));

		Property prop1 = orderEntrySettings.getProperty("Rescale To Fit Orders And Positions");

		CVS.ComponentsV2.CVSCheckBox oapCheckBox = (CVS.ComponentsV2.CVSCheckBox)prop1.getOrCreateComponent();
		((CVS.ComponentsV2.CVSCheckBox) prop1.getOrCreateComponent()).setEnabled(en);

		((CVS.ComponentsV2.CVSCheckBox) orderEntrySettings.getProperty("Show Profit / Loss Line on Chart").getOrCreateComponent()).setEnabled(en);
		((CVS.ComponentsV2.CVSCheckBox) orderEntrySettings.getProperty("Show Orders on the Chart").getOrCreateComponent()).setEnabled(en);
		this.positionPanel.setEnabled(en);
		this.orderPanel.setEnabled(en);
		((CVS.ComponentsV2.CVSCheckBox) orderEntrySettings.getProperty("Show Orders And Positions Outside Visible Timeframe").getOrCreateComponent()).setEnabled(en);
		((JComboBox) pag.getSettings().getProperty("Trading Bar State").getOrCreateComponent()).setEnabled(en);
		JComboBox placeOrderCombo = (JComboBox) orderEntrySettings.getProperty("Place Order Type").getOrCreateComponent();
		if(CVS.FeatureGate.isExtendedFeatureOn())
		{
			placeOrderCombo.setEnabled(false);
		}
		else
		{
			placeOrderCombo.setEnabled(en);
		}

		// pluginPanel and the trade pad toggle property are null checked; the other looked-up
		// properties are used without a check.
		if (this.pluginPanel != null)
			this.pluginPanel.setEnabled(en);

		// The trade pad toggle property lives in the drawing settings, not the order entry
		// settings.
		Property prop = this.chartSettings.getDrawing().getProperties().getProperty("id_show_trade_pad_toggle");
		if (prop != null)
			((JCheckBox) prop.getOrCreateComponent()).setEnabled(en);
	}

	//Create the advanced tab content:
	private JComponent buildAdvancedTab(ChartOptions options) {
		// Builds the Advanced tab from font groups, information point, status item, cursor
		// outline, info bar, future scroll, two checkbox grids, session info and a preview, placed
		// with SpringLayout.
		ChartSettings3 drawingSettings = this.chartSettings.getDrawing();
		PropertyContainer drawingProperties = drawingSettings.getProperties();
		// Checkboxes are 27 W widths plus 50 wide and the font height plus 6 high; with an 8 pixel
		// W and a 15 pixel height that is 266 by 21.
		int checkBoxWidth = fontMetrics.charWidth('W') * 27 + 50;
		int rowHeight = fontMetrics.getHeight() + 6;
		Dimension checkBoxSize = new Dimension(checkBoxWidth, rowHeight);

		CVS.ComponentsV2.ComponentPanel scalesFont = new CVS.ComponentsV2.ComponentPanel();
		Property autoAdjust = drawingProperties.getProperty("Auto adjust font size");
		CVS.ComponentsV2.ComponentPanel autoAdjustPanel = new CVS.ComponentsV2.ComponentPanel();
		autoAdjustPanel.setLayout(new BorderLayout());
		JCheckBox autoAdjustCheckBox = (JCheckBox) autoAdjust.getOrCreateComponent();
		autoAdjustCheckBox.setFont(labelFont);
		autoAdjustCheckBox.setText(Messages.getMessage("Properties", "Auto adjust font size"));
		autoAdjustPanel.add(autoAdjustCheckBox);
		autoAdjustPanel.setFixedHeight(rowHeight);
		// The scale font size field is editable only while auto adjust is off; onPropertyChanged
		// keeps this in step when the checkbox changes.
		boolean scaleSizeEnabled = !(Boolean) autoAdjust.getValue();
		scaleFontPanel.setSizeEnabled(scaleSizeEnabled);
		scalesFont.setLayout(new BoxLayout(scalesFont, BoxLayout.Y_AXIS));
		scalesFont.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Scales Font"));
		titledBorder.setTitleFont(labelFont);
		scalesFont.setBorder(titledBorder);
		scalesFont.add(Box.createVerticalStrut(5));
		scalesFont.add(autoAdjustPanel);
		scalesFont.add(Box.createVerticalStrut(5));
		scalesFont.add(scaleFontPanel);
		scalesFont.add(Box.createVerticalStrut(5));

		CVS.ComponentsV2.ComponentPanel infoFont = new CVS.ComponentsV2.ComponentPanel();
		Property useScalesSize = drawingProperties.getProperty("Info Use scales font size");
		CVS.ComponentsV2.ComponentPanel useScalesPanel = new CVS.ComponentsV2.ComponentPanel();
		useScalesPanel.setLayout(new BorderLayout());
		JCheckBox useScalesCheckBox = (JCheckBox) useScalesSize.getOrCreateComponent();
		useScalesCheckBox.setFont(labelFont);
		useScalesCheckBox.setText(Messages.getMessage("Properties", "Use scales font size"));
		useScalesPanel.add(useScalesCheckBox, BorderLayout.CENTER);
		useScalesPanel.setFixedHeight(rowHeight);
		// Likewise the info font size is editable only while it does not follow the scales font
		// size.
		boolean infoSizeEnabled = !(Boolean) useScalesSize.getValue();
		infoFontPanel.setSizeEnabled(infoSizeEnabled);
		infoFont.setLayout(new BoxLayout(infoFont, BoxLayout.Y_AXIS));
		infoFont.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		int sizeFieldHeight = scaleFontPanel.getSizeField().getPreferredSize().height;
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Info Font"));
		titledBorder.setTitleFont(labelFont);
		infoFont.setBorder(titledBorder);
		infoFont.add(Box.createVerticalStrut(5));
		infoFont.add(useScalesPanel);
		infoFont.add(Box.createVerticalStrut(sizeFieldHeight + 5));
		infoFont.add(infoFontPanel);
		infoFont.add(Box.createVerticalStrut(5));

		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_status_item"));
		titledBorder.setTitleFont(labelFont);
		CVS.ComponentsV2.ComponentPanel fontChoice = new CVS.ComponentsV2.ComponentPanel();
		CVS.ComponentsV2.RadioGroup fontGroup = new CVS.ComponentsV2.RadioGroup();
		fontGroup.add(frameFontButton);
		fontGroup.add(appFontButton);
		fontChoice.setLayout(new GridLayout(1, 2, 5, 5));
		fontChoice.add(frameFontButton);
		fontChoice.add(appFontButton);
		CVS.ComponentsV2.ComponentPanel statusItem = new CVS.ComponentsV2.ComponentPanel();
		statusItem.setBorder(titledBorder);
		statusItem.setLayout(new GridLayout(3, 1));
		statusItem.add(fontChoice);
		statusItem.add(this.chartSettings.getDrawing().getProperties().getProperty("id_show_tools_pad_toggle").getOrCreateComponent());
		// The trade pad toggle row is added only with order entry; a null chartOptions counts as
		// none.
		if (chartOptions != null ? chartOptions.hasOrderEntry() : false) {
			statusItem.add(this.chartSettings.getDrawing().getProperties().getProperty("id_show_trade_pad_toggle").getOrCreateComponent());
		}

		CVS.ComponentsV2.ComponentPanel infoPoint = new CVS.ComponentsV2.ComponentPanel();
		CVS.ComponentsV2.RadioGroup pointGroup = new CVS.ComponentsV2.RadioGroup();
		pointGroup.add(lastChartPointButton);
		pointGroup.add(lastViewportPointButton);
		String infoPointTitle = Messages.getMessage("Properties", "Default Information Point");
		titledBorder = BorderFactory.createTitledBorder(infoPointTitle);
		titledBorder.setTitleFont(labelFont);
		infoPoint.setBorder(titledBorder);
		// The group's width follows the localized title plus 80 pixels.
		int infoPointWidth = fontMetrics.stringWidth(infoPointTitle) + 80;
		infoPoint.setLayout(new BoxLayout(infoPoint, BoxLayout.Y_AXIS));
		infoPoint.add(lastChartPointButton);
		infoPoint.add(lastViewportPointButton);
		infoPoint.setFixedWidth(infoPointWidth);

		OutlineSettingsPanel cursorOutline = new OutlineSettingsPanel(this.chartSettings);
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Cursor Outline"));
		titledBorder.setTitleFont(labelFont);
		cursorOutline.setBorder(titledBorder);

		CVS.ComponentsV2.ComponentPanel infoBar = new CVS.ComponentsV2.ComponentPanel();
		// Rows are placed by incrementing gbc.gridy; with price support the rows are info bar,
		// contract, open, high and low, time and the editor (0 to 5), without it the editor lands
		// on row 3.
		infoBar.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JCheckBox showInfoBar = (JCheckBox) drawingProperties.getProperty("Show Info Bar").getOrCreateComponent();
		showInfoBar.setFont(labelFont);
		showInfoBar.setText(Messages.getMessage("Properties", "Show Info Bar"));
		showInfoBar.setMinimumSize(checkBoxSize);
		showInfoBar.setPreferredSize(checkBoxSize);
		showInfoBar.setMaximumSize(checkBoxSize);
		infoBar.add(showInfoBar, gbc);
		gbc.gridy++;
		JCheckBox showContract = (JCheckBox) drawingProperties.getProperty("Show Contract").getOrCreateComponent();
		showContract.setFont(labelFont);
		showContract.setText(Messages.getMessage("Properties", "Show Contract"));
		showContract.setMinimumSize(checkBoxSize);
		showContract.setPreferredSize(checkBoxSize);
		showContract.setMaximumSize(checkBoxSize);
		infoBar.add(showContract);
		infoBar.add(showContract, gbc);
		gbc.gridy++;
		// Open and high/low rows appear only when chartOptions supports price.
		if (chartOptions.supportsPrice()) {
			JCheckBox showOpen = (JCheckBox) drawingProperties.getProperty("Show Open Price").getOrCreateComponent();
			showOpen.setFont(labelFont);
			showOpen.setText(Messages.getMessage("Properties", "Show Open Price"));
			showOpen.setMinimumSize(checkBoxSize);
			showOpen.setPreferredSize(checkBoxSize);
			showOpen.setMaximumSize(checkBoxSize);
			infoBar.add(showOpen);
			infoBar.add(showOpen, gbc);
			gbc.gridy++;
		}
		if (chartOptions.supportsPrice()) {
			JCheckBox showHighLow = (JCheckBox) drawingProperties.getProperty("Show High and Low Prices").getOrCreateComponent();
			showHighLow.setFont(labelFont);
			showHighLow.setText(Messages.getMessage("Properties", "Show High and Low Prices"));
			showHighLow.setMinimumSize(checkBoxSize);
			showHighLow.setPreferredSize(checkBoxSize);
			showHighLow.setMaximumSize(checkBoxSize);
			infoBar.add(showHighLow);
			infoBar.add(showHighLow, gbc);
			gbc.gridy++;
		}
		JCheckBox showTime = (JCheckBox) drawingProperties.getProperty("Show Time").getOrCreateComponent();
		showTime.setFont(labelFont);
		showTime.setText(Messages.getMessage("Properties", "Show Time"));
		showTime.setMinimumSize(checkBoxSize);
		showTime.setPreferredSize(checkBoxSize);
		showTime.setMaximumSize(checkBoxSize);
		infoBar.add(showTime);
		infoBar.add(showTime, gbc);
		gbc.gridy++;
		// The info bar editor is told whether prices and volume can be shown.
		boolean infoBarPrices = options.supportsInfoBarPrices();
		boolean infoBarVolume = options.supportsInfoBarVolume();
		infoBarPanel = new TimestampEditor(drawingSettings, infoBarPrices, infoBarVolume);
		infoBarPanel.setFont(labelFont);
		infoBar.add(infoBarPanel, gbc);
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Info Bar"));
		titledBorder.setTitleFont(labelFont);
		infoBar.setBorder(titledBorder);

		JPanel futureScroll = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Scroll into the future"));
		titledBorder.setTitleFont(labelFont);
		futureScroll.setBorder(titledBorder);
		futureScroll.setLayout(new GridLayout(2, 1));
		JPanel futureIntervals = new JPanel();
		futureIntervals.setLayout(new BoxLayout(futureIntervals, BoxLayout.X_AXIS));
		JLabel intervalsLabel = new JLabel(Messages.getMessage("Properties", "Number Of Future Intervals"));
		intervalsLabel.setFont(labelFont);
		CVS.ComponentsV2.editors.IntegerEditor intervalsField = (CVS.ComponentsV2.editors.IntegerEditor) this.chartSettings.getSettings().getProperty("Scroll Forward").getOrCreateComponent();
		intervalsField.setFont(labelFont);
		// The future intervals field is six W widths plus 25 wide and one row high.
		intervalsField.setFixedSize(fontMetrics.charWidth('W') * 6 + 25, rowHeight);
		futureIntervals.add(Box.createHorizontalStrut(5));
		futureIntervals.add(intervalsLabel);
		futureIntervals.add(Box.createHorizontalStrut(10));
		futureIntervals.add(intervalsField);
		futureScroll.add(futureIntervals);
		CVS.ComponentsV2.CVSCheckBox changeAtDrag = (CVS.ComponentsV2.CVSCheckBox) this.chartSettings.getSettings().getProperty("updateNoOfFuturePointsAtChartDrag").getOrCreateComponent();
		changeAtDrag.setText(Messages.getMessage("Properties", "Change At Chart Drag"));
		futureScroll.add(changeAtDrag);

		CVS.ComponentsV2.ComponentPanel displayOptions = new CVS.ComponentsV2.ComponentPanel();
		displayOptions.setLayout(new GridLayout(4, 2));
		JCheckBox bestFit = (JCheckBox) drawingProperties.getProperty("Always Best Fit At Resize").getOrCreateComponent();
		bestFit.setFont(labelFont);
		bestFit.setText(Messages.getMessage("Properties", "Always Best Fit At Resize"));
		bestFit.setMinimumSize(checkBoxSize);
		bestFit.setPreferredSize(checkBoxSize);
		bestFit.setMaximumSize(checkBoxSize);
		displayOptions.add(bestFit);
		JCheckBox retainGap = (JCheckBox) drawingProperties.getProperty("Retain Gap At Contract Change").getOrCreateComponent();
		retainGap.setFont(labelFont);
		retainGap.setText(Messages.getMessage("Properties", "Retain Gap At Contract Change"));
		retainGap.setMinimumSize(checkBoxSize);
		retainGap.setPreferredSize(checkBoxSize);
		retainGap.setMaximumSize(checkBoxSize);
		displayOptions.add(retainGap);
		JCheckBox statusBar = (JCheckBox) this.chartSettings.getSettings().getProperty("Show Status Bar").getOrCreateComponent();
		statusBar.setFont(labelFont);
		statusBar.setText(Messages.getMessage("Properties", "Show Status Bar"));
		statusBar.setMinimumSize(checkBoxSize);
		statusBar.setPreferredSize(checkBoxSize);
		statusBar.setMaximumSize(checkBoxSize);
		displayOptions.add(statusBar);
		JCheckBox chartSideValue = (JCheckBox) drawingProperties.getProperty("showChartSideValue").getOrCreateComponent();
		chartSideValue.setFont(labelFont);
		chartSideValue.setText(Messages.getMessage("Properties", "showChartSideValue"));
		chartSideValue.setMinimumSize(checkBoxSize);
		chartSideValue.setPreferredSize(checkBoxSize);
		chartSideValue.setMaximumSize(checkBoxSize);
		displayOptions.add(chartSideValue);
		JCheckBox suspendResumeGrid = (JCheckBox) drawingProperties.getProperty("showSuspendResumeGrid").getOrCreateComponent();
		suspendResumeGrid.setFont(labelFont);
		suspendResumeGrid.setText(Messages.getMessage("Properties", "showSuspendResumeGrid"));
		suspendResumeGrid.setMinimumSize(checkBoxSize);
		suspendResumeGrid.setPreferredSize(checkBoxSize);
		suspendResumeGrid.setMaximumSize(checkBoxSize);
		displayOptions.add(suspendResumeGrid);
		JCheckBox indicatorsSideValues = (JCheckBox) drawingProperties.getProperty("showIndicatorsSideValues").getOrCreateComponent();
		indicatorsSideValues.setFont(labelFont);
		indicatorsSideValues.setText(Messages.getMessage("Properties", "showIndicatorsSideValues"));
		indicatorsSideValues.setMinimumSize(checkBoxSize);
		indicatorsSideValues.setPreferredSize(checkBoxSize);
		indicatorsSideValues.setMaximumSize(checkBoxSize);
		displayOptions.add(indicatorsSideValues);
		JCheckBox antialiasing = (JCheckBox) drawingProperties.getProperty("enableAntialiasing").getOrCreateComponent();
		antialiasing.setFont(labelFont);
		antialiasing.setText(Messages.getMessage("Properties", "enableAntialiasing"));
		antialiasing.setMinimumSize(checkBoxSize);
		antialiasing.setPreferredSize(checkBoxSize);
		antialiasing.setMaximumSize(checkBoxSize);
		displayOptions.add(antialiasing);
		JCheckBox quotedInstrument = (JCheckBox) drawingProperties.getProperty("showQuotedInstrument").getOrCreateComponent();
		quotedInstrument.setFont(labelFont);
		quotedInstrument.setText(Messages.getMessage("Properties", "showQuotedInstrument"));
		quotedInstrument.setMinimumSize(checkBoxSize);
		quotedInstrument.setPreferredSize(checkBoxSize);
		quotedInstrument.setMaximumSize(checkBoxSize);
		displayOptions.add(quotedInstrument);
		displayOptions.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 5, 2),
				BorderFactory.createTitledBorder("")));

		CVS.ComponentsV2.ComponentPanel advancedOptions = new CVS.ComponentsV2.ComponentPanel();
		// The grid gets 4 rows when usesExtendedAdvancedGrid is true, otherwise 3; it holds five
		// checkboxes, six when time based filters are supported.
		if (options.usesExtendedAdvancedGrid()) {
			advancedOptions.setLayout(new GridLayout(4, 2));
		} else {
			advancedOptions.setLayout(new GridLayout(3, 2));
		}
		JCheckBox ignoreCache = (JCheckBox) this.chartSettings.getSettings().getProperty("Ignore Charts Cache at Reload").getOrCreateComponent();
		ignoreCache.setFont(labelFont);
		ignoreCache.setText(Messages.getMessage("Properties", "Ignore Charts Cache at Reload"));
		ignoreCache.setMinimumSize(checkBoxSize);
		ignoreCache.setPreferredSize(checkBoxSize);
		ignoreCache.setMaximumSize(checkBoxSize);
		advancedOptions.add(ignoreCache);
		JCheckBox tooltipTextBox = (JCheckBox) this.chartSettings.getSettings().getProperty("Chart Tooltip Text Box").getOrCreateComponent();
		tooltipTextBox.setFont(labelFont);
		tooltipTextBox.setText(Messages.getMessage("Properties", "Chart Tooltip Text Box"));
		tooltipTextBox.setMinimumSize(checkBoxSize);
		tooltipTextBox.setPreferredSize(checkBoxSize);
		tooltipTextBox.setMaximumSize(checkBoxSize);
		advancedOptions.add(tooltipTextBox);
		JCheckBox printScreenColors = (JCheckBox) this.chartSettings.getSettings().getProperty("Print With Colors From Screen").getOrCreateComponent();
		printScreenColors.setFont(labelFont);
		printScreenColors.setText(Messages.getMessage("Properties", "id_print_using_screen_colors"));
		printScreenColors.setMinimumSize(checkBoxSize);
		printScreenColors.setPreferredSize(checkBoxSize);
		printScreenColors.setMaximumSize(checkBoxSize);
		advancedOptions.add(printScreenColors);
		JCheckBox hideIndicatorsScale = (JCheckBox) this.chartSettings.getDrawing().getProperties().getProperty("Hide Indicators Values Scale").getOrCreateComponent();
		hideIndicatorsScale.setText(Messages.getMessage("Properties", "Hide Indicators Values Scale"));
		hideIndicatorsScale.setMinimumSize(checkBoxSize);
		hideIndicatorsScale.setPreferredSize(checkBoxSize);
		hideIndicatorsScale.setMaximumSize(checkBoxSize);
		advancedOptions.add(hideIndicatorsScale);
		if (options.supportsTimeBasedFilters()) {
			JCheckBox timeBasedFilters = (JCheckBox) this.chartSettings.getSettings().getProperty("enableTimeBasedFilters").getOrCreateComponent();
			timeBasedFilters.setText(Messages.getMessage("Properties", "enableTimeBasedFilters"));
			timeBasedFilters.setMinimumSize(checkBoxSize);
			timeBasedFilters.setPreferredSize(checkBoxSize);
			timeBasedFilters.setMaximumSize(checkBoxSize);
			advancedOptions.add(timeBasedFilters);
		}
		JCheckBox interpolate = (JCheckBox) this.chartSettings.getDrawing().getProperties().getProperty("interpolate with values scale").getOrCreateComponent();
		interpolate.setText(Messages.getMessage("Properties", "interpolate with values scale"));
		interpolate.setMinimumSize(checkBoxSize);
		interpolate.setPreferredSize(checkBoxSize);
		interpolate.setMaximumSize(checkBoxSize);
		advancedOptions.add(interpolate);
		advancedOptions.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 5, 2),
				BorderFactory.createTitledBorder("")));

		CVS.ComponentsV2.ComponentPanel sessionInfo = new CVS.ComponentsV2.ComponentPanel();
		sessionInfo.setLayout(new BoxLayout(sessionInfo, BoxLayout.Y_AXIS));
		JCheckBox sessionOpen = (JCheckBox) drawingProperties.getProperty("Session Show Open").getOrCreateComponent();
		sessionOpen.setText(Messages.getMessage("Properties", "id_show_open"));
		sessionOpen.setMinimumSize(checkBoxSize);
		sessionOpen.setPreferredSize(checkBoxSize);
		sessionOpen.setMaximumSize(checkBoxSize);
		sessionInfo.add(sessionOpen);
		JCheckBox sessionHighLow = (JCheckBox) drawingProperties.getProperty("Session Show High and Low").getOrCreateComponent();
		sessionHighLow.setText(Messages.getMessage("Properties", "id_show_high_low"));
		sessionHighLow.setMinimumSize(checkBoxSize);
		sessionHighLow.setPreferredSize(checkBoxSize);
		sessionHighLow.setMaximumSize(checkBoxSize);
		sessionInfo.add(sessionHighLow);
		JCheckBox sessionVolume = (JCheckBox) drawingProperties.getProperty("Session Show Volume").getOrCreateComponent();
		sessionVolume.setText(Messages.getMessage("Properties", "id_show_volume"));
		sessionVolume.setMinimumSize(checkBoxSize);
		sessionVolume.setPreferredSize(checkBoxSize);
		sessionVolume.setMaximumSize(checkBoxSize);
		sessionInfo.add(sessionVolume);
		sessionInfo.add(Box.createHorizontalGlue());
		// Session info uses its own titled border with the label font, nested inside an empty
		// margin.
		TitledBorder sessionBorder = new TitledBorder(Messages.getMessage("Properties", "id_info_box_area"));
		sessionBorder.setTitleFont(labelFont);
		sessionInfo.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 5, 2),
				BorderFactory.createTitledBorder(sessionBorder)));

		CVS.ComponentsV2.ComponentPanel infoPreview = new CVS.ComponentsV2.ComponentPanel();
		infoPreview.setBorder(BorderFactory.createLoweredBevelBorder());
		// Second preview bound to the same clone, repainted by onPropertyChanged.
		infoPreviewPane = new ChartPanel2(this.chartSettings, chartOptions);
		infoPreview.setLayout(new BorderLayout());
		infoPreview.add(infoPreviewPane, BorderLayout.CENTER);

		// build layout
		CVS.ComponentsV2.ComponentPanel advancedPanel = new CVS.ComponentsV2.ComponentPanel();
		SpringLayout layout = new SpringLayout();
		advancedPanel.setLayout(layout);
		advancedPanel.add(infoPoint);
		advancedPanel.add(infoFont);
		advancedPanel.add(futureScroll);
		advancedPanel.add(cursorOutline);
		advancedPanel.add(infoBar);
		advancedPanel.add(scalesFont);
		advancedPanel.add(statusItem);
		advancedPanel.add(advancedOptions);
		advancedPanel.add(sessionInfo);
		advancedPanel.add(displayOptions);
		advancedPanel.add(infoPreview);

		Spring padx = Spring.constant(5);
		Spring pady = Spring.constant(5);
		Spring initialPadx = Spring.constant(0);
		Spring initialPady = Spring.constant(0);

		// The listed groups share the widest width; the first row groups share the tallest height.
		Vector<JComponent> components = new Vector<JComponent>();
		components.add(scalesFont);
		components.add(statusItem);
		components.add(infoFont);
		components.add(infoBar);
		components.add(futureScroll);
		components.add(cursorOutline);
		Spring maxWide = SpringUtil.getMaxWidth(layout, components);
		SpringUtil.setWidths(layout, components, maxWide);

		components.clear();
		components.add(scalesFont);
		components.add(infoFont);
		components.add(infoPoint);
		SpringUtil.setHeights(layout, components, SpringUtil.getMaxHeight(layout, components));

		//Set the first row
		SpringLayout.Constraints scalesCons = layout.getConstraints(scalesFont);
		// First row: scales font, info font and the information point group, left to right with 5
		// pixel gaps.
		scalesCons.setX(padx);
		scalesCons.setY(pady);
		scalesCons.setWidth(maxWide);

		SpringLayout.Constraints infoFontCons = layout.getConstraints(infoFont);
		infoFontCons.setX(Spring.sum(scalesCons.getConstraint("East"), padx));
		infoFontCons.setY(pady);
		infoFontCons.setWidth(maxWide);

		SpringLayout.Constraints infoPointCons = layout.getConstraints(infoPoint);
		infoPointCons.setX(Spring.sum(infoFontCons.getConstraint("East"), padx));
		infoPointCons.setY(pady);

		//Set the left column
		SpringLayout.Constraints statusCons = layout.getConstraints(statusItem);
		statusCons.setX(padx);
		statusCons.setY(Spring.sum(scalesCons.getConstraint("South"), pady));

		SpringLayout.Constraints outlineCons = layout.getConstraints(cursorOutline);
		outlineCons.setX(padx);
		outlineCons.setY(Spring.sum(statusCons.getConstraint("South"), pady));

		// The option grid sits beside the status item at the same y, as tall as the cursor outline
		// and as wide as info font plus information point plus the gap.
		SpringLayout.Constraints advancedCons = layout.getConstraints(advancedOptions);
		advancedCons.setX(Spring.sum(statusCons.getConstraint("East"), padx));
		advancedCons.setY(statusCons.getY());
		advancedCons.setWidth(Spring.sum(Spring.sum(infoFontCons.getWidth(), infoPointCons.getWidth()), padx));
		advancedCons.setHeight(outlineCons.getHeight());

		SpringLayout.Constraints infoBarCons = layout.getConstraints(infoBar);
		infoBarCons.setX(padx);
		infoBarCons.setY(Spring.sum(outlineCons.getConstraint("South"), pady));

		SpringLayout.Constraints sessionCons = layout.getConstraints(sessionInfo);
		sessionCons.setX(padx);
		sessionCons.setY(Spring.sum(infoBarCons.getConstraint("South"), pady));
		sessionCons.setWidth(infoBarCons.getWidth());

		SpringLayout.Constraints futureCons = layout.getConstraints(futureScroll);
		futureCons.setX(padx);
		futureCons.setY(Spring.sum(sessionCons.getConstraint("South"), pady));

		//Set the right column
		SpringLayout.Constraints displayCons = layout.getConstraints(displayOptions);
		// Display options sit under the option grid with the same width.
		displayCons.setX(Spring.sum(infoBarCons.getConstraint("East"), padx));
		displayCons.setY(Spring.sum(advancedCons.getConstraint("South"), pady));
		displayCons.setWidth(Spring.sum(Spring.sum(infoFontCons.getWidth(), infoPointCons.getWidth()), padx));

		SpringLayout.Constraints previewCons = layout.getConstraints(infoPreview);
		previewCons.setX(Spring.sum(outlineCons.getConstraint("East"), padx));
		previewCons.setY(Spring.sum(displayCons.getConstraint("South"), pady));
		previewCons.setWidth(Spring.sum(infoFontCons.getWidth(), infoPointCons.getWidth()));
		// The preview's bottom is pinned 4 pixels above the bottom of the future scroll group, so
		// its height fills whatever the right column leaves.
		previewCons.setConstraint("South", Spring.sum(futureCons.getConstraint("South"), Spring.constant(-4)));

		//Set the master components
		SpringLayout.Constraints panelCons = layout.getConstraints(advancedPanel);
		// The panel ends 7 pixels past the preview and the future scroll group.
		panelCons.setConstraint("East", Spring.sum(previewCons.getConstraint("East"), Spring.constant(7)));
		panelCons.setConstraint("South", Spring.sum(futureCons.getConstraint("South"), Spring.constant(7)));

		JScrollPane sp = new JScrollPane(advancedPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(BorderFactory.createEmptyBorder());
		// Preferred size is the panel's own plus 5 pixels of height.
		sp.setPreferredSize(new Dimension(advancedPanel.getPreferredSize().width, advancedPanel.getPreferredSize().height + 5));
		setScrollSpeed(sp);
		return sp;
	}

	/**
	 * Unlike the container overload, this one passes labelStr to Messages under Properties as a
	 * key and uses property without a null check.
	 */
	private CVS.ComponentsV2.ComponentPanel labeledControl(String labelStr, Property property) {
		CVS.ComponentsV2.ComponentPanel panel = new CVS.ComponentsV2.ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		JLabel label = new JLabel(Messages.getMessage("Properties", labelStr));
		label.setFont(labelFont);
		panel.add(label);
		panel.add(Box.createHorizontalGlue());

		JComponent component = property.getOrCreateComponent();
		component.setFont(labelFont);
		int width = fontMetrics.charWidth('W') * 6 + 30;
		int height = fontMetrics.getHeight() + 6;
		Dimension size = new Dimension(width, height);
		component.setMinimumSize(size);
		component.setPreferredSize(size);
		component.setMaximumSize(size);
		panel.add(component);
		return panel;
	}

	/**
	 * Slider rows use the label text as given and a non-focusable slider six W widths plus 30 wide
	 * and 20 high, label west and slider east.
	 */
	private CVS.ComponentsV2.ComponentPanel labeledControl(String labelStr, CVS.ComponentsV2.TransparencySlider s) {
		CVS.ComponentsV2.ComponentPanel panel = new CVS.ComponentsV2.ComponentPanel ();

		int width = fontMetrics.charWidth('W') * 6 + 30; 

		s.setFocusable(false);

		s.setFixedSize(width, 20);

		panel.setLayout(new BorderLayout()); 
		JLabel label = new JLabel(labelStr);

		label.setFont(labelFont);

		panel.add(label, BorderLayout.WEST);
		panel.add(s, BorderLayout.EAST);
		return panel;
	}

	/**
	 * True only when the popup closed through Apply since it was last shown.
	 */
	public boolean isApplied() {
		return applyPending;
	}

	/**
	 * Resets the apply flags and attaches property listeners before the parent shows the popup,
	 * then fits it to the screen.
	 */
	@Override
	protected void beforeShow() {
		applyPending = false;
		dirty = false;
		registerObservers();
		super.beforeShow();
		super.fitToScreen();
	}

	/**
	 * Detaches the listeners attached in beforeShow before the parent hides the popup.
	 */
	@Override
	protected void beforeHide() {
		unregisterObservers();
		super.beforeHide();
	}

	/**
	 * Returns the working copy, which holds the edits whether or not Apply ran.
	 */
	public ChartSettings2 getChartSettings() {
		return chartSettings;
	}

	/**
	 * Only repaints the style renderer; the property argument is not used.
	 */
	void onPreviewChanged(Property p) {
		if (this.chartPreview != null)
			this.chartPreview.repaint();
	}

	/**
	 * Keeps related settings in step with the changed property, then repaints both previews and
	 * the style renderer.
	 */
	void onPropertyChanged(Property p) {
		// Passed as the last argument to every getAdjustedColor call below.
		boolean adjust = true;
		PropertyContainer settings = this.chartSettings.getDrawing().getProperties();
		PropertyContainer tooltipSettings = this.chartSettings.getTooltipSettings().getSettings();

		ChartDisplayOptions chartModel = this.chartSettings.getChartModel();

		String propName = p.getName();

		// The two font size toggles enable the size field only when the box is unchecked.
		if (propName.equals("Auto adjust font size"))
		{
			boolean sizeEnabled = !((Boolean) p.getValue()).booleanValue();
			scaleFontPanel.setSizeEnabled(sizeEnabled);
		}
		else if (propName.equals("Info Use scales font size"))
		{
			boolean sizeEnabled = !((Boolean) p.getValue()).booleanValue();
			infoFontPanel.setSizeEnabled(sizeEnabled);
		}
		else if (propName.equals("Background")) {
			// derive all dependent colors from the new background
			Color currentColor = (Color) p.getValue();
			// Grid and future line share one color computed from the background.
			Color gridColor = gridColorFor(currentColor);
			Color futureLineColor = gridColor;
			// Series colors default to green (0, 165, 0) and move away only when too similar to
			// the background.
			Color seriesColor = ensureDistinct(currentColor, new Color(0, 165, 0));
			// The cursor color is the background's complement, adjusted when the complement is
			// still similar to it.
			Color scrollColor = darkenForContrast(currentColor);
			Color scrollTextColor = ColorUtils.getAdjustedColor(scrollColor, null, adjust);
			Color valuesColor = ColorUtils.getAdjustedColor(currentColor, null, adjust);
			// Scale lines are red, brightened on a dark background and darkened on a light one.
			Color scaleLineColor = ColorUtil.isDark(currentColor) ? ColorUtils.adjustBrightness(Color.RED) : ColorUtils.darken(Color.RED);
			Color separatorColor = contrastColor(currentColor, gridColor);
			// Point and figure X and O start from green and yellow, strongly brightened on dark
			// backgrounds and strongly darkened on light ones.
			Color xColor = pickOpposite(currentColor, Color.GREEN);
			Color oColor = pickOpposite(currentColor, Color.YELLOW);
			// Month marks stay red unless the background is similar to red, in which case the
			// background's complement is used.
			Color monthColor = ColorUtil.isSimilarTo(currentColor, Color.RED) ? ColorUtil.complementOf(currentColor) : Color.RED;

			settings.getProperty("Grid").setValue(gridColor);
			settings.getProperty("futureTimeLine").setValue(futureLineColor);
			settings.getProperty("Values").setValue(valuesColor);
			settings.getProperty("Time").setValue(valuesColor);
			settings.getProperty("SpecialTime").setValue(valuesColor);
			settings.getProperty("SessionSeparatorLine").setValue(separatorColor);
			settings.getProperty("ValuesLine").setValue(scaleLineColor);
			settings.getProperty("TimeLine").setValue(scaleLineColor);
			settings.getProperty("Scroll").setValue(scrollColor);
			settings.getProperty("Scroll Text Color").setValue(scrollTextColor);

			// The derived series colors go to the main series views only, not to overlays.
			chartModel.getViewSettings("Area").getProperty("Area Color").setValue(seriesColor);
			chartModel.getViewSettings("Bars").getProperty("High Bar Color").setValue(seriesColor);
			chartModel.getViewSettings("Bars").getProperty("Low Bar Color").setValue(seriesColor);
			chartModel.getViewSettings("Lines").getProperty("Line Color").setValue(seriesColor);
			chartModel.getViewSettings("Points And Figure").getProperty("X Color").setValue(xColor);
			chartModel.getViewSettings("Points And Figure").getProperty("O Color").setValue(oColor);
			chartModel.getViewSettings("Points And Figure").getProperty("Month Color").setValue(monthColor);
		} else if (propName.equals("BoxBg")) {
			// The info box background sets the information text color and the high and low value
			// colors, starting from dark green (0, 51, 0) and dark red (153, 0, 0).
			Color currentColor = (Color) p.getValue();
			Color infoValuesFontBox = ColorUtils.getAdjustedColor(currentColor, null, adjust);
			Color valueHighColor = ensureDistinct(currentColor, new Color(0, 51, 0));
			Color valueLowColor = ensureDistinct(currentColor, new Color(153, 0, 0));
			settings.getProperty("Information").setValue(infoValuesFontBox);
			settings.getProperty("HighValue").setValue(valueHighColor);
			settings.getProperty("LowValue").setValue(valueLowColor);
		} else if (propName.equals("Tooltip BG")) {
			// Tooltip text color is derived from the new tooltip background.
			Color currentColor = ColorUtils.getAdjustedColor((Color) p.getValue(), null, adjust);
			tooltipSettings.getProperty("Tooltip FG").setValue(currentColor);
		} else if (propName.equals("Scroll"))
		{
			// Changing the cursor color resets its text color to match.
			Color currentColor = ColorUtils.getAdjustedColor((Color) p.getValue(), null, adjust);
			settings.getProperty("Scroll Text Color").setValue(currentColor);
		}

		// The repaint runs for every property, including ones with no branch above.
		this.previewPane.repaint();

		this.infoPreviewPane.repaint();
		if (this.chartPreview != null)
			this.chartPreview.repaint();
	}

	//Properties listener:
	private void registerObservers() {
		// Attaches a fresh PropertiesListener to every property of the chart, drawing, chart
		// model, tooltip and five view containers, then an overlay listener to each overlay's
		// views; an exception stops registration at that point and is reported.
		propertiesListener = new PropertiesListener(this);

		try
		{
			registerPropertyObservers(this.chartSettings.getSettings(), propertiesListener);
			registerPropertyObservers(this.chartSettings.getDrawing().getProperties(), propertiesListener);

			ChartDisplayOptions chartModel = this.chartSettings.getChartModel();
			registerPropertyObservers(chartModel.getSettings(), propertiesListener);
			registerPropertyObservers(this.chartSettings.getTooltipSettings().getSettings(), propertiesListener);

			registerPropertyObservers(chartModel.getViewSettings("Area"), propertiesListener);
			registerPropertyObservers(chartModel.getViewSettings("Bars"), propertiesListener);
			registerPropertyObservers(chartModel.getViewSettings("Candles"), propertiesListener);
			registerPropertyObservers(chartModel.getViewSettings("Lines"), propertiesListener);
			registerPropertyObservers(chartModel.getViewSettings("Points And Figure"), propertiesListener);

			overlayDisplayListener = new OverlayDisplayListener (this);

			ObjectListView overlays = this.chartSettings.getChartMetrics();
			// Each overlay gets listeners on all five data view containers; views it lacks are
			// skipped in registerOverlayObservers.
			for (int i=0; i < overlays.size(); i++)
			{
				ChartStyleSettings chart = (ChartStyleSettings)overlays.get(i);
				registerOverlayObservers(chart, "Area");
				registerOverlayObservers(chart, "Bars");
				registerOverlayObservers(chart, "Candles");
				registerOverlayObservers(chart, "Lines");
				registerOverlayObservers(chart, "Points And Figure");
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "register properties observer");
		}
	}	

	/**
	 * Adds overlayDisplayListener to every non-null property of one data view's settings; a null
	 * style or null view settings are ignored and errors are reported.
	 */
	private void registerOverlayObservers(ChartStyleSettings style, String dataView) {
		if (style == null)
			return;

		try
		{
			PropertyContainer options = style.getViewSettings(dataView);
			if (options == null)
				return;

			ObjectListView properties = options.getModel();
			for (int i=0; i < properties.size(); i++)
			{
				Property p = (Property)properties.get(i);
				if (p != null)
					p.addChangeListener(overlayDisplayListener);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Register overlay display settings listeners");
		}
	}

	/**
	 * Mirrors registerObservers; a null propertiesListener means nothing is registered, so it
	 * returns at once, and both listener fields are cleared at the end.
	 */
	private void unregisterObservers() {
		if (this.propertiesListener == null)
			return;

		try
		{
			unregisterPropertyObservers(this.chartSettings.getSettings(), propertiesListener);
			unregisterPropertyObservers(this.chartSettings.getDrawing().getProperties(), propertiesListener);

			ChartDisplayOptions chartModel = this.chartSettings.getChartModel();
			unregisterPropertyObservers(chartModel.getSettings(), propertiesListener);
			unregisterPropertyObservers(this.chartSettings.getTooltipSettings().getSettings(), propertiesListener);

			unregisterPropertyObservers(chartModel.getViewSettings("Area"), propertiesListener);
			unregisterPropertyObservers(chartModel.getViewSettings("Bars"), propertiesListener);
			unregisterPropertyObservers(chartModel.getViewSettings("Candles"), propertiesListener);
			unregisterPropertyObservers(chartModel.getViewSettings("Lines"), propertiesListener);
			unregisterPropertyObservers(chartModel.getViewSettings("Points And Figure"), propertiesListener);
			// Without an overlay listener the overlay loop is skipped.
			if (overlayDisplayListener == null)
				return;

			ObjectListView overlays = this.chartSettings.getChartMetrics();
			for (int i=0; i < overlays.size(); i++)
			{
				ChartStyleSettings chart = (ChartStyleSettings)overlays.get(i);
				unregisterOverlayObservers(chart, "Area");
				unregisterOverlayObservers(chart, "Bars");
				unregisterOverlayObservers(chart, "Candles");
				unregisterOverlayObservers(chart, "Lines");
				unregisterOverlayObservers(chart, "Points And Figure");
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "unregister properties observer");
		}

		this.propertiesListener = null;
		this.overlayDisplayListener = null;
	}

	/**
	 * Removes overlayDisplayListener from each property of one data view, with the same null
	 * handling as registerOverlayObservers.
	 */
	private void unregisterOverlayObservers(ChartStyleSettings style, String dataView) {
		if (style == null)
			return;

		try
		{
			PropertyContainer options = style.getViewSettings(dataView);
			if (options == null)
				return;

			ObjectListView properties = options.getModel();
			for (int i=0; i < properties.size(); i++)
			{
				Property p = (Property)properties.get(i);
				if (p != null)
					p.removeChangeListener(overlayDisplayListener);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Unregister overlay display settings listeners");
		}
	}

	/**
	 * Walks the container's property names and attaches the listener to each property found; the
	 * container itself is used without a null check.
	 */
	private void registerPropertyObservers(PropertyContainer settings, PropertiesListener propertiesListener) {
		Enumeration properties = settings.propertyNames();
		while (properties.hasMoreElements()) {
			Property prop = settings.getProperty(((String) properties.nextElement()).toString());
			if (prop != null) {
				prop.addChangeListener(propertiesListener);	
			}
		}
	}	

	/**
	 * A null container or listener makes this a no-op.
	 */
	private void unregisterPropertyObservers(PropertyContainer settings, PropertiesListener propertiesListener) {
		if (settings == null || propertiesListener == null)
			return;

		Enumeration properties = settings.propertyNames();
		while (properties.hasMoreElements()) {
			Property prop = settings.getProperty(((String) properties.nextElement()).toString());
			if (prop != null) {
				prop.removeChangeListener(propertiesListener);	
			}
		}
	}	

	/**
	 * Copies control state that is not bound to a property into the clone: plugin flag,
	 * transparencies, zoom mode, cursor choice, Components tab settings, pad settings and info bar
	 * settings.
	 */
	private void applySettings() {
		ChartPluginSettings p = this.chartSettings.getOrderEntrySettings();
		p.setBoolean("Enable Plugin", this.enablePluginCheckBox.isSelected());
		p.setInt("Ord Transp", orderTransparencySlider.getTransparency()); 
		p.setInt("Pos Transp", positionTransparencySlider.getTransparency()); 
		p.setInt("P/L Transp", profitLossTransparencySlider.getTransparency());

		this.chartSettings.getTooltipSettings().setInt("Tooltips Transp", this.tooltipTransparencySlider.getTransparency());
		this.chartSettings.getDrawing().setInt("BoxTrans", this.boxTransparencySlider.getTransparency());
		// A checked box stores Centered Zoom, an unchecked one Default Zoom.
		String center = this.centeredZoomCheckBox.isSelected() ? "Centered Zoom" : "Default Zoom";
		this.chartSettings.getDrawing().setString("Zoom", center);
		applyScrollSelection();

		// Countdown settings are copied only when the Components tab returns some.
		VolumeTradeSettings ws = this.componentsPanel.getCountdownSettings();
		if (ws != null) {
			chartSettings.getVtcSettings().copySettingsFrom(ws);
		}

		this.chartSettings.getRolloverSettings().copyFrom(componentsPanel.getPriceScaleSettings());

		this.chartSettings.getNewsSettings().copyFrom(this.componentsPanel.getKeycloakSettings());

		// Pad settings are committed only when order entry is enabled, the same condition under
		// which buildOrderEntryTab shows pluginPanel.
		if (this.chartOptions.isOrderEntryEnabled()){
			this.chartSettings.getOapSettings().copyFrom(this.pluginPanel.commitSettings());
		}	
		if (this.infoBarPanel != null)
			this.infoBarPanel.saveSettings();
	}

	/**
	 * Branches on command names; many calls also come from buildSettingsTab while the tab is
	 * built, and names with no branch go to the parent.
	 */
	@Override
	protected void onCommand(String command) {

		// Apply sets the flag before closing so the caller sees isApplied true.
		if (command.equals("Apply")) {
			applyPending = true;

			applySettings();

			requestClose();
		} else if (command.equals("Cancel")) {
			// Cancel closes without applySettings, but values that commands already wrote into the
			// clone stay there.
			applyPending = false;
			requestClose();
		} else if (command.equals("Default for New")) {
			// The dialog runs modally; templates are saved only when it returns selected types,
			// and it is disposed either way.
			SaveDefaultsDialog d = new SaveDefaultsDialog();
			d.showDialog(this, true);
			ChartType[] types = d.getSelectedTypes();
			if (types != null) {
				applySettings();
				for (int i = 0; i < types.length; i++) {
					ChartType type = types[i];
					// Each selected chart type gets a template built from the clone's XML, saved
					// as the default and then released.
					ChartTemplate t = new ChartTemplate(type, this.chartSettings.toXmlElement());
					ChartTemplate.saveDefault(t);
					t.release();
				}
			}
			d.dispose();
		} else if (command.equals("Apply to All")) {
			// Same pattern, but the applied clone is handed to open charts of the selected types.
			ApplyToAllDialog d = new ApplyToAllDialog();
			d.showDialog(this, true);
			ChartType[] types = d.getSelectedTypes();
			if (types != null) {
				applySettings();
				applyToCharts(types);
			}
			d.dispose();
		} else if (command.equals("Bars")) {
			// A chart type change rebuilds the main data view pane, stores the new active data
			// view and rebuilds the overlay list for it.
			buildBarsSettings(chartOptions, this.previewContainer, null);
			applyChartTypeChange("Bars");
			buildOverlayPanel(chartOptions);

		} else if (command.equals("Candles")) {
			buildCandlesSettings(chartOptions, this.previewContainer, null);
			applyChartTypeChange("Candles");
			buildOverlayPanel(chartOptions);
		} else if (command.equals("Lines")) {
			buildLinesSettings(chartOptions, this.previewContainer, null);
			applyChartTypeChange("Lines");
			buildOverlayPanel(chartOptions);
		} else if (command.equals("Area")) {
			buildAreaSettings(chartOptions, this.previewContainer, null);
			applyChartTypeChange("Area");
			buildOverlayPanel(chartOptions);

		} else if (command.equals("Point & Figure")) {
			// Point and figure skips the overlay rebuild; buildSeriesList returns no panels for
			// that view.
			buildPointFigureSettings(chartOptions, this.previewContainer, null);
			applyChartTypeChange("Points And Figure");

		} else if (command.equals("Scroll Horizontal") || 
				command.equals("Scroll Vertical") || 
				command.equals("Scroll Crosshair") || 
				command.equals("No Scroll")) {
			// Cursor changes are written to the clone at once, not only on Apply.
			applyScrollSelection();

		} else if (command.equals("last chart point")) {
			this.chartSettings.getChartModel().getSettings().getProperty("Info Last Point").setValue("chart");

		} else if (command.equals("last viewport point")) {
			this.chartSettings.getChartModel().getSettings().getProperty("Info Last Point").setValue("viewport");

		} else if (command.equals("Use Frame Font For Status Item")) {
			this.chartSettings.getDrawing().getProperties().getProperty("Use Font Status Item").setValue("Use frame font for status item");

		} else if (command.equals("Use Application Font For Status Item")) {
			this.chartSettings.getDrawing().getProperties().getProperty("Use Font Status Item").setValue("Use application font for status item");

		} else if (command.equals("Box Transp")) {
			this.chartSettings.getDrawing().setInt("BoxTrans", this.boxTransparencySlider.getTransparency());

		} else if (command.equals("Enable Wicks")) {
			saveWicksSetting();

		} else if (command.equals("Use Chart Left Alignment")) {
			this.chartSettings.getSettings().getProperty("Chart Alignment").setValue("Left Alignment");

		} else if (command.equals("Use Chart Right Alignment")) {
			this.chartSettings.getSettings().getProperty("Chart Alignment").setValue("Right Alignment");

		} else if (command.equals("Right")) {
			this.chartSettings.getDrawing().getProperties().getProperty("Values Scale Position").setValue("Right");

		} else if (command.equals("Left")) {
			this.chartSettings.getDrawing().getProperties().getProperty("Values Scale Position").setValue("Left");
		} else if (command.equals("Buy & Sell Slider") || command.equals("Buy Slider, Sell Slider")) {
			// Both slider commands store whether the combined buy and sell slider is selected.
			boolean o = buySellSliderButton.isSelected();

			this.chartSettings.getOrderEntrySettings().setBoolean("Orders Scale Single Slider", o);

		} else if (command.equals("Themes")) {
			showThemes();
		} else {
			super.onCommand(command);
		}
	}

	/**
	 * Opens the chart theme chooser seeded with the current background; a chosen theme is saved
	 * into the clone, and a null result changes nothing.
	 */
	private void showThemes() {
		Color background = (Color) this.chartSettings.getDrawing().getProperties().getProperty("Background").getValue();
		ModuleConfig g = ThemesManager.getInstance().showThemeChooser(this, "Charts", background);
		if (g != null) 
		{ 
			((ChartsModuleTheme) g).saveTo(this.chartSettings);
		}
	}

	/**
	 * Builds one titled panel per chart metric for the given data view, named by its allocation
	 * id, and registers each with overlayPanelManager; Points And Figure yields an empty list and
	 * any other unknown view skips every metric.
	 */
	private ObjectListView buildSeriesList(ChartOptions options, String dataView) {
		if (dataView.equals("Points And Figure"))
			return new ObjectList().getView();
		ObjectList results = new ObjectList(5);
		// Old registrations are cleared first because this runs again on every chart type change.
		this.overlayPanelManager.clearRegistrations();
		CVS.ComponentsV2.ComponentPanel previousPanel = null;
		ObjectListView chartStyles = this.chartSettings.getChartMetrics();
		for (int i = 0 ; i < chartStyles.size(); i++) {
			String name = ((ChartStyleSettings) chartStyles.get(i)).getAllocationId();

			CVS.ComponentsV2.ComponentPanel jc = new CVS.ComponentsV2.ComponentPanel();
			jc.setName(name);
			if (dataView.equals("Bars"))
				buildBarsSettings(options, jc, name);
			else if (dataView.equals("Area"))
				buildAreaSettings(options, jc, name);
			else if (dataView.equals("Candles"))
				buildCandlesSettings(options, jc, name);
			else if (dataView.equals("Lines"))
				buildLinesSettings(options, jc, name);
			else
				continue;

			// titledBorder here is the border the builder just created for jc.
			this.overlayPanelManager.register(jc, titledBorder);
			results.add(jc); 
		}

		return results.getView();
	}

	/**
	 * Fills p with the Bars rows for the main series when seriesName is null, or for the named
	 * overlay under a numbered title; a null p returns null.
	 */
	private CVS.ComponentsV2.ComponentPanel buildBarsSettings(ChartOptions options, CVS.ComponentsV2.ComponentPanel p, String seriesName) {
		if (p == null)
			return null;
		p.removeAll();
		p.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Bars Settings"));
		titledBorder.setTitleFont(this.labelFont);

		p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
		PropertyContainer seriesSettings = null;

		if (seriesName == null)
		{
			seriesSettings = this.chartSettings.getChartModel().getViewSettings("Bars");
		}
		else
		{
			// The result of lookupChartItem is used without a null check, so the overlay name has
			// to resolve.
			seriesSettings = this.chartSettings.lookupChartItem(seriesName).getViewSettings("Bars");
			HashMap replacements = new HashMap<>(1);
			replacements.put("index", overlayIndexLabel(seriesName));
			String indexUI = Messages.getMessage("Charts", "id_overlay_index", replacements);
			titledBorder.setTitle(indexUI);
			titledBorder.setBorder(overlayBorder);
		}

		p.setBorder(titledBorder);
		String description = Messages.getMessage("Properties", "id_chart_dataview_reference");
		JPanel l = labeledControl(description, seriesSettings, "Reference");
		p.add(l);
		p.add(Box.createVerticalStrut(2));
		p.add(labeledControl(Messages.getMessage("Properties", "Open < Close"), seriesSettings, "High Bar Color"));
		p.add(labeledControl(Messages.getMessage("Properties", "Open > Close"), seriesSettings, "Low Bar Color"));

		// Replaces barStylePanel, so only the newest BarSizePanel is kept for dispose.
		this.barStylePanel = new BarSizePanel(seriesSettings);
		p.add(this.barStylePanel);

		p.add(Box.createVerticalStrut(5));
		p.updateUI();
		return p;
	}

	/**
	 * Same structure as buildBarsSettings with color and width rows; the Price row is added only
	 * for the main series when price is supported.
	 */
	private void buildLinesSettings(ChartOptions options, CVS.ComponentsV2.ComponentPanel p, String seriesName) {
		if (p == null)
			return;

		p.removeAll();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Lines Settings"));
		titledBorder.setTitleFont(this.labelFont);
		p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
		PropertyContainer seriesSettings = null;

		if (seriesName == null)
		{
			seriesSettings = this.chartSettings.getChartModel().getViewSettings("Lines");
		}
		else
		{
			seriesSettings = this.chartSettings.lookupChartItem(seriesName).getViewSettings("Lines");
			HashMap replacements = new HashMap<>(1);
			replacements.put("index", overlayIndexLabel(seriesName));
			String indexUI = Messages.getMessage("Charts", "id_overlay_index", replacements);
			titledBorder.setTitle(indexUI);
			titledBorder.setBorder(overlayBorder);
		}

		p.setBorder(titledBorder);

		p.add(labeledControl(Messages.getMessage("Properties", "Color"), seriesSettings, "Line Color"));
		p.add(labeledControl(Messages.getMessage("Properties", "Width"), seriesSettings, "Line Width"));

		if (seriesName == null) {
			if (options.supportsPrice()){
				if (seriesName == null) {
					PropertyContainer settings = this.chartSettings.getChartModel().getSettings();
					p.add(labeledControl(Messages.getMessage("Properties", "Price"), settings, "DataView Price"));
				}
			}
		}
		p.add(Box.createVerticalStrut(5));
		p.updateUI();
	}

	/**
	 * Same as the lines builder except that the color row edits Area Color.
	 */
	private void buildAreaSettings(ChartOptions options, CVS.ComponentsV2.ComponentPanel p, String seriesName) {
		if (p == null)
			return;

		p.removeAll();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Area Settings"));
		titledBorder.setTitleFont(this.labelFont);
		p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
		PropertyContainer seriesSettings = null;

		if (seriesName == null)
		{
			seriesSettings = this.chartSettings.getChartModel().getViewSettings("Area");
		}
		else
		{
			seriesSettings = this.chartSettings.lookupChartItem(seriesName).getViewSettings("Area");
			HashMap replacements = new HashMap<>(1);
			replacements.put("index", overlayIndexLabel(seriesName));
			String indexUI = Messages.getMessage("Charts", "id_overlay_index", replacements);
			titledBorder.setTitle(indexUI);
			titledBorder.setBorder(overlayBorder);
		}
		p.setBorder(titledBorder);

		p.add(labeledControl(Messages.getMessage("Properties", "Color"), seriesSettings, "Area Color"));
		p.add(labeledControl(Messages.getMessage("Properties", "Width"), seriesSettings, "Line Width"));

		if (seriesName == null) {
			if (options.supportsPrice()){
				if (seriesName == null) {
					PropertyContainer settings = this.chartSettings.getChartModel().getSettings();
					p.add(labeledControl(Messages.getMessage("Properties", "Price"), settings, "DataView Price"));
				}
			}
		}

		p.add(Box.createVerticalStrut(5));
		p.updateUI();
	}

	/**
	 * Main and overlay candles use different builders, chosen by whether seriesName is null.
	 */
	private void buildCandlesSettings(ChartOptions options, CVS.ComponentsV2.ComponentPanel p, String seriesName) {
		if (seriesName != null) {
			buildCandlesOverlayPane(options, p, seriesName);				
		} else {
			buildCandlesMainPane(options, p);
		}
	}

	/**
	 * Rebuilds p under a Candles Settings border and lets CandleEditorPanel fill it from the chart
	 * model; any failure is reported.
	 */
	private void buildCandlesMainPane(ChartOptions options, CVS.ComponentsV2.ComponentPanel p) {
		try
		{
			if (p == null)
				return;

			p.removeAll();
			titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Candles Settings"));
			titledBorder.setTitleFont(this.labelFont);
			p.setBorder(titledBorder);

			ChartDisplayOptions chartModelSettings = this.chartSettings.getChartModel();
			
			new CandleEditorPanel(chartModelSettings).buildContent(p);

			p.updateUI();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "Chart preferences - build candles main pane");
		}
	}
	
	/**
	 * Overlay version: numbered title over overlayBorder, content from the overlay's style
	 * settings.
	 */
	private void buildCandlesOverlayPane(ChartOptions options, CVS.ComponentsV2.ComponentPanel p, String seriesName) {
		try
		{
			if (p == null)
				return;

			p.removeAll();
			
			HashMap replacements = new HashMap<>(1);
			replacements.put("index", overlayIndexLabel(seriesName));
			titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "id_overlay_index", replacements));
			titledBorder.setTitleFont(this.labelFont);
			titledBorder.setBorder(overlayBorder);
			p.setBorder(titledBorder);

			ChartStyleSettings chart = this.chartSettings.lookupChartItem(seriesName);
			
			new CandleEditorPanel(chart).buildContent(p);
			
			p.updateUI();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "Chart preferences - build candles overlay pane");
		}
	}

	/**
	 * Point and figure rows go in a column in the center of p; for an overlay only the title
	 * changes, and the border line stays the default one.
	 */
	private void buildPointFigureSettings(ChartOptions options, CVS.ComponentsV2.ComponentPanel p, String seriesName) {
		if (p == null)
			return;

		p.removeAll();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Point & Figure Settings"));
		titledBorder.setTitleFont(this.labelFont);
		p.setBorder(titledBorder);

		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
		PropertyContainer seriesSettings;

		if (seriesName == null)
		{
			seriesSettings = this.chartSettings.getChartModel().getViewSettings("Points And Figure");
		}
		else
		{
			seriesSettings = this.chartSettings.lookupChartItem(seriesName).getViewSettings("Points And Figure");
			HashMap replacements = new HashMap<>(1);
			replacements.put("index", overlayIndexLabel(seriesName));
			String indexUI = Messages.getMessage("Charts", "id_overlay_index", replacements);
			titledBorder.setTitle(indexUI);
		}

		colorPanel.add(labeledControl(Messages.getMessage("Properties", "X Color"), seriesSettings, "X Color"));
		colorPanel.add(labeledControl(Messages.getMessage("Properties", "O Color"), seriesSettings, "O Color"));
		colorPanel.add(labeledControl(Messages.getMessage("Properties", "Month Color"), seriesSettings, "Month Color"));
		colorPanel.add(labeledControl(Messages.getMessage("Properties", "Size"), seriesSettings, "Bar Size"));

		p.setLayout(new BorderLayout());
		p.add(colorPanel, BorderLayout.CENTER);
		p.updateUI();
	}

	/**
	 * Stores the active data view in the chart model; a failure is reported instead of thrown.
	 */
	private void applyChartTypeChange(String dataViewName) {
		try {
			this.chartSettings.getChartModel().getSettings().getProperty("Active DataView").setValue(dataViewName);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "primary -> set active dataview");
		}
	}

	/**
	 * Delegates to the shared theme grid color rule.
	 */
	private Color gridColorFor(Color bg) {
		return CVS.ComponentsV2.ThemeColors.computeGridColor(bg);
	}

	/**
	 * Brightens fg on a dark background and darkens it on a light one.
	 */
	private Color contrastColor(Color bg, Color fg) {
		Color nc;
		if (ColorUtil.isDark(bg)) {
			nc = ColorUtils.adjustBrightness(fg);
		} else {
			nc = ColorUtils.darken(fg);	
		}
		return nc;
	}

	/**
	 * Keeps fg unless it is too similar to bg, then returns a contrasting variant.
	 */
	private Color ensureDistinct(Color bg, Color fg) {
		if (ColorUtils.isTooSimilar(bg, fg)) {
			return ColorUtil.contrastVariant(bg, fg);
		}
		return fg;
	}

	/**
	 * Strong form of contrastColor: strongly brightened on dark backgrounds, strongly darkened on
	 * light ones.
	 */
	private Color pickOpposite(Color bg, Color fg) {
		if (ColorUtil.isDark(bg)) {
			return ColorUtils.adjustStrong(fg);
		}
		return ColorUtils.darkenStrong(fg);
	}

	/**
	 * Starts from the complement of bg and adjusts it when the two are still similar.
	 */
	private Color darkenForContrast(Color bg) {
		Color compliment = ColorUtil.complementOf(bg);
		if (ColorUtil.isSimilarTo(bg, compliment)) {
			compliment = ColorUtils.adjustForBackground(compliment);
		}
		return compliment;
	}

	/**
	 * Walks the workspace panes and gives the clone to each chart frame whose chart type is one of
	 * the selected ones, comparing types by identity.
	 */
	private void applyToCharts(ChartType[] types) {
		ObjectListView panes = CVS.contentpanes.CVSModulesFactory.getInstance().getWorkspaceInfo();
		for (int i = 0; i < panes.size(); i++) {
			AbstractContentPane pane = (AbstractContentPane) panes.get(i);
			if (pane instanceof ChartFrame) {
				ChartFrame cspane = (ChartFrame) pane;
				ChartType paneType = cspane.getChartState();
				for (int j = 0; j < types.length; j++) {
					if (types[j] == paneType) {
						cspane.setChartSettings(this.chartSettings);
						// One match is enough for each frame.
						break;
					}
				}
			}
		}
	}

	/**
	 * Maps the three drawing booleans to one radio: both axes selects crosshair, one axis its own
	 * radio, neither with Hide Scroll selects no cursor, and neither without it selects nothing.
	 */
	private void loadScrollSelection() {
		ChartSettings3 pageSettings = this.chartSettings.getDrawing();

		boolean showH = pageSettings.getBoolean("Show Scroll H Axe");
		boolean showV = pageSettings.getBoolean("Show Scroll V Axe");
		boolean hide = pageSettings.getBoolean("Hide Scroll");

		if (showH && showV) {
			scrollCrosshairButton.setSelected(true);
		} else if (showH) {
			scrollHorizontalButton.setSelected(true);
		} else if (showV) {
			scrollVerticalButton.setSelected(true);
		} else if (hide) {
			noScrollButton.setSelected(true);
		}
	}

	/**
	 * Writes the three booleans for the selected cursor radio; with none selected nothing is
	 * written.
	 */
	private void applyScrollSelection() {
		ChartSettings3 pageSettings = this.chartSettings.getDrawing();
		if (this.scrollHorizontalButton.isSelected()) {
			pageSettings.setBoolean("Show Scroll H Axe", true);
			pageSettings.setBoolean("Show Scroll V Axe", false);
			pageSettings.setBoolean("Hide Scroll", false);
		} else if (this.scrollVerticalButton.isSelected()) {
			pageSettings.setBoolean("Show Scroll H Axe", false);
			pageSettings.setBoolean("Show Scroll V Axe", true);
			pageSettings.setBoolean("Hide Scroll", false);
		} else if (this.scrollCrosshairButton.isSelected()) {
			pageSettings.setBoolean("Show Scroll H Axe", true);
			pageSettings.setBoolean("Show Scroll V Axe", true);
			pageSettings.setBoolean("Hide Scroll", false);
		} else if (this.noScrollButton.isSelected()) {
			pageSettings.setBoolean("Show Scroll H Axe", false);
			pageSettings.setBoolean("Show Scroll V Axe", false);
			pageSettings.setBoolean("Hide Scroll", true);
		}
	}

	/**
	 * Reads Enable Wicks Color from the Candles view into the checkbox.
	 */
	private void loadWicksSetting() {
		Boolean wicksEnabled = (Boolean) this.chartSettings.getChartModel().getViewSettings("Candles").getProperty("Enable Wicks Color").getValue();
		this.wicksCheckBox.setSelected(wicksEnabled);
	}

	/**
	 * Stores the checkbox state as Enable Wicks Color on the Candles view.
	 */
	private void saveWicksSetting() {
		PropertyContainer candle = this.chartSettings.getChartModel().getViewSettings("Candles");
		Boolean check = wicksCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
		candle.getProperty("Enable Wicks Color").setValue(check);
	}

	// overlay names end with "overlay_no_<n>"; the label shows n + 1
	private String overlayIndexLabel(String seriesName) {
		// Example: a name ending in overlay_no_2 yields 3; with no marker, start is -1 and the
		// substring begins at offset 10, and a non-numeric tail makes Integer.parseInt throw
		// NumberFormatException.
		int start = seriesName.indexOf("overlay_no_");
		int noPos = start + "overlay_no_".length();
		String numberStr = seriesName.substring(noPos);
		String result = String.valueOf(Integer.parseInt(numberStr) + 1);
		return result;
	}
}
