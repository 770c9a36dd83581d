/*
 * Hosts the account risk monitor: a filterable account table with a currency chooser in a
 * collapsible toolbar above it and a summary footer below it, plus trades summary and recap views
 * for the selected row. Settings move as XML through pendingSettings, from loadContent or
 * saveContent into setupContent, which applies them through applySettingsObject; updateContent
 * writes the live settings, filter expression and filter macros back through ServiceLocator.
 * beforeLayout must run before createContentPanel, which needs the table, filter bar, footer and
 * currency chooser it builds. Currency changes, font changes and theme events all funnel back
 * through applySettingsObject or setFontSize, so the table, header, footer, filter bar and toolbar
 * height stay in step.
 */
package CVS.account.risk.monitor;

import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.ComponentsV2.CollapsiblePanel2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CurrencyChooser;
import CVS.ComponentsV2.CurrencyListener;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.approximation.ApproximatedLabel;
import CVS.orderentry2.AccountDescription;
import CVS.trades.recap2.TradesRecapContext;
import CVS.trades.recap2.TradesRecapContext2;
import CVS.trades.recap2.TradesRecapDisplayer;
import CVS.opm.tradesummary.Refreshable2;
import CVS.opm.tradesummary.TradeContext;
import CVS.opm.tradesummary.TradesSummaryDisplayer;
import CVS.contract.CurrencyCode;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.util.DateTime;
import CVS.util.Timestamps;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import app.filter.dialog.FilterTableHeader;
import ui.table.header.ColumnHeaderTable;
import CVS.G.filter.manager.FilterException;
import CVS.G.condition.ui.FilterBar;
import CVS.G.email.SmtpConfig;
import CVS.workspace.ColorRole;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Account Risk Monitor content pane.
 *
 */
