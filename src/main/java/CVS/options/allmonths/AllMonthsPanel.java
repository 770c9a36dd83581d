/*
 * Builds and drives a four-part option chain view: a contract row (optionsTable), a header strip
 * (contentPane), a central quote grid (centerTable) and a strike column (rightTable), each in its
 * own scroll pane. The side panes share scrollbar models with the grid, so all parts move
 * together. The panel registers with AllMonthsDataModel, hands it the contracts to load, and its
 * listener callbacks post progress and completion tasks through SwingUtils.invokeLater. A group of
 * price toggles picks the quote key the model shows; the choice is stored in ChartSettings as
 * "Price Id" and restored by selectPriceToggle after every rebuild of the button panel. dispose
 * unhooks every listener the constructor registers before the parts are destroyed.
 */
package CVS.options.allmonths;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.G.greeks.PricingModel;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.alarms.AlarmManager;
import CVS.alarms.EmailNotification;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DotGridPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.notification.NotificationContent;
import CVS.ComponentsV2.notification.NotificationPanel;
import CVS.ComponentsV2.shortcuts.CompressedButton;
import CVS.ComponentsV2.shortcuts.ExpandedButton;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.quotes.QuoteModel;
import CVS.statusbar.TextStatusItem;
import CVS.themes.ModuleConfig;
import CVS.ui.options.OptionChainDescriptor;
import CVS.undo2.UndoLoadAllMonthsContracts;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * All Months Options content window panel.
 */
