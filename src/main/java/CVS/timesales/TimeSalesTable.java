/*
 * A table over a TradesPaneModel that shows trades for the module's contract and also answers
 * CellGrid queries about its cells. The constructor wires the column model, the cell renderers, a
 * Ctrl+C binding to CopyAction, a LevelTracker sized from the preferences, and a mouse handler.
 * Right-click popups come from a lazily copied host menu, with alarm entries inserted at its top.
 * applyProperties pushes preference values into row height, highlight levels, orientation, grid
 * colour and renderers, then runs the registered module callbacks. Column layout depends on
 * viewHeight, which the owner supplies through setViewHeight.
 */
package CVS.timesales;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tablecells.LabelCell;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.alarms.AlarmMenu;
import CVS.alarms.AlarmManager;
import CVS.alarms.EmailNotification;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.text.CellGrid;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * TimeSalesTable is the main table user to display trades of the contract selected
 * on the module.
 */
public class TimeSalesTable extends SortableTable implements CellGrid {

	// The model where all the trades are stored.
	TradesPaneModel model;
	// Table font
	Font font;

	// Table properties
	TimeSalesPreferences properties;
	/**
	 * Reset to false by buildSortMenu once the data-source buffer has been reloaded.
	 */
	boolean dirty = false;
	// Row height
	int rowHeight;
	// Currently selected row
	int selectedRow = -1;
	// Trades from newest to oldest
	boolean reversed;
	// Table orientation.
	Orientation orientation;
	/**
	 * Viewport height in pixels, supplied through setViewHeight; getColumnCount2 divides it by the
	 * row height, so it yields 0 until this is set.
	 */
	private int viewHeight;
	// Modules that listen to property changes
	private ObjectList moduleListeners;
	// Price highligting
	private LevelTracker highlighter;
	private TradesTableMouseHandler mouseHandler;
	private Contract selectedTrade;
	private ObjectList rowListeners;
	private CopyAction copyAction;
	JPopupMenu copyMenu;
	JPopupMenu alarmMenu;
	private AbstractContentPane menuHost;
	/**
	 * True while alarmMenu holds an alarm item at index 0 and a separator at index 1;
	 * updateAlarmMenu relies on it to remove exactly those two entries before rebuilding.
	 */
	private boolean alarmAdded = false;
	private boolean alarmsEnabled = true;
	private JMenuItem addAlarmItem;
	private AlarmMenu alarmItem;
	private AlarmManager alarmService;
	/**
	 * These three lists are refreshed on each right-click for an eligible contract; they are
	 * passed to AlarmMenu and decide between the Add Alarm item and the alarm submenu.
	 */
	public ObjectListView priceAlarms;
	public ObjectListView volumeAlarms;
	public ObjectListView changeAlarms;
	private LabelCell valueRenderer;
	private TradesTableCellRenderer defaultRenderer;
	private DefaultTableCellRenderer timeRenderer;

	/**
	 * @param model - table model
	 * @param tradeProperties - Table properties
	 */
	public TimeSalesTable(TradesPaneModel model, final TimeSalesPreferences tradeProperties, AbstractContentPane menuHost) {
		super(model);
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.model = model;
		this.menuHost = menuHost;
		getTableHeader().setFont(font);
		setColumnModel(model.getTable());
		properties = tradeProperties;
		moduleListeners = new ObjectList();
		// Two separate renderer instances, so the alignment that applyProperties sets on
		// timeRenderer does not affect the other columns.
		defaultRenderer = new TradesTableCellRenderer(this, this);
		timeRenderer = new TradesTableCellRenderer(this, this);

		// A Ctrl+C press, when the table has focus, maps to the "Copy to clipboard" key; the
		// action map below binds CopyAction under the same key, which links the keystroke to the
		// action.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
		getInputMap(JComponent.WHEN_FOCUSED).put(ks, "Copy to clipboard");

		copyAction = new CopyAction(this, Messages.getMessage("General", "Copy to clipboard"), IconLoader.loadIcon("Copy to clipboard"),
				Messages.getMessage("General", "Copy to clipboard"), 6, "Copy to clipboard", null);
		getActionMap().put("Copy to clipboard", copyAction);
		// Initialize the highlighter
		highlighter = new LevelTracker((Integer) tradeProperties.getSettings().getProperty("highlightLevels").getValue());

		rowListeners = new ObjectList();
		// Event listeners
		mouseHandler = new TradesTableMouseHandler(this);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);

		alarmService = AlarmManager.getInstance();

		orientation = Orientation.Vertical;
		// Base row height with no insets; applyFont3 and applyProperties add
		// properties.getRowInsets() to the same font size + 4 formula.
		rowHeight = font.getSize() + 4;

