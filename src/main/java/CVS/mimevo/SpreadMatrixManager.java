package CVS.mimevo;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.collections.ObjectListView;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import mimevo.loader.SimpleMimeVoData;
import mimevo.loader.SpreadMatrixData;
import app.quote.table.QuoteTableModel;
import app.quote.book.MatrixView;
import trade.blotter.hover.CellHit;
import trade.blotter.hover.CellTooltip;
import CVS.app.spreadmatrix.view.refresh.BlotterRefreshListener;
import CVS.modules.spreadmatrix.runtime.update.CellSelection;
import CVS.modules.spreadmatrix.runtime.update.UpdateQueue;
import CVS.modules.spreadmatrix.runtime.update.Updater;
import CVS.modules.spreadmatrix.ui.PropertiesDialog;
import CVS.modules.spreadmatrix.ui.SpreadMatrixContentPanel;
import CVS.mimevo2.MimeVoPage;
import CVS.mimevo2.SpreadPanelBase;
import CVS.chart.ui2.OptionCellRenderer;
import CVS.chart.ui2.SymbolSelectorPanel;
import CVS.uds.ui.UdsBuilder;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.UUID;

import javax.swing.JPopupMenu;

/**
 * Per-window hub tying together data, rendering, fonts, settings and update queue. Instances are
 * made only through create or createNoGui.
 */
public class SpreadMatrixManager {

	/*=================================================================================================================
										   D A T A   M E M B E R S
	=================================================================================================================*/

	private BlotterRefreshListener 	 contentHelper;
	private SpreadMatrixData				matrixView;
	private SpreadPanelBase			gridModel;
	private OptionCellRenderer 		cellRenderer;
	private int 					selectedRow;
	private int 					selectedColumn;
	private Updater 				updater;
	private UpdateQueue 			eventQueue;
	private AbstractContentPane		   parentWindow;
	private CellHit            		selectedCell;
	private Font 					baseFont;
	private Font 					boldFont;
	private Font 					underlineFont;
	private Font 					smallFont;
	private Font 					smallBoldFont;
	private Font 					smallUnderlineFont;
	private SettingsListener 		settingsListener;
	private MimeVoSettings		settings;
	private CellTooltip 			commandHistory;
	private CellSelection 			cellSelection;

	private final String 			instanceId = UUID.randomUUID().toString();
	private UdsBuilder	 clientSettings;

	/*=================================================================================================================
                                                    C O N S T R U C T O R
	=================================================================================================================*/

	private SpreadMatrixManager() {
	}

	/**
	 * Fonts are set before settings exist, so the initial size 11 is not written into the Font
	 * Size property. The updater is listening on the queue before it starts.
	 */
	public static SpreadMatrixManager create() {
		SpreadMatrixManager instance = new SpreadMatrixManager();
		instance.setBaseFontSize(11);
		instance.matrixView = new SpreadMatrixData(instance);
		instance.eventQueue = new UpdateQueue();
		instance.updater = new Updater(instance);
		instance.eventQueue.addListener(instance.updater);
		instance.updater.start();
		instance.cellSelection = new CellSelection(instance);

		instance.settings = new MimeVoSettings();
		instance.contentHelper = new BlotterRefreshListener(instance);
		instance.contentHelper.register();

		instance.cellRenderer = new OptionCellRenderer(instance);
		instance.gridModel = new MimeVoPage(instance);
		instance.commandHistory = new CellTooltip();
		return instance;
	}