public class AccountRiskMonitorPanel extends ObservableBase implements CurrencyListener, FilterHeaderVersionListener,
		TradesRecapContext, Refreshable2, RowSelectionCallback, ArmDataSource {

	/**
	 * Repeating task that runs while e-mail alerts are enabled; updateAlertTimer replaces it when
	 * the interval changes and cancels and clears it when alerts are turned off.
	 */
	private RefreshTask alertTimer;
	TableSettings settings;
	/**
	 * Settings XML waiting to be applied or written back; setupContent applies it, refreshContent
	 * resends it to the cache, and onInactiveEvent merges theme colours into it.
	 */
	private XmlNode pendingSettings;

	private AccountTable table;
	private RiskMonitorTableModel tableModel;

	private ProgressTracker tableListener;
	private RiskListener modelListener;

	private AccountColumnModel columns;
	private FilterBar filterField;

	private CollapsiblePanel2 toolbar;

	private StyledScrollPane scrollPane;

	private JPanel contentPane;

	private SummaryPanel footer;
	private AccountSummaryModel currencyHolder;

	private SelectionTracker selectionHandler;

	private CurrencyChooser currencyLabel;

	private TradesSummaryDisplayer tradesSummaryView;
	private TradesRecapDisplayer tradesRecapView;

	private FilterTableHeader tableHeader;

	/**
	 * Highlight rules, which also back the triggered-alerts history window; installed on the row
	 * source as its table handler.
	 */
	private HighlightRules alertsHistory;
	/**
	 * Extension of the file filter picked in the export chooser; it decides both the suffix added
	 * to a bare file name and the Excel format sent in the export request.
	 */
	private String exportExtension;

	public AccountRiskMonitorPanel(ResourceDescriptor task, SettingsStore store) {
		super(task, store);
	}

	@Override
	protected void beforeLayout() {
		try {
			// Construction order matters: the column model feeds the table model, the table needs
			// the model and settings, and ensurePopupMenu needs both the table and the row cache.
			// Any throwable is reported rather than rethrown, so later fields can stay null after
			// a failure.
			super.beforeLayout();

			settings = new TableSettings();
			columns = new AccountColumnModel();
			modelListener = new RiskListener(this);
			tableModel = new RiskMonitorTableModel(columns);
			// The risk listener receives row events, while the progress tracker below is
			// registered separately as the row source's UI listener.
			tableModel.getRowSource().addRowListener(modelListener);
			tableListener = new ProgressTracker(this);
			tableModel.getRowSource().setUiListener(tableListener);
			table = new AccountTable(tableModel, settings);
			table.applySettings(settings.getColumns());

			filterField = new FilterBar(tableModel.getRowSource().getRowCache());

			currencyLabel = new CurrencyChooser();
			currencyLabel.updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
			currencyLabel.addCurrencyListener(this);

			ComponentPanel toolbarPanel = createToolbar(filterField, currencyLabel);

			toolbar = new CollapsiblePanel2(toolbarPanel);
			contentPane = new JPanel();
			currencyHolder = new AccountSummaryModel(tableModel.getRowSource());
			footer = new SummaryPanel(columns, settings, currencyHolder);

			// Installs the filter header on the table before the selection tracker is attached to
			// it.
			ensurePopupMenu();
			selectionHandler = new SelectionTracker(table, this);

			tradesSummaryView = new TradesSummaryDisplayer(this);
			tradesRecapView = new TradesRecapDisplayer(this, this);

			alertsHistory = new HighlightRules(settings.getAlertSettings(), columns);
			tableModel.getRowSource().setTableHandler(alertsHistory);

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - init");
		}
	}

	@Override
	public void destroy() {
		// Teardown runs only when canClose() returns false; when it returns true, nothing is
		// released and super.destroy is skipped as well.
		if (canClose())
			return;

		try {
			tableListener.release();

			if (tradesSummaryView != null) {
				tradesSummaryView.release();
				tradesSummaryView = null;
			}

			if (tradesRecapView != null) {
				tradesRecapView.release();
				tradesRecapView = null;
			}

			if (settings != null) {
				settings.release();
				settings = null;
			}

			if (pendingSettings != null) {
				pendingSettings.release();
				pendingSettings = null;
			}

			// The row listener is removed while the row source is still reachable, because
			// releasing the table model below drops the only route to it.
			if (tableModel != null && modelListener != null && tableModel.getRowSource() != null) {
				tableModel.getRowSource().removeRowListener(modelListener);
				modelListener = null;
			}

			if (tableModel != null) {
				tableModel.release();
				tableModel = null;
			}

			if (columns != null) {
				columns.initialize();
				columns = null;
			}

			if (filterField != null) {
				filterField.dispose();
				filterField = null;
			}

			if (currencyLabel != null) {
				currencyLabel.removeCurrencyListener(this);
				currencyLabel.destroy();
				currencyLabel = null;
			}

			if (currencyHolder != null) {
				currencyHolder.release();
				currencyHolder = null;
			}

			if (selectionHandler != null) {
				selectionHandler.release();
				selectionHandler = null;
			}

			if (footer != null) {
				footer.destroy();
				footer = null;
			}

			if (scrollPane != null) {
				scrollPane.removeAll();
				scrollPane = null;
			}

			if (contentPane != null) {
				contentPane.removeAll();
				contentPane = null;
			}

			if (toolbar != null) {
				toolbar.removeAll();
				toolbar = null;
			}

			if (alertTimer != null) {
				alertTimer.cancel();
				alertTimer.cancelSafely();
				alertTimer = null;
			}

			if (tableHeader != null) {
				tableHeader.clear();
			}
			// Unregisters this panel as the filter-header version listener, so
			// filterTableHeaderVersionChanged stops rebuilding the header after teardown.
			FilterHeaderSettings.getInstance().removeFilterListener(this);

			if (alertsHistory != null) {
				alertsHistory.release();
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - release");
		}

		super.destroy();
	}

	@Override
	protected JComponent createContentPanel() {

		try {

			// Uses the components built in beforeLayout; if that failed, the error is reported and
			// the content pane is returned as far as it was built.
			contentPane.setLayout(new BorderLayout());

			filterField.setOpaque(false);
			filterField.getManagerButton().setVisible(false);
			filterField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));

			try {
				// Starts from an empty filter expression, so no rows are hidden until setupContent
				// restores a saved filter.
				tableModel.getRowSource().getRowCache().applyExpression("");
			} catch (FilterException e) {
				ErrorReporter.report(e, getClass(), "set empty filter");
			}

			// Builds a new toolbar around the same filter bar and currency chooser, replacing the
			// toolbar made in beforeLayout.
			ComponentPanel toolbarPanel = createToolbar(filterField, currencyLabel);
			toolbar = new CollapsiblePanel2(toolbarPanel);

			// Expanded height follows the table font size, e.g. size 12 gives 41 pixels (see
			// activateTab).
			int targetHeight = activateTab(table.getFontSize());
			toolbar.setExpandedHeight(targetHeight);

			if (settings.isFolded()) {
				toolbar.foldUp();
			} else {
				toolbar.foldDown();
			}

			scrollPane = new StyledScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.getVerticalScrollBar().setUnitIncrement(20);
			scrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED));

			footer.bindScrollPane(scrollPane);
			// Footer visibility follows the filter-settings enabled flag, the same rule
			// performAction applies after the properties dialog.
			footer.setVisible(settings.getFilterSettings().isEnabled());

			contentPane.add(toolbar, BorderLayout.NORTH);
			contentPane.add(scrollPane, BorderLayout.CENTER);
			contentPane.add(footer, BorderLayout.SOUTH);

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - create content pane");
		}

		return contentPane;
	}

	/**
	 * Lays the filter bar and currency chooser left to right with a 2-pixel strut at the end.
	 */
	private ComponentPanel createToolbar(FilterBar filter, CurrencyChooser currency) {
		ComponentPanel toolbarPanel = new ComponentPanel();
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
		toolbarPanel.add(filter);
		toolbarPanel.add(currency);
		toolbarPanel.add(Box.createHorizontalStrut(2));

		return toolbarPanel;
	}

	@Override
	protected void performAction(String action) {

		try {
			if (action.equals("Preferences")) {
				// Copies the live table columns, fold state and currency into settings first, so
				// the dialog opens on what is on screen.
				saveToSettings(settings);

				RiskMonitorPropertiesDialog dialog = new RiskMonitorPropertiesDialog(settings, tableModel.getDelegate());
				HashMap<String, String> map = new HashMap<String, String>(1);
				map.put("frame", getFrameReference().getTitle());
				dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));

				dialog.showDialog(this, true);

				if (dialog.isApplied()) {
					// The undo entry is captured before the new settings are applied and the redo
					// entry after, so the pair brackets exactly this change.
					StringKeyUndoAction undo = new StringKeyUndoAction(getFrameName());
					applySettingsObject(dialog.getSettings());
					footer.setVisible(dialog.getSettings().getFilterSettings().isEnabled());
					StringKeyUndoAction redo = new StringKeyUndoAction(getFrameName());
					UndoManager.ensureInstance().addUndoable(undo, redo);
				}

				dialog.destroy();

			} else if (action.equals("Increase Font")) {
				// Font changes are registered with the undo manager as a pair of frame tasks with
				// opposite flags placed around the size change.
				FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), false);
				onPrepare();
				FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), true);
				UndoManager.ensureInstance().addUndoable(undo, redo);

			} else if (action.equals("Decrease Font")) {
				FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), true);
				onUpdate();
				FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), false);
				UndoManager.ensureInstance().addUndoable(undo, redo);

			} else if (action.equals("Export to Excel File")) {
				exportToExcel();

			} else if (action.equals("Trades summary for the current account")) {
				// Opens the trades summary view for the selected account and the chosen currency.
				initToolBar();

			} else if (action.equals("Trades recap for the current account")) {
				// Opens the trades recap view for the selected account, disabled when its fill
				// count is zero.
				initLayout();

			} else if (action.equals("Triggered Alerts History")) {
				alertsHistory.show(CVSApplication.getInstance().getActiveWindow2());

			} else {
				super.performAction(action);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - action performed");
		}
	}

	/**
	 * Fired when selected row changes.
	 *
	 * @param row selected row index
	 */
	@Override
	public void onRowSelected(int row) {
		try {

			// A row with no data clears the linked account; otherwise the account is published and
			// both trade views are refreshed for it.
			DataRow value = tableModel.getRow(row);

			if (value == null) {
				notifyAccountChanged((AccountDescription) null);
			} else {
				AccountDescription account = value.getAccount().getAccount();
				notifyAccountChanged(account);
				CurrencyCode currency = getSelectedCurrency();

				// The summary view gets the account together with the currency shown in the
				// chooser; the recap view gets only the account.
				tradesSummaryView.update(TradeContext.forAccount(account, getName(), currency));
				tradesRecapView.update(TradesRecapContext2.forAccount(account, getName()));
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - row selected");
		}
	}

	@Override
	protected void setupContent() {
		try {
			XmlNode node = pendingSettings;
			if (node != null) {
				// Loads the XML into the live settings and applies them before restoring filter
				// macros and the filter expression on the row cache.
				settings.loadFromXml(node);
				applySettingsObject(settings);

				XmlNode macros = node.getChild("filter_macros");
				if (macros != null) {
					tableModel.getRowSource().getRowCache().getAttributeMetadata().fromXml(macros.getChild("filter_shortcuts"));
				}

				XmlNode filters = node.getChild("filters");
				if (filters != null) {
					String filter = filters.getValue();
					try {
						// A missing value or the literal "none" both map to the empty expression,
						// which clears filtering.
						tableModel.getRowSource().getRowCache().applyExpression((filter == null) ? "" : filter.equals("none") ? "" : filter);
					} catch (FilterException e) {
						ErrorReporter.report(e, getClass());
					}
				}
				node = null;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - apply settings");
		}
	}

	@Override
	protected void loadContent() {
		try {
			// Default settings are turned into XML and released at once; only the XML is kept
			// until setupContent applies it.
			TableSettings defaults = TableSettings.loadDefault();
			pendingSettings = defaults.toXml();
			defaults.release();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - load default settings");
		}
	}

	@Override
	protected void saveContent() {
		try {
			String fileName = getSettings().getFileName();
			// Reads the cached settings XML stored under this frame's settings file name;
			// setupContent applies it later.
			pendingSettings = ServiceLocator.getInstance().getCachedResponse(fileName);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - load settings");
		}
	}

	/**
	 * The parameter shadows the settings field: its values are copied into the field first, and
	 * most of the remaining reads use the parameter, except the fold state, which is read from the
	 * field.
	 */
	protected void applySettingsObject(TableSettings settings) {
		try {

			this.settings.copyFrom(settings);
			// saveToSettings removes this listener again before the properties dialog takes a
			// snapshot.
			tableModel.addListener(settings);
			table.applySettings(settings.getColumns());
			// Row height is the font size plus 5 pixels, e.g. a 12-point font gives 17-pixel rows.
			table.setRowHeight(table.getFontSize() + 5);

			Color gridColor = settings.getColor("table grid color");
			table.setGridColor(gridColor);

			int targetHeight = activateTab(table.getFontSize());
			toolbar.setExpandedHeight(targetHeight);

			if (this.settings.isFolded()) {
				toolbar.foldUp();
			} else {
				toolbar.foldDown();
			}

			footer.applyOptions(settings);
			currencyHolder.loadSettings(settings.getFilterSettings());
			currencyLabel.setCurrency(settings.getCurrency());

			// Pushes the restored currency to the summary model, the row source, the trades
			// summary, the highlight rules and the header currency symbols.
			onCurrencyChanged2(currencyLabel.getCurrency());

			// Starts, restarts or stops the e-mail alert timer to match the new settings.
			updateAlertTimer();

			// Fonts are reapplied only when the settings call for a font other than the panel's
			// current one; override-size mode sets the font outright, otherwise applyFont is used.
			if (FontUtils.isFontModified(settings, getFont())) {

				Font currentFont = FontUtils.getEffectiveFont(settings);
				if (settings.isOverrideSize()) {
					table.setFont(currentFont);
				} else {
					table.applyFont(currentFont);
				}

				table.getTableHeader().setFont(FontFactory.deriveFontByStyle(currentFont, FontStyle.STYLE_PLAIN));
				filterField.applyFont(currentFont);

				Font boldFont = FontFactory.deriveFontByStyle(currentFont, FontStyle.STYLE_BOLD);
				currencyLabel.updateFont(boldFont);

				if (settings.isOverrideSize()) {
					footer.setFont(currentFont);
				} else {
					footer.applyFont(currentFont);
				}

				setFont(currentFont);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - load settings");
		}
	}

	@Override
	protected void updateContent() {
		try {
			// Collects the column layout, fold state and currency from the widgets into settings
			// before they are serialised.
			table.saveSettings(settings.getColumns());
			settings.setFolded(toolbar.isFolded());
			settings.setCurrency(currencyLabel.getCurrency());
			settings.copyFrom(settings);
			String fileName = getSettings().getFileName();

			// The stored document is the settings XML with the filter expression and filter macros
			// as extra children, the same children setupContent reads back.
			XmlNode config = settings.toXml();
			config.addChild(getFiltersXml());
			config.addChild(getMacrosXml());

			ServiceLocator.getInstance().sendCachedRequest(fileName, config);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - save settings");
		}
	}

	public XmlNode getFiltersXml() {
		try {
			XmlNode filters = new XmlNode("filters");
			// The current filter expression is stored as CDATA; on failure the error is reported
			// and null is returned.
			filters.setCdata(tableModel.getRowSource().getRowCache().getExpression());

			return filters;

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - return XML filters node");
		}

		return null;
	}

	/**
	 * Wraps the row cache's attribute metadata in a filter_macros node; setupContent reads it back
	 * from the filter_shortcuts child.
	 */
	public XmlNode getMacrosXml() {
		try {
			XmlNode macros = new XmlNode("filter_macros");
			macros.addChild(tableModel.getRowSource().getRowCache().getAttributeMetadata().toXml());

			return macros;

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - return XML macros node");
		}

		return null;
	}

	@Override
	protected void refreshContent() {
		try {
			// Writes still-pending settings back to the cache under the frame's settings file
			// name, so they are not lost before they are applied.
			XmlNode node = pendingSettings;
			if (node != null) {
				String fileName = getSettings().getFileName();
				ServiceLocator.getInstance().sendCachedRequest(fileName, node);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - save unapplied settings");
		}
	}

	public void saveToSettings(TableSettings props) {
		try {
			// Detaches the settings object that applySettingsObject registered on the table model,
			// then snapshots widget state into this.settings and copies it into props.
			tableModel.removeListener(settings);
			table.saveSettings(this.settings.getColumns());
			this.settings.setFolded(this.toolbar.isFolded());
			this.settings.setCurrency(currencyLabel.getCurrency());
			props.copyFrom(this.settings);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - save to settings");
		}
	}

	@Override
	public XmlNode createPublishData() {
		return null;
	}

	@Override
	public void onActiveEvent(XmlNode node) {
	}

	@Override
	protected void onInactiveEvent(ModuleConfig theme) {
		try {
			// While inactive, theme colours are merged into the pending XML rather than the live
			// table, starting from empty settings when nothing is pending.
			TableSettings props = new TableSettings();
			if (pendingSettings != null) {
				props.loadFromXml(pendingSettings);
			}
			props.loadColors((AccountRiskTheme) theme);
			pendingSettings = props.toXml();
			props.release();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - apply theme to XML");
		}
	}

	@Override
	protected void onActiveEvent(ModuleConfig theme) {
		try {
			AccountRiskTheme colors = (AccountRiskTheme) theme;

			// Colours go onto a clone, so the live settings change only through
			// applySettingsObject; the themed clone is also saved as the new default.
			TableSettings cloned = (TableSettings) settings.clone();
			cloned.loadColors(colors);
			applySettingsObject(cloned);
			TableSettings.saveDefault(cloned);

			cloned.release();

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - apply theme");
		}
	}

	@Override
	protected ModuleConfig createContentFor(String title) {
		try {
			AccountRiskTheme colors = new AccountRiskTheme(title);
			// Captures the current colour settings into a new theme that carries the given title.
			settings.saveColors(colors);
			return colors;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - generate theme");
		}

		return null;
	}

	@Override
	public void setGround(ColorRole ground) {

		try {
			super.setGround(ground);

			// May be called before beforeLayout has built the model; in that case only the
			// superclass change takes effect.
			if (tableModel == null)
				return;

			// FORE refreshes the model; every other role re-sorts it.
			if (ground == ColorRole.FORE) {
				tableModel.refresh();
			} else {
				tableModel.resort();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - set ground: " + ground);
		}
	}

	@Override
	public LinkRole getStatus() {
		return LinkRole.MASTER;
	}

	@Override
	protected void onShow() {
		try {
			super.onShow();
			// Sorting is enabled only while the frame is shown and turned off again in onHide.
			table.setSortingEnabled(true);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - registered to frames group");
		}
	}

	@Override
	protected void onHide() {
		try {
			super.onHide();
			table.setSortingEnabled(false);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - unregistered from frames group");
		}
	}

	@Override
	public void onPrepare() {
		try {
			// Font size changes only when FontUtils reports that the size actually changed; the
			// new size is then pushed to every component through setFontSize.
			if (FontUtils.increaseFontSize(settings)) {
				int size = settings.getSize();
				settings.setSize(size);
				setFontSize(size);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - increase font size");
		}
	}

	@Override
	public void onUpdate() {
		try {
			if (FontUtils.decreaseFontSize(settings)) {
				int size = settings.getSize();
				settings.setSize(size);
				setFontSize(size);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - decrease font size");
		}
	}

	public void setFontSize(float size) {

		try {
			// Derives the plain font for the given size from the settings and the default font;
			// the table, header, footer row height, filter bar, bold currency label and toolbar
			// height all follow the same size.
			Font font = FontUtils.deriveFont(settings, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), (int) size);
			setFont(font);
			table.setFontSize((int) size);
			table.getTableHeader().setFont(font);
			footer.setRowHeight((int) size);
			filterField.setFontSize(size);

			Font derivedFont = FontFactory.deriveFontBySize(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD), size);
			currencyLabel.updateFont(derivedFont);

			int targetHeight = activateTab((int) size);
			toolbar.setExpandedHeight(targetHeight);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - set font size");
		}
	}

	@Override
	public void applyMenuFont(int os, int ns, Font font) {

		super.applyMenuFont(os, ns, font);

		// Does nothing unless the menu font change, from old size os to new size ns, is judged to
		// modify this panel's font.
		if (!FontUtils.isFontModifiedBy(settings, getFont(), font, ns - os))
			return;

		Font currentFont = FontUtils.scaleFont(settings, font, os, ns);
		int fontSize = currentFont.getSize();

		if (settings.isOverrideSize()) {
			// In override-size mode the scaled size is also stored in settings, so it persists.
			settings.setSize(fontSize);
		}

		alertsHistory.setFontSize(fontSize);

		setFont(currentFont);

		setFontSize(fontSize);
	}

	// Expanded toolbar height for the given font size
	private int activateTab(int size) {
		return size * 2 + (size > 20 ? 15 : 17);
	}

	@Override
	protected XmlNode createSubject() {
		try {
			// Look-and-feel snapshot is the full settings XML; null is returned when serialising
			// fails.
			return settings.toXml();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - save LF to XML");
		}

		return null;
	}

	@Override
	protected void onInactiveEvent(XmlNode node) {
		try {
			// Reloads the live settings from the given XML and reapplies them to every component.
			settings.loadFromXml(node);
			applySettingsObject(settings);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - load LF from XML");
		}
	}

	private void exportToExcel() {

		try {
			// The suggested name is "ARM_" plus a time stamp; the extension is added later from
			// the chosen filter.
			String fileName = "ARM_" + Timestamps.fileStamp(System.currentTimeMillis());

			JFileChooser fileChooser = createExportChooser(fileName);

			// Any result other than approve, such as cancel or a closed dialog, ends the export
			// with nothing written.
			if (fileChooser.showSaveDialog(JOptionPane.getFrameForComponent(this)) != JFileChooser.APPROVE_OPTION)
				return;

			File file = fileChooser.getSelectedFile();
			// Remembers the folder under the "ARM-XLSExport" key so the next export opens there.
			FileUtils2.saveLastFolderPath(file.getParent(), "ARM-XLSExport");
			fileName = file.getAbsolutePath();
			fileName = withExcelExtension(fileName);
			exportFile(fileName);

		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}

	private JFileChooser createExportChooser(String fileName) {
		JFileChooser fileChooser = new JFileChooser();
		String folderPath = FileUtils2.getLastFolderPath("ARM-XLSExport");

		if (folderPath != null) {
			// The folder path is joined to the name by plain concatenation, falling back to the
			// application working folder when none is stored.
			fileChooser.setSelectedFile(new File(folderPath + fileName));
		} else {
			fileChooser.setSelectedFile(new File(CVSApplication.getWorkingFolder() + fileName));
		}
		addExcelFilters(fileChooser);
		// Resets to xlsx to match the filter selected by default, because exportExtension is
		// shared across exports.
		exportExtension = "xlsx";
		fileChooser.addPropertyChangeListener(this::onFileFilterChanged);

		return fileChooser;
	}

	private void addExcelFilters(JFileChooser fileChooser) {

		FileNameExtensionFilter xlsFilter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
		FileNameExtensionFilter xlsxFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");

		fileChooser.addChoosableFileFilter(xlsxFilter);
		fileChooser.addChoosableFileFilter(xlsFilter);
		// xlsx is preselected; the property listener below tracks later filter changes.
		fileChooser.setFileFilter(xlsxFilter);
	}

	private void onFileFilterChanged(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {
			// Filters that are not extension filters, such as accept-all, leave the previous
			// extension in place.
			if (evt.getNewValue() instanceof FileNameExtensionFilter) {
				// Takes the first extension of the chosen filter, e.g. "xls" for the 97-2003
				// filter.
				exportExtension = Arrays.asList(((FileNameExtensionFilter) evt.getNewValue()).getExtensions()).get(0);
			}
		}
	}

	private String withExcelExtension(String fileName) {

		// Only lower-case .xlsx or .xls suffixes count, e.g. "report" becomes "report.xlsx" with
		// the default filter, while "report.xls" is kept as is.
		boolean matchesExtension = fileName.endsWith(".xlsx") || fileName.endsWith(".xls");

		if (!matchesExtension) {
			fileName += "." + exportExtension;
		}

		return fileName;
	}

	private void exportFile(String fileName) {
		// The request carries the frame name, the chosen currency, the full path and the format;
		// the row source performs the write.
		if (tableModel != null && tableModel.getRowSource() != null) {
			ExportRequest request = new ExportRequest(getName(), currencyLabel.getCurrency(), fileName, getExportFormat());
			tableModel.getRowSource().export(request);
		}
	}

	private ExcelFormat getExportFormat() {
		// Any extension other than xlsx, compared ignoring case, selects the older XLS format.
		return exportExtension.equalsIgnoreCase("xlsx") ? ExcelFormat.XLSX : ExcelFormat.XLS;
	}

	final void updateExportAction() {
		try {
			if (actionModel != null && tableModel != null) {
				// Export is enabled only when the row source has at least one row; the action
				// model is touched only when the flag actually changes.
				boolean enabled = tableModel.getRowSource().getRowCount() > 0;
				if (enabled != actionModel.isActionEnabled("Export to Excel File")) {
					actionModel.setActionEnabled("Export to Excel File", enabled);
				}
			}
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}

	private void updateAlertTimer() {
		try {
			if (settings.isSendEmailEnabled()) {
				// The interval setting is in minutes and is turned into milliseconds, e.g. 5 gives
				// 300000.
				long interval = settings.getSmtpIntervalValue() * 60 * 1000;

				// An active timer with the same interval is kept, so reapplying unchanged settings
				// does not reset its schedule.
				if (alertTimer != null && interval == alertTimer.interval)
					return;

				if (alertTimer != null) {
					alertTimer.cancel();
					alertTimer.cancelSafely();
				}

				// First run is one full interval from now, after which it repeats at the same
				// interval.
				long timestamp = System.currentTimeMillis() + interval;
				DateTime firstRun = new DateTime(timestamp);
				alertTimer = new RefreshTask(this, interval);

				TimerRegistry.getInstance().getDefaultGroup().scheduleAtTimeRepeating(alertTimer, firstRun, alertTimer.interval);

			} else if (alertTimer != null) {
				alertTimer.cancel();
				alertTimer.cancelSafely();
				alertTimer = null;
			}
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}

	final void buildMenus() {
		try
		{
			if (tableModel != null && tableModel.getRowSource() != null)
			{
				// Builds an export request with a time-stamped .xls name and the SMTP
				// configuration instead of a chosen format, then hands it to the row source.
				String fileName = "ARM_" + Timestamps.fileStamp(System.currentTimeMillis()) + ".xls";
				ExportRequest request = new ExportRequest(getName(), currencyLabel.getCurrency(), fileName, SmtpConfig.getInstance());
				tableModel.getRowSource().export(request);
			}
		}
		catch(Exception e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	private AccountDescription getSelectedAccount() {

		AccountDescription account = null;

		try {

			// Returns null when no row is selected, when the row has no data, or when the lookup
			// fails.
			int row = table.getSelectedRow();

			if (row >= 0) {

				DataRow value = tableModel.getRow(row);

				if (value != null) {
					account = value.getAccount().getAccount();
				}
			}

		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "ARM - selected account");
		}

		return account;
	}

	private CurrencyCode getSelectedCurrency() {
		return currencyLabel.getCurrency();
	}

	private void initToolBar() {
		try {

			AccountDescription account = getSelectedAccount();
			CurrencyCode currency = getSelectedCurrency();
			// The account may be null when nothing is selected; the context is still built and
			// shown.
			TradeContext context = TradeContext.forAccount(account, getName(), currency);

			tradesSummaryView.show(this, context);

		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "ARM - show trades summary");
		}
	}

	private void initLayout() {

		AccountDescription account = null;

		try {

			boolean enabled = true;
			int row = table.getSelectedRow();

			if (row >= 0) {

				DataRow value = tableModel.getRow(row);

				if (value != null) {
					account = value.getAccount().getAccount();
					IntegerValue expiry = value.getAccount().getNoOfFills();
					// A fill count of exactly 0 opens the recap view disabled. With no
					// selection, the account stays null and the view stays enabled.
					if (expiry != null && expiry.getValue() == 0) {
						enabled = false;
					}
				}
			}

			TradesRecapContext2 con = TradesRecapContext2.forAccount(account, getName());
			tradesRecapView.show(con, enabled);

		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "ARM - show trades recap for account " + account);
		}
	}

	@Override
	public void onCurrencyChanged2(CurrencyCode currency) {
		try {

			// The currency goes to the summary model and the row source first, so later lookups
			// already use the new currency.
			currencyHolder.setCurrency(currency);
			tableModel.getRowSource().setCurrency(currency);

			AccountDescription account = getSelectedAccount();
			CurrencyCode symbol = getSelectedCurrency();

			tradesSummaryView.update(TradeContext.forAccount(account, getName(), symbol));

			if (alertsHistory != null) {
				alertsHistory.setCurrency(currency);
			}

			// Rebuilds the header currency symbols for monetary columns to match the new currency.
			buildActions();

		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "ARM - set selected currency");
		}
	}

	@Override
	public void refresh() {
		try {
			tradesSummaryView.refresh();
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "ARM - request trades summary reload");
		}
	}

	@Override
	public void onRefresh() {
		try {
			tradesRecapView.refresh();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - request trades recap reload");
		}
	}

	@Override
	public void initSize(int value) {
		try {
			// Adjusts the saved default settings, not this panel's live settings; nothing happens
			// when no default is cached.
			XmlNode node = ServiceLocator.getInstance().getCachedResponse("ARM_default.xml");
			if (node == null)
				return;

			TableSettings properties = new TableSettings();
			properties.loadFromXml(node);

			CVS.ComponentsV2.model.TableSettings columnsProperties = properties.getColumns();
			// Clamps the new size to 9 through 36, e.g. 35 plus 3 gives 36 and 10 minus 4 gives 9.
			columnsProperties.setFontSize(Math.max(Math.min(columnsProperties.getFontSize() + value, 36), 9));

			properties.setColumns(columnsProperties);

			TableSettings.saveDefault(properties);

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Account Risk Monitor content pane - save new default font size");
		}
	}

	private void ensurePopupMenu() {

		// Clears the previous header before a new one replaces it, since this runs again on every
		// filter-header version change.
		if (tableHeader != null) {
			tableHeader.clear();
		}

		tableHeader = FilterHeaderSettings.getInstance().createTableHeader(table, tableModel.getRowSource().getRowCache(), this);

		table.setTableHeader(tableHeader);
		tableHeader.setFont(table.getFont());

		buildActions();

		// Setting the table again as the viewport view makes an enclosing scroll pane pick up the
		// new header; in beforeLayout the table has no scroll pane yet, so this step is skipped
		// there.
		Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
		if (container != null) {
			container.remove(table);
			((JScrollPane) container).setViewportView(table);
			container.revalidate();
		}

		tableModel.getRowSource().getRowCache().reset();

		// Marks every margin column in the header with the approximated-value entry.
		Map<Object, Object> entries = ((java.util.Collection<Object>) AccountColumnModel.marginColumnNames).stream()
				.collect(Collectors.toMap(Function.identity(), s -> ApproximatedLabel.APPROXIMATED_VALUE));

		tableHeader.putEntries(entries);

	}

	private void buildActions() {
		// Only ColumnHeaderTable headers take column styles; any other header leaves this method
		// with nothing to do.
		if (!(tableHeader instanceof ColumnHeaderTable))
			return;

		Map<String, String> actions = new HashMap<>();

		String symbol = getSelectedCurrency().getNumberFormat().getCurrency().getSymbol();

		// Maps each monetary column's header text to the currency symbol of the chosen currency;
		// other columns get no entry.
		for (int i = 0; i < columns.getColumnCount(); i++) {
			String column = columns.getColumn(i).getHeaderValue().toString();
			String name = columns.getIdentifierByHeader(column);

			if (columns.isMonetaryColumn(name)) {
				actions.put(column, symbol);
			}
		}

		((ColumnHeaderTable) tableHeader).setColumnStyles(actions);
	}

	@Override
	public void filterTableHeaderVersionChanged() {
		// The header is rebuilt only on the event thread; calls from other threads are reposted
		// there.
		if (SwingUtils.isOnEventThread()) {
			ensurePopupMenu();
		} else {
			SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
		}
	}

	/**
	 * Reloads the highlight rules' alert history; does nothing before initialisation or after an
	 * init failure left the rules unset.
	 */
	public void reloadAlerts() {
		if (alertsHistory != null) {
			alertsHistory.reload();
		}
	}
}
