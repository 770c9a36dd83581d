/*
 * Popup window that shows a price matrix as a table of selectable cells, with buttons and a
 * context menu to copy cells or export the data as .xls, .xlsx or .csv. Button fire events go to a
 * TabularActionListener and menu item mouse events go to a TabularMenuListener. handleAction maps
 * each command string to ExportUtils.exportData with the matching format, to hiding the dialog, or
 * to the table's registerRefresh. The table is package-visible so that TableSelectionMouseListener
 * can clear its selection. The teardown in dispose detaches the listeners added in the constructor
 * and disposes the buttons and the table.
 */
package CVS.chart.export;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.util.MathUtil;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Display tabular data
 */
public class TabularDataDialog extends PopupContent {

    /**
     * Shared by all four buttons; it is created with this dialog and removed from each button in
     * dispose.
     */
    private final TabularActionListener actionListener = new TabularActionListener(this);
    private final TabularMenuListener menuMouseListener;
    private final TableSelectionMouseListener tableMouseListener;
    private final BevelButton closeButton;
    private final BevelButton xlsButton;
    private final BevelButton xlsxButton;
    private final BevelButton csvButton;

    final PriceTable table;

    private final JPopupMenu popupMenu;
    private final JMenuItem copyItem;
    private final JMenuItem xlsItem;
    private final JMenuItem xlsxItem;
    private final JMenuItem csvItem;

    public TabularDataDialog(final PriceMatrix priceMatrix, final char symbol) {
        setTitle(Messages.getMessage("Charts", "tabular_data"));
        // getFont is overridden below, so dialogFont is FontFactory's plain default, and it is
        // applied to every button and menu item.
        final Font dialogFont = this.getFont();
        final FontMetrics fm = this.getFontMetrics(dialogFont);
        final int marginX = 25;
        // All buttons share the width of the widest localized label plus a 25 px margin, so a
        // widest label of 120 px gives 145.
        final int widthButton = MathUtil.maxOf(new int[]{
                fm.stringWidth(Messages.getMessage("General", "Close")),
                fm.stringWidth(Messages.getMessage("Charts", "Export to .xls file")),
                fm.stringWidth(Messages.getMessage("Charts", "Export to .xlsx file")),
                fm.stringWidth(Messages.getMessage("Charts", "Export to .csv file"))}) + marginX;
        final int paddingY = 5;
        // Height is the font line height plus 5 px above and below, so a 15 px line gives 25.
        final int buttonHeight = fm.getHeight() + paddingY * 2;

        // The constructor strings match the command cases in handleAction; the visible text is the
        // localized label set next.
        closeButton = new BevelButton("Close");
        closeButton.setFont(dialogFont);
        closeButton.setText(Messages.getMessage("General", "Close"));
        closeButton.addFireListener(actionListener);
        closeButton.setToolTipText(Messages.getMessage("Charts", "CLOSE_ACTION"));
        closeButton.setFixedSize(widthButton, buttonHeight);
        xlsButton = new BevelButton("Export to .xls file");
        xlsButton.setFont(dialogFont);
        xlsButton.setText(Messages.getMessage("Charts", "Export to .xls file"));
        xlsButton.addFireListener(actionListener);
        xlsButton.setToolTipText(Messages.getMessage("Charts", "Export to .xls file"));
        xlsButton.setFixedSize(widthButton, buttonHeight);
        xlsxButton = new BevelButton("Export to .xlsx file");
        xlsxButton.setFont(dialogFont);
        xlsxButton.setText(Messages.getMessage("Charts", "Export to .xlsx file"));
        xlsxButton.addFireListener(actionListener);
        xlsxButton.setToolTipText(Messages.getMessage("Charts", "id_export_to_excel_2007"));
        xlsxButton.setFixedSize(widthButton, buttonHeight);
        csvButton = new BevelButton("Export to .csv file");
        csvButton.setFont(dialogFont);
        csvButton.setText(Messages.getMessage("Charts", "Export to .csv file"));
        csvButton.addFireListener(actionListener);
        csvButton.setToolTipText(Messages.getMessage("Charts", "id_export_to_csv_action"));
        csvButton.setFixedSize(widthButton, buttonHeight);

        // create model and table
        final PriceTableModel priceTableModel = new PriceTableModel(priceMatrix, symbol);
        table = new PriceTable(priceTableModel);
        // Plain left clicks on the table clear the cell selection through this listener.
        tableMouseListener = new TableSelectionMouseListener(this);
        table.addMouseListener(tableMouseListener);
        // One listener serves all four menu items and is released in dispose.
        menuMouseListener = new TabularMenuListener(this);
        popupMenu = new JPopupMenu();
        copyItem = new JMenuItem(Messages.getMessage("Charts", "Copy selected items"));
        copyItem.setFont(dialogFont);
        // The action commands are the same strings that handleAction switches on.
        copyItem.setActionCommand("Copy selected items");
        copyItem.addMouseListener(menuMouseListener);
        xlsItem = new JMenuItem(Messages.getMessage("Charts", "Export to .xls file"));
        xlsItem.setFont(dialogFont);
        xlsItem.setActionCommand("Export to .xls file");
        xlsItem.addMouseListener(menuMouseListener);
        xlsxItem = new JMenuItem(Messages.getMessage("Charts", "Export to .xlsx file"));
        xlsxItem.setFont(dialogFont);
        xlsxItem.setActionCommand("Export to .xlsx file");
        xlsxItem.addMouseListener(menuMouseListener);
        csvItem = new JMenuItem(Messages.getMessage("Charts", "Export to .csv file"));
        csvItem.setFont(dialogFont);
        csvItem.setActionCommand("Export to .csv file");
        csvItem.addMouseListener(menuMouseListener);
        popupMenu.add(copyItem);
        popupMenu.addSeparator();
        popupMenu.add(xlsItem);
        popupMenu.add(xlsxItem);
        popupMenu.add(csvItem);

        // The popup opens on the table itself and offers copy plus the three exports.
        table.setComponentPopupMenu(popupMenu);
        // Cells can be selected in several separate ranges.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(true);

        // create layout
        layoutComponents();
        setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
        // The dialog can be resized, but not below 800 by 550 pixels.
        setMinimumSize(new Dimension(800, 550));
    }