	/**
	 * No queue, updater, content helper, cell selection or command history is created, so their
	 * getters return null for this instance.
	 */
	public static SpreadMatrixManager createNoGui() {
		SpreadMatrixManager instance = new SpreadMatrixManager();
		instance.setBaseFontSize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize());
		instance.settings = new MimeVoSettings();
		instance.matrixView = new SimpleMimeVoData(instance);
		instance.matrixView.load(null, null, false, false);
		instance.cellRenderer = new OptionCellRenderer(instance);
		instance.gridModel = new MimeVoPage(instance);
		return instance;
	}

	/*=================================================================================================================
	  										  P U B L I C   M E T H O D S
	=================================================================================================================*/
	
	public void setSelectedCell(CellHit sc, boolean flag) {
		// When flag is set, both the old and the new cell are repainted so the highlight moves.
		// When it is not set, only the reference changes.
		if (selectedCell != null && flag) {
			selectedCell.model.fireTableCellUpdated(selectedCell.row, selectedCell.column);
		}
		selectedCell = sc;
		if (selectedCell != null && flag) {
			selectedCell.model.fireTableCellUpdated(selectedCell.row, selectedCell.column);
		}
	}

	public UpdateQueue getEventQueue() {
		return eventQueue;
	}

	public AbstractContentPane getParentWindow() {
		return parentWindow;
	}

	public void setParentWindow(AbstractContentPane parentWindow) {
		this.parentWindow = parentWindow;
	}
	
	public int getSelectedRow() {
		return selectedRow;
	}

	/**
	 * The previous row is always repainted, even when the new row is negative, which clears its
	 * highlight. Only column 0 of the formula model is refreshed.
	 */
	public void setSelectedRow(int row) {
		if (matrixView != null) {
			int prevSelectedRow = selectedRow;
			selectedRow = row;
			QuoteTableModel model = matrixView.getFormulaModel();
			if (row >= 0) {
				model.fireTableCellUpdated(row, 0);
			}
			model.fireTableCellUpdated(prevSelectedRow, 0);
		}
	}

	public int getSelectedColumn() {
		return selectedColumn;
	}

	/**
	 * Same pattern as setSelectedRow, on row 0 of the feature model.
	 */
	public void setSelectedColumn(int column) {
		if (matrixView != null) {
			int prevSelectedColumn = selectedColumn;
			selectedColumn = column;
			QuoteTableModel model = matrixView.getFeatureModel();
			if (column >= 0) {
				model.fireTableCellUpdated(0, column);
		
			}
			model.fireTableCellUpdated(0, prevSelectedColumn);
		}
	}

	public BlotterRefreshListener  getContentHelper() {
		return contentHelper;
	}

	public void setBaseFontSize(float newSize) {
		baseFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), newSize);
		boldFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);
		underlineFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_UNDERLINE);
		// The small size is the base size divided by 1.1. For example, 11 gives 10, which is
		// raised to 11; 14 gives about 12.7.
		float smallSize = (((float) baseFont.getSize()) / 1.1f);
		if (smallSize == 10)
			smallSize = 11;
		smallFont = FontFactory.deriveFontBySizeAndStyle(baseFont, smallSize, FontStyle.STYLE_PLAIN);
		smallBoldFont = FontFactory.deriveFontByStyle(smallFont, FontStyle.STYLE_BOLD);
		smallUnderlineFont = FontFactory.deriveFontByStyle(smallFont, FontStyle.STYLE_UNDERLINE);
		// The fractional part is dropped when written back. Before settings exist, nothing is
		// written.
		if (settings != null) {
			settings.setValue("Font Size", Integer.valueOf((int) newSize));
		}
	}

	public CellTooltip getCommandHistory() {
		return commandHistory;
	}

	public void increaseFontSize() {
		float fontSize = baseFont.getSize() + 1;
		// 36 matches the upper limit of the Font Size property.
		if (fontSize > 36) {
			fontSize = 36;
		}
		setBaseFontSize(fontSize);
		gridModel.refresh();
	}

	public void decreaseFontSize() {
		float fontSize = baseFont.getSize() - 1;
		// 9 matches the lower limit of the Font Size property.
		if (fontSize < 9) {
			fontSize = 9;
		}
		setBaseFontSize(fontSize);
		gridModel.refresh();
	}

	public void adjustFont(int systemFontSize, int adjustedFontSize, Font f) {
		// The base size shifts by the difference between the two sizes, e.g. base 11, system 12,
		// adjusted 14 gives 13 before clamping. A family mismatch alone re-applies the current
		// size.
		if (systemFontSize != adjustedFontSize || !FontFactory.isSameFamily(baseFont, f)) {
			float fontSize = FontFactory.clampFontSize(baseFont.getSize() + (adjustedFontSize - systemFontSize));
			setBaseFontSize(fontSize);
			gridModel.refresh();
		}
	}

	/**
	 * 1 is small bold, 2 is small underline, and anything else is small plain.
	 */
	public Font getFont(int subType) {
		if (subType == 1) {
			return getSmallBoldFont();
		}
		else if (subType == 2) {
			return getSmallUnderlineFont();
		}
		return getSmallFont();
	}

	public Font getBaseFont() {
		return baseFont;
	}

	public Font getSmallFont() {
		return smallFont;
	}

	public Font getSmallBoldFont() {
		return smallBoldFont;
	}

	public Font getSmallUnderlineFont() {
		return smallUnderlineFont;
	}

	public Font getBoldFont() {
		return boldFont;
	}

	public void setProperty(String key, String value) {
		gridModel.setProperty(key, value);
	}

	public SpreadPanelBase getGridModel() {
		return gridModel;
	}

	public MimeVoSettings getSettings() {
		return settings;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public OptionCellRenderer getCellRenderer() {
		return cellRenderer;
	}
	
	public CellSelection getCellSelection() {
		return cellSelection;
	}

	public MatrixView getMatrixViewModel() {
		return matrixView.getView();
	}
	
	public SpreadMatrixData getMatrixView() {
		return matrixView;
	}
	
	public int getDefaultColumnWidth() {
		FontMetrics fm;
		if (gridModel == null || gridModel.getMetrics() == null) {
			fm = FallbackFont.getMetrics(baseFont);
		}
		else {
			fm = gridModel.getMetrics();
		}
		// At least 70, otherwise ten widths of 'W'; for example, a 'W' 9 wide gives 90.
		return Math.max(70, 10 * fm.charWidth('W'));
	}
	
	public int getDefaultRowHeight() {
		FontMetrics fm;
		if (gridModel == null || gridModel.getMetrics() == null) {
			fm = FallbackFont.getMetrics(baseFont);
		}
		else {
			// With a grid model, the height comes from the small font; the fallback uses the base
			// font.
			fm = gridModel.getMetrics(smallFont);
		}
		// For example, a font height of 15 and Row Insets of 3 give max(26, 30) + 6 = 36.
		return Math.max(26,  2 * fm.getHeight()) + settings.getRowInsetsValue();
	}
	
	public int getRowHeaderWidth() {
		FontMetrics fm;
		if (gridModel == null || gridModel.getMetrics() == null) {
			fm = FallbackFont.getMetrics(baseFont);
		}
		else {
			fm = gridModel.getMetrics();
		}
		// At least 40, otherwise seven widths of 'W'.
		return Math.max(40, 7 * fm.charWidth('W'));
	}

	public void refreshGui() {
		
		// Errors are reported, not thrown. The font size read from settings is written back
		// unchanged, which setValue skips.
		try {
			// resize fonts
			setBaseFontSize((float)getSettings().getFontSize());
			
			// full redraw
			if (cellRenderer != null) {
				cellRenderer.refreshFromContext();
			}
			if (gridModel != null) {
				gridModel.refresh();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "SM - update gui");
		}
		
	}

	public void showProperties() {

		// Needs a parent window; its title and frame name are read here.
		PropertiesDialog dialog = new PropertiesDialog(this);
		HashMap map = new HashMap(1);
		map.put("frame", parentWindow.getTitle2());
		dialog.setTitle(Messages.getMessage("Properties",
				"id_frame_properties", map));

		dialog.setup(gridModel.getRootPane(), true);

		if (dialog.isAccepted()) {

			// Captured before the new settings are applied, so undo restores the earlier state.
			StringKeyUndoAction undoState = new StringKeyUndoAction(parentWindow.getFrameName());

			// Copies into the current settings object, so holders of it see the change.
			settings.copyFrom(dialog.getResult());
			refreshGui();
			getMatrixViewModel().resetAll();

			// Captured after the refresh, to serve as the redo state.
			StringKeyUndoAction redoState = new StringKeyUndoAction(parentWindow.getFrameName());
			UndoManager.ensureInstance().addUndoable(undoState, redoState);
		}
	}
	
	public void loadSettings() {
		// Replaces the settings object without a GUI refresh. References obtained earlier keep the
		// old object.
		settings = MimeVoSettings.loadDefault();
	}

	public void saveSettings(MimeVoSettings s) {
		MimeVoSettings.saveDefault(s);
	}
	
	public ModuleConfig createSnapshot(String name) {
		ColorScheme settings = new ColorScheme(name);
		// Only the property container is copied; the order table settings are not part of a
		// snapshot.
		settings.getSettings().copyFrom(this.settings.getSettings());
		return settings;
	}    
	
	/**
	 * A null snapshot is ignored. Values are copied into the existing container, and the GUI is
	 * refreshed afterwards.
	 */
	public void applySnapshot(ModuleConfig settings) {
		
		if (settings == null) {
			return;
		}

		if (this.settings != null) {
			this.settings.getSettings().copyFrom(settings.getSettings());
		}
		refreshGui();
	}
	
	public void applySettingsToAll() {
		ObjectListView content = CVSModulesFactory.getInstance().getWorkspaceInfo();
		// Every pane whose frame type is "Spread Matrix" gets this manager's settings. A failure
		// in one pane is reported, and the loop goes on to the rest.
		for (int i = 0; i < content.size(); i++) {
			AbstractContentPane desk = (AbstractContentPane)content.get(i);
			if (desk.getFrameType().equals("Spread Matrix")) {
				try {
					((MimeVoPanel)desk).applySettings(getSettings());
				}
				catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "apply settings to all Spread Matrix contents");
				}
			}
		}
	}
	
	public void populateMenu(JPopupMenu menu) {
		if (parentWindow != null)
			parentWindow.contributePopupMenu(menu);
	}

	public Updater getUpdater() {
		return updater;
	}
	
	/**
	 * Assumes the grid model is a MimeVoPage whose content pane is a
	 * SpreadMatrixContentPanel; both factories create a MimeVoPage.
	 */
	public void refreshContentPane() {
		((SpreadMatrixContentPanel) ((MimeVoPage)gridModel).getRootPane().getContentPane()).refreshPanel();
	}
	
	public boolean hasSelection() {
		return ((SpreadMatrixContentPanel) ((MimeVoPage)gridModel).getRootPane().getContentPane()).hasSelection();
	}
	
	public void copySelection() {
		SpreadMatrixContentPanel smp = (SpreadMatrixContentPanel) ((MimeVoPage)gridModel).getRootPane().getContentPane();
		ContractTable table = smp.getTablePanel().getMatrixTable();
		int[] rows = table.getSelectedRows();
		int[] columns = table.getSelectedColumns();
		SymbolSelectorPanel ssp = smp.getSymbolSelector();
		ContractField legField1 = ssp.getSymbolField1(); 
		ContractField legField2 = ssp.getSymbolField2();
		boolean arithmetical = ssp.isArithmetic();
		boolean exchangeTraded = ssp.isExchangeTraded();
		MimeVoCopyAction csa = new MimeVoCopyAction(legField1, legField2, arithmetical, exchangeTraded, matrixView, rows, columns);
		// Without a selection, null arrays are passed instead of the table's selected indices.
		if (!hasSelection()) {
			csa = new MimeVoCopyAction(legField1, legField2, arithmetical, exchangeTraded, matrixView, null, null);
		}
		csa.copyToClipboard();
		csa.release();
		// The table selection is cleared after the copy.
		table.clearSelection();
	}
	
	public void setSettingsListener(SettingsListener dsl) {
		settingsListener = dsl;
	}
	
	public SettingsListener getSettingsListener() {
		return settingsListener;
	}
	
	public void setClientSettings(UdsBuilder settings) {
		this.clientSettings = settings;
	}
	
	public UdsBuilder getClientSettings() {
		return clientSettings;
	}
	
	public SpreadMatrixContentPanel getContentPane() {
		return gridModel.getMatrixPanel();
	}

}
