/*
 * Shows a preview table of orders and positions, whose first column is a per-row selection flag,
 * and writes the selected rows to one sheet of an Excel workbook. Buttons, popup menu items and
 * radio buttons all lead into handleCommand. The export command runs showSaveDialog, which picks
 * the file and starts ExportToExcelAction. exportToFile builds an HSSF or XSSF workbook for the
 * path, fills it through writeTableRows or writeAllColumnRows depending on the radio option, saves
 * it and schedules OpenFileTask. Both writers read the selection flag and raw text from the
 * preview table and take typed values from the TreeNode2 at the same index in orders, so the table
 * rows and that vector must stay aligned. Option states are restored by loadSettings during
 * construction and stored by saveSettings in dispose.
 */
package CVS.orders.excel;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LimitedScrollPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.GeneralSettings;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.TreeNode2;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.TimeBasis;
import CVS.order.columns.OrderColumn;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Serves as the StringActionListener for the five BevelButtons and as the ActionListener for the
 * popup menu items and both radio buttons. Both listener paths pass their command string to
 * handleCommand, so one switch decides what every control does.
 */
public class OrderExportDialog extends PopupContent implements StringActionListener, ActionListener {

    // Localized title and tooltip texts
    private static String exportTip = "";
    /**
     * These title and tooltip texts are static, so each construction overwrites them through
     * loadTooltipTexts and every open dialog shares the latest values.
     */
    private static String selectAllTip = "";
    private static String unselectAllTip = "";
    private static String invertSelectionTip = "";
    private static String exportSelectedTip = "";
    private static String closeTip = "";
    // UI components
    private BevelButton selectAllButton;
    private BevelButton unselectAllButton;
    private BevelButton invertSelectionButton;
    BevelButton exportButton;
    private BevelButton closeButton;
    private RadioButton normalOrdersOption;
    /**
     * While selected, exportToFile uses writeAllColumnRows, and handleCommand disables
     * fieldsAsTextOption; the default set in buildControls selects it unless stored settings say
     * otherwise.
     */
    RadioButton importOrdersOption;
    /**
     * When checked, both writers copy only String values from the table model and skip all typed
     * number, date and currency formatting.
     */
    CVSCheckBox fieldsAsTextOption;
    FontCellRenderer tableModel;
    // Table data
    private final Vector orders;
    /**
     * Header texts for the import-style export. writeAllColumnRows prepends "Selected" to a copy,
     * so index i of that copy lines up with table model column i, whose column 0 is the selection
     * flag.
     */
    private final ArrayList columnNames;
    // UI state
    Font font;
    /**
     * Derived from font in buildControls; sizeColumns and layoutComponents use it for column
     * widths, row height and button height, so it must be set before either of them runs.
     */
    private FontMetrics fontMetrics;
    /**
     * Maps digit counts 0 to 9 to number styles of the workbook being written. It is rebuilt by
     * initDecimalFormats for each export, because a POI CellStyle belongs to the workbook that
     * created it and cannot be reused in another one.
     */
    private HashMap decimalFormats;
    /**
     * Extension that ensureExtension appends when the chosen name has none; createFileChooser
     * resets it to xlsx and onFileFilterChanged updates it whenever the user switches filters.
     */
    String exportExtension;
    // Preview table
    OrdersTable orderTable;
    // Change listener for options
    private final ChangeListener optionChangeListener = new DependentEnableListener(this);

    /**
     * Builds, fills and saves one workbook for the given path, then schedules the follow-up task.
     * The format comes from the suffix alone: "report.xls" gives an HSSF workbook, while
     * "report.xlsx" does not end with ".xls" and gives XSSF. A failure while creating, filling or
     * saving lands in the catch below, which reports it; the follow-up task is then not scheduled.
     */
    final void exportToFile(String excelFile) {
        try {
            Workbook workbook = this.createWorkbook(excelFile.endsWith(".xls"));
            // The fixed sheet name still goes through sanitizeSheetName, which leaves it unchanged
            // because it holds none of the replaced characters.
            Sheet sheet = workbook.createSheet(sanitizeSheetName("Working Orders"));
            // Must run before either row writer, since writeFormattedNumber looks up its styles in
            // the decimalFormats map that is built here for this very workbook.
            initDecimalFormats(workbook);
            // Import mode writes one column per name in columnNames; normal mode follows the
            // header order of the preview table's column model.
            if (importOrdersOption.isSelected()) {
                this.writeAllColumnRows(workbook, sheet);
            } else {
                this.writeTableRows(workbook, sheet);
            }

            // Save the workbook to file
            this.saveWorkbook(excelFile, workbook);
            // Hand the exported file over to the follow-up task
            this.openExportedFile(excelFile);
        } catch (Throwable e) {
            // Also receives the UncheckedIOException thrown by saveWorkbook after it reported the
            // write failure with context, so such a failure is reported twice and openExportedFile
            // is never reached.
            ErrorReporter.report(e, this.getClass());
        }

    }

    /**
     * Creates a workbook, either XLS (HSSF) or XLSX (XSSF)
     *
     * @param useXls true for XLS format, false for XLSX format
     * @return Workbook instance
     */
    private Workbook createWorkbook(boolean useXls) {
        // HSSF writes the binary .xls format and XSSF the XML-based .xlsx format; the choice fixes
        // which file type saveWorkbook produces.
        return useXls ? new HSSFWorkbook() : new XSSFWorkbook();
    }

    /**
     * Saves the workbook to a file and closes it afterwards
     *
     * @param excelFile path to save the file
     * @param workbook  the workbook to save
     */
    private void saveWorkbook(String excelFile, Workbook workbook) {
        // Try-with-resources closes the output stream before the catch and finally blocks run, so
        // the workbook is closed only after the stream is released, on success and on failure
        // alike.
        try (FileOutputStream out = new FileOutputStream(excelFile)) {
            workbook.write(out);
        } catch (IOException e) {
            logExportError("Exception at write", e);
            // Rethrown unchecked so the failure leaves saveWorkbook and stops exportToFile before
            // the follow-up task is scheduled.
            throw new UncheckedIOException(e);
        } finally {
            // Runs whether the write succeeded or failed, so the workbook's resources are released
            // on both paths.
            closeWorkbook(workbook);
        }

    }

    /**
     * Logs an export error with context information
     *
     * @param context description of what was being done when error occurred
     * @param e       the exception that occurred
     */
    private void logExportError(String context, Exception e) {
        // The context text is appended to a fixed prefix, so reports from writing and from closing
        // can be told apart in the error report.
        ErrorReporter.report(e, this.getClass(), "Export to Excel - " + context);
    }

    /**
     * Closes a workbook and releases its resources
     *
     * @param wb workbook to close
     */
    private void closeWorkbook(Workbook wb) {
        try {
            wb.close();
        } catch (IOException e) {
            // A close failure is only reported and not rethrown, so a file that was already
            // written completely still leads on to openExportedFile.
            this.logExportError("Exception at closing the workbook", e);
        }

    }

    /**
     * Schedules the follow-up task for the exported file
     *
     * @param excelFile path to the exported file
     */
    private void openExportedFile(String excelFile) {
        // Handed to SwingUtils.invokeLater instead of being run here, so OpenFileTask runs later
        // rather than inside exportToFile.
        SwingUtils.invokeLater(new OpenFileTask(this, excelFile));
    }

    /**
     * Shows file save dialog and initiates export
     *
     * @param defaultFile default filename for the exported file
     */
    public void showSaveDialog(String defaultFile) {
        // The default name is sanitized first because it carries the locale's short date and time;
        // slashes and colons from that text become underscores before the chooser shows the name.
        JFileChooser fileChooser = createFileChooser(sanitizeFileName(defaultFile));

        int result = fileChooser.showSaveDialog(JOptionPane.getFrameForComponent(this));
        // Cancel or an error result leaves the dialog as it is and starts no export.
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = fileChooser.getSelectedFile();
        // Stores the chosen folder under the same key that createFileChooser reads, so the next
        // export opens in that folder.
        FileUtils2.saveLastFolderPath(selectedFile.getParent(), "OPM-XLSExport");

        // An extension is added only when the name has none, using the filter that was active when
        // the chooser closed.
        String excelFile = ensureExtension(selectedFile.getAbsolutePath());
        // The export itself is delegated to ExportToExcelAction with the final path; this method
        // returns once the action is started.
        ExportToExcelAction action = new ExportToExcelAction(this, excelFile);
        action.start();
    }

