/*
 * Shows a chart's data as a ChartTable, with buttons and a popup menu for exporting to xls, xlsx
 * or csv and for copying selected cells, plus one check box per indicator that shows or hides that
 * indicator in the table. The constructor must run in order: set the font, then initComponents
 * creates every component and actionListener7, then createContentPane lays them out, then Escape
 * is bound to actionListener7. Buttons, menu items and check boxes report back through
 * handleAction and setIndicatorChecked, using string commands set in this class. release frees
 * everything field by field and checks each for null, so it also copes with a partial init.
 */
package CVS.chart.table;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.shapes.ErisSource;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.CharMapper;
import CVS.chart.IndicatorsContainer;
import CVS.chart.export.ExportFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class TabularDataDialog extends PopupContent {
	
	
	/** The title prefix */
	final private static String titlePrefix = Messages.getMessage("Charts", "tabular_data") + ": ";
	
	/**
	 * Info panel
	 */
	private VideoHelpPanel infoPanel = null;
	

	
	/** The action listener */
	private OffsetContingency actionListener7;


	/**Popup menu listener */
	private ColumnPanel itemMouseListener;
	
	
	/**
	 * Table mouse listener
	 */
	private TableSelectionMouseListener tableMouseListener;	

	/**The select listener */
	private CfdItem indicatorListener;
	
	/** The indicator check boxes */
	private ObjectList indicatorGroup;
	
	/** The font used in the dialog */
	private Font font;

	/**	The indicators container	*/
	private IndicatorsContainer chart;

	/** Close Button */
	private BevelButton closeButton;

	/** Export to .xls file	*/
	private BevelButton exportXlsButton;
	
	/** Export to .xlsx file */
	private BevelButton exportXlsxButton;

	/**	Export to .csv file	*/
	private BevelButton exportCsvButton;

	/** The table */
	ChartTable table;

	/** The scroller we display the table with */
	private JScrollPane scrollPane;

	/** The popup menu */
	private JPopupMenu popupMenu;

	/** The menu item to copy data */
	private JMenuItem copyItem;
	
	/** The menu item for xls */
	private JMenuItem exportXlsItem;

	/** The menu item for xlsx */
	private JMenuItem exportXlsxItem;

	/** The menu item for csv */
	private JMenuItem exportCsvItem;

	/**
	 * Constructor of the dialog
	 * @param chart AbstractChart
	 * @throws InstantiationException
	 */
	public TabularDataDialog(AbstractChart chart, IndicatorsContainer indicators,
				  CharMapper mapper, boolean selectAll) throws InstantiationException {
		// A null chart is rejected before any component is built, so the dialog never exists half
		// made for this case.
		if(chart == null){
			throw new InstantiationException(
				"Chart null transmited to the tabelar dialog -> TabelarDataDialog.class");
		}
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);	
		// The field named chart holds the indicators container, not the AbstractChart; the
		// AbstractChart is only used during init for the title and the table model.
		this.chart = indicators;
		// The font must be set before initComponents, because the button sizes are measured from
		// it and every button, menu item and label is given it.
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		initComponents(chart,indicators,mapper);
		createContentPane(selectAll);

		/*
		 * register for key events
		 */
		final KeyActionDescriptor keyActionDescriptor;
		final KeyboardManager keyManager;
		// The Escape shortcut is registered under the name "Close", the same string handleAction
		// switches on for the close button, and it goes to actionListener7, which initComponents
		// created above.
		keyManager = getShortcuts();
		keyActionDescriptor = new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE);
		keyManager.registerAction(keyActionDescriptor, JComponent.WHEN_IN_FOCUSED_WINDOW);
		keyManager.addActionListener(actionListener7);
	}

	@Override
	public void release() {
		
		if(canClose()){
			return;
		}
		
		try {
			// The parent is released first; then each field is detached from its listeners,
			// disposed and nulled.
			super.release();
			if(infoPanel != null){
				infoPanel.releasePanel();
				infoPanel = null;
			}
			if(closeButton != null){
				// The fire listener is removed before dispose so the disposed button keeps no
				// reference to the dialog's listener.
				if(actionListener7!=null) {
					closeButton.removeFireListener(actionListener7);
				}
				closeButton.dispose();
				closeButton = null;
			}
			if(exportXlsButton != null){
				if(actionListener7!=null) {
					exportXlsButton.removeFireListener(actionListener7);
				}
				exportXlsButton.dispose();
				exportXlsButton = null;
			}
			if(exportXlsxButton != null){
				if (actionListener7 != null) {
					exportXlsxButton.removeFireListener(actionListener7);
				}
				exportXlsxButton.dispose();
				exportXlsxButton = null;
			}
			if (exportCsvButton != null) {
				if (actionListener7 != null) {
					exportCsvButton.removeFireListener(actionListener7);
				}
				exportCsvButton.dispose();
				exportCsvButton = null;
			}
			if (copyItem != null) {		
				if (actionListener7 != null) {
					copyItem.removeMouseListener(itemMouseListener);
				}
				copyItem = null;
			}
			if (exportXlsItem != null) {
				if (actionListener7 != null) {
					exportXlsItem.removeMouseListener(itemMouseListener);
				}
				exportXlsItem = null;
			}
			if (exportXlsxItem != null) {
				if (actionListener7 != null) {
					exportXlsxItem.removeMouseListener(itemMouseListener);
				}
				exportXlsxItem = null;
			}
			if (exportCsvItem != null) {
				if (actionListener7 != null) {
					exportCsvItem.removeMouseListener(itemMouseListener);
				}
				exportCsvItem = null;
			}
			// The popup listener is released only after it has been removed from all four menu
			// items.
			if (itemMouseListener != null) {					
				itemMouseListener.release();
				itemMouseListener = null;
			}
			// table is nulled here, which is why TableSelectionMouseListener reads dialog.table on
			// each event and checks it for null in its click handler, and why handleAction guards
			// the copy case.
			if (table != null) {
				if (tableMouseListener != null) {
					table.removeMouseListener(tableMouseListener);
					tableMouseListener = null;
				}
				table.dispose();
				table = null;
			}
			if (scrollPane != null) {
				scrollPane = null;
			}
			if (popupMenu != null) {
				popupMenu.removeAll();
				popupMenu = null;
			}
			// Each check box had both a key listener and a check listener added in
			// createContentPane; both are removed before the box is disposed, then the list itself
			// is released.
			if (indicatorGroup != null) {
				CVSCheckBox checkBox;
				Iterator i = indicatorGroup.iterator();
				while (i.hasNext()) {
					checkBox = (CVSCheckBox) i.next();
					if (checkBox != null) {
						if (indicatorListener != null) {
							checkBox.removeKeyActionListener(indicatorListener);
							checkBox.removeCheckListener(indicatorListener);
						}
						checkBox.dispose();
					}
				}
				indicatorGroup.release();
				indicatorGroup = null;
			}
			indicatorListener = null;
			font = null;
			chart = null;
			actionListener7 = null;
			// removeAll runs last, after every child component has been disposed, so the dialog is
			// left empty.
			removeAll();
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Release");
		}
	}

	/**
	 * Init the dialog components
	 */
	private void initComponents(AbstractChart chart,
			IndicatorsContainer indicators,
			CharMapper mapper) {
		
		try {
			// The same listener instance is shared by all four buttons and the Escape shortcut, so
			// its removal in release covers every one of them.
			actionListener7 = new OffsetContingency(this);
			FontMetrics metrics;
			// Widths are measured with a bold version of the dialog font, while the buttons
			// themselves are given the plain font.
			metrics = FallbackFont.getMetrics(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));
			/*
			 * Compute the button size
			 */
			int buttonSize = MathUtil.maxOf(new int[]{
					metrics.stringWidth(Messages.getMessage("General", "Close")),
					metrics.stringWidth(Messages.getMessage(
							"Charts", "Export to .xls file")),
					metrics.stringWidth(Messages.getMessage(
							"Charts", "Export to .xlsx file")),
					metrics.stringWidth(Messages.getMessage(
							"Charts", "Export to .csv file"))
				})+25;
			// All four buttons share one width and height: the widest label plus 25 pixels, and
			// the font line height plus 10. With label widths 40, 110, 115 and 105 pixels each
			// button is 140 pixels wide.
			final int heightSize = metrics.getHeight()+10;

			setTitle(chart == null
					? titlePrefix + Messages.getMessage("Charts", "No Chart")
					: titlePrefix + chart.getSymbolInfo().getSymbol());
			/*
			 * Create components
			 */
			closeButton = new BevelButton("Close");
			closeButton.setUI(StyledButtonUI.createRegular());
			closeButton.setFixedSize(buttonSize, heightSize);
			closeButton.setFont(font);
			closeButton.setText(Messages.getMessage("General", "Close"));
			closeButton.addFireListener(actionListener7);
			closeButton.setToolTipText(Messages.getMessage(
					"Charts", "CLOSE_ACTION"));
			/*
			 * Export to XLS button
			 */
			exportXlsButton = new BevelButton("Export to .xls file");
			exportXlsButton.setUI(StyledButtonUI.createRegular());
			exportXlsButton.setFixedSize(new Dimension(buttonSize, heightSize));		
			exportXlsButton.setFont(font);
			exportXlsButton.setText(Messages.getMessage(
					"Charts","Export to .xls file"));
			exportXlsButton.addFireListener(actionListener7);
			exportXlsButton.setToolTipText(Messages.getMessage(
					"Charts","Export to .xls file"));

			/*
			 * Export to XLSx button
			 */
			exportXlsxButton = new BevelButton("Export to .xlsx file");
			exportXlsxButton.setUI(StyledButtonUI.createRegular());
			exportXlsxButton.setFixedSize(new Dimension(buttonSize, heightSize));
			exportXlsxButton.setFont(font);
			exportXlsxButton.setText(Messages.getMessage(
					"Charts","Export to .xlsx file"));
			exportXlsxButton.addFireListener(actionListener7);
			exportXlsxButton.setToolTipText(Messages.getMessage(
					"Charts","id_export_to_excel_2007"));

			/*
			 * Export to CSV button
			 */
			exportCsvButton = new BevelButton("Export to .csv file");
			exportCsvButton.setUI(StyledButtonUI.createRegular());
			exportCsvButton.setFixedSize(new Dimension(buttonSize, heightSize));	
			exportCsvButton.setFont(font);
			exportCsvButton.setText(Messages.getMessage(
					"Charts", "Export to .csv file"));
			exportCsvButton.addFireListener(actionListener7);
			exportCsvButton.setToolTipText(Messages.getMessage(
					"Charts", "id_export_to_csv_action"));

			/*
			 * Chart Table Data
			 */
			ChartTableModel data = new ChartTableModel(chart,indicators,mapper);
			// The table's model reads from the chart, the indicators container and the mapper;
			// indicator columns are later added or removed with showIndicator and hideIndicator.
			table = new ChartTable(data);

			/*
			 * Listen to mouse events to clear the selection
			 */
			tableMouseListener = new TableSelectionMouseListener(this);
			// The listener keeps the dialog rather than the table, so it can see that table became
			// null after release.
			table.addMouseListener(tableMouseListener);
			
			// 500 by 450 pixels is only the preferred size of the scrolled area; the user can
			// resize the dialog down to the 500 by 200 minimum set in createContentPane.
			table.setPreferredScrollableViewportSize(new Dimension(500, 450));

			/*
			 * Put the table on a scroller
			 */
			scrollPane = new JScrollPane(table);

			/*
			 * Create the popup listener
			 */
			itemMouseListener = new ColumnPanel(this);

			// Menu items are wired through a mouse listener, not an action listener; each item's
			// action command is the same string handleAction expects from the matching button.
			popupMenu = new JPopupMenu();
			
			/* 
			 * Create the popup menu item to copy the selection
			 */
			copyItem = new JMenuItem(Messages.getMessage(
					"Charts", "Copy selected items"));
			copyItem.setFont(font);
			copyItem.setActionCommand("Copy selected items");
			copyItem.addMouseListener(itemMouseListener);

			/* 
			 * Menu Item for XLS
			 */
			exportXlsItem = new JMenuItem(Messages.getMessage(
					"Charts", "Export to .xls file"));
			exportXlsItem.setFont(font);
			exportXlsItem.setActionCommand("Export to .xls file");
			exportXlsItem.addMouseListener(itemMouseListener);

			/*
			 * Menu Item for XLSX
			 */
			exportXlsxItem = new JMenuItem(Messages.getMessage(
					"Charts", "Export to .xlsx file"));
			exportXlsxItem.setFont(font);
			exportXlsxItem.setActionCommand("Export to .xlsx file");
			exportXlsxItem.addMouseListener(itemMouseListener);
			
			/*
			 * Menu Item for CSV
			 */
			exportCsvItem = new JMenuItem(Messages.getMessage(
					"Charts", "Export to .csv file"));
			exportCsvItem.setFont(font);
			exportCsvItem.setActionCommand("Export to .csv file");
			exportCsvItem.addMouseListener(itemMouseListener);

			/* Add the popup menus */
			popupMenu.add(copyItem);
			popupMenu.addSeparator();
			popupMenu.add(exportXlsItem);
			popupMenu.add(exportXlsxItem);
			popupMenu.add(exportCsvItem);

			/*
			 * Help Panel
			 */
			infoPanel = new VideoHelpPanel("CVS.Modules.Charts.TabelarDataDialog");

			/* install the popup menus */
			table.setComponentPopupMenu(popupMenu);

			/*
			 * Set the table model to allow multiple cell selection
			 */
			table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Row and column selection are switched off before cell selection is switched on, so a
			// click selects single cells; with multiple interval selection, Ctrl and Shift clicks
			// extend it, which TableSelectionMouseListener leaves alone.
			table.setRowSelectionAllowed(false);
			table.setColumnSelectionAllowed(false);
			table.setCellSelectionEnabled(true);
		} catch (Exception ex) {
			// A partial init leaves later fields null. release checks each field for null,
			// so it can still clean up.
			ErrorReporter.report(ex, getClass(), "Init local members");
		}
	}



	/**
	 * Build the contents of this window.
	 * 
	 * @param selectAll boolean	
	 */
	private void createContentPane(boolean selectAll) {

		// Any exception here is reported and the rest of the layout is skipped, leaving the dialog
		// without its content.
		try {
			/*
			 * Structure the panel where the buttons are placed
			 */
			JPanel buttonBar = new JPanel();
			// Struts keep a fixed 5 pixel gap between buttons and glue spreads the spare width,
			// giving the order xls, xlsx, csv, close from left to right.
			buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
			buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			buttonBar.add(Box.createHorizontalStrut(5));
			buttonBar.add(Box.createHorizontalGlue());
			/*
			 * Export to xls Button
			 */
			buttonBar.add(exportXlsButton);
			buttonBar.add(Box.createHorizontalStrut(5));
			buttonBar.add(Box.createHorizontalGlue());
			/* Export to xlsx Button */
			buttonBar.add(exportXlsxButton);
			buttonBar.add(Box.createHorizontalStrut(5));
			buttonBar.add(Box.createHorizontalGlue());
			/*
			 * Export to csv Button
			 */
			buttonBar.add(exportCsvButton);
			buttonBar.add(Box.createHorizontalStrut(5));
			buttonBar.add(Box.createHorizontalGlue());
			/*
			 * Close button
			 */
			buttonBar.add(closeButton);
			buttonBar.add(Box.createHorizontalGlue());

			buttonBar.add(Box.createHorizontalStrut(5));
			/*
			 * South panel
			 */
			JPanel southPanel = new JPanel();
			// The south panel stacks the button bar above the help panel, with glue around them
			// taking up spare height.
			southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
			southPanel.add(Box.createVerticalGlue());
			southPanel.add(buttonBar);
			southPanel.add(Box.createVerticalGlue());
			southPanel.add(infoPanel);
			southPanel.add(Box.createVerticalGlue());
			/*
			 * Panel below the table
			 */
			JPanel downSouthPanel = new JPanel();
			downSouthPanel.setLayout(new BorderLayout());

			/*
			 * Panel holding the indicator check boxes
			 */
			final ComponentPanel greenPanel = new ComponentPanel();
			BoxLayout boxLayout = new BoxLayout(greenPanel, BoxLayout.Y_AXIS);
			greenPanel.setLayout(boxLayout);

			/* put a gap at the top */
			greenPanel.add(Box.createVerticalStrut(5));
			/*
			 * Add the check boxes
			 */
			if (chart.getIndicatorCount() > 0) {
				JPanel panel = new JPanel();
				TitledBorder border = new TitledBorder(new ErisSource(), "Indicators");
				border.setTitleFont(font);
				panel.setBorder(border);
				boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
				panel.setLayout(boxLayout);
				JLabel label = new JLabel();
				label.setFont(font);
				label.setText("Show for");
				panel.add(label);

				/*
				 * Create the listener and the check box group
				 */
				indicatorListener = new CfdItem(this);
				int size = chart.getIndicatorCount();
				indicatorGroup = new ObjectList(size);
				CVSCheckBox cb = null;
				for (int j = 0; j < size; j++) {
					AbstractIndicator indicator = chart.getIndicator(j);
					String title = indicator.getDescription();
					// The action command joins the indicator's index and label with an underscore,
					// for example index 2 and label RSI give "2_RSI"; setIndicatorChecked reads
					// the index back from the part before the first underscore.
					String actionCommand = Integer.toString(j) + "_" + indicator.getLabel();
					cb = new CVSCheckBox(actionCommand, title);
					indicatorGroup.add(cb);
					cb.addKeyActionListener(indicatorListener);					
					cb.addCheckListener(indicatorListener);
					panel.add(Box.createHorizontalStrut(5));
					panel.add(cb);
					/*
					 * check for selection
					 */
					if (selectAll) {
						cb.setSelected(true);
						table.showIndicator(indicator);
					}
				}				
				panel.add(Box.createHorizontalGlue());
				greenPanel.add(panel);
				greenPanel.add(Box.createVerticalStrut(5));
			}
			// The indicator panel fills the centre of the lower area and the buttons with help sit
			// at its bottom.
			downSouthPanel.add(greenPanel, BorderLayout.CENTER);
			downSouthPanel.add(southPanel, BorderLayout.SOUTH);

			/* 
			 * Setup the table
			 */
			final JPanel tablePanel = new JPanel();
			tablePanel.setLayout(new BorderLayout());
			// The table header is placed in the panel above the scroll pane.
			tablePanel.add(table.getTableHeader(), BorderLayout.PAGE_START);
			tablePanel.add(scrollPane,BorderLayout.CENTER);			

			/*
			 * Layout of the panel
			 */
			setLayout(new BorderLayout());
			setResizable(true);
			setMinimumSize(new Dimension(500, 200));
			add(tablePanel, BorderLayout.CENTER);		
			add(downSouthPanel, BorderLayout.SOUTH);
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Create content pane");
		}	
	}
	
	// ************************************************************************
	// Handle button click and select
	// ************************************************************************
	
	/**
	 * Handle the button and menu actions
	 * @param details String
	 */
	 void handleAction(String details){
		 
		 try{
			 switch (details){	
			 // Each export passes this dialog as parent together with the current table, so it
			 // writes what the table holds at that moment, including indicator columns the user
			 // has switched on.
			 case "Export to .xls file":
				 ChartExporter.exportTabularData(
						 TabularDataDialog.this, table, ExportFormat.XLS);
				 break;
			 case "Export to .xlsx file":
				 ChartExporter.exportTabularData(
						 TabularDataDialog.this, table, ExportFormat.XLSX);
				 break;
			 case "Export to .csv file":
				 ChartExporter.exportTabularData(
						 TabularDataDialog.this, table, ExportFormat.CSV);
				 break;
			 case "Close":
				 // Only hides the dialog. Resources are freed in release.
				 setVisible(false);
				 break;
			 case "Copy selected items":
				 // table is null after release.
				 if (table != null) {
					 table.copySelection();
				 }
				 break;
			 default : ;
			 }
		 } catch(Exception ex){
			 ErrorReporter.report(ex, getClass(), "Dialog action performed");
		 }
	 }
	
	/**
	 * Set the indicator check box
	 * 
	 * @param key String
	 * @param check boolean
	 */
	 void setIndicatorChecked(String key, boolean check){
		 
		 try {
			 // The index is the text before the first underscore, so a label that itself contains
			 // underscores still parses: "3_MA_FAST" gives 3.
			 int split = key.indexOf('_');
			 if (split < 0) {
				 return;
			 }
			 
			 int k = -1;
			 // A key with no underscore or with a prefix that is not a number leaves k at -1, and
			 // the method returns without changing the table.
			 try {
				 k = Integer.parseInt(key.substring(0, split));
				
			 } catch (Exception e) {
				 // ignore
			 }
			 
				if(k<0){
					return;
				}				
				// The index matches the position used when the check boxes were built in
				// createContentPane, so it picks the same indicator as long as the container has
				// kept its order.
				AbstractIndicator indicator = chart.getIndicator(k);
				if (check) {
					table.showIndicator(indicator);
				} else {
					table.hideIndicator(indicator);	
				}
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Indicator check box check");
		}		
	 }

}