		valueRenderer = new LabelCell(this);
	}

	/**
	 * Rebuilds the alarm entries at the top of the popup menu. Existing entries are always
	 * stripped first; when rightClick is false, nothing else happens.
	 */
	final void updateAlarmMenu(final boolean rightClick) {

		if (alarmMenu == null) {
			// The host menu is copied once and the copy is reused on later calls.
			alarmMenu = menuHost.copyPopupMenu(menuHost.getPopupMenu());
		}
		if (alarmAdded) {
			// Index 1 is removed before index 0 so positions do not shift; removing 0 first would
			// move the separator to 0 and remove(1) would then drop a host item.
			alarmMenu.remove(1);
			alarmMenu.remove(0);
			alarmAdded = false;
		}
		if (rightClick) {
			// The alarm target is the model's current symbol, not the clicked row.
			selectedTrade = model.getSymbol();
			// Alarm entries appear only for futures, options and strategies, and only when the
			// feature flag is provisioned and alarms are enabled.
			if (alarmsEnabled && selectedTrade != null && Provisioning.getInstance().hasFeature(6917529027641081860L)) {
				if (ContractFactory.getInstance().isFuture(selectedTrade) || ContractFactory.getInstance().isOption(selectedTrade)
						|| ContractFactory.getInstance().isStrategy(selectedTrade)) {
					priceAlarms = alarmService.getPriceAlarms(selectedTrade);
					volumeAlarms = alarmService.getVolumeAlarms(selectedTrade);
					changeAlarms = alarmService.getTradeSizeAlarms(selectedTrade);
					// With no price, volume or trade-size alarms, a single Add Alarm item is
					// offered; otherwise an Alarms submenu lists the existing ones. Either way a
					// separator follows at index 1.
					if (priceAlarms.size() <= 0 && volumeAlarms.size() <= 0 && changeAlarms.size() <= 0) {
						// Add new alarm
						AddAlarmAction2 addAlarmAction = new AddAlarmAction2(this, Messages.getMessage("General", "Add Alarm"), null, null, null, "Add Alarm", null);
						addAlarmItem = new JMenuItem(addAlarmAction);
						addAlarmItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
						addAlarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
						alarmMenu.add(addAlarmItem, 0);
						alarmMenu.add(new JPopupMenu.Separator(), 1);
					} else {
						alarmItem = new AlarmMenu("Alarms", selectedTrade, priceAlarms, volumeAlarms, changeAlarms);
						alarmItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
						alarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
						alarmMenu.add(alarmItem, 0);
						alarmMenu.add(new JPopupMenu.Separator(), 1);
					}
					alarmAdded = true;
				} else {
					// Contracts that are not futures, options or strategies get no entries, so the
					// next call has nothing to remove.
					alarmAdded = false;
				}
			} else {
				alarmAdded = false;
			}
		}
	}

	/**
	 * Apply the font to all components of this table
	 *
	 * @param f
	 * new font
	 */
	void applyFont3(Font f) {
		// Any Throwable is reported and not rethrown, so a failure partway leaves the font applied
		// only to what was reached. The popup menus are created lazily, which is why null menus
		// are skipped.
		try {
			// Apply the font.
			font = f;
			setFont(f);
			setRowHeight(font.getSize() + 4 + properties.getRowInsets());
			if (alarmMenu != null) {
				for (int i = 0; i < alarmMenu.getComponentCount(); i++) {
					alarmMenu.getComponent(i).setFont(f);
				}
			}
			if (copyMenu != null) {
				for (int i = 0; i < copyMenu.getComponentCount(); i++) {
					copyMenu.getComponent(i).setFont(f);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Time and Sales - TradesTable - update font");
		}
	}

	public boolean isReversed() {
		return reversed;
	}

	/**
	 * Called by CopyAction.actionPerformed: the data source reloads its buffer, then the dirty
	 * flag is cleared.
	 */
	void buildSortMenu() {
		// Update the UI
		model.getDataSource().reloadBuffer();
		dirty = false;
	}

	/**
	 * Toggle the algorithm used to sort the trades
	 *
	 */
	void toggleReversed() {
		// Only flips the flag that isReversed reports; nothing here re-sorts or repaints.
		reversed = !reversed;
	}

	/**
	 * Use the value renderer for the Value column when trade sizes are shown with a separator.
	 */

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The Value column gets the shared valueRenderer, wrapping the picked renderer, only when
		// trade sizes are shown in SEPARATOR mode. Example: a Value cell with sizes shown as
		// separator returns valueRenderer around defaultRenderer. A Time cell returns
		// timeRenderer.
		boolean renderPrice = false;
		// A null column, for example an out-of-range index, falls through to the picked renderer.
		if (model.getColumn(column) != null) {
			renderPrice = model.getColumn(column).getIdentifier().equals("Value");
		}
		DefaultTableCellRenderer defaultRenderer2 = pickRenderer(row, column);
		if (renderPrice) {
			boolean separatorRule = properties.getTradingSizeRendering() == SizeRendering.SEPARATOR;
			if (properties.isShowTradeSize() && separatorRule) {
				valueRenderer.setRenderer(defaultRenderer2);
				return valueRenderer;
			}
		}
		return defaultRenderer2;
	}

	private DefaultTableCellRenderer pickRenderer(int row, int column) {
		DefaultTableCellRenderer defaultRenderer2 = defaultRenderer;
		if (!(model.getColumn(column) == null)) {
			if ((model.getColumn(column).getIdentifier().equals("Time"))) {
				defaultRenderer2 = timeRenderer;
			}
		}
		return defaultRenderer2;
	}

	@Override
	public char getChar(int row, int column) {
		// Returns the trade's condition character for the model cell, or a space when the model
		// has no cell there.
		char html = ' ';
		HighLowConfig hl = model.getCell(row, column);
		if (hl != null) {
			Trade ld = hl.getLevelData();
			html = ld.getCondition();
			return html;
		}
		return html;
	}

	@Override
	public boolean isOccupied(int row, int col) {
		// True only for a Value-column cell whose model value is non-null. If reading the column
		// identifier throws, for instance on a null identifier, the error is reported and the cell
		// counts as unoccupied.
		if (model == null) {
			return false;
		}
		TableColumn tableColumn = model.getColumn(col);
		if (tableColumn == null) {
			return false;
		}
		boolean isValueCol = false;
		try {
			isValueCol = tableColumn.getIdentifier().toString().equals("Value");
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Time & Sales Table - Check if price rendering is enabled for cell");
		}
		boolean isValue = false;
		if (isValueCol) {
			isValue = model.getValueAt(row, col) != null;
		}
		return isValueCol && isValue;
	}

	/**
	 * Adds the trade to the model's data source.
	 *
	 * @param trade
	 * the trade
	 */
	void addTrade(HighLowConfig trade) {
		// Null trades are ignored; others go to the data source's highlightCells.
		if (trade != null)
			model.getDataSource().highlightCells(trade);
	}

	/**
	 * Add a row listener, a listener that will be notified when
	 * the rows change.
	 */
	void addRowListener(ChangeNotifier targetLayout) {
		rowListeners.add(targetLayout);
	}

	/**
	 * Notify row listeners about a changes
	 */
	final void notifyRowListeners() {
		// rowListeners is filled only by addRowListener, which accepts ChangeNotifier, so the cast
		// holds for every element.
		for (ChangeNotifier listener : (Iterable<ChangeNotifier>) rowListeners) {
			listener.notifyChanged();
		}
	}

	/**
	 * Builds the copy menu once; later calls return at once. The host, when present, receives the
	 * menu through contributePopupMenu.
	 */
	final void ensureCopyMenu() {
		if (copyMenu != null)
			return;
		copyMenu = new JPopupMenu();
		JMenuItem copyItem = new JMenuItem(copyAction);
		copyItem.setFont(font);
		copyMenu.add(copyItem);
		if (menuHost != null) {
			menuHost.contributePopupMenu(copyMenu);
		}
	}

	final void createAlarm() {
		// Does nothing until a right-click has set selectedTrade. The alarm is marked sent and
		// stored only when the dialog is accepted; the dialog is closed in both cases.
		if (selectedTrade != null) {
			AlarmDialog dialog = new AlarmDialog(AlarmType.PRICE_ALARM);
			dialog.applyChanges(selectedTrade);
			dialog.showDialog(this, true);
			if (dialog.isAccepted()) {
				EmailNotification emailNotification = dialog.getAlarm();
				emailNotification.setSent(true);
				alarmService.storeAlarm(emailNotification);
			}
			dialog.close();
		}
	}

	/**
	 * Apply the properties to the table: row height, highlighting, orientation,
	 * grid color and renderers.
	 *
	 * @param properties
	 */
	public void applyProperties(final TimeSalesPreferences properties) {
		try {
			// Uses the preferences passed in; the properties field is not replaced here. After the
			// height changes, updateRowInsets runs every module callback.
			setRowHeight(font.getSize() + 4 + properties.getRowInsets());
			updateRowInsets();

			// The same highlightLevels value goes to both the highlighter and the data source, so
			// the two stay in agreement.
			highlighter.setCount(((Integer) properties.getSettings().getProperty("highlightLevels")
					.getValue()).intValue());
			model.getDataSource().setHighlightLevels(
					(Integer) properties.getSettings().getProperty("highlightLevels").getValue());

			if (properties.isVerticalScroll())
				this.orientation = Orientation.Vertical;
			else
				this.orientation = Orientation.Horizontal;

			this.setGridColor(properties.getColor("Table Grid Color"));

			this.valueRenderer.setBorderColor(properties.getColor("Table Grid Color"));

			int tradingSizeDigits = properties.getTradingSizeDigits();
			// The value renderer sizes its trade-size column from the current font's metrics and
			// the configured digit count.
			valueRenderer.setColumnWidth(getFontMetrics(font), tradingSizeDigits);
			timeRenderer.setHorizontalAlignment(properties.getAlignment("Text_Lines_Alignment"));

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "TradesTable - propertiesChanged()");
		}
	}

	/**
	 * @param component - component to show the pop up close to its position
	 */
	protected void showPopup(Component component, int x, int y) {
		// updateAlarmMenu(true) also creates alarmMenu on first use, so it is non-null before
		// show.
		updateAlarmMenu(true);
		alarmMenu.show(component, x, y);
	}

	/**
	 * Number of rows that fit in the viewport. Example: viewHeight 300, font size 12 and insets 4
	 * give 300 / 20 = 15; a height below one row gives 0.
	 */
	int getColumnCount2() {
		return viewHeight / (font.getSize() + 4 + properties.getRowInsets());
	}

	Orientation getOrientation() {
		return orientation;
	}

	/**
	 * Vertical orientation always gives 2. Horizontally, no trades give 1, zero rows per column
	 * gives 2, and otherwise the result is the trade count divided by rows per column, rounded up:
	 * 40 trades at 15 rows gives ceil(2.67) = 3. After an error, the value reached so far is
	 * returned.
	 */
	int computeColumnCount() {
		int result = 1;
		try {
			if (orientation == Orientation.Vertical) {
				result = 2;
			} else {
				int tradeCount = model.getDataSource().getTotalRows();
				if (tradeCount == 0)
					result = 1;
				else {
					int rc2 = getColumnCount2();
					if (rc2 == 0)
						result = 2;
					else
						result = (int) Math.ceil((double) tradeCount / rc2);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Trades Table - getNumberOfColumns()");
		}
		return result;
	}

	/**
	 * Scrools the data to show the last element.
	 *
	 * @param vertical
	 * scroll in the vertical direction
	 * @param lastrect
	 * lastrect that should be visible
	 */
	void scrollToEnd(boolean vertical, Rectangle lastrect) {
		try {
			// Scrolls only when new trades are appended at the bottom.
			if (!properties.isShowNewTradesOnTop()) {
				Rectangle clip = getVisibleRect();
				Rectangle b = getBounds();

				// Vertically, the target y is bounds height minus last-row height plus clip
				// height: with 1000, 20 and 200 that gives 1180. Horizontally, it aims at the last
				// column's x.
				if (vertical)
					scrollRectToVisible(new Rectangle(clip.x, b.height - lastrect.height + clip.height, clip.width,
							clip.height));
				else
					scrollRectToVisible(new Rectangle(b.width - lastrect.width, clip.y, clip.width, clip.height));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "TradesTable - scrollViewToEnd()");
		}
	}

	/**
	 * x is used as the row index and y as the column index.
	 */
	void scrollToCell(boolean calculatedScofr, int x, int y) {
		scrollRectToVisible(getCellRect(x, y, true));
	}

	/**
	 * Without alarms the right-click menu offers no alarm entries.
	 */
	void setAlarmsEnabled(boolean enabled) {
		alarmsEnabled = enabled;
	}

	void addModule(Callback runnable) {
		moduleListeners.add(runnable);
	}

	void removeModule(Callback callback) {
		moduleListeners.removeIdentity(callback);
	}

	/**
	 * Notify the registered modules that the row insets have changed.
	 */
	private void updateRowInsets() {
		// Each callback runs in its own try, so one that throws is reported and the rest still
		// run.
		for (int i = 0; i < moduleListeners.size(); i++)
			try {
				((Callback) moduleListeners.get(i)).run();
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Modules/TimeAndSales/TradesTable - row insets has changed");
			}
	}

	void setViewHeight(int viewportHeight) {
		viewHeight = viewportHeight;
	}

	@Override
	public Contract getCell(int row, int col) {
		// Always returns null.
		return null;
	}

}