    /**
     * Creates and configures a file chooser for saving Excel files
     *
     * @param defaultFileName default filename to use
     * @return configured JFileChooser
     */
    private JFileChooser createFileChooser(String defaultFileName) {
        JFileChooser fileChooser = new JFileChooser();
        String lastFolderPath = FileUtils2.getLastFolderPath("OPM-XLSExport");

        // The stored folder path and the default name are joined by plain string concatenation
        // with no separator inserted between them.
        if (lastFolderPath != null) {
            fileChooser.setSelectedFile(new File(lastFolderPath + defaultFileName));
        } else {
            fileChooser.setSelectedFile(new File(defaultFileName));
        }

        addFileFilters(fileChooser);
        // Matches the filter that addFileFilters makes current, and must be set on every new
        // chooser because a previous dialog run may have left it at xls.
        exportExtension = "xlsx";
        // The listener sees every property change of the chooser; onFileFilterChanged filters out
        // all but the filter switches.
        fileChooser.addPropertyChangeListener(this::onFileFilterChanged);

        return fileChooser;
    }

    /**
     * Adds XLS and XLSX file filters to the file chooser
     *
     * @param fileChooser the file chooser to configure
     */
    private void addFileFilters(JFileChooser fileChooser) {
        FileNameExtensionFilter xlsFilter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
        FileNameExtensionFilter xlsxFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");

        // XLSX is added first and then made the current filter, so it is the default; XLS stays
        // choosable from the filter list.
        fileChooser.addChoosableFileFilter(xlsxFilter);
        fileChooser.addChoosableFileFilter(xlsFilter);
        fileChooser.setFileFilter(xlsxFilter);
    }

    /**
     * Handles changes in the selected file filter
     *
     * @param e property change event
     */
    private void onFileFilterChanged(PropertyChangeEvent e) {
        // JFileChooser reports filter switches under the "fileFilterChanged" property; other
        // property events and filters that are not FileNameExtensionFilter instances leave
        // exportExtension unchanged.
        if (e.getPropertyName().equals("fileFilterChanged") && e.getNewValue() instanceof FileNameExtensionFilter) {
            FileNameExtensionFilter filter = (FileNameExtensionFilter) e.getNewValue();
            // Takes the filter's first extension, which for both filters added here is also their
            // only one.
            exportExtension = Arrays.asList(filter.getExtensions()).get(0);
        }

    }

    /**
     * Ensures the filename has an appropriate Excel extension
     *
     * @param excelFile filename to check
     * @return filename with extension added if needed
     */
    private String ensureExtension(String excelFile) {
        // Example: "orders" with the XLS filter active becomes "orders.xls", while "orders.xlsx"
        // is returned unchanged whatever filter is active.
        boolean hasExtension = excelFile.endsWith(".xlsx") || excelFile.endsWith(".xls");

        if (!hasExtension) {
            excelFile += "." + exportExtension;
        }

        return excelFile;
    }