public class AllMonthsPanel extends ComponentPanel implements
		NotificationContent, StringActionListener, TableListener {
	
	/**
	 * Header strip shown in leftScroll; its horizontal scrollbar shares its model with scrollPane,
	 * so it follows the grid sideways.
	 */
	final HeadersPanel contentPane;

	/**
	 * Holds the loaded contract list; its getData() is what refreshTables, saving and the undo
	 * snapshots read as the current contracts.
	 */
	final ContractRowPanel optionsTable;

	/**
	 * Strike column shown in rightScroll, whose vertical scrollbar shares its model with the grid
	 * so rows stay aligned.
	 */
	final ContractHeaderPanel rightTable;

	/**
	 * Central grid of quote cells; strikeListener and mouseHandler are attached to it in the
	 * constructor and removed in dispose.
	 */
	final ColumnsPanel centerTable;

	private final AbstractContentPane parentWindow;
	
	/**
	 * Font and line metrics read by all tables; set to null in dispose, which is why
	 * setRateOfInterest and updateFont test it for null.
	 */
	ColumnFontInfo fontHolder;
	
	/**
	 * Column width.
	 */
	private int columnWidthValue = 12;

	/**
	 * Loads quotes for the contracts and holds the current quote key; this panel is its listener
	 * until dispose.
	 */
	private final AllMonthsDataModel controller;
	
	/**
	 * The three scroll panes are set to null in dispose, so code run after that must not reach
	 * them.
	 */
	StyledScrollPane rightScroll;

	StyledScrollPane scrollPane;

	StyledScrollPane leftScroll;

	private final ChartSettings settings;

	/**
	 * The ten price toggles are created anew on every expanded build in buildContent and added to
	 * priceToggleGroup each time.
	 */
	private GradientButton lastToggle;

	private GradientButton lastOnlyToggle;

	private GradientButton bidAskToggle;

	private GradientButton highLowToggle;

	private GradientButton deltaToggle;

	private GradientButton gammaToggle;

	private GradientButton thetaToggle;

	private GradientButton vegaToggle;

	private GradientButton rhoToggle;

	private GradientButton volatilityToggle;

	private final ExpandedButton expandedButton;

	private final CompressedButton compressedButton;

	/**
	 * Toggles added by buildContent; setExclusiveToggle and selectPriceToggle walk it and match
	 * buttons by action command.
	 */
	private final ObjectList priceToggleGroup;

	/**
	 * Last time basis applied; setPriceSetValue compares against it to skip repeated calls.
	 */
	private TimeBasis priceSet;
	
	/**
	 * Status item that shows the rate of interest; labelMouseListener on it reacts to double
	 * clicks.
	 */
	private final TextStatusItem rateLabel;
	
	/**
	 * True when provisioning grants the feature or in development and test builds; it decides
	 * whether the rate label and the volatility and greek toggles appear.
	 */
	private boolean showVolatilityColumns;

	/**
	 * Alarm manager.
	 */
	final AlarmManager alarmManager;

	public ObjectListView selectedInstruments;

	public ObjectListView secondaryInstruments;

	public ObjectListView tertiaryInstruments;

	/**
	 * Edited contract.
	 */
	Contract alarmInstrument;
	
	/**
	 * Data flag.
	 */
	boolean dataFlag = false;

	/**
	 * Shows the "specify instrument" message when no contracts are loaded, and sits beside the
	 * strike column in the lower row.
	 */
	private final NotificationPanel statusBar;

	/**
	 * Refresh task.
	 */
	PopupShowTask refreshTask;

	/**
	 * Attached both to the grid and to the header strip, and removed from both in dispose.
	 */
	private final RevalidateListener strikeListener;

	private final DoubleClickListener labelMouseListener;

	/**
	 * Pop-up menu.
	 */
	JPopupMenu popupMenu;

	/**
	 * One handler shared by all four tables for clicks and mouse motion.
	 */
	private final PopupMouseListener mouseHandler;

	/**
	 * Strip at the bottom, placed after the optional rate label.
	 */
	final BackgroundPanel colorBar;
	
	/**
	 * One reaper shared by the header strip and the grid; dispose cancels it through cancelSafely.
	 */
	private final StaleEntryReaper tableModelHolder;
	
	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            window container.
	 */
	public AllMonthsPanel(AbstractContentPane parentWindow) {
		colorBar = new BackgroundPanel();
		this.rateLabel = new TextStatusItem();
		this.labelMouseListener = new DoubleClickListener(this);
		rateLabel.addMouseListener(labelMouseListener);
		this.alarmManager = AlarmManager.getInstance();
		
		this.settings = new ChartSettings();
		// Must be decided before any layout, since buildContent reads it to choose which toggles
		// and labels to add.
		this.showVolatilityColumns = Provisioning.getInstance()
				.hasFeature(6917529027674636288L);
		if (AppVersion.isDevelOrTest()) {
			this.showVolatilityColumns = true;
		}
		// fontHolder is still null here, so setRateOfInterest only sets the label text and returns
		// before measuring; buildContent sets the label width later.
		setRateOfInterest(
				((Double) this.settings.getProperty("Rate of interest"))
						.doubleValue());
		priceToggleGroup = new ObjectList();

		this.parentWindow = parentWindow;
		this.mouseHandler = new PopupMouseListener(this, this.parentWindow);
	
		fontHolder = new ColumnFontInfo();
		// Registering this panel makes it receive onColumnChanged and onDataChanged while
		// contracts load.
		controller = new AllMonthsDataModel();
		controller.addListener(this);

		// The greeks pricing model sets the model's price format; applyColorScheme repeats this
		// after settings change.
		PricingModel greeksModel = settings.getGreeksModel();
		controller.setPriceFormat(greeksModel);

		expandedButton = new ExpandedButton("Expanded");
		expandedButton.setFont(fontHolder.getFont());
		expandedButton.addActionListener(this);
		
		compressedButton = new CompressedButton("Compressed");
		compressedButton.setFont(fontHolder.getFont());
		compressedButton.addActionListener(this);
		
		// Initial time basis from the global settings, so the first setPriceSetValue with the same
		// mode does nothing.
		priceSet = GeneralSettings.getInstance().getTimestampMode();
		this.tableModelHolder = new StaleEntryReaper();
		contentPane = new HeadersPanel(settings, fontHolder, controller, tableModelHolder);
		contentPane.setFontSize(fontHolder.getFont().getSize());
		
		optionsTable = new ContractRowPanel(settings, fontHolder);
		optionsTable.addListener(this);

		rightTable = new ContractHeaderPanel(settings, fontHolder);
		// Passes the starting column width value of 12 to the strike table.
		rightTable.onRowSelected(columnWidthValue);

		centerTable = new ColumnsPanel(this.parentWindow, settings, fontHolder,
				controller, tableModelHolder);
	
		// The same mouse handler serves every table, so popup and hover behavior is uniform across
		// the panel.
		optionsTable.addMouseListener(mouseHandler);
		contentPane.addMouseMotionListener(mouseHandler);
		contentPane.addMouseListener(mouseHandler);
		strikeListener = new RevalidateListener(this);
		centerTable.addListener(strikeListener);
		contentPane.addUpdateListener(strikeListener);
		centerTable.addMouseMotionListener(mouseHandler);
		centerTable.addMouseListener(mouseHandler);
		rightTable.addMouseListener(mouseHandler);

		// Only the center pane shows scrollbars; the side panes never show their own and are moved
		// through the shared models set below.
		leftScroll = new StyledScrollPane(contentPane,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane = new StyledScrollPane(centerTable,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightScroll = new StyledScrollPane(rightTable,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		scrollPane.setFocusable(true);
		// Any scroll of the grid, vertical or horizontal, updates the grid's clip rectangle
		// through onViewportChanged.
		AdjustmentListener listener = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent evt) {
				onViewportChanged();
			}
		};
		scrollPane.getVerticalScrollBar().addAdjustmentListener(listener);
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(listener);

		// One arrow click moves one row: line height plus inset, e.g. a 16 px line and a 2 px
		// inset give 18 px.
		int increment = fontHolder.getLineHeight() + settings.getInsetsValue();
		leftScroll.getVerticalScrollBar().setUnitIncrement(increment);
		leftScroll.getHorizontalScrollBar().setUnitIncrement(increment);
		leftScroll.setBorder(null);
		scrollPane.getVerticalScrollBar().setUnitIncrement(increment);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(increment);
		scrollPane.setBorder(null);
		rightScroll.getVerticalScrollBar().setUnitIncrement(increment);
		rightScroll.getHorizontalScrollBar().setUnitIncrement(increment);
		rightScroll.setBorder(null);
		// Sharing the models binds scrolling: the header follows the grid horizontally and the
		// strike column follows it vertically.
		leftScroll.getHorizontalScrollBar().setModel(
				scrollPane.getHorizontalScrollBar().getModel());
		rightScroll.getVerticalScrollBar().setModel(
				scrollPane.getVerticalScrollBar().getModel());

		setDropTarget(new ColumnMenuListener(this));
		// Created before rebuildButtonPanel because buildContent adds the status bar to the lower
		// row.
		statusBar = new NotificationPanel(this, false);

		// Runs last, once every component it lays out exists.
		rebuildButtonPanel();
	}

	@Override
	public void dispose() {
		// The refresh task is cancelled before the status bar and tables are destroyed, so it
		// cannot run against them.
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		statusBar.destroy();
		refreshTask = null;
	
		scrollPane = null;
		rightScroll = null;
		leftScroll = null;
		// Each listener is removed from a table before that table is destroyed, mirroring the
		// constructor's registrations.
		centerTable.removeListener(strikeListener);
		centerTable.removeMouseListener(mouseHandler);
		centerTable.removeMouseMotionListener(mouseHandler);
		centerTable.destroy();
		rightTable.removeMouseListener(mouseHandler);
		rightTable.destroy();
		optionsTable.removeListener(this);
		optionsTable.removeMouseListener(mouseHandler);
		optionsTable.destroy();
		contentPane.removeUpdateListener(strikeListener);
		contentPane.removeMouseListener(mouseHandler);
		contentPane.removeMouseMotionListener(mouseHandler);
		contentPane.destroy();
		expandedButton.removeActionListener(this);		
		expandedButton.dispose();
		compressedButton.removeActionListener(this);	
		compressedButton.dispose();
		controller.removeListener(this);
		controller.release();
		this.rateLabel.removeMouseListener(labelMouseListener);
		labelMouseListener.release();
		rateLabel.release();
		mouseHandler.release();
		priceToggleGroup.release();
		// With fontHolder null, later calls to setRateOfInterest stop after setting the text and
		// updateFont passes null as the current font.
		fontHolder = null;
		this.tableModelHolder.cancelSafely();
		colorBar.release();
		settings.dispose();
	}
	
	/**
	 * Replace buttons panel.
	 * 
	 */
	final void rebuildButtonPanel() {
		// All children are removed so buildContent can add the whole layout from scratch on every
		// switch between panel types.
		removeAll();

		// Any stored value other than exactly "Expanded" builds the compressed panel, since
		// pressed is true whenever the text differs.
		buildContent(!((String) settings.getProperty("Buttons Panel Type"))
				.equals("Expanded"));

		this.revalidate();
		this.repaint();

	}

	/**
	 * Build content pane.
	 * 
	 * @param pressed true for the compressed buttons panel.
	 */
	public void buildContent(boolean pressed) {
		final ComponentPanel upperPanel = new ComponentPanel();
		upperPanel.setLayout(new BorderLayout());
		// The panel itself uses BorderLayout: buttons on the west, the tables in the center.
		setLayout(new BorderLayout());
		
		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.add(optionsTable);
		contentPanel.add(leftScroll);

		ComponentPanel lowerPanel = new ComponentPanel();
		lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
		// The strike column is pinned to the contract row's preferred width (minimum, maximum and
		// preferred) so BoxLayout cannot stretch it and the two columns line up; refreshTables
		// later resets it to the strike table's own width.
		int width = optionsTable.getPreferredSize().width;
		rightScroll.setMinimumSize(new Dimension(width, rightScroll
				.getMinimumSize().height));
		rightScroll.setMaximumSize(new Dimension(width, rightScroll
				.getMaximumSize().height));
		rightScroll.setPreferredSize(new Dimension(width, rightScroll
				.getPreferredSize().height));
		lowerPanel.add(rightScroll);
		lowerPanel.add(statusBar);
		
		ComponentPanel bottomPanel = new ComponentPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		
		Font font = fontHolder.getFont();
		FontMetrics metrics = FallbackFont.getMetrics(font);
		// The rate label is added only when volatility columns are shown; its width is the text
		// width plus one "W" as padding.
		if (showVolatilityColumns) {
			this.rateLabel.applyFont(font);
			bottomPanel.add(rateLabel);
			int wWidth = metrics.stringWidth("W");
			rateLabel.setFont(font);
			rateLabel.setItemWidth(metrics.stringWidth(rateLabel.getText())
					+ wWidth);
		}
		bottomPanel.add(colorBar);
		// Bottom strip height is font height plus 6, but never below 20: a 12 px font gives 20, a
		// 16 px font gives 22.
		bottomPanel.setHeight2(Math.max(metrics.getHeight() + 6, 20));

		ComponentPanel buttonsPanel = new ComponentPanel();
		// Expanded branch: a vertical column of price toggles under the button that switches to
		// the compressed panel.
		if (!pressed) {
			buttonsPanel.setBorder(BorderFactory.createEtchedBorder());
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));

			compressedButton.setBackground(settings
					.getColor("Header Content Background"));

			// The constructor string is the command that actionPerformed, setExclusiveToggle and
			// priceIdToLabel compare against; setText only sets the localized caption.
			this.lastToggle = new GradientButton("Last & NC");
			lastToggle.setText(Messages.getMessage("Options", "Last & NC"));
			lastToggle.setOpaque(true);
			lastToggle.setFont(fontHolder.getFont());
			lastToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			lastToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			lastToggle.setGradient(false);
			lastToggle.addToggleListener(this);
			// Every toggle joins the group, including the greek ones that stay hidden when
			// volatility columns are off.
			priceToggleGroup.add(lastToggle);

			this.lastOnlyToggle = new GradientButton("Last");
			lastOnlyToggle.setText(Messages.getMessage("Options", "Last"));
			lastOnlyToggle.setOpaque(true);
			lastOnlyToggle.setFont(fontHolder.getFont());
			lastOnlyToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			lastOnlyToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			lastOnlyToggle.setGradient(false);
			lastOnlyToggle.addToggleListener(this);
			priceToggleGroup.add(lastOnlyToggle);

			this.bidAskToggle = new GradientButton("Bid & Ask");
			bidAskToggle.setText(Messages.getMessage("Options", "Bid & Ask"));
			bidAskToggle.setOpaque(true);
			bidAskToggle.setFont(fontHolder.getFont());
			bidAskToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			bidAskToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			bidAskToggle.setGradient(false);
			bidAskToggle.addToggleListener(this);
			priceToggleGroup.add(bidAskToggle);

			this.highLowToggle = new GradientButton("High & Low");
			highLowToggle.setText(Messages.getMessage("Options", "High & Low"));
			highLowToggle.setOpaque(true);
			highLowToggle.setFont(fontHolder.getFont());
			highLowToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			highLowToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			highLowToggle.setGradient(false);
			highLowToggle.addToggleListener(this);
			priceToggleGroup.add(highLowToggle);
			
			this.volatilityToggle = new GradientButton("Volatility");
			volatilityToggle.setText(Messages.getMessage("Options", "Impl Vol"));
			volatilityToggle.setOpaque(true);
			volatilityToggle.setFont(fontHolder.getFont());
			volatilityToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			volatilityToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			volatilityToggle.setGradient(false);
			volatilityToggle.addToggleListener(this);
			priceToggleGroup.add(volatilityToggle);
			
			this.deltaToggle = new GradientButton("DL");
			deltaToggle.setText(Messages.getMessage("Options", "Delta"));
			deltaToggle.setOpaque(true);
			deltaToggle.setFont(fontHolder.getFont());
			deltaToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			deltaToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			deltaToggle.setGradient(false);
			deltaToggle.addToggleListener(this);
			priceToggleGroup.add(deltaToggle);
			
			this.gammaToggle = new GradientButton("GM");
			gammaToggle.setText(Messages.getMessage("Options", "Gamma"));
			gammaToggle.setOpaque(true);
			gammaToggle.setFont(fontHolder.getFont());
			gammaToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			gammaToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			gammaToggle.setGradient(false);
			gammaToggle.addToggleListener(this);
			priceToggleGroup.add(gammaToggle);
			
			this.thetaToggle = new GradientButton("TH");
			thetaToggle.setText(Messages.getMessage("Options", "Theta"));
			thetaToggle.setOpaque(true);
			thetaToggle.setFont(fontHolder.getFont());
			thetaToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			thetaToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			thetaToggle.setGradient(false);
			thetaToggle.addToggleListener(this);
			priceToggleGroup.add(thetaToggle);
			
			this.vegaToggle = new GradientButton("VG");
			vegaToggle.setText(Messages.getMessage("Options", "Vega"));
			vegaToggle.setOpaque(true);
			vegaToggle.setFont(fontHolder.getFont());
			vegaToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			vegaToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			vegaToggle.setGradient(false);
			vegaToggle.addToggleListener(this);
			priceToggleGroup.add(vegaToggle);
			
			this.rhoToggle = new GradientButton("RH");
			rhoToggle.setText(Messages.getMessage("Options", "Rho"));
			rhoToggle.setOpaque(true);
			rhoToggle.setFont(fontHolder.getFont());
			rhoToggle.setBackgroundColor(settings
					.getColor("Header Content Background"));
			rhoToggle.setForegroundColor(settings
					.getColor("Header Content Foreground"));
			rhoToggle.setGradient(false);
			rhoToggle.addToggleListener(this);
			priceToggleGroup.add(rhoToggle);
			
			// Toggle size comes from the widest of the four price captions; the panel adds 36 px,
			// e.g. a 90 px button gives a 126 px panel.
			Dimension buttonSize = buttonSize();
			final int widthAddition = 36;
			buttonsPanel.setWidth2(buttonSize.width + widthAddition);

			compressedButton.setDimensions(buttonSize.width + widthAddition,
					buttonSize.height);
			lastToggle.setFixedSize(buttonSize);
			lastOnlyToggle.setFixedSize(buttonSize);
			bidAskToggle.setFixedSize(buttonSize);
			highLowToggle.setFixedSize(buttonSize);
			volatilityToggle.setFixedSize(buttonSize);
			deltaToggle.setFixedSize(buttonSize);
			gammaToggle.setFixedSize(buttonSize);
			thetaToggle.setFixedSize(buttonSize);
			vegaToggle.setFixedSize(buttonSize);
			rhoToggle.setFixedSize(buttonSize);
			
			ComponentPanel tmp1 = new ComponentPanel();
			tmp1.setLayout(new BoxLayout(tmp1, BoxLayout.X_AXIS));
			tmp1.add(compressedButton);
			buttonsPanel.add(tmp1);

			// Room for 11 rows with volatility columns or 5 without, plus 100 px: with 20 px
			// buttons that is 320 or 200 px. The inner scroll pane shows a scrollbar only when the
			// panel is shorter than this.
			final int panelHeight = (showVolatilityColumns ? 11 : 5)
					* buttonSize.height;
			final int additionalHeight = 100;
			final int scrollHeight = panelHeight + additionalHeight;

			// A strut as tall as the compressed-button row pushes the first toggle below it.
			int verticalOffset = tmp1.getPreferredSize().height;
			ComponentPanel toggleBox1 = new ComponentPanel();
			toggleBox1.setLayout(new BoxLayout(toggleBox1, BoxLayout.Y_AXIS));
			toggleBox1.add(Box.createVerticalStrut(verticalOffset));
			toggleBox1.add(lastToggle);
			toggleBox1.add(Box.createVerticalStrut(10));
			toggleBox1.add(lastOnlyToggle);
			toggleBox1.add(Box.createVerticalStrut(10));
			toggleBox1.add(bidAskToggle);
			toggleBox1.add(Box.createVerticalStrut(10));
			toggleBox1.add(highLowToggle);
			// The volatility and greek toggles are laid out only when the feature is on.
			if (showVolatilityColumns) {
				toggleBox1.add(Box.createVerticalStrut(10));
				toggleBox1.add(volatilityToggle);
				toggleBox1.add(Box.createVerticalStrut(10));
				toggleBox1.add(deltaToggle);
				toggleBox1.add(Box.createVerticalStrut(10));
				toggleBox1.add(gammaToggle);
				toggleBox1.add(Box.createVerticalStrut(10));
				toggleBox1.add(thetaToggle);
				toggleBox1.add(Box.createVerticalStrut(10));
				toggleBox1.add(vegaToggle);
				toggleBox1.add(Box.createVerticalStrut(10));
				toggleBox1.add(rhoToggle);
			}
			// Glue takes up any extra height so the toggles stay packed at the top.
			toggleBox1.add(Box.createVerticalGlue());
			toggleBox1.setBackground(ColorUtil.adjustColor(settings
					.getColor("Header Title Background")));
			toggleBox1.setPreferredSize(new Dimension(toggleBox1
					.getPreferredSize().width, scrollHeight));
			buttonsPanel.add(new StyledScrollPane(toggleBox1,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
		} else {
			// Compressed branch: a 14 px strip holding only the expand button over a dot grid.
			expandedButton.revalidate();
			expandedButton.setHeight(14);
			expandedButton.setWidth(49);
			
			DotGridPanel dotPanel = new DotGridPanel();
			buttonsPanel.setLayout(new BorderLayout());
			buttonsPanel.add(expandedButton, BorderLayout.NORTH);
			buttonsPanel.add(dotPanel, BorderLayout.CENTER);
			buttonsPanel.setWidth2(14);
		}
		// Toggles were just recreated, so the stored price is selected again and reapplied through
		// actionPerformed.
		selectPriceToggle();
		upperPanel.add(contentPanel, BorderLayout.NORTH);
		upperPanel.add(lowerPanel, BorderLayout.CENTER);		
		upperPanel.add(bottomPanel, BorderLayout.SOUTH);
		add(buttonsPanel, BorderLayout.WEST);
		add(upperPanel, BorderLayout.CENTER);
	}

	/**
	 * Main action handler method.
	 * 
	 * @param command
	 *            action command.
	 */
	@Override
	public void actionPerformed(String command) {
		// Both commands record undo as one pair: the model's contracts before, the contract row's
		// data after. Recording is blocked while the contracts load, then the pair is added as one
		// step.
		if (command.equals("Contract_Field")) {
			ObjectListView contracts = controller.getContracts();
			OptionChainDescriptor odic = new OptionChainDescriptor(contracts);
			UndoLoadAllMonthsContracts undo1 = new UndoLoadAllMonthsContracts(this.parentWindow.getFrameName(), odic.toString());
			UndoManager.ensureInstance().block();
			subscribeSelectedInstrument();
			OptionChainDescriptor odic2 = new OptionChainDescriptor(optionsTable.getData());
			UndoLoadAllMonthsContracts undo2 = new UndoLoadAllMonthsContracts(this.parentWindow.getFrameName(), odic2.toString());
			UndoManager.ensureInstance().unblock();
			UndoManager.ensureInstance().addUndoable(undo1, undo2);
		} else if (command.equals("Chains Type")) {
			ObjectListView contracts = controller.getContracts();
			OptionChainDescriptor odic = new OptionChainDescriptor(contracts);
			UndoLoadAllMonthsContracts undo1 = new UndoLoadAllMonthsContracts(this.parentWindow.getFrameName(), odic.toString());
			UndoManager.ensureInstance().block();
			subscribeSelectedInstrument();
			OptionChainDescriptor odic2 = new OptionChainDescriptor(optionsTable.getData());
			UndoLoadAllMonthsContracts undo2 = new UndoLoadAllMonthsContracts(this.parentWindow.getFrameName(), odic2.toString());
			UndoManager.ensureInstance().unblock();
			UndoManager.ensureInstance().addUndoable(undo1, undo2);
		}
		// The chosen panel type is persisted before the rebuild reads it, then focus returns to
		// the grid.
		if (command.equals("Compressed")) {
			settings.setProperty("Buttons Panel Type", "Compressed");
			rebuildButtonPanel();
			scrollPane.requestFocus();
		} else if (command.equals("Expanded")) {
			settings.setProperty("Buttons Panel Type", "Expanded");
			rebuildButtonPanel();
			scrollPane.requestFocus();
		}
		// Each price toggle follows one pattern. If the click left the toggle unselected, it is
		// turned back on and the method returns, so one toggle always stays selected. Otherwise
		// the quote key is set, its short id is stored as "Price Id", the tables are rebuilt and
		// the other toggles are cleared.
		if (command.equals("Last & NC")) {
			boolean selected = lastToggle.isSelected2();
			settings.setPriceId(command);
			if (!selected) {
				lastToggle.setSelected2(true);
				return;
			}
			// "nc" is the stored id; priceIdToLabel maps it back to this toggle's command.
			controller.setQuoteKey("nc");
		
			settings.setProperty("Price Id", "nc");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("Last")) {
			boolean selected = lastOnlyToggle.isSelected2();
			settings.setPriceId(command);
			if (!selected) {
				lastOnlyToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("ls");
			if (!((Boolean) this.settings
					.getProperty("Show Last Size")).booleanValue()) {
				settings.setPriceId(command);
			}
			settings.setProperty("Price Id", "ls");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("Bid & Ask")) {
			boolean selected = bidAskToggle.isSelected2();
			settings.setPriceId(command);
			if (!selected) {
				bidAskToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("bd");
			settings.getProperty("Show Bid/Ask Size");
			 
			settings.setProperty("Price Id", "bd");
			refreshTables();
		
			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("High & Low")) {
			boolean on = highLowToggle.isSelected2();
			settings.setPriceId(command);
			if (!on) {
				highLowToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("hg");
			settings.setProperty("Price Id", "hg");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("Volatility")) {
			boolean on = volatilityToggle.isSelected2();
			settings.setPriceId(command);
			if (!on) {
				volatilityToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("Volatility");
			settings.setProperty("Price Id", "Volatility");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("DL")) {
			boolean on = deltaToggle.isSelected2();
			settings.setPriceId(command);
			if (!on) {
				deltaToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("DL");
			settings.setProperty("Price Id", "DL");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("GM")) {
			boolean on = gammaToggle.isSelected2();
			settings.setPriceId(command);
			if (!on) {
				gammaToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("GM");
			settings.setProperty("Price Id", "GM");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("TH")) {
			boolean on = thetaToggle.isSelected2();
			settings.setPriceId(command);
			if (!on) {
				thetaToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("TH");
			settings.setProperty("Price Id", "TH");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("VG")) {
			boolean on = vegaToggle.isSelected2();
			settings.setPriceId(command);
			if (!on) {
				vegaToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("VG");
			settings.setProperty("Price Id", "VG");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		if (command.equals("RH")) {
			boolean on = rhoToggle.isSelected2();
			settings.setPriceId(command);
			if (!on) {
				rhoToggle.setSelected2(true);
				return;
			}
			controller.setQuoteKey("RH");
			settings.setProperty("Price Id", "RH");
			refreshTables();

			scrollPane.revalidate();
			setExclusiveToggle(command, true);
		}
		// Reached only when no branch returned early; the alert factor is reloaded from the stored
		// rate and the grid repainted.
		controller.setAlertFactor(((Double) settings
				.getProperty("Rate of interest")).doubleValue());
		this.centerTable.repaint();
	}

	/**
	 * With no contracts the view is cleared and the prompt shown. Otherwise the contract row is
	 * disabled, the message hidden and the contracts handed to the model to load.
	 */
	private void subscribeSelectedInstrument() {
		ObjectListView contracts = optionsTable.getData();
		if (contracts == null || contracts.size() == 0) {
			clearInstrument();
			return;
		}
		optionsTable.setEnabled(false);
		statusBar.hideMessage();
		controller.setContracts(contracts);
	}

	/**
	 * Empties the model and all three tables, then prompts for an instrument.
	 */
	private void clearInstrument() {
		controller.setContracts(null);
		centerTable.refresh();
		contentPane.refresh();
		rightTable.clearRows();
		statusBar.showMessage(Messages.getMessage("General", "id_specify_instrument_field_above"));
	}

	/**
	 * Load the contracts described by the descriptor.
	 * 
	 * @param odis
	 *            the option chain descriptor.
	 */
	public void setInstrument(OptionChainDescriptor odis) {
		// Unlike subscribeSelectedInstrument, also pushes the contracts into the contract row,
		// including the empty case so the row shows empty too.
		ObjectListView contracts = odis.getDescriptorList();
		if (contracts == null || contracts.size() == 0) {
			clearInstrument();
			optionsTable.setData(contracts);
			return;
		}
		optionsTable.setEnabled(false);
		statusBar.hideMessage();
		optionsTable.setData(contracts);
		controller.setContracts(contracts);
	}

	/**
	 * Inverse of the ids stored in actionPerformed: "ls", "nc", "bd" and "hg" map to captions, the
	 * volatility and greek ids map to themselves, and any other id gives null, which
	 * selectPriceToggle treats as unknown.
	 */
	private String priceIdToLabel(String id) {
		if (id.equals("ls")) {
			return "Last";
		} else if (id.equals("nc")) {
			return "Last & NC";
		} else if (id.equals("bd")) {
			return "Bid & Ask";
		} else if (id.equals("hg")) {
			return "High & Low";
		} else if (id.equals("Volatility")) {
			return "Volatility";
		} else if (id.equals("DL")) {
			return "DL";
		} else if (id.equals("GM")) {
			return "GM";
		} else if (id.equals("TH")) {
			return "TH";
		} else if (id.equals("VG")) {
			return "VG";
		}else if (id.equals("RH")) {
			return "RH";
		}		
		return null;
	}

	/**
	 * Called when the data has been fully loaded.
	 */
	@Override
	public void onDataChanged() {
		// Posted with invokeLater rather than done inline, so the completion work runs later on
		// the event queue.
		SwingUtils.invokeLater(new ClearTask(this,
				"Options.AllMonths - data loaded 100%"));
	}

	/**
	 * Scrolls the grid so the strike nearest the underlying price sits near the middle of the
	 * view; on any failure the exception is reported and nothing is rethrown.
	 */
	final void scrollToNearestStrike() {
		try {
			ObjectListView strikes = rightTable.getContracts();
			if (strikes.size() <= 0) {
				return;
			}
			ObjectList columns = contentPane.getCells();
			if (columns == null || columns.size() <= 0) {
				return;
			}
			// The first header cell's subscription supplies the reference price.
			QuoteModel subscription = ((OptionColumn) columns.first())
					.getSubscription();
			if (subscription == null) {
				return;
			}
			double price;
			// Uses "ls" while trading and "st" otherwise, falling back to "ps" when the chosen
			// value is not a number.
			if (subscription.isTrading()) {
				price = subscription.getValueFor("ls");
			} else {
				price = subscription.getValueFor("st");
			}
			if (!subscription.isNumber(price)) {
				price = subscription.getValueFor("ps");
			}
			// The loop stops at the first strike above the price, or leaves index at the last
			// strike when none is above. With strikes 100, 105, 110 and price 104, index stops at
			// 1 (105).
			int index = -1;
			for (int i = 0; i < strikes.size(); i++) {
				index++;
				if (((Long) strikes.get(i)).longValue() > price) {
					break;
				}
			}
			// Steps back one strike when the lower neighbor is closer: for price 101, 101 − 100 =
			// 1 is less than 105 − 101 = 4, so index becomes 0; for price 104, 4 is not less than
			// 1, so it stays at 1.
			if (index > 0 && index < strikes.size()) {
				if (Double.compare(price
						- ((Long) strikes.get(index - 1)).longValue(),
						((Long) strikes.get(index)).longValue() - price) < 0) {
					index--;
				}
			}
			int lineHeight = fontHolder.getLineHeight();
			int viewHeight = scrollPane.getViewport().getExtentSize().height;
			int cellsCount = strikes.size();
			// Scrolls only when not all strikes fit. With a 400 px view and 20 px lines, 20 rows
			// are visible; for index 30, minIndex is 30 − 10 = 20, so the bar moves to its minimum
			// height plus 400.
			int cells = viewHeight / lineHeight;
			if (cells < cellsCount) {
				int minIndex = index - (cells >> 1);
				if (minIndex < 0) {
					minIndex = 0;
				}
				int barHeight = scrollPane.getVerticalScrollBar()
						.getMinimumSize().height;
				int moveTo = barHeight + minIndex * lineHeight;
				scrollPane.getVerticalScrollBar().setValue(
						moveTo);
			}
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}

	/**
	 * Reports data loading progress.
	 */
	@Override
	public void onColumnChanged(int progress) {
		// Progress is posted to the event queue the same way as completion in onDataChanged.
		SwingUtils.invokeLater(new LoadingTask(this,
				"Options.AllMonths - updating/loading data", progress));
	}

	/**
	 * Set new rate of interest.
	 * 
	 * @param rate
	 *            the new rate.
	 */
	public void setRateOfInterest(double rate) {
		// The rate is a fraction shown as a percent; multiplying by 100 moves the point two
		// places, so two fewer decimals are kept. If decimalPlaces returns 4 for 0.0525, the text
		// ends "5.25 %".
		String value = DoubleStrings.formatDecimal(rate * 100.0,
				MathUtil.decimalPlaces(rate) - 2);
		String message = Messages.getMessage("Options", "Rate Of Interest")
				+ " " + value + " %";
		rateLabel.setText(message);
		// fontHolder is null during construction and after dispose; then only the text is updated.
		if (fontHolder == null) {
			return;
		}
		FontMetrics metrics = FallbackFont.getMetrics(fontHolder.getFont());
		int wWidth = metrics.stringWidth("W");
		int width = metrics.stringWidth(message) + wWidth;
		rateLabel.setItemWidth(width);
	}

	/**
	 * Edit rate of interest.
	 */
	final void editRateOfInterest() {
		final InterestRateDialog dialog = new InterestRateDialog(
				(Double) settings
						.getProperty("Rate of interest"));
		dialog.showAtComponent(this, true);
		// A confirmed rate goes to the label, the stored property and the model before the tables
		// are rebuilt; the dialog is destroyed whether or not it was confirmed.
		if (dialog.isConfirmed()) {
			double rate = dialog.getRate();
			setRateOfInterest(rate);
			settings.getProperties().getProperty("Rate of interest").setValue(
							Double.valueOf(rate));
			controller.setAlertFactor(rate);
			refreshTables();
		}
		dialog.destroy();
	}

	/**
	 * Rebuilds every table from the current contracts and the model's quote ids. The first
	 * contract sets the header selection, the strike code and the grid's data source; with an
	 * empty list those steps are skipped but the rebuild still runs.
	 */
	final void refreshTables() {
		optionsTable.refresh();
		if (optionsTable.getData().size() > 0) {
			contentPane.setSelection(((Contract) optionsTable.getData()
					.first()).getInstrument());
			rightTable.setStrikeCode(((Contract) optionsTable.getData().first()).getInstrument().getSpreadCode());
		}
		contentPane.rebuild();
		contentPane.attachCells();
		
		// The strike column width is reset here to the strike table's own preferred width.
		rightTable.setContracts(controller.getQuoteIds());
		int width = rightTable.getPreferredSize().width;
		rightScroll.setMinimumSize(new Dimension(width, rightScroll
				.getMinimumSize().height));
		rightScroll.setMaximumSize(new Dimension(width, rightScroll
				.getMaximumSize().height));
		rightScroll.setPreferredSize(new Dimension(width, rightScroll
				.getPreferredSize().height));
		
		if (optionsTable.getData().size() > 0) {
			centerTable.setDataSource(((Contract) optionsTable.getData()
					.first()).getInstrument());
		}
		// One grid column for each quote id the model reports.
		centerTable.buildColumns(controller.getQuoteIds().size());
		centerTable.refreshCells();
		contentPane.setVisible(true);
		contentPane.repaint();
		rightTable.setVisible(true);
		centerTable.setVisible(true);
		centerTable.revalidate();
		centerTable.repaint();
		rightTable.updateUI();
	}

	public void onCellUpdated(QuoteModel quote, ObjectListView affectedIds) {
	}

	public void onCellRemoved(QuoteModel quote, ObjectListView affectedIds) {
	}

	protected void onDispose() {
	}

	/**
	 * Copies the current contracts into the settings first, so the saved file includes them.
	 */
	public void saveSettingsName(String fileName) {
		settings.setContracts(optionsTable.getData());
		settings.saveSettingsFile(fileName);
	}

	/**
	 * As in saveSettingsName, the contracts are copied in before serializing.
	 */
	public XmlNode getSettings() {
		settings.setContracts(optionsTable.getData());
		return settings.toXmlSettings();
	}

	/**
	 * Only loads the file into the settings; the panel is not rebuilt here.
	 */
	public void setSettingsName(String fileName) {
		settings.loadSettingsFile(fileName);
	}

	public void applySettings(XmlNode node) {
		if (settings != null) {
			settings.loadFromXml(node);
		}
	}

	public void saveSettings() {
		settings.loadAllMonthsOptions();
	}

	/**
	 * Applies the loaded settings: rebuilds the buttons, reselects the stored price, loads the
	 * stored contracts or shows the prompt, and sizes the status text from "Font Size". Focus is
	 * requested only while scrollPane still exists, since dispose sets it to null.
	 */
	protected void reloadSettings() {
		rebuildButtonPanel();
		selectPriceToggle();
		if (settings.getContracts() == null
				|| settings.getContracts().size() <= 0) {
			statusBar.showMessage(Messages.getMessage("General", "id_specify_instrument_field_above"));
		} else {
			optionsTable.setEnabled(false);
			optionsTable.setData(settings.getContracts());
			controller.setContracts(settings.getContracts());
		}
		statusBar.setTextSize(((Integer) settings
				.getProperty("Font Size")).intValue());
		if (this.scrollPane != null) {
			scrollPane.requestFocus();
		}
	}

	public void applyScheme(ModuleConfig scheme) {
	}

	/**
	 * Copies the panel's current colors into a new named theme.
	 */
	public ModuleConfig createColorScheme(String schemeName) {
		AllMonthsTheme scheme = new AllMonthsTheme(schemeName);
		writeColorsTo(scheme);
		return scheme;
	}

	/**
	 * Copies nine color properties into the scheme; the local settings here is the property
	 * container, not the ChartSettings field.
	 */
	private void writeColorsTo(ModuleConfig scheme) {
		PropertyContainer settings = this.settings.getProperties();
		scheme.getSetting("Buttons Panel Background").setValue(
				settings.getProperty("Buttons Panel Background")
						.getValue());

		scheme.getSetting("Header Content Background")
				.setValue(
						settings.getProperty(
								"Header Content Background").getValue());

		scheme.getSetting("Header Content Foreground")
				.setValue(
						settings.getProperty(
								"Header Content Foreground").getValue());

		scheme.getSetting("Header Title Background")
				.setValue(
						settings.getProperty(
								"Header Title Background").getValue());

		scheme.getSetting("Header Title Foreground")
				.setValue(
						settings.getProperty(
								"Header Title Foreground").getValue());

		scheme.getSetting("Highlight Background")
				.setValue(
						settings.getProperty(
								"Highlight Background").getValue());

		scheme.getSetting("Highlight Foreground")
				.setValue(
						settings.getProperty(
								"Highlight Foreground").getValue());

		scheme.getSetting("Net Change Positive Color").setValue(
				settings.getProperty("Net Change Positive Color").getValue());

		scheme.getSetting("Net Change Negative Color").setValue(
				settings.getProperty("Net Change Negative Color").getValue());
	}

	/**
	 * Read module color scheme.
	 * 
	 * @param scheme
	 *            the scheme extractor.
	 */
	public void readColorsFrom(ModuleConfig scheme) {
		// Parses the scheme into a fresh theme, copies twelve color properties from it into the
		// settings, then reloadSettings rebuilds the panel so they take effect.
		AllMonthsTheme config = new AllMonthsTheme("");
		config.loadFromElement(scheme);
		PropertyContainer settings = this.settings.getProperties();
		settings.getProperty(
				"Buttons Panel Background").setValue(
				config.getSetting("Buttons Panel Background")
						.getValue());

		settings.getProperty(
				"Header Content Background").setValue(
				config.getSetting(
						"Header Content Background").getValue());

		settings.getProperty(
				"Header Content Foreground").setValue(
				config.getSetting(
						"Header Content Foreground")
						.getValue());
		settings.getProperty(
				"Table Content Background").setValue(
				config.getSetting(
						"Table Content Background").getValue());
		settings.getProperty(
				"Table Content Foreground").setValue(
				config.getSetting(
						"Table Content Foreground").getValue());
		settings.getProperty(
				"Table Grid Color").setValue(
				config.getSetting(
						"Table Grid Color").getValue());
		settings.getProperty(
				"Header Title Background").setValue(
				config.getSetting(
						"Header Title Background").getValue());
		settings.getProperty(
				"Header Title Foreground").setValue(
				config.getSetting(
						"Header Title Foreground").getValue());
		settings.getProperty(
				"Highlight Background").setValue(
				config.getSetting(
						"Highlight Background").getValue());
		settings.getProperty(
				"Highlight Foreground").setValue(
				config.getSetting(
						"Highlight Foreground").getValue());
		settings.getProperty("Net Change Negative Color").setValue(
				config.getSetting("Net Change Negative Color").getValue());
		settings.getProperty("Net Change Positive Color").setValue(
				config.getSetting("Net Change Positive Color").getValue());
		this.reloadSettings();
	}

	/**
	 * Update state of price toggles.
	 * 
	 * @param priceId
	 *            selected id.
	 * @param selected
	 *            the selection value.
	 */
	public void setExclusiveToggle(String priceId, boolean selected) {
		// Only a selection changes anything: every other toggle in the group is cleared, and the
		// matching one is left as it is.
		if (!selected) {
			return;
		}
		for (int i = 0; i < priceToggleGroup.size(); i++) {
			GradientButton button = (GradientButton) priceToggleGroup.get(i);
			if (!button.getActionCommand2().equals(priceId)) {
				button.setSelected2(false);
			}
		}
	}

	/**
	 * Select the price toggle stored in the settings.
	 */
	public void selectPriceToggle() {
		// A missing or unknown id just selects "Last & NC" without running actionPerformed, so the
		// model's quote key is not changed here. Otherwise the matching toggle is selected and the
		// click path runs, e.g. stored "bd" runs "Bid & Ask".
		String priceId = (String) settings.getProperty("Price Id");
		if (priceId == null || priceIdToLabel(priceId) == null) {
			lastToggle.setSelected2(true);
			return;
		}
		for (int i = 0; i < priceToggleGroup.size(); i++) {
			if (((GradientButton) priceToggleGroup.get(i)).getActionCommand2()
					.equals(priceIdToLabel(priceId))) {
				((GradientButton) priceToggleGroup.get(i)).setSelected2(true);
			}
		}
		// The toggle was just selected, so actionPerformed passes its guard and refreshes the
		// tables.
		actionPerformed(priceIdToLabel(priceId));
	}

	/**
	 * The settings provider.
	 * 
	 * @return panel settings.
	 */
	public ChartSettings getSettingsHolder() {
		return settings;
	}

	/**
	 * The head table.
	 * 
	 * @return instrument table.
	 */
	public ContractRowPanel getInstrumentTable() {
		return optionsTable;
	}

	/**
	 * Apply new properties and refresh the selected price view.
	 */
	public void applyColorScheme(PropertyContainer settingsSnapshot) {
		// After copying the new properties, the handler for the model's current quote key is run
		// again so the tables rebuild with them; the keys differ, so at most one branch runs.
		settings.getProperties().copyFrom(settingsSnapshot);
		if (controller.getQuoteKey().equals("bd")) {
			actionPerformed("Bid & Ask");
		}
		if (controller.getQuoteKey().equals("ls")) {
			actionPerformed("Last");
		}
		if (controller.getQuoteKey().equals("nc")) {
			actionPerformed("Last & NC");
		}
		if (controller.getQuoteKey().equals("hg")) {
			actionPerformed("High & Low");
		}
		if (controller.getQuoteKey().equals("Volatility")) {
			actionPerformed("Volatility");
		}
		if (controller.getQuoteKey().equals("DL")) {
			actionPerformed("DL");
		}
		if (controller.getQuoteKey().equals("GM")) {
			actionPerformed("GM");
		}
		if (controller.getQuoteKey().equals("TH")) {
			actionPerformed("TH");
		}
		if (controller.getQuoteKey().equals("VG")) {
			actionPerformed("VG");
		}
		if (controller.getQuoteKey().equals("RH")) {
			actionPerformed("RH");
		}
		// The font is replaced only when the settings differ from the current font; the status bar
		// text gets that size plus 10.
		if (FontUtils.isFontModified(settings.getFontSettings(), fontHolder.getFont())) {
			Font font = FontUtils.getEffectiveFont(settings.getFontSettings());
			this.fontHolder.setFont(font);
			statusBar.setTextFont(font.getSize() + 10, font);
		}				
		PricingModel greeksModel = settings.getGreeksModel();
		controller.setPriceFormat(greeksModel);
		// The resize runs later on the event queue; scroll increments are recomputed now because
		// the line height may have changed.
		SwingUtils.invokeLater(new ResizeTask(this, "Options.AllMonths - rebuild content pane"));
		updateScrollIncrements();
	}

	/**
	 * Update scroll increments for left & central panels.
	 */
	private void updateScrollIncrements() {
		// Same row-sized step as in the constructor: line height plus inset.
		int increment = fontHolder.getLineHeight() + settings.getInsetsValue();
		leftScroll.getVerticalScrollBar().setUnitIncrement(increment);
		leftScroll.getHorizontalScrollBar().setUnitIncrement(increment);
		scrollPane.getVerticalScrollBar().setUnitIncrement(increment);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(increment);
		rightScroll.getVerticalScrollBar().setUnitIncrement(increment);
		rightScroll.getHorizontalScrollBar().setUnitIncrement(increment);

	}

	/**
	 * The center scroll pane.
	 * 
	 * @return scroll pane.
	 */
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Calculate button size using maximal string.
	 * 
	 * @return button dimension.
	 */
	private Dimension buttonSize() {
		// Base size is 90×25 on Mac and Linux and 60×20 elsewhere. Width grows to the widest of
		// the four price captions plus 10; height is always font height plus 4, so the base height
		// is dropped. A 95 px caption gives 105 px.
		Dimension max;
		if (OperatingSystem.detect() == OperatingSystem.MAC
				|| OperatingSystem.detect() == OperatingSystem.LINUX) {
			max = new Dimension(90, 25);
		} else {
			max = new Dimension(60, 20);
		}
		FontMetrics metrics = fontHolder.getMetrics();
		int height = metrics.getHeight() + 4;
		int width = max.width;
		final int widthOffset = 10;
		int size = metrics.stringWidth(lastOnlyToggle.getText()) + widthOffset;
		if (size > width) {
			width = size;
		}
		size = metrics.stringWidth(lastToggle.getText()) + widthOffset;
		if (size > width) {
			width = size;
		}
		size = metrics.stringWidth(highLowToggle.getText()) + widthOffset;
		if (size > width) {
			width = size;
		}
		size = metrics.stringWidth(bidAskToggle.getText()) + widthOffset;
		if (size > width) {
			width = size;
		}
		max.setSize(width, height);
		return max;
	}

	/**
	 * Starts as FORE; setSideValue ignores null and an unchanged value, so the model is told only
	 * about real changes.
	 */
	private ColorRole2 side = ColorRole2.FORE;

	public void setSideValue(ColorRole2 mode) {
		if ((mode != null) && (this.side != mode)) {
			this.side = mode;
			ColorRole displayMode = mode == ColorRole2.BACK ? ColorRole.BACK : ColorRole.FORE;
			this.controller.setDisplayMode(displayMode);
		}
	}

	/**
	 * A new width within 2 of the last value scales the stored "Column width" proportionally: from
	 * 12 to 13 with 60 stored gives round(60 × 13 / 12) = 65.
	 */
	protected void setColumnWidth(int width) {
		int preferredWidth = ((Integer) this.settings.getProperty("Column width")).intValue();
		if ((this.columnWidthValue <= width + 2) && (this.columnWidthValue >= width - 2)) {
			float scale = (float) width / this.columnWidthValue;
			this.columnWidthValue = width;
			int newWidth = Math.round(preferredWidth * scale);
			this.settings.setProperty("Column width", Integer.valueOf(newWidth));
		} else {
			// A larger jump converts the stored width to a count of "X" glyphs in a plain font
			// sized to the old value, then multiplies by the current char width, never fewer than
			// five characters. 60 px with 8 px glyphs gives 8 symbols; with a 7 px char width that
			// is 56.
			Font f = new Font("", Font.PLAIN, this.columnWidthValue);
			JTextField field = new JTextField("X");

			int symbols = Math.round(
					(float) preferredWidth / field.getFontMetrics(f).charWidth('X'));

			this.columnWidthValue = width;
			int newWidth = symbols * fontHolder.getCharWidth();
			if (newWidth < fontHolder.getCharWidth() * 5) {
				newWidth = fontHolder.getCharWidth() * 5;
			}

			this.settings.setProperty("Column width", Integer.valueOf(newWidth));
		}
	}

	public void setPriceSetValue(TimeBasis mode) {
		// An unchanged mode does nothing. priceSet is updated before applyStyle runs, and any
		// exception there is printed, not rethrown.
		if (priceSet == mode) {
			return;
		}
		this.priceSet = mode;
		try {
			if (contentPane != null) {
				contentPane.applyStyle(mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onViewportChanged() {
		// Tells the grid which part is visible; called on every scrollbar adjustment.
		centerTable.setClipRect(scrollPane.getViewport().getViewRect());
	}

	public void onSelectionChanged() {
		this.centerTable.toggleSelection();
		updateSelectionModeLabel();
	}

	/**
	 * Picks one of three icon sets for the "Selection mode" action: selection on with an active
	 * account, selection on without one, or selection off.
	 */
	void updateSelectionModeLabel() {
		if (this.centerTable.isSelectionEnabled()) {
			if (FeatureGate.hasActiveAccount()) {
				this.parentWindow.getActionModel().setActionIcons(
						"Selection mode",
						"One click trading mode",
						"One click trading mode large");
			} else {
				this.parentWindow.getActionModel().setActionIcons(
						"Selection mode",
						"Deselect mode",
						"Deselect mode large");
			}
		} else {
			this.parentWindow.getActionModel().setActionIcons(
					"Selection mode",
					"Copy Paste mode",
					"Copy Paste mode large");
		}
	}

	/**
	 * Copies the grid to the clipboard together with its contracts, header cells, strikes and data
	 * source. Active and selected indices are passed only while selection is enabled, otherwise
	 * both are null. The copier is released after copying.
	 */
	public void runSelectedAction() {
		ObjectList columns = this.centerTable.getRows();
		ObjectListView instruments = this.optionsTable.getData();
		ObjectList instrumentEntries = this.contentPane.getCells();
		ObjectListView strikes = this.rightTable.getContracts();
		Security instrument = this.centerTable.getDataSource();

		int[] activeIndices = null;
		int[] selectedIndices = null;

		if (this.centerTable.isSelectionEnabled()) {
			activeIndices = this.centerTable.getActiveIndices();
			selectedIndices = this.centerTable.getSelectedIndices();
		}

		ClipboardCopier copier = new ClipboardCopier(
				this.controller, instrument, instruments, instrumentEntries,
				strikes, columns, activeIndices, selectedIndices
		);

		if (!this.centerTable.selectionEnabled) {
			copier.release();
			copier = new ClipboardCopier(
					this.controller, instrument, instruments, instrumentEntries,
					strikes, columns, activeIndices, selectedIndices);
		}

		copier.copyToClipboard();
		copier.release();
	}

	/**
	 * Created once; later calls return at once. The parent window adds its items to the menu.
	 */
	final void createPopupMenu() {
		if (this.popupMenu != null) {
			return;
		}
		this.popupMenu = new JPopupMenu();
		this.popupMenu.addPopupMenuListener(new PopupRepaintListener(this));
		parentWindow.contributePopupMenu(popupMenu);
	}

	final void showPriceAlarm() {
		// Does nothing unless a contract has been set for the alarm. An accepted alarm is marked
		// sent and stored; the dialog is destroyed either way.
		if (this.alarmInstrument != null) {
			final AlarmDialog dialog = new AlarmDialog(AlarmType.PRICE_ALARM);
			dialog.applyChanges(this.alarmInstrument);
			dialog.showAtComponent(AllMonthsPanel.this, true);
			if (dialog.isAccepted()) {
				EmailNotification alarm = dialog.getAlarm();
				alarm.setSent(true);
				this.alarmManager.storeAlarm(alarm);
			}

			dialog.destroy();
		}
	}

	/**
	 * Gives the strike strip the font size; the other tables read the shared font holder.
	 */
	final void applyFontSize(int size) {
		contentPane.setFontSize(size);
	}

	public void updateFont(int oldSize, int newSize, Font fontFamily) {
		// fontHolder may be null after dispose, so null is passed as the current font in that
		// case.
		Font targetFamily = fontHolder != null ? fontHolder.getFont() : null;
		// Returns when FontUtils reports that the change does not affect this panel's font
		// settings.
		if (!FontUtils.isFontModifiedBy(settings.getFontSettings(), targetFamily, fontFamily, newSize - oldSize)) {
			return;
		}
		try {
			Font font = FontUtils.scaleFont(settings.getFontSettings(), fontFamily, oldSize, newSize);
			if (fontHolder != null) {
				fontHolder.setFont(font);
			}
			// As in applyColorScheme, the status bar text is 10 larger than the font; any error in
			// this path is reported rather than thrown.
			statusBar.setTextFont(font.getSize() + 10, font);
			SwingUtils2.applyFontToMenu(this.popupMenu, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			rebuildButtonPanel();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"Options All Months content pane - update font");
		}
	}

	@Override
	public JComponent getContent() {
		// The center scroll pane stands for the whole panel as notification content.
		return scrollPane;
	}

	@Override
	public Rectangle getBounds2(Rectangle r) {
		return this.scrollPane.getBounds(r);
	}

	public void replaceInstrument(Contract oldInstrument, Contract newInstr) {
		// Only a replacement of the currently shown contract reloads the view.
		if (oldInstrument.equals(optionsTable.getContract())) {
			setInstrument(new OptionChainDescriptor(newInstr));
		}
	}

	public void setInstruments(Hashtable instruments) {
		ObjectListView contracts = optionsTable.getData();
		// The map must cover exactly the current contracts, with the same size and each one a key;
		// otherwise the call is ignored.
		if (instruments.size() != contracts.size()) {
			return;
		}
		for (int i = 0; i < contracts.size(); i++) {
			if (!instruments.containsKey((Contract) contracts.get(i))) {
				return;
			}
		}
		
		ObjectList out = new ObjectList(instruments.size());
		// The new list follows the order of the current contracts.
		for (int i = 0; i < contracts.size(); i++) {
			out.add((Contract) instruments.get((Contract) contracts.get(i)));
		}
		// The rebuilt list goes through setInstrument, which reloads the row and the model.
		setInstrument(new OptionChainDescriptor(out.getView()));
		out.release();
	}

	public Contract getSelectedInstrument() {
		return optionsTable.getContract();
	}

	/**
	 * Returns the loaded contracts when there are several and all share the
	 * same pricing and settings codes, otherwise null.
	 */
	public ObjectListView getCommonInstruments() {
		ObjectListView contracts = optionsTable.getData();
		if (contracts != null && contracts.size() > 1) {
			boolean mixed = false;
			Contract instrument0 = (Contract) contracts.first();
			// Compares the pricing month number and the settings year of each contract against the
			// first; the first mismatch stops the loop.
			int pricingModel0 = instrument0.getPricing().getMonthNumber();
			int valuationPeriod0 = instrument0.getSettings().getYear();
			for (int i = 1; i < contracts.size(); i++) {
				Contract instrument = (Contract) contracts.get(i);
				int pricingModel = instrument.getPricing().getMonthNumber();
				int valuationPeriod = instrument.getSettings().getYear();
				if (pricingModel0 != pricingModel
						|| valuationPeriod0 != valuationPeriod) {
					mixed = true;
					break;
				}
			}
			if (mixed) {
				return null;
			} else {
				return contracts;
			}
		} else {
			return null;
		}
	}

	public boolean hasSingleInstrument() {
		ObjectListView instruments = optionsTable.getData();
		// Null and any count other than one give false.
		if (instruments == null || instruments.size() != 1) {
			return false;
		} else {
			return true;
		}
	}
}
