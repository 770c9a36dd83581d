/*
 * Writes account rows to an Excel workbook file and tells the user how it went. The constructor
 * copies the snapshot's rows while holding its lock, so export works on row objects built by copy
 * constructors rather than on the snapshot's own. export checks the request, builds the workbook
 * with currency and percent styles, fills one or more sheets and sizes their columns. It then
 * saves to the request's file path and, for file destinations only, shows a saved or error dialog.
 * Failures go to ErrorReporter, and release clears the request and frees the copies.
 */
package CVS.account.risk.monitor;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class ExcelExporter extends LifecycleObject {
	private ExportRequest request;
	private AccountColumnModel columns;
	/**
	 * Copied rows; stays null when the snapshot is null, released or empty, and canExport then
	 * refuses the export.
	 */
	private ObjectList rows;
	private Workbook workbook;
	private CellStyle currencyStyle;
	private CellStyle percentStyle;
	/**
	 * Used only to measure the text width of numeric cells when sizing columns.
	 */
	private Money formatter;
	private File outputFile;

	public ExcelExporter(ExportRequest request, AccountColumnModel columns,
			ObjectList snapshot) {
		this.request = request;
		this.columns = columns;
		if ((snapshot != null) && (!snapshot.isReleased())) {
			// The snapshot stays locked across size and every get so the count matches the
			// elements read; null entries copy to null and are dropped, so rows can end up shorter
			// than count.
			synchronized (snapshot) {
				int count = snapshot.size();
				if (count > 0) {
					this.rows = new ObjectList(count);
					for (int i = 0; i < count; i++) {
						DataRow cloned = copyRow((DataRow) snapshot.get(i));
						if (cloned != null) {
							this.rows.add(cloned);
						}
					}
				}
			}
		}
	}

	@Override
	public void release() {
		// A second call returns at once.
		if (isReleased2()) {
			return;
		}
		super.release();
		if (this.request != null) {
			// This also empties the caller's request object, so it cannot be reused after release.
			this.request.clear();
			this.request = null;
		}
		if (this.rows != null) {
			// Each row here is a copy made by this exporter, so each one is released along with
			// the list.
			for (DataRow row : (Iterable<DataRow>) this.rows) {
				row.release();
			}
			this.rows.release();
			this.rows = null;
		}
		this.columns = null;
		this.currencyStyle = null;
		this.percentStyle = null;
		this.workbook = null;
		this.formatter = null;
		this.outputFile = null;
	}

	public void export() {
		// canExport runs first, so a missing path, sheet name, columns or rows gets its dialog
		// before any workbook is built.
		if (!canExport()) {
			return;
		}
		if (isReleased2()) {
			return;
		}
		try {
			initWorkbook();
			if (this.workbook == null) {
				return;
			}
			writeSheets();
			// Reached only when writeSheets, save included, did not throw.
			notifySaved();
		} catch (Exception ex) {
			// A failure in writing or saving lands here, and the saved message is not shown.
			logError(ex, "Error Saving Excel Workbook");
			reportFileError(ex);
		}
	}

	private boolean canExport() {
		if (this.request == null) {
			return false;
		}
		String path = this.request.getFilePath();
		String sheetName = this.request.getSheetName();
		if ((path == null) || (sheetName == null) || (this.columns == null)
				|| (this.rows == null)) {
			// Email exports fail quietly here; file exports get a dialog with "-" as the file
			// name.
			if (this.request.getDestination() == ExportDestination.FILE) {
				showErrorDialog(
						Messages.getMessage("OrderEntry",
								"file_path_exception"), "-");
			}
			return false;
		}
		return true;
	}

	private void initWorkbook() {
		try {
			this.outputFile = new File(this.request.getFilePath());
			// initWorkbook catches its own errors and leaves workbook null, and export then stops
			// after the error dialog.
			this.workbook = createWorkbook(this.request.getFormat());
			// Styles and data formats belong to a workbook, so they must be created after
			// createWorkbook.
			createCurrencyStyle();
			createPercentStyle();
			createFormatter();
		} catch (Exception ex) {
			this.workbook = null;
			logError(ex, "Error at init");
			reportFileError(ex);
		}
	}

	private Workbook createWorkbook(ExcelFormat format) {
		// Any format other than XLS, null included, gives an XLSX workbook.
		if (format == ExcelFormat.XLS) {
			return new HSSFWorkbook();
		}
		return new XSSFWorkbook();
	}

	private void createCurrencyStyle() {
		CurrencyCode curr = this.request.getCurrency();
		String format;
		if (curr == CurrencyCode.USD) {
			format = "[$$-en-US]#,##0.00_);[Red]([$$-en-US]#,##0.00)";
		} else if (curr == CurrencyCode.EUR) {
			format = "[$€-x-euro2]#,##0.00_);[Red]([$€-x-euro2]#,##0.00)";
		} else {
			// Other currencies use the JDK symbol for their code; an unknown code makes
			// Currency.getInstance throw and a null currency fails on getCode, and initWorkbook
			// catches either.
			Currency currency = Currency.getInstance(curr.getCode());
			String symbol = currency.getSymbol();
			format = "[$" + symbol + "] #,##0.00_);[Red]([$" + symbol
					+ "] #,##0.00)";
		}
		this.currencyStyle = this.workbook.createCellStyle();
		DataFormat dataFormat = this.workbook.createDataFormat();
		// getFormat registers the pattern in this workbook and returns its index.
		this.currencyStyle.setDataFormat(dataFormat.getFormat(format));
	}

	private void createPercentStyle() {
		this.percentStyle = this.workbook.createCellStyle();
		DataFormat dataFormat = this.workbook.createDataFormat();
		this.percentStyle.setDataFormat(dataFormat.getFormat("0.00%"));
	}

	private void createFormatter() {
		CurrencyCode curr = this.request.getCurrency();
		// EUR columns are measured with a USD formatter; every other code goes to Money as is.
		if (curr == CurrencyCode.EUR) {
			this.formatter = new Money(CurrencyCode.USD);
		} else {
			this.formatter = new Money(curr);
		}
	}

	private void writeSheets() {
		if (this.workbook == null) {
			return;
		}
		// Row 0 of each sheet is the header and data fills rows 1 to 64999, so a sheet holds at
		// most 64999 rows: 150000 rows give sheets of 64999, 64999 and 20002. The do-while writes
		// at least one sheet with a header even when rows is empty.
		int sheetNumber = 1;
		int rowIndex = 0;
		// rows past the per-sheet limit continue on a numbered follow-up sheet
		do {
			Sheet sheet = createSheet(this.workbook, sheetNumber++);
			writeHeader(sheet);
			for (int excelRow = 1; (excelRow < 65000)
					&& (rowIndex < this.rows.size()); excelRow++) {
				writeRow(sheet, (DataRow) this.rows.get(rowIndex++), excelRow);
			}
			autoSizeColumns(sheet);
		} while (rowIndex < this.rows.size());
		// The workbook is saved once, after every sheet is written.
		saveWorkbook(this.outputFile.getAbsolutePath(), this.workbook);
	}

	private Sheet createSheet(Workbook wb, int number) {
		String sheetName = this.request.getSheetName();
		if (number > 1) {
			// Follow-up sheets get the number in parentheses, for example "Accounts (2)".
			sheetName = sheetName + " (" + number + ")";
		}
		return wb.createSheet(sheetName);
	}

	private void writeHeader(Sheet sheet) {
		Row row = sheet.createRow(0);
		for (int c = 0; c < this.columns.getColumnCount(); c++) {
			// Header cells use each column's header value as text, one cell per model column.
			String header = this.columns.getColumn(c).getHeaderValue()
					.toString();
			Cell cell = row.createCell(c);
			cell.setCellValue(header);
		}
	}

	private void writeRow(Sheet sheet, DataRow source, int excelRow) {
		// A null row leaves its Excel row empty but still uses up a row number.
		if (source == null) {
			return;
		}
		int columnCount = this.columns.getColumnCount();
		for (int col = 0; col < columnCount; col++) {
			writeCell(sheet, source, excelRow, col);
		}
	}

	private void writeCell(Sheet sheet, DataRow source, int excelRow,
			int columnIndex) {
		try {
			Object value = source.getValue(this.columns.getColumn(columnIndex)
					.getIdentifier().toString());
			// A null value creates no cell, and a row whose values are all null is never created.
			if (value == null) {
				return;
			}
			// An earlier column of this row may already have created it.
			Row row = sheet.getRow(excelRow);
			if (row == null) {
				row = sheet.createRow(excelRow);
			}
			Cell cell = row.createCell(columnIndex);
			if ((value instanceof MonetaryValue)) {
				MonetaryValue monetary = (MonetaryValue) value;
				double amount = monetary.getAmount();
				// A NaN amount leaves the created cell blank and unstyled.
				if (!Double.isNaN(amount)) {
					cell.setCellValue(amount);
					cell.setCellStyle(this.currencyStyle);
				}
			} else if ((value instanceof IntegerValue)) {
				IntegerValue intValue = (IntegerValue) value;
				cell.setCellValue(intValue.getValue());
			} else if ((value instanceof Percentage)) {
				Percentage percentage = (Percentage) value;
				double percent = percentage.getValue();
				if (!Double.isNaN(percent)) {
					// stored as a fraction so the percent format shows the original value
					BigDecimal bd = BigDecimal.valueOf(percent);
					// Rounded to two decimals first: 12.345 becomes 12.35, stored as 0.1235 and
					// shown as 12.35%.
					bd = bd.setScale(2, RoundingMode.HALF_UP);
					cell.setCellValue(bd.doubleValue() / 100.0D);
					cell.setCellStyle(this.percentStyle);
				}
			} else {
				// Any other value is written as trimmed text; blank text leaves the cell empty.
				String text = value.toString().trim();
				if (!text.isEmpty()) {
					cell.setCellValue(text);
				}
			}
		} catch (Exception ex) {
			// A failing cell is reported and skipped; the rest of the row and sheet are still
			// written.
			ErrorReporter.report(ex, getClass());
		}
	}

	private void autoSizeColumns(Sheet sheet) {
		Row headerRow = sheet.getRow(0);
		// The column count comes from the header row, which writeHeader fills for every model
		// column.
		int colCount = headerRow.getPhysicalNumberOfCells();
		for (int col = 0; col < colCount; col++) {
			int width = -1;
			// Iterates only rows that exist, header included; CREATE_NULL_AS_BLANK turns missing
			// cells into blank ones so the type checks never see null.
			for (Row record : sheet) {
				Cell cell = record.getCell(col, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
				int length = -1;
				if (cell.getCellType() == CellType.STRING) {
					String text = cell.getStringCellValue();
					if ((text != null) && (!text.trim().isEmpty())) {
						// Width counts characters plus one: a 15-character header gives 16, set as
						// 16 * 256 = 4096 units of 1/256 character.
						length = text.trim().length() + 1;
					}
				} else if (cell.getCellType() == CellType.NUMERIC) {
					double val = cell.getNumericCellValue();
					// Integer and percent cells are numeric as well, so they are also measured
					// with the money formatter.
					length = measureWidth(val);
				}
				if (length > width) {
					width = length;
				}
			}
			// When no cell in the column has text or a number, POI's own autoSizeColumn sizes it.
			if (width > -1) {
				sheet.setColumnWidth(col, width * 256);
			} else {
				sheet.autoSizeColumn(col);
			}
		}
	}

	private int measureWidth(double value) {
		String formatted = this.formatter.format(value);
		return formatted.length() + 1;
	}

	private void saveWorkbook(String path, Workbook wb) {
		// The workbook is closed even when writing fails. A write IOException is logged and
		// passed on to export, which reports it.
		try (FileOutputStream out = new FileOutputStream(path)) {
			wb.write(out);
		} catch (IOException e) {
			logError(e, "Exception at write");
			throw new RuntimeException(e.getLocalizedMessage(), e);
		} finally {
			closeWorkbook(wb);
		}
	}

	private void logError(Exception e, String error) {
		ErrorReporter.report(e, getClass(), "Export to Excel - " + error);
	}

	private void closeWorkbook(Workbook wb) {
		try {
			wb.close();
		} catch (IOException e) {
			logError(e, "Exception at closing the workbook");
		}
	}

	private void notifySaved() {
		// Email exports show no saved message.
		if (this.request.getDestination() == ExportDestination.FILE) {
			showSavedMessage(this.request.getFilePath());
		}
	}

	private void showSavedMessage(final String path) {
		// The saved message is the file path, shown through an ErrorDialogTask run by
		// runLargeOperation.
		SwingUtils.runLargeOperation(new ErrorDialogTask(this, path));
	}

	private void reportFileError(Exception ex) {
		if (this.request.getDestination() == ExportDestination.FILE) {
			showErrorDialog(ex.getLocalizedMessage(), this.outputFile
					.getName());
		}
	}

	private void showErrorDialog(final String error,
			final String fileOrError) {
		SwingUtils.invokeNowOrLater(new Runnable() {
			public void run() {
				// The message template receives the error text as errorMessage and the file name
				// as fileName.
				HashMap<String, String> values = new HashMap<String, String>(2);
				values.put("errorMessage", error);
				values.put("fileName", fileOrError);
				String locMsg = Messages.getMessage("OrderEntry",
						"export_error_message", values);
				MessageWindow msgDlg = new MessageWindow(locMsg,
						MessageWindow.errorLevel);
				msgDlg.setTitle(Messages.getMessage("OrderEntry", "export"));
				msgDlg.showPopupOnTop(CVSApplication
						.getInstance().getActiveWindow2(), true);
				msgDlg.destroy();
			}
		});
	}

	private DataRow copyRow(DataRow source) {
		if (source == null) {
			return null;
		}
		// Each known row type is copied with its own copy constructor so the copy keeps that type;
		// the first matching check wins.
		if ((source instanceof GroupAttributes)) {
			return new GroupAttributes((GroupAttributes) source);
		}
		if ((source instanceof AccountGroupRecord)) {
			return new AccountGroupRecord((AccountGroupRecord) source);
		}
		if ((source instanceof AccountSummaryValues)) {
			return new AccountSummaryValues((AccountSummaryValues) source);
		}
		if ((source instanceof DataRow)) {
			return new DataRow(source);
		}
		return null;
	}
}