    /**
     * Writes header and data rows to the Excel worksheet
     *
     * @param wb    workbook
     * @param sheet worksheet
     */
    private void writeTableRows(Workbook wb, Sheet sheet) {
        // Exports what the preview shows: header texts come from the table header's column model
        // and plain values from the table model, while typed cells are rebuilt from the TreeNode2
        // of each selected row.
        TableColumnModel columnModel = orderTable.getTableHeader().getColumnModel();

        // Create header row
        Row headerRow = sheet.createRow(0);
        // Starts at 1 to drop the selection column; writeText shifts by one, so table column 1
        // lands in sheet column A and the header row has no gap.
        for (int i = 1; i < columnModel.getColumnCount(); i++) {
            String headerValue = columnModel.getColumn(i).getHeaderValue().toString();
            writeText(headerRow, i, headerValue);
        }

        // Create data cells
        int rowCount = orderTable.getRowCount();
        int columnCount = orderTable.getColumnCount();
        // Counts written rows only, so unselected rows leave no gaps: with table rows 0 and 3
        // selected, sheet rows 1 and 2 are filled, under the header in row 0.
        int excelRow = 1;

        // Read once per export; in writeDate and writeDateTime it decides which of the timestamp's
        // two values becomes the cell date.
        TimeBasis timeBasis = GeneralSettings.getInstance().getTimestampMode();

        // Create date time cell format
        CreationHelper creationHelper = wb.getCreationHelper();
        CellStyle dateTimeStyle = wb.createCellStyle();
        DataFormat dataFormat = creationHelper.createDataFormat();
        // Full date with time, used below for the time and order date columns.
        short dateTimeFormat = dataFormat.getFormat("m/d/yyyy h:mm:ss");
        dateTimeStyle.setDataFormat(dateTimeFormat);

        // Create time cell format
        CellStyle timeStyle = wb.createCellStyle();
        // Time-only display, used below for the fill date and active-at columns even though the
        // cell holds a full date.
        timeStyle.setDataFormat(dataFormat.getFormat("h:mm:ss"));

        // Create currency cell format
        CellStyle currencyStyle = wb.createCellStyle();
        // Two-section currency format: positive values show as $1,234.50, and negative ones use
        // the second section, so -1234.5 shows as ($1,234.50).
        short currencyFormat = dataFormat.getFormat("$#,##0.00_);($#,##0.00)");
        currencyStyle.setDataFormat(currencyFormat);

        for (int tableRow = 0; tableRow < rowCount; tableRow++) {
            // Column 0 holds the per-row check flag; only Boolean.TRUE exports the row, any other
            // value skips it.
            if (!orderTable.getValueAt(tableRow, 0).equals(Boolean.TRUE)) {
                continue;
            }

            // Relies on orders holding the node for this row at the same index as the table row.
            TreeNode2 orderNode = (TreeNode2) orders.get(tableRow);

            Row row = sheet.createRow(excelRow);

            for (int column = 1; column < columnCount; column++) {
                // Each cell has its own catch, so a failing value is reported and the remaining
                // columns of the row are still written.
                try {
                    // Text mode writes only String values from the model; any other value type
                    // leaves that cell empty.
                    if (fieldsAsTextOption.isSelected()) { // Export as text
                        Object cellValue = orderTable.getModel().getValueAt(tableRow, column);
                        if (cellValue instanceof String) {
                            row.createCell(column - 1).setCellValue((String) cellValue);
                        }
                    } else { // Export in formatted way
                        // The header text decides the formatting, compared by exact string match
                        // against the OrderColumn headers in the predicates below.
                        String columnName = columnModel.getColumn(column).getHeaderValue().toString();
                        int decimalDigits = 2; // default decimals
                        Contract instrument = orderNode.getContract();

                        if (instrument != null) {
                            char priceSymbol = instrument.getPriceSymbol();
                            // Digits come from the contract's price symbol; nodes without a
                            // contract keep 2, so their prices use the "#.##" style.
                            decimalDigits = PriceCodec.getDigitCount(priceSymbol);
                        }

                        if (isQuantityColumn(columnName)) { // Quantity column
                            // Quantity and Total quantity both take the node's total quantity,
                            // scaled through the node's contract before being written as a number.
                            double quantity = OrderEntryUtilities.scaleUpQuantity(orderNode.getContract(), orderNode.getTotalQuantity());
                            writeNumber(row, column, quantity);
                        } else if (isOutrightQtyColumn(columnName)) { // Outright quantity column
                            // Outright and spread quantities go through the same contract scaling
                            // as the total quantity.
                            double qty = OrderEntryUtilities.scaleUpQuantity(orderNode.getContract(), orderNode.getOutrightQuantity());
                            writeNumber(row, column, qty);
                        } else if (isSpreadQtyColumn(columnName)) {
                            double qty = OrderEntryUtilities.scaleUpQuantity(orderNode.getContract(), orderNode.getSpreadQuantity());
                            writeNumber(row, column, qty);
                        } else if (isTotalQtyColumn(columnName)) { // Total quantity column
                            double totalQty = OrderEntryUtilities.scaleUpQuantity(orderNode.getContract(), orderNode.getTotalQuantity());
                            writeNumber(row, column, totalQty);
                        } else if (isTimeColumn(columnName)) {
                            // A null first fill date makes writeDate leave the cell empty, so
                            // unfilled rows show nothing here.
                            writeDate(row, orderNode.getFirstFillDate(), column, dateTimeStyle, timeBasis);
                        } else if (isOrderDateColumn(columnName)) { // Order date column
                            writeDate(row, orderNode.getOrderDate(), column, dateTimeStyle, timeBasis);
                        } else if (isFillDateColumn(columnName)) { // Fill date column
                            // Fill date takes the last fill date, and the time-only style shows
                            // just its time of day.
                            writeDateTime(row, orderNode.getLastFillDate(), column, timeStyle, timeBasis);
                        } else if (isActiveAtColumn(columnName)) { // Active at column
                            Object value = orderNode.getValue();
                            if (value instanceof CVSOrder) {
                                CVSOrder order = (CVSOrder) value;
                                // Written only for orders that have a contract and a non-negative
                                // timed time; every other row leaves this cell empty.
                                if (order.getContract() != null && order.getTimedTime() >= 0) {
                                    writeDateTime(row, order.toTimeStamp(), column, timeStyle, timeBasis);
                                }
                            }
                        } else if (isInitialPriceColumn(columnName)) { // Initial price column
                            // Only position rows get a value here; when the position has no
                            // initial order, the NaN average price makes writeNumber skip the
                            // cell.
                            if (orderNode instanceof PositionItem) {
                                OrderEntry initialOrder = ((PositionItem) orderNode).getOrder();
                                double averagePrice = Double.NaN;
                                if (initialOrder != null) {
                                    averagePrice = initialOrder.getAveragePrice();
                                }
                                writeNumber(row, column, averagePrice);
                            }
                        } else if (isPriceColumn(columnName)) { // Price column
                            // Uses the per-digit style, so a contract with 3 price digits gets
                            // "#.###"; a NaN price leaves the cell empty.
                            writeFormattedNumber(row, column, orderNode.getAveragePrice(), decimalDigits);
                        } else if (isLimitColumn(columnName)) { // Limit column
                            if (orderNode instanceof OrderItem) {
                                CVSOrder cvsOrder = ((OrderItem) orderNode).getOrder();
                                // Only orders that isStopWithLimitType accepts, judged from
                                // getExchange(), get a number, and that number is the order's stop
                                // price.
                                if (OrderEntryUtilities.isStopWithLimitType(cvsOrder.getExchange())) {
                                    writeFormattedNumber(row, column, cvsOrder.getStopPrice(), decimalDigits);
                                }
                            }
                        } else if (isLastTickColumn(columnName)) { // Last tick
                            // Written without a style; a NaN last tick leaves the cell empty
                            // through writeNumber.
                            double lastTick = orderNode.getLastTickValue();
                            writeNumber(row, column, lastTick);
                        } else if (isFuturesPnlColumn(columnName)) { // Futures P&L
                            // Futures P&L goes only to rows that are neither option nor stock
                            // rows. Options P&L below goes only to option rows, and stocks P&L
                            // only to stock rows.
                            if (!orderNode.isOption() && !orderNode.isStocks()) {
                                double pl = orderNode.getFuturesProfitLoss();
                                // A missing P&L becomes 0, so every row this branch accepts gets a
                                // currency cell, unlike the other number columns where NaN leaves
                                // the cell empty.
                                if (Double.isNaN(pl)) { // Treat N.A. P/L as 0
                                    pl = 0;
                                }
                                writeStyledNumber(row, column, pl, currencyStyle);
                            }
                        } else if (isOptionsPnlColumn(columnName)) { // Options P&L
                            if (orderNode.isOption()) {
                                // Same NaN-to-zero rule as futures P&L, applied only to option
                                // rows.
                                double pl = orderNode.getOptionsProfitLoss();
                                if (Double.isNaN(pl)) { // Treat N.A. P/L as 0
                                    pl = 0;
                                }
                                writeStyledNumber(row, column, pl, currencyStyle);
                            }
                        } else if (isStocksPnlColumn(columnName)) { // Stocks P&L
                            if (orderNode.isStocks()) {
                                double pl = orderNode.getStocksProfitLoss();
                                // Treat N.A. P/L as 0
                                if (Double.isNaN(pl)) {
                                    pl = 0.0d;
                                }
                                writeStyledNumber(row, column, pl, currencyStyle);
                            }
                        } else { // Non-formatted value
                            // Any other header falls back to the table model's value, cast to
                            // String; a non-String value throws here and is reported by the cell's
                            // catch, leaving the cell empty.
                            String fieldValue = (String) orderTable.getModel().getValueAt(tableRow, column);
                            writeText(row, column, fieldValue);
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, this.getClass());
                }
            }

            ++excelRow;
        }

    }

    /**
     * Sanitizes sheet name by replacing invalid Excel characters
     *
     * @param sheetName original sheet name
     * @return sanitized sheet name
     */
    private String sanitizeSheetName(String sheetName) {
        // Each character Excel rejects in sheet names becomes an underscore, so "P/L [EU]" becomes
        // "P_L _EU_".
        sheetName = sheetName.replace('/', '_');
        sheetName = sheetName.replace('\\', '_');
        sheetName = sheetName.replace('*', '_');
        sheetName = sheetName.replace('?', '_');
        sheetName = sheetName.replace('[', '_');
        sheetName = sheetName.replace(']', '_');
        sheetName = sheetName.replace(':', '_');
        return sheetName;
    }

    /**
     * Sanitizes filename by replacing invalid filesystem characters
     *
     * @param fileName original filename
     * @return sanitized filename
     */
    private String sanitizeFileName(String fileName) {
        // Replaces the characters Windows rejects in file names with underscores, so "a:b|c"
        // becomes "a_b_c".
        fileName = fileName.replace('/', '_');
        fileName = fileName.replace('\\', '_');
        fileName = fileName.replace('*', '_');
        fileName = fileName.replace('?', '_');
        fileName = fileName.replace('"', '_');
        fileName = fileName.replace('<', '_');
        fileName = fileName.replace('>', '_');
        fileName = fileName.replace(':', '_');
        fileName = fileName.replace('|', '_');
        return fileName;
    }

    /**
     * Creates a new order export dialog
     *
     * @param columns         data for the preview table model
     * @param columnNames     column names used when exporting orders for import
     * @param rows            data for the preview table model
     * @param orders          table items, one per table row
     * @param filteredColumns data for the preview table model
     */
    public OrderExportDialog(ArrayList columns, ArrayList columnNames, ArrayList rows, Vector orders, ArrayList filteredColumns) {
        // Keeps the caller's references; orders and columnNames are read later, at export time, so
        // changes made to them before then show up in the file.
        this.orders = orders;
        this.columnNames = columnNames;
        setWindowType(2);
        // Controls must exist before layoutComponents places them and sizes the buttons from their
        // preferred widths.
        buildControls(columns, rows, filteredColumns);
        layoutComponents();
        setResizable(true);
    }

    /**
     * Cleans up resources when dialog is closed
     */
    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }

        // Saved before the radio buttons are disposed below, because saveSettings reads their
        // models.
        saveSettings();

        // Clean up radio buttons
        normalOrdersOption.removeActionListener((ActionListener) this);
        importOrdersOption.removeActionListener((ActionListener) this);
        // The listeners added in buildControls are removed before disposal, so the radios no
        // longer call back into this dialog.
        normalOrdersOption.dispose();
        importOrdersOption.dispose();

        // Null when no export ran in this dialog, because initDecimalFormats creates the map only
        // when an export starts.
        if (decimalFormats != null) {
            decimalFormats.clear();
            decimalFormats = null;
        }