    /**
     * After the superclass teardown, detaches the listeners added in the constructor, releases the
     * menu listener, disposes the buttons and the table, and empties the popup menu.
     */
    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
        closeButton.removeFireListener(actionListener);
        closeButton.dispose();
        xlsButton.removeFireListener(actionListener);
        xlsButton.dispose();
        xlsxButton.removeFireListener(actionListener);
        xlsxButton.dispose();
        csvButton.removeFireListener(actionListener);
        csvButton.dispose();

        copyItem.removeMouseListener(menuMouseListener);
        xlsItem.removeMouseListener(menuMouseListener);
        xlsxItem.removeMouseListener(menuMouseListener);
        csvItem.removeMouseListener(menuMouseListener);
        menuMouseListener.release();

        table.removeMouseListener(tableMouseListener);

        table.dispose();

        popupMenu.removeAll();
    }

    /**
     * Puts the table with its header in the center and the buttons in a single row at the bottom.
     */
    private void layoutComponents() {
        final JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridBagLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // add buttons to the bottom panel
        final GridBagConstraints gbc = new GridBagConstraints();
        // Equal weights with BOTH fill split spare row space evenly among the buttons.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        // A 5 px right inset separates the buttons. It is reset to 0 so that Close, the last
        // button, has no gap at the edge.
        gbc.insets.right = 5;
        bottomPanel.add(xlsButton, gbc);
        bottomPanel.add(xlsxButton, gbc);
        bottomPanel.add(csvButton, gbc);
        gbc.insets.right = 0;
        bottomPanel.add(closeButton, gbc);
        // create the top panel
        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(table.getTableHeader(), BorderLayout.PAGE_START);
        topPanel.add(new JScrollPane(table), BorderLayout.CENTER);

        // create the dialog
        this.setLayout(new BorderLayout());
        this.add(topPanel, BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Unknown commands fall through without any action.
     */
    void handleAction(final String command) {
        switch (command) {
            case "Export to .xls file":
                ExportUtils.exportData(TabularDataDialog.this, table.getPriceModel(), ExportFormat.XLS);
                break;
            case "Export to .xlsx file":
                ExportUtils.exportData(TabularDataDialog.this, table.getPriceModel(), ExportFormat.XLSX);
                break;
            case "Export to .csv file":
                ExportUtils.exportData(TabularDataDialog.this, table.getPriceModel(), ExportFormat.CSV);
                break;
            // Close only hides the dialog; releasing its resources is left to dispose.
            case "Close":
                this.setVisible(false);
                break;
            case "Copy selected items":
                table.registerRefresh();
                break;
        }
    }

    /**
     * Overridden so that the dialog and, through the constructor, its controls use the
     * application's plain default font.
     */
    @Override
    public Font getFont() {
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

}
