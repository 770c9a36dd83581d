/*
 * Exports a PriceTableModel to a .csv, .xls or .xlsx file that the user chooses. exportData
 * suggests a timestamped file name in the last used folder through a save dialog and, on approval,
 * starts an ExportThread for the chosen path. exportTabularData writes the file and, only when
 * writing succeeded, queues an ExportTask that shows the completion dialog. Excel output goes
 * through Apache POI as one sheet with a styled header row and one row per model row, while CSV
 * output is plain comma-separated text. Write failures are reported and shown to the user in a
 * message window rather than thrown.
 */
package CVS.chart.export;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.Factory;
import CVS.util.FileUtils2;
import CVS.util.PathEscaper;
import CVS.util.SwingUtils;
import CVS.util.Timestamps;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An utility class which export data to file
 */
class ExportUtils {

    /**
     * Entry point for the dialog's export commands. Any Throwable from choosing the file or
     * starting the export is reported with the format in the message and is not passed back to the
     * Swing caller.
     */
    static void exportData(final Component parent, final PriceTableModel model, final ExportFormat format) {
        try {
            performExport(parent, model, format);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, ExportUtils.class, "ExportUtils - performExportData() - " + format);
        }
    }

    private static void performExport(final Component parent, final PriceTableModel model, final ExportFormat format) {
        // The timestamped base name is escaped first and the extension appended afterwards, so
        // PathEscaper never touches the extension itself.
        String defaultName = PathEscaper.escapeFileName("forward_curve_" + Timestamps.currentTimestamp());
        // Appends the extension for the chosen format unless the name already ends with it. For
        // XLSX the suggestion becomes the escaped base plus ".xlsx".
        if (format == ExportFormat.CSV && !defaultName.endsWith(ExportFormat.CSV.getExtension())) {
            defaultName += ExportFormat.CSV.getExtension();
        } else if (format == ExportFormat.XLS && !defaultName.endsWith(ExportFormat.XLS.getExtension())) {
            defaultName += ExportFormat.XLS.getExtension();
        } else if (format == ExportFormat.XLSX && !defaultName.endsWith(ExportFormat.XLSX.getExtension())) {
            defaultName += ExportFormat.XLSX.getExtension();
        }
        JFileChooser fileChooser = new JFileChooser();
        String lastFolderPath = FileUtils2.getLastFolderPath("TabularDataDialog");
        // The remembered folder is joined to the name with no separator added, so it must already
        // end with one for the file to land inside that folder.
        if (lastFolderPath != null) {
            fileChooser.setSelectedFile(new File(lastFolderPath + defaultName));
        } else {
            fileChooser.setSelectedFile(new File(defaultName));
        }
        if (format == ExportFormat.CSV) {
            fileChooser.setFileFilter(Factory.createCsvFilter());
        } else if (format == ExportFormat.XLS) {
            fileChooser.setFileFilter(Factory.createXlsFilter());
        } else if (format == ExportFormat.XLSX) {
            fileChooser.setFileFilter(Factory.createXlsxFilter());
        }
        // The chooser is parented to the Frame that holds the calling component, or to Swing's
        // shared frame when there is none.
        Frame frame = JOptionPane.getFrameForComponent(parent);
        final int dialogResult = fileChooser.showSaveDialog(frame);
        // Cancelling or closing the chooser ends here with nothing written.
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
            // The folder is remembered as soon as a file is approved, whether or not the export
            // later succeeds.
            FileUtils2.saveLastFolderPath(fileChooser.getSelectedFile().getParent(), "TabularDataDialog");
            String absolutePath = fileChooser.getSelectedFile().getAbsolutePath();
            HashMap<String, String> params = new HashMap<>();
            // The excel_type parameter puts the extension, ".xls" or ".xlsx", into the Excel task
            // title; CSV uses a fixed message instead.
            params.put("excel_type", format.getExtension());
            String taskName =  format == ExportFormat.CSV ? Messages.getMessage("Charts", "id_export_to_csv_action") : Messages.getMessage("Charts", "id_export_to_excel_action", params);
            if(absolutePath.isEmpty()){
                return;
            }
            createExportTask(parent, model, format, taskName, absolutePath).start();
        }
    }

    private static WaitingThread createExportTask(final Component parent, final PriceTableModel model, final ExportFormat format, final String taskName, final String fileToExport) {
        return new ExportThread(parent, taskName, model, fileToExport, format);
    }

    /**
     * Writing entry point. The writers catch their own failures, so anything that reaches this
     * catch comes from outside them and is reported here instead of thrown.
     */
    static void exportTabularData(final PriceTableModel model, final String fileToExport, final ExportFormat format) {
        try {
            writeTabularData(model, fileToExport, format);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, ExportUtils.class, "ExportUtils - exportTabularData() - ");
        }
    }

    /**
     * Writes the file, then queues the completion dialog. Each writer catches, reports and shows
     * its own failures, and the dialog is queued only when writing succeeded.
     */
    private static void writeTabularData(PriceTableModel model, String fileToExport, ExportFormat format) {
        boolean written = false;
        if(format == ExportFormat.CSV){
            written = exportToCsv(fileToExport, model);
        } else if (format == ExportFormat.XLS || format == ExportFormat.XLSX){
            written = exportExcel(fileToExport, model, format);
        }
        if (written) {
            submitTask(fileToExport);
        }
    }

    /**
     * POI's HSSFWorkbook writes the binary .xls format and XSSFWorkbook writes .xlsx. Any format
     * other than XLS lands on XSSF, but writeTabularData only calls this for the two Excel
     * formats.
     */
    private static boolean exportExcel(final String fileToExport, final PriceTableModel model, final ExportFormat exportFormat) {
        return buildWorkbook(exportFormat == ExportFormat.XLS ? new HSSFWorkbook() : new XSSFWorkbook(), model, fileToExport);
    }

    /**
     * Turns a name into a sheet name. Null or empty gives the empty string; otherwise it returns
     * the PathEscaper result with square brackets replaced by underscores, since Excel does not
     * allow brackets in sheet names.
     */
    private static String sanitizeName(final String name){
        if(name == null || name.isEmpty()){
            return "";
        }
        //Escape incorrect sheet name characters
        return PathEscaper.escapeFileName(name).replace('[','_').replace(']','_');
    }

    /**
     * Any failure while filling or saving is reported and shown, not rethrown, and gives false.
     */
    private static boolean buildWorkbook(final Workbook wbook, final PriceTableModel model, final String fileToExport) {
        try {
                fillWorkbook(wbook, model, fileToExport);
                return true;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, ExportUtils.class, "ExportUtils - buildExcelWorkbook()");
            showExportError(ex);
            return false;
        }
    }

    /**
     * Fills and saves one sheet. Saving must come last because saveWorkbook also closes the
     * workbook.
     */
    private static void fillWorkbook(final Workbook wbook, final PriceTableModel model, final String fileToExport) {
        final Sheet sheet = wbook.createSheet(sanitizeName("Forward Curve(s)"));
        //Set the columns to width: date column = 4000, other = 6000
        int columnCount = model.getColumnCount();
        // POI measures widths in 1/256ths of a character, so 4000 is about 15.6 characters and
        // 6000 about 23.4.
        for (int i = 0; i < columnCount; ++i) {
            final String columnLabel = model.getColumnLabel(i);
            // The date column is found by comparing against the localized DATE header text, not by
            // its position.
            if (TableHeaderKey.DATE.toString().equals(columnLabel)) {
                sheet.setColumnWidth(i, 4000);
            } else {
                sheet.setColumnWidth(i, 6000);
            }
        }
        //Populate the header row
        writeHeaderRow(sheet, wbook, model);
        // populate data
        writeDataRows(sheet, wbook, model);
        //save the sheet
        saveWorkbook(wbook, fileToExport);
    }

    /**
     * Builds one bold, thin-bordered, centered style with white text on a black fill and shares it
     * across all header cells in row 0. The workbook therefore gains a single style rather than
     * one per column.
     */
    private static void writeHeaderRow(Sheet sheet, Workbook wbook, PriceTableModel model){
        final Font headerFont = wbook.createFont();
        headerFont.setFontName("Arial");
        headerFont.setFontHeightInPoints((short) 10);
        headerFont.setBold(true);
        headerFont.setColor(HSSFColorPredefined.WHITE.getIndex());
        final CellStyle headerCellStyle = wbook.createCellStyle();
        headerCellStyle.setFont(headerFont);
        headerCellStyle.setBorderTop(BorderStyle.THIN);
        headerCellStyle.setBorderBottom(BorderStyle.THIN);
        headerCellStyle.setBorderLeft(BorderStyle.THIN);
        headerCellStyle.setBorderRight(BorderStyle.THIN);
        headerCellStyle.setFillForegroundColor(IndexedColors.BLACK.getIndex());
        headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerCellStyle.setAlignment(HorizontalAlignment.CENTER);
        final Row row0 = sheet.createRow(0);
        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; ++i) {
            final String columnLabel = model.getColumnLabel(i);
            final Cell cell = row0.createCell(i);
            cell.setCellValue(columnLabel);
            cell.setCellStyle(headerCellStyle);
        }
    }

    //Adding the data to the file
    private static void writeDataRows(Sheet sheet, Workbook wbook, PriceTableModel model){
        // One plain Arial 10 style is created and shared by every data cell.
        final Font dataFont = wbook.createFont();
        dataFont.setFontName("Arial");
        dataFont.setFontHeightInPoints((short) 10);
        dataFont.setBold(false);
        final CellStyle dataCellStyle = wbook.createCellStyle();
        dataCellStyle.setFont(dataFont);
        char symbol = model.getSymbol();
        int rowCount = model.getRowCount();
        int columnCount = model.getColumnCount();
        for (int i = 0; i < rowCount; ++i) {
            // Data rows start at sheet row 1 because row 0 holds the header, so model row i goes
            // to sheet row i + 1.
            final Row row = sheet.createRow(i + 1);
            for (int j = 0; j < columnCount; ++j) {
                final Cell cell = row.createCell(j);
                // Column 0 holds the row key as text and is never read through getPointValue.
                if (j == 0) {
                    cell.setCellValue(model.getRowKey(i).toString());
                } else {
                    final double mainMaturityQuotePrice = model.getPointValue(i, j);
                    // A NaN point leaves the cell without a value, though the cell still gets the
                    // data style below.
                    if (!Double.isNaN(mainMaturityQuotePrice)) {
                        // The price goes through the text formatter and back to a double so that
                        // the cell is numeric. For example, 101.5 becomes "101.5" in decimal mode
                        // and then the number 101.5. Text that does not parse, such as the empty
                        // string formatPrice returns after an error, throws NumberFormatException
                        // and ends the export through buildWorkbook.
                        cell.setCellValue(Double.parseDouble(formatPrice(String.valueOf(mainMaturityQuotePrice), symbol)));
                    }
                }
                cell.setCellStyle(dataCellStyle);
            }
        }
    }

    /**
     * Always closes the workbook; a write IOException is reported and passed on to buildWorkbook.
     */
    private static void saveWorkbook(Workbook wbook, String fileToExport){
        try {
            // try-with-resources closes the output stream before the finally block closes the
            // workbook.
            try (FileOutputStream outputStream = new FileOutputStream(fileToExport)) {
                wbook.write(outputStream);
            }
        } catch(IOException e){
            ErrorReporter.report(e, ExportUtils.class, "ExportUtils - saveAndCloseWorkbook())");
            // The exception is wrapped as unchecked so it can pass through fillWorkbook, which
            // declares no checked exceptions, to buildWorkbook.
            throw new UncheckedIOException(e.getLocalizedMessage(), e);
        } finally {
            closeWorkbook(wbook);
        }
    }

    /**
     * Close failures are only reported, so they never turn a written file into a failed export.
     */
    private static void closeWorkbook(final Workbook wbook){
        try{
            wbook.close();
        } catch(Throwable e){
            ErrorReporter.report(e, ExportUtils.class, "ExportUtils - closeWorkbook() - " + wbook);
        }
    }

    /**
     * Any write failure is reported and shown, not rethrown, and gives false.
     */
    private static boolean exportToCsv(final String fileToExport, final PriceTableModel model) {
        try {
             writeCsv(fileToExport, model);
             return true;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, ExportUtils.class, "ExportUtils - exportTabularDataToCSV()");
            showExportError(ex);
            return false;
        }
    }

    /**
     * Runs later through SwingUtils.invokeLater and shows the exception's localized message after
     * "Export failed: ". The window is destroyed once showPopupTitled returns.
     */
    private static void showExportError(final Throwable ex) {
        SwingUtils.invokeLater(() -> {
            MessageWindow window = new MessageWindow("Export failed: " + ex.getLocalizedMessage(), MessageWindow.errorLevel);
            window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Export"), true);
            window.destroy();
        });
    }

    /**
     * Writes a header line of column labels, then one line per model row. Fields are separated by
     * commas and each line ends with a newline, so a three-column line reads like a,b,c.
     */
    private static void writeCsv(String fileToExport, PriceTableModel model) throws IOException {
        char symbol = model.getSymbol();
        int rowCount = model.getRowCount();
        int columnCount = model.getColumnCount();
        final File file = new File(fileToExport);
        // FileWriter uses the platform default charset and replaces any existing file.
        FileWriter writer = new FileWriter(file);
        try {
        // writing header
        for (int c = 0; c < columnCount; c++) {
            String value = model.getColumnLabel(c);
            // A label containing a comma is wrapped in double quotes, so Price, USD becomes
            // "Price, USD". Data values are never quoted.
            if(value.indexOf(',') >= 0){
                value = "\"" + value + "\"";
            }
            writer.append(value);
            // The last column gets the newline instead of a comma, so no line ends with a trailing
            // separator.
            if (c < columnCount - 1) {
                writer.append(',');
            } else {
                writer.append("\n");
            }
        }
        // writing data
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                String value;
                if (c == 0) {
                    value = model.getRowKey(r).toString();
                } else {
                    final double mainMaturityQuotePrice = model.getPointValue(r, c);
                    // NaN points become empty fields, which keeps the number of fields on the line
                    // unchanged.
                    value = Double.isNaN(mainMaturityQuotePrice) ? "" : formatPrice(String.valueOf(mainMaturityQuotePrice), symbol);
                }
                writer.append(value);
                if (c < columnCount - 1) {
                    writer.append(',');
                } else {
                    writer.append("\n");
                }
            }
        }
        writer.flush();
        } finally {
            // Runs even when a write fails; the IOException then reaches exportToCsv.
            writer.close();
        }
    }

    /**
     * Returns the raw double text in decimal mode, otherwise PriceConverter's rendering of it for
     * the symbol. "N/A" or any exception gives the empty string, and the exception is reported.
     */
    private static String formatPrice(final String price, final char symbol) {
        String result = "";
        try {
            if (price.equals("N/A")) {
                result = "";
            } else {
                if (PriceConverter.isDecimal()) {
                    result += price;
                } else {
                    result += PriceConverter.parsePrice(price, symbol);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, ExportUtils.class, "Get price representation for export");
        }
        return result;
    }

    /**
     * Queues ExportTask through SwingUtils.invokeLater; this is reached only after a successful
     * write.
     */
    private static void submitTask(final String fileToExport) {
        SwingUtils.invokeLater(new ExportTask(fileToExport));
    }

}