        super.dispose();
    }

    /**
     * Initializes all UI controls for the dialog
     *
     * @param columns         data for the preview table model
     * @param rows            data for the preview table model
     * @param filteredColumns data for the preview table model
     */
    private void buildControls(Collection columns, ArrayList rows, ArrayList filteredColumns) {
        // The plain default font drives the header, popup and menu fonts, and its metrics size the
        // columns, rows and buttons.
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.fontMetrics = FallbackFont.getMetrics(font);

        this.tableModel = new FontCellRenderer(this);
        // Fills the static tip texts before the tooltip assignments further down read them.
        loadTooltipTexts();

        // Create table
        PreviewTableModel previewTableModel = new PreviewTableModel(columns, rows, filteredColumns);
        this.orderTable = new OrdersTable(this, previewTableModel);
        // Needs both orderTable and fontMetrics, so it must follow their creation.
        this.sizeColumns();

        this.orderTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With reordering off, view column i and model column i stay the same column, which
        // writeTableRows assumes when it pairs header texts from the column model with values from
        // the table model.
        this.orderTable.getTableHeader().setReorderingAllowed(false);
        this.orderTable.getTableHeader().setFont(this.font);
        ((DefaultTableCellRenderer) this.orderTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        // Create buttons
        this.selectAllButton = new BevelButton("Select all");
        // The constructor string equals the command handled in handleCommand, while setText shows
        // the localized label to the user.
        this.selectAllButton.setText(Messages.getMessage("General", "id_select_all"));
        this.selectAllButton.addFireListener(this);

        this.unselectAllButton = new BevelButton("Unselect all");
        this.unselectAllButton.setText(Messages.getMessage("General", "id_unselect_all"));
        this.unselectAllButton.addFireListener(this);

        this.invertSelectionButton = new BevelButton("Invert selection");
        this.invertSelectionButton.setText(Messages.getMessage("General", "id_invert_selection"));
        this.invertSelectionButton.addFireListener(this);

        this.exportButton = new BevelButton("Export to file");
        this.exportButton.setText(Messages.getMessage("General", "Export to Excel file"));
        this.exportButton.addFireListener(this);

        this.closeButton = new BevelButton("Close");
        this.closeButton.setText(Messages.getMessage("General", "Close"));
        this.closeButton.addFireListener(this);

        // Create checkboxes and radio buttons
        this.fieldsAsTextOption = new CVSCheckBox("Export_fields_as_text", Messages.getMessage("OrderEntry", "id_export_fields_as_text"));
        this.fieldsAsTextOption.addChangeListener(optionChangeListener);

        // Each first argument matches the settings attribute name used by saveSettings and
        // loadSettings and a case label in handleCommand.
        this.normalOrdersOption = new RadioButton("Export_orders_normally", Messages.getMessage("OrderEntry", "id_export_orders_normally"));
        this.importOrdersOption = new RadioButton("Export_orders_for_import", Messages.getMessage("OrderEntry", "id_export_orders_for_import"));

        RadioGroup radioGroup = new RadioGroup();
        radioGroup.addRadio(normalOrdersOption);
        radioGroup.addRadio(importOrdersOption);

        this.normalOrdersOption.addActionListener((ActionListener) this);
        this.importOrdersOption.addActionListener((ActionListener) this);

        // Create popup menu
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItemSelectAll = new JMenuItem(Messages.getMessage("General", "id_select_all"));
        // Each menu item's action command equals the matching button's constructor string, so menu
        // and buttons reach the same handleCommand case.
        menuItemSelectAll.setActionCommand("Select all");

        JMenuItem menuItemUnselectAll = new JMenuItem(Messages.getMessage("General", "id_unselect_all"));
        menuItemUnselectAll.setActionCommand("Unselect all");

        JMenuItem menuItemInvertSelection = new JMenuItem(Messages.getMessage("General", "id_invert_selection"));
        menuItemInvertSelection.setActionCommand("Invert selection");

        // Its label key differs from the export button's, but the command sends it down the same
        // export path.
        JMenuItem menuItemExport = new JMenuItem(Messages.getMessage("General", "Export to .xls file"));
        menuItemExport.setActionCommand("Export to file");

        // Add listeners and add menu items to popup
        menuItemSelectAll.addActionListener(this);
        menuItemUnselectAll.addActionListener(this);
        menuItemInvertSelection.addActionListener(this);
        menuItemExport.addActionListener(this);

        popup.setFont(this.font);
        menuItemSelectAll.setFont(this.font);
        menuItemUnselectAll.setFont(this.font);
        menuItemInvertSelection.setFont(this.font);
        menuItemExport.setFont(this.font);

        popup.add(menuItemSelectAll);
        popup.add(menuItemUnselectAll);
        popup.add(menuItemInvertSelection);
        popup.addSeparator();
        popup.add(menuItemExport);
        // Attached to the table, so the selection and export commands are also available from the
        // preview's context menu.
        orderTable.setComponentPopupMenu(popup);

        // Set button tooltips
        this.selectAllButton.setToolTipText(selectAllTip);
        this.unselectAllButton.setToolTipText(unselectAllTip);
        this.invertSelectionButton.setToolTipText(invertSelectionTip);
        this.exportButton.setToolTipText(exportSelectedTip);
        this.closeButton.setToolTipText(closeTip);

        // Set default selections
        this.importOrdersOption.setSelected(true);

        // Load saved settings
        loadSettings();
    }

    /**
     * Initializes decimal formats for numeric fields
     */
    private void initDecimalFormats(Workbook wb) {
        // A fresh map per export, since the styles belong to the workbook passed in; the capacity
        // of 10 fits keys 0 to 9.
        this.decimalFormats = new HashMap(10);
        try {
            //Create format with no decimals
            decimalFormats.put(0, createNumberStyle(wb, "#"));

            // Create formats with increasing decimal places
            StringBuilder decimalPlaceBuilder = new StringBuilder("#.");
            // Grows the pattern by one '#' per step: key 1 gets "#.#", key 2 gets "#.##", up to
            // key 9 with nine digit places.
            for (int i = 1; i <= 9; i++) {
                decimalPlaceBuilder.append('#');
                decimalFormats.put(i, createNumberStyle(wb, decimalPlaceBuilder.toString()));
            }
        } catch (Exception e) {
            // A failure stops the filling, leaving the later keys missing; writeFormattedNumber
            // then falls back to unstyled numbers for those digit counts.
            ErrorReporter.report(e, this.getClass(), "Initialize decimal format map");
        }
    }

    /**
     * Creates a cell style for number formatting
     *
     * @param wb           workbook to create style in
     * @param formatString Excel format string for numbers
     * @return created cell style
     */
    private CellStyle createNumberStyle(Workbook wb, String formatString) {
        CellStyle style = wb.createCellStyle();
        // getFormat returns the index of the pattern in the workbook's format table, registering
        // the pattern first when it is new.
        DataFormat dataFormat = wb.createDataFormat();
        style.setDataFormat(dataFormat.getFormat(formatString));
        return style;
    }

    /**
     * Stores the current option states of the dialog
     */
    private void saveSettings() {
        try {
            XmlNode dialogProperties = new XmlNode("");
            // Each option is saved only when both it and its model exist; the value is the string
            // "true" or "false" under the option's name.
            if (this.fieldsAsTextOption != null && this.fieldsAsTextOption.getModel() != null) {
                dialogProperties.setAttribute("Export_fields_as_text", String.valueOf(this.fieldsAsTextOption.getModel().isSelected()));
            }
            if (this.importOrdersOption != null && this.importOrdersOption.getModel() != null) {
                dialogProperties.setAttribute("Export_orders_for_import", String.valueOf(this.importOrdersOption.getModel().isSelected()));
            }
            if (this.normalOrdersOption != null && this.normalOrdersOption.getModel() != null) {
                dialogProperties.setAttribute("Export_orders_normally", String.valueOf(this.normalOrdersOption.getModel().isSelected()));
            }
            // Stored under the same key that loadSettings reads back when the next dialog is
            // built.
            FileUtils2.saveDialogProperties(dialogProperties, "OPMExportToExcelDialog");
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Saving dialog settings");
        }
    }

    /**
     * Restores the stored option states of the dialog
     */
    private void loadSettings() {
        try {
            XmlNode dialogProperties = FileUtils2.getDialogProperties("OPMExportToExcelDialog");
            // No stored properties leaves the defaults from buildControls in place, meaning import
            // mode selected.
            if (dialogProperties != null) {
                if (this.fieldsAsTextOption != null && dialogProperties.getAttribute("Export_fields_as_text") != null) {
                    // Boolean.parseBoolean treats anything other than "true", ignoring case, as
                    // false; a missing attribute leaves that control as it was.
                    this.fieldsAsTextOption.setSelected(Boolean.parseBoolean(dialogProperties.getAttribute("Export_fields_as_text")));
                }
                if (this.importOrdersOption != null && dialogProperties.getAttribute("Export_orders_for_import") != null) {
                    this.importOrdersOption.setSelected(Boolean.parseBoolean(dialogProperties.getAttribute("Export_orders_for_import")));
                }
                if (this.normalOrdersOption != null && dialogProperties.getAttribute("Export_orders_normally") != null) {
                    this.normalOrdersOption.setSelected(Boolean.parseBoolean(dialogProperties.getAttribute("Export_orders_normally")));
                }

                // Fix conflict if both are selected
                if (normalOrdersOption != null && normalOrdersOption.getModel().isSelected()
                        && importOrdersOption != null && importOrdersOption.getModel().isSelected()) {
                    // If both are selected, keep only importOrdersOption selected
                    normalOrdersOption.setSelected(false);
                    importOrdersOption.setSelected(true);
                }
            }
        } catch (Exception e) {
            // Any failure while restoring is only reported, leaving the controls in whatever state
            // they reached.
            ErrorReporter.report(e, this.getClass(), "Loading dialog settings");
        }
    }

    /**
     * Lays out all UI components in the dialog
     */
    private void layoutComponents() {
        // Uses the static export text from loadTooltipTexts, so buildControls must have run before
        // this.
        this.setTitle(exportTip);

        // Options panel
        ComponentPanel fieldsAsTextPanel = new ComponentPanel();
        // Two grid rows for a single checkbox give it the height of one radio row in the
        // neighboring two-row panel.
        fieldsAsTextPanel.setLayout(new GridLayout(2, 1));
        fieldsAsTextPanel.add(this.fieldsAsTextOption);

        ComponentPanel exportOptionsPanel = new ComponentPanel();
        exportOptionsPanel.setLayout(new GridLayout(2, 1));
        exportOptionsPanel.add(this.normalOrdersOption);
        exportOptionsPanel.add(this.importOrdersOption);

        // Options layout
        ComponentPanel optionsPanelInner = new ComponentPanel();
        optionsPanelInner.setLayout(new BoxLayout(optionsPanelInner, BoxLayout.X_AXIS));
        optionsPanelInner.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        optionsPanelInner.add(exportOptionsPanel);
        // Glue on both sides of a 30-pixel strut keeps the radios and the checkbox apart and
        // spreads any extra width.
        optionsPanelInner.add(Box.createHorizontalGlue());
        optionsPanelInner.add(Box.createHorizontalStrut(30));
        optionsPanelInner.add(fieldsAsTextPanel);
        optionsPanelInner.add(Box.createHorizontalGlue());

        // Table panel
        ComponentPanel tablePanel = new ComponentPanel();
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Auto-resize off keeps the widths set by sizeColumns; the scroll pane then scrolls
        // horizontally when the columns are wider than the view.
        this.orderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.orderTable.setGridColor(ThemeColors.computeGridColor(Color.WHITE));
        // At least 20 pixels, so a font 16 pixels high still gives 20-pixel rows, while a 24-pixel
        // font gives 24.
        int rowHeight = Math.max(this.fontMetrics.getHeight(), 20);
        this.orderTable.setRowHeight(rowHeight);

        JScrollPane tableScrollPane = new JScrollPane(this.orderTable);
        tablePanel.add(tableScrollPane, "Center");
        // Prefers room for 17 rows, e.g. 340 pixels with 20-pixel rows; only the height is set,
        // the width stays the panel's own preferred width.
        tablePanel.setPreferredSize(new Dimension(tablePanel.getPreferredSize().width, rowHeight * 17));

        // Buttons panel
        ComponentPanel buttonsPanel = new ComponentPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Glue between every pair spreads free space evenly, and the 5-pixel struts keep a minimum
        // gap when space is tight.
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(this.selectAllButton);
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(this.unselectAllButton);
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(this.invertSelectionButton);
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(this.exportButton);
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(this.closeButton);
        buttonsPanel.add(Box.createHorizontalGlue());

        // Set consistent button sizing
        int buttonWidth = MathUtil.maxOf(new int[]{
                this.selectAllButton.getPreferredWidth(),
                this.unselectAllButton.getPreferredWidth(),
                this.invertSelectionButton.getPreferredWidth(),
                this.exportButton.getPreferredWidth(),
                this.closeButton.getPreferredWidth()
        });
        // All five buttons get the widest preferred width and a height of the font height plus 6,
        // at least 20: a 16-pixel font gives 22.
        int buttonHeight = Math.max(this.fontMetrics.getHeight() + 6, 20);

        this.selectAllButton.setFixedSize(buttonWidth, buttonHeight);
        this.unselectAllButton.setFixedSize(buttonWidth, buttonHeight);
        this.invertSelectionButton.setFixedSize(buttonWidth, buttonHeight);
        this.exportButton.setFixedSize(buttonWidth, buttonHeight);
        this.closeButton.setFixedSize(buttonWidth, buttonHeight);

        // Main layout panel
        ComponentPanel mainPanel = new ComponentPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(optionsPanelInner, "North");
        mainPanel.add(tablePanel, "Center");
        mainPanel.add(buttonsPanel, "South");

        // Scrollable panel
        LimitedScrollPane scrollPanel = new LimitedScrollPane(mainPanel, 0.9, 0.9);

        // Add to dialog
        this.setBorder(BorderFactory.createEmptyBorder());
        this.add(scrollPanel);
    }

    /**
     * Loads localized title and tooltip texts
     */
    private void loadTooltipTexts() {
        // Static fields, so these texts are shared by all dialogs and refreshed on each
        // construction.
        exportTip = Messages.getMessage("General", "Export to Excel file");
        selectAllTip = Messages.getMessage("General", "id_select_all");
        unselectAllTip = Messages.getMessage("General", "id_unselect_all");
        invertSelectionTip = Messages.getMessage("General", "id_invert_selection");
        exportSelectedTip = Messages.getMessage("General", "Export selected to Excel file");
        closeTip = Messages.getMessage("OrderEntry", "id_tip_close_window");
    }

    /**
     * Sizes table columns to fit their header texts
     */
    private void sizeColumns() {
        TableColumnModel tableColumnModel = this.orderTable.getColumnModel();

        for (int i = 0; i < tableColumnModel.getColumnCount(); ++i) {
            // Width is the header text plus two "W" widths of padding, e.g. a 50-pixel header with
            // a 10-pixel W gives 70; the 70-pixel minimum keeps short headers from shrinking below
            // that.
            int width = this.fontMetrics.stringWidth(tableColumnModel.getColumn(i).getHeaderValue().toString()) + this.fontMetrics.stringWidth("W") * 2;
            tableColumnModel.getColumn(i).setPreferredWidth(width);
            tableColumnModel.getColumn(i).setMinWidth(70);
        }

    }

    /**
     * Handles action from string action event
     *
     * @param command action command
     */
    @Override
    public void actionPerformed(String command) {
        // String events go straight to handleCommand without the catch used below, so an exception
        // here propagates to the caller.
        this.handleCommand(command);
    }

    /**
     * Handles action from action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Menu items and radio buttons deliver their action command here; any exception is
            // reported instead of propagating out of the listener.
            this.handleCommand(e.getActionCommand());
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }

    }

    /**
     * Processes action commands
     *
     * @param command action command to process
     */
    public void handleCommand(String command) {
        // Commands that match no case fall through the switch and do nothing.
        switch (command) {
            case "Export to file":
                if (orderTable == null) {
                    (new MessageWindow("No items loaded!")).buildContent(CVSApplication.getInstance().getActiveWindow2(), true);
                    return;
                }

                // A name such as "OrdersAndPositions " followed by the locale's short date and
                // time; showSaveDialog sanitizes it before showing it.
                String defaultFileName = "OrdersAndPositions " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
                showSaveDialog(defaultFileName);
                break;

            case "Close":
                setVisible(false);
                dispose();
                break;

            case "Select all":
                (new SetAllRowsAction(this, true)).start();
                break;

            case "Unselect all":
                (new SetAllRowsAction(this, false)).start();
                break;

            case "Invert selection":
                (new InvertSelectionAction(this)).start();
                break;

            case "Export_orders_for_import", "Export_orders_normally":
                // Both radio commands share this case because either click can change the
                // selection; the text option is enabled only while normal mode is selected, and
                // its checked state is not changed here.
                this.fieldsAsTextOption.setEnabled(!importOrdersOption.isSelected());
                break;
        }
    }

    /**
     * Writes all column rows to the Excel worksheet
     *
     * @param wb    workbook
     * @param sheet worksheet
     */
    private void writeAllColumnRows(Workbook wb, Sheet sheet) {
        // Add "Selected" column header at the beginning
        ArrayList headers = new ArrayList(columnNames);
        // Prepending "Selected" shifts the names by one so index i matches model column i of the
        // preview; columnNames [A, B] gives headers [Selected, A, B] and sheet columns A and B.
        headers.add(0, "Selected");

        // Create header row first
        Row headerRow = sheet.createRow(0);
        // Starts at 1 so "Selected" itself is never written; header i goes to sheet column i-1.
        for (int i = 1; i < headers.size(); i++) {
            String headerValue = (String) headers.get(i);
            writeText(headerRow, i, headerValue);
        }

        // Create data cells
        int rowCount = orderTable.getRowCount();
        // Iterates over the names list rather than the table width, so each sheet column follows
        // one name from columnNames.
        int columnCount = headers.size();
        int excelRow = 1;

        // Same time basis and cell styles as writeTableRows, created again for this workbook.
        TimeBasis timeBasis = GeneralSettings.getInstance().getTimestampMode();

        // Create date time cell format
        CreationHelper creationHelper = wb.getCreationHelper();
        CellStyle dateTimeStyle = wb.createCellStyle();
        DataFormat dataFormat = creationHelper.createDataFormat();
        short dateTimeFormat = dataFormat.getFormat("m/d/yyyy h:mm:ss");
        dateTimeStyle.setDataFormat(dateTimeFormat);

        // Create time cell format
        CellStyle timeStyle = wb.createCellStyle();
        timeStyle.setDataFormat(dataFormat.getFormat("h:mm:ss"));

        // Create currency cell format
        CellStyle currencyStyle = wb.createCellStyle();
        short currencyFormat = dataFormat.getFormat("$#,##0.00_);($#,##0.00)");
        currencyStyle.setDataFormat(currencyFormat);

        // Process each row
        for (int tableRow = 0; tableRow < rowCount; tableRow++) {
            // Skip unselected rows
            if (!orderTable.getValueAt(tableRow, 0).equals(Boolean.TRUE)) {
                continue;
            }

            // Same index pairing of table row and orders entry as in writeTableRows.
            TreeNode2 orderNode = (TreeNode2) orders.get(tableRow);
            Row row = sheet.createRow(excelRow);

            // Start from column 1 to skip selection column
            for (int column = 1; column < columnCount; column++) {
                // Text mode reads the table model at the header's index; there is no per-cell
                // catch in this method, so an exception here ends the export in exportToFile's
                // catch without saving.
                if (fieldsAsTextOption.isSelected()) {
                    // Export as raw text
                    Object cellValue = orderTable.getModel().getValueAt(tableRow, column);
                    if (cellValue instanceof String) {
                        row.createCell(column - 1).setCellValue((String) cellValue);
                    }
                } else {
                    // Get column name from headers
                    String columnName = (String) headers.get(column);
                    // Same digit rule as writeTableRows: two without a contract, otherwise the
                    // count derived from the price symbol.
                    int decimalDigits = 2; // default decimals
                    Contract instrument = orderNode.getContract();

                    if (instrument != null) {
                        char priceSymbol = instrument.getPriceSymbol();
                        decimalDigits = PriceCodec.getDigitCount(priceSymbol);
                    }

                    // Format value based on column type; a skipped value leaves the cell empty
                    if (isQuantityColumn(columnName)) {
                        // Quantity column
                        double quantity = OrderEntryUtilities.scaleUpQuantity(instrument, orderNode.getTotalQuantity());
                        writeNumber(row, column, quantity);
                    } else if (isOutrightQtyColumn(columnName)) {
                        // Outright quantity column
                        double qty = OrderEntryUtilities.scaleUpQuantity(instrument, orderNode.getOutrightQuantity());
                        writeNumber(row, column, qty);
                    } else if (isSpreadQtyColumn(columnName)) {
                        // Spread quantity column
                        double qty = OrderEntryUtilities.scaleUpQuantity(instrument, orderNode.getSpreadQuantity());
                        writeNumber(row, column, qty);
                    } else if (isTimeColumn(columnName)) {
                        // Time column
                        writeDate(row, orderNode.getFirstFillDate(), column, dateTimeStyle, timeBasis);
                    } else if (isOrderDateColumn(columnName)) {
                        // Order date column
                        writeDate(row, orderNode.getOrderDate(), column, dateTimeStyle, timeBasis);
                    } else if (isFillDateColumn(columnName)) {
                        // Fill date column
                        writeDateTime(row, orderNode.getLastFillDate(), column, timeStyle, timeBasis);
                    } else if (isActiveAtColumn(columnName)) {
                        // Active at column
                        Object value = orderNode.getValue();
                        if (!(value instanceof CVSOrder)) {
                            // continue jumps to the next column, so the two later chains are not
                            // evaluated for this column.
                            continue;
                        }
                        CVSOrder order = (CVSOrder) value;
                        if (order.getContract() == null || order.getTimedTime() < 0) {
                            continue;
                        }
                        writeDateTime(row, order.toTimeStamp(), column, timeStyle, timeBasis);
                    } else if (isInitialPriceColumn(columnName)) {
                        // Initial price column
                        if (!(orderNode instanceof PositionItem)) {
                            continue;
                        }
                        OrderEntry initialOrder = ((PositionItem) orderNode).getOrder();
                        double averagePrice = Double.NaN;
                        if (initialOrder != null) {
                            averagePrice = initialOrder.getAveragePrice();
                        }
                        // NaN when the position has no initial order, which leaves the cell empty.
                        writeNumber(row, column, averagePrice);
                    } else if (isPriceColumn(columnName)) {
                        // Price column
                        writeFormattedNumber(row, column, orderNode.getAveragePrice(), decimalDigits);
                    } else if (isLimitColumn(columnName)) {
                        // Limit column
                        if (!(orderNode instanceof OrderItem)) {
                            continue;
                        }
                        CVSOrder cvsOrder = ((OrderItem) orderNode).getOrder();
                        // Orders that are not stop-with-limit skip the rest of this column here,
                        // so the later chains are not reached for them.
                        if (!OrderEntryUtilities.isStopWithLimitType(cvsOrder.getExchange())) {
                            continue;
                        }
                        writeFormattedNumber(row, column, cvsOrder.getStopPrice(), decimalDigits);
                    }
                    // A separate chain, tested for every column that the first chain did not end
                    // with continue.
                    if (isSpecialInstructionsColumn(columnName)) {
                        // Special instructions column - text field
                        writeText(row, column, orderNode.getText(OrderColumn.SPECIAL_INSTRUCTIONS));
                    } else if (isLastTickColumn(columnName)) {
                        // Last tick column
                        double lastTick = orderNode.getLastTickValue();
                        writeNumber(row, column, lastTick);
                    } else if (isFuturesPnlColumn(columnName)) {
                        // Futures P&L column
                        if (orderNode.isOption() || orderNode.isStocks()) {
                            // Same rule as in the table export: futures P&L only for rows that are
                            // neither option nor stock rows.
                            continue;
                        }
                        // Same NaN-to-zero rule as in writeTableRows, so every row that passes the
                        // check above gets a currency cell.
                        double pl = orderNode.getFuturesProfitLoss();
                        if (Double.isNaN(pl)) {
                            pl = 0;
                        }
                        writeStyledNumber(row, column, pl, currencyStyle);
                    } else if (isOptionsPnlColumn(columnName)) {
                        // Options P&L column
                        if (!orderNode.isOption()) {
                            continue;
                        }
                        double pl = orderNode.getOptionsProfitLoss();
                        if (Double.isNaN(pl)) {
                            pl = 0;
                        }
                        writeStyledNumber(row, column, pl, currencyStyle);
                    }

                    // A third separate chain for stocks P&L and the text fields; a name that
                    // matches a header in none of the three chains leaves its cell empty.
                    if (isStocksPnlColumn(columnName)) {
                        // Stocks P&L column
                        if (orderNode.isStocks()) {
                            double pl = orderNode.getStocksProfitLoss();
                            if (Double.isNaN(pl)) {
                                pl = 0;
                            }
                            writeStyledNumber(row, column, pl, currencyStyle);
                        }
                    } else if (isOrderNrColumn(columnName)) {
                        // Text fields use getText with the OrderColumn constant whose header
                        // matched, so the cell holds the node's text for that column rather than
                        // the table value.
                        writeText(row, column, orderNode.getText(OrderColumn.ORDER_NR));
                    } else if (isSecondaryOrderNrColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.SECONDARY_ORDER_NR));
                    } else if (isOrderListIdColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.ORDER_LIST_ID));
                    } else if (isContingencyIdColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.ORDER_CONTIGENCY_ID));
                    } else if (isChainIdColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.ORDER_CHAIN_ID));
                    } else if (isCancelNrColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CANCEL_NR));
                    } else if (isAccountNrColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.ACCOUNT_NR));
                    } else if (isAccountNameColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.ACCOUNT_NAME));
                    } else if (isSalesCodeColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.SALES_CODE));
                    } else if (isExchangeOrderIdColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.EXCHANGE_ORDER_ID));
                    } else if (isEnteredByColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.ENTERED_BY));
                    } else if (isStatusColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.STATUS));
                    } else if (isSideColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.SIDE));
                    } else if (isContractColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CONTRACT));
                    } else if (isContractDescriptionColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CONTRACT_DESCRIPTION));
                    } else if (isCurrencyColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CURRENCY));
                    } else if (isProductColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.PRODUCT));
                    } else if (isExchangeColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.EXCHANGE));
                    } else if (isPutCallColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.PUT_CALL));
                    } else if (isStrikeColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.STRIKE));
                    } else if (isChainColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CHAIN));
                    } else if (isPositionColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.POSITION));
                    } else if (isSessionColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.SESSION));
                    } else if (isOrderTypeColumn(columnName)) {
                        // Empty text unless the node's value is a CVSOrder; otherwise the text
                        // comes from OeDefaults.BuySellCodec applied to the order's getExchange()
                        // value.
                        String orderType = "";
                        if (orderNode.getValue() instanceof CVSOrder) {
                            CVSOrder order = (CVSOrder) orderNode.getValue();
                            orderType = OeDefaults.BuySellCodec.describe(order.getExchange());
                        }
                        writeText(row, column, orderType);
                    } else if (isLimitColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.LIMIT));
                    } else if (isLifetimeColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.LIFETIME));
                    } else if (isGoodTillDateColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.GOOD_TILL_DATE));
                    } else if (isProximityColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.PROXIMITY));
                    } else if (isExpirationDateColumn(columnName)) {
                        // This branch matches a localized message text rather than an OrderColumn
                        // header, as isExpirationDateColumn shows.
                        writeText(row, column, orderNode.getText(OrderColumn.EXPIRATION_DATE));
                    } else if (isOptionValueColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.OPTION_VALUE));
                    } else if (isStocksValueColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.STOCKS_VALUE));
                    } else if (isGiveupAccountColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.GIVEUP_ACCOUNT));
                    } else if (isGiveupFirmColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.GIVEUP_FIRM));
                    } else if (isContraFirmColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CONTRA_FIRM));
                    } else if (isContraAccountColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CONTRA_ACCOUNT));
                    } else if (isContractNrColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CONTRACT_NR));
                    } else if (isFilledQtyColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.FILLED_QTY));
                    } else if (isFilledPriceColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.FILLED_PRICE));
                    } else if (isAvgFilledPriceColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.AVG_FILLED_PRICE));
                    } else if (isContractMonthColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.CONTRACT_MONTH));
                    } else if (isQuotedInstrumentColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.QUOTED_INSTRUMENT));
                    } else if (isShortInstrumentColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.SHORT_INSTRUMENT));
                    } else if (isOutrightMarginsColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.OUTRIGHT_MARGINS));
                    } else if (isTotalOutrightMarginsColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.TOTAL_OUTRIGHT_MARGINS));
                    } else if (isGrossTotalOutrightMarginsColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS));
                    } else if (isOrderSourceColumn(columnName)) {
                        writeText(row, column, orderNode.getText(OrderColumn.ORDER_SOURCE));
                    }
                }
            }

            excelRow++;
        }
    }

    /**
     * Each predicate compares the full header text with String.equals, so matching is exact and
     * case-sensitive; a header differing by one character falls through to the next branch.
     */
    private boolean isQuantityColumn(String columnName) {
        return columnName.equals(OrderColumn.QUANTITY.getHeader());
    }

    private boolean isOutrightQtyColumn(String columnName) {
        return columnName.equals(OrderColumn.OUTRIGHT_QTY.getHeader());
    }

    private boolean isSpreadQtyColumn(String columnName) {
        return columnName.equals(OrderColumn.SPREAD_QTY.getHeader());
    }

    private boolean isTimeColumn(String columnName) {
        return columnName.equals(OrderColumn.TIME.getHeader());
    }

    private boolean isTotalQtyColumn(String columnName) {
        return columnName.equals(OrderColumn.TOTAL_QTY.getHeader());
    }

    private boolean isOrderDateColumn(String columnName) {
        return columnName.equals(OrderColumn.ORDER_DATE.getHeader());
    }

    private boolean isFillDateColumn(String columnName) {
        return columnName.equals(OrderColumn.FILL_DATE.getHeader());
    }

    private boolean isActiveAtColumn(String columnName) {
        return columnName.equals(OrderColumn.ACTIVE_AT.getHeader());
    }

    private boolean isInitialPriceColumn(String columnName) {
        return columnName.equals(OrderColumn.INITIAL_ORDER_PRICE.getHeader());
    }

    private boolean isPriceColumn(String columnName) {
        return columnName.equals(OrderColumn.PRICE.getHeader());
    }

    private boolean isSpecialInstructionsColumn(String columnName) {
        return columnName.equals(OrderColumn.SPECIAL_INSTRUCTIONS.getHeader());
    }

    private boolean isLastTickColumn(String columnName) {
        return columnName.equals(OrderColumn.LAST_TICK.getHeader());
    }

    private boolean isFuturesPnlColumn(String columnName) {
        return columnName.equals(OrderColumn.FUTURES_PROFIT_LOSS.getHeader());
    }

    private boolean isStocksPnlColumn(String columnName) {
        return columnName.equals(OrderColumn.STOCKS_PROFIT_LOSS.getHeader());
    }

    private boolean isOrderNrColumn(String columnName) {
        return columnName.equals(OrderColumn.ORDER_NR.getHeader());
    }

    private boolean isSecondaryOrderNrColumn(String columnName) {
        return columnName.equals(OrderColumn.SECONDARY_ORDER_NR.getHeader());
    }

    private boolean isOrderListIdColumn(String columnName) {
        return columnName.equals(OrderColumn.ORDER_LIST_ID.getHeader());
    }

    private boolean isContingencyIdColumn(String columnName) {
        return columnName.equals(OrderColumn.ORDER_CONTIGENCY_ID.getHeader());
    }

    private boolean isChainIdColumn(String columnName) {
        return columnName.equals(OrderColumn.ORDER_CHAIN_ID.getHeader());
    }

    private boolean isAccountNrColumn(String columnName) {
        return columnName.equals(OrderColumn.ACCOUNT_NR.getHeader());
    }

    private boolean isAccountNameColumn(String columnName) {
        return columnName.equals(OrderColumn.ACCOUNT_NAME.getHeader());
    }

    private boolean isSalesCodeColumn(String columnName) {
        return columnName.equals(OrderColumn.SALES_CODE.getHeader());
    }

    private boolean isExchangeOrderIdColumn(String columnName) {
        return columnName.equals(OrderColumn.EXCHANGE_ORDER_ID.getHeader());
    }

    private boolean isEnteredByColumn(String columnName) {
        return columnName.equals(OrderColumn.ENTERED_BY.getHeader());
    }

    private boolean isStatusColumn(String columnName) {
        return columnName.equals(OrderColumn.STATUS.getHeader());
    }

    private boolean isSideColumn(String columnName) {
        return columnName.equals(OrderColumn.SIDE.getHeader());
    }

    private boolean isContractColumn(String columnName) {
        return columnName.equals(OrderColumn.CONTRACT.getHeader());
    }

    private boolean isContractDescriptionColumn(String columnName) {
        return columnName.equals(OrderColumn.CONTRACT_DESCRIPTION.getHeader());
    }

    private boolean isCurrencyColumn(String columnName) {
        return columnName.equals(OrderColumn.CURRENCY.getHeader());
    }

    private boolean isProductColumn(String columnName) {
        return columnName.equals(OrderColumn.PRODUCT.getHeader());
    }

    private boolean isExchangeColumn(String columnName) {
        return columnName.equals(OrderColumn.EXCHANGE.getHeader());
    }

    private boolean isPutCallColumn(String columnName) {
        return columnName.equals(OrderColumn.PUT_CALL.getHeader());
    }

    private boolean isStrikeColumn(String columnName) {
        return columnName.equals(OrderColumn.STRIKE.getHeader());
    }

    private boolean isChainColumn(String columnName) {
        return columnName.equals(OrderColumn.CHAIN.getHeader());
    }

    private boolean isCancelNrColumn(String columnName) {
        return columnName.equals(OrderColumn.CANCEL_NR.getHeader());
    }

    private boolean isOptionsPnlColumn(String columnName) {
        return columnName.equals(OrderColumn.OPTIONS_PROFIT_LOSS.getHeader());
    }

    private boolean isPositionColumn(String columnName) {
        return columnName.equals(OrderColumn.POSITION.getHeader());
    }

    private boolean isSessionColumn(String columnName) {
        return columnName.equals(OrderColumn.SESSION.getHeader());
    }

    private boolean isOrderTypeColumn(String columnName) {
        return columnName.equals(OrderColumn.ORDER_TYPE.getHeader());
    }

    private boolean isLimitColumn(String columnName) {
        return columnName.equals(OrderColumn.LIMIT.getHeader());
    }

    private boolean isLifetimeColumn(String columnName) {
        return columnName.equals(OrderColumn.LIFETIME.getHeader());
    }

    private boolean isGoodTillDateColumn(String columnName) {
        return columnName.equals(OrderColumn.GOOD_TILL_DATE.getHeader());
    }

    private boolean isProximityColumn(String columnName) {
        return columnName.equals(OrderColumn.PROXIMITY.getHeader());
    }

    private boolean isExpirationDateColumn(String columnName) {
        // Compares with the localized text from Messages rather than an OrderColumn header, so it
        // follows the header string of the current language.
        return columnName.equals(Messages.getMessage("TableHeaders", "id_expiration_date"));
    }

    private boolean isOptionValueColumn(String columnName) {
        return columnName.equals(OrderColumn.OPTION_VALUE.getHeader());
    }

    private boolean isStocksValueColumn(String columnName) {
        return columnName.equals(OrderColumn.STOCKS_VALUE.getHeader());
    }

    private boolean isGiveupAccountColumn(String columnName) {
        return columnName.equals(OrderColumn.GIVEUP_ACCOUNT.getHeader());
    }

    private boolean isGiveupFirmColumn(String columnName) {
        return columnName.equals(OrderColumn.GIVEUP_FIRM.getHeader());
    }

    private boolean isContraFirmColumn(String columnName) {
        return columnName.equals(OrderColumn.CONTRA_FIRM.getHeader());
    }

    private boolean isContraAccountColumn(String columnName) {
        return columnName.equals(OrderColumn.CONTRA_ACCOUNT.getHeader());
    }

    private boolean isContractNrColumn(String columnName) {
        return columnName.equals(OrderColumn.CONTRACT_NR.getHeader());
    }

    private boolean isFilledQtyColumn(String columnName) {
        return columnName.equals(OrderColumn.FILLED_QTY.getHeader());
    }

    private boolean isFilledPriceColumn(String columnName) {
        return columnName.equals(OrderColumn.FILLED_PRICE.getHeader());
    }

    private boolean isAvgFilledPriceColumn(String columnName) {
        return columnName.equals(OrderColumn.AVG_FILLED_PRICE.getHeader());
    }

    private boolean isContractMonthColumn(String columnName) {
        return columnName.equals(OrderColumn.CONTRACT_MONTH.getHeader());
    }

    private boolean isQuotedInstrumentColumn(String columnName) {
        return columnName.equals(OrderColumn.QUOTED_INSTRUMENT.getHeader());
    }

    private boolean isShortInstrumentColumn(String columnName) {
        return columnName.equals(OrderColumn.SHORT_INSTRUMENT.getHeader());
    }

    private boolean isOutrightMarginsColumn(String columnName) {
        return columnName.equals(OrderColumn.OUTRIGHT_MARGINS.getHeader());
    }

    private boolean isTotalOutrightMarginsColumn(String columnName) {
        return columnName.equals(OrderColumn.TOTAL_OUTRIGHT_MARGINS.getHeader());
    }

    private boolean isGrossTotalOutrightMarginsColumn(String columnName) {
        return columnName.equals(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS.getHeader());
    }

    private boolean isOrderSourceColumn(String columnName) {
        return columnName.equals(OrderColumn.ORDER_SOURCE.getHeader());
    }

    /**
     * Write text value to cell
     *
     * @param row     row to write to
     * @param column  column index
     * @param cellVal text value
     */
    private void writeText(Row row, int column, String cellVal) {
        // Sheet columns are shifted left by one to drop the selection column: table column 1 goes
        // to column A.
        Cell cell = row.createCell(column - 1);
        cell.setCellValue(cellVal);
    }

    /**
     * Write numeric value to cell
     *
     * @param row     row to write to
     * @param column  column index
     * @param cellVal numeric value
     */
    private void writeNumber(Row row, int column, double cellVal) {
        // NaN creates no cell at all, so a missing number shows as an empty cell rather than as an
        // error value.
        if (Double.isNaN(cellVal)) {
            return;
        }

        Cell cell = row.createCell(column - 1, CellType.NUMERIC);
        cell.setCellValue(cellVal);
    }

    /**
     * Write numeric value with style
     *
     * @param row     row to write to
     * @param column  column index
     * @param cellVal numeric value
     * @param style   cell style to apply
     */
    private void writeStyledNumber(Row row, int column, double cellVal, CellStyle style) {
        // Same NaN rule as writeNumber; callers that want a 0 shown must substitute it first, as
        // the P&L columns do.
        if (Double.isNaN(cellVal)) {
            return;
        }

        Cell cell = row.createCell(column - 1, CellType.NUMERIC);
        cell.setCellValue(cellVal);
        cell.setCellStyle(style);
    }

    /**
     * Write date value with style
     *
     * @param row       row to write to
     * @param cellValue timestamp to write
     * @param column    column index
     * @param style     cell style to apply
     * @param timeBasis time basis selecting which timestamp value is used
     */
    private void writeDate(Row row, Timestamp2 cellValue, int column, CellStyle style, TimeBasis timeBasis) {
        // A missing timestamp leaves the cell empty.
        if (cellValue == null) {
            return;
        }

        // TimeBasis.LOCAL takes getMillis(), any other basis takes getLocalTime(); Date reads
        // either value as epoch milliseconds, and POI stores it as an Excel date using the JVM's
        // default time zone.
        Date date = new Date(timeBasis == TimeBasis.LOCAL ? cellValue.getMillis() : cellValue.getLocalTime());
        Cell cell = row.createCell(column - 1);
        cell.setCellValue(date);
        cell.setCellStyle(style);
    }

    /**
     * Write date-time value with style
     *
     * @param row       row to write to
     * @param cellValue timestamp to write
     * @param column    column index
     * @param style     cell style to apply
     * @param timeBasis time basis selecting which timestamp value is used
     */
    private void writeDateTime(Row row, Timestamp2 cellValue, int column, CellStyle style, TimeBasis timeBasis) {
        // Same body as writeDate; the display differs only through the style the caller passes,
        // here the time-only style.
        if (cellValue == null) {
            return;
        }

        Date date = new Date(timeBasis == TimeBasis.LOCAL ? cellValue.getMillis() : cellValue.getLocalTime());
        Cell cell = row.createCell(column - 1);
        cell.setCellValue(date);
        cell.setCellStyle(style);
    }

    /**
     * Write formatted number to cell
     *
     * @param row      row to write to
     * @param column   column index
     * @param cellVal  numeric value
     * @param decimals number of decimal places
     */
    private void writeFormattedNumber(Row row, int column, double cellVal, int decimals) {
        if (Double.isNaN(cellVal)) {
            return;
        }

        // Looks up the style by digit count; a count outside 0 to 9, or one missing from a map
        // that initDecimalFormats left partly filled, falls back to an unstyled number.
        CellStyle style = (CellStyle) decimalFormats.get(decimals);
        if (style != null) {
            writeStyledNumber(row, column, cellVal, style);
        } else {
            writeNumber(row, column, cellVal);
        }

    }
}
