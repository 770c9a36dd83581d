/*
 * Exports a list of Session2 log sessions to an Excel workbook. export() proposes a file name,
 * shows a save dialog that remembers the last folder, and adds the extension of the chosen filter.
 * It then schedules an ExportTask with this exporter and the file name. writeWorkbook builds one
 * sheet per column model and session, using the date cell style, the per-column width tracking and
 * the header matching below, and then saves the file. exportExtension is set by the dialog's
 * filter listener and read when the name is finished; saveFailed is set by saveWorkbook and
 * decides whether completion is reported. reset() releases the rows and nulls both column models,
 * so a later writeWorkbook adds no sheets.
 */
package CVS.order.log;

import CVS.CVSApplication;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.util.Timestamps;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumnModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelExporter {

	/**
	 * These localized header texts are matched against each column's header value in writeRows to
	 * choose which LogEntry field goes into a cell; any other header gets the title.
	 */
	private static final String HEADER_DATE_TIME = Messages.getMessage("TableHeaders", "Date Time");
	private static final String HEADER_ACCOUNT =Messages.getMessage("TableHeaders", "Account#") ;  // account
	private static final String HEADER_ORDER = Messages.getMessage("TableHeaders", "Order#");  //order no
	private static final String HEADER_ENTERED_BY = Messages.getMessage("TableHeaders", "Entered By");

	/**
	 * Holds Session2 objects; each one can yield up to two sheets.
	 */
	private final ObjectList rows;
	/**
	 * Used for entries whose isEmpty() is false; their sheets are named "Paper Trading_".
	 */
	private TableColumnModel columnModel;
	/**
	 * Used for entries whose isEmpty() is true; their sheets are named "Live Trading_".
	 */
	private TableColumnModel secondColumnModel;
	/**
	 * Set to "xlsx" when the chooser is built and changed by onFileFilterChanged; ensureExtension
	 * appends it to names that have no Excel extension.
	 */
	private String exportExtension;
	/**
	 * Written by saveWorkbook and read right after it by writeWorkbook.
	 */
	private boolean saveFailed;

	public ExcelExporter(TableColumnModel columnModel, TableColumnModel secondColumnModel, ObjectList rows) {
		this.rows = rows;
		this.columnModel = columnModel;
		this.secondColumnModel = secondColumnModel;
	}

	final void reset() {
		rows.release();
		columnModel = null;
		secondColumnModel = null;
		exportExtension = null;
	}

	public void export() {
		exportRows(rows);
	}

	private void exportRows(ObjectList m) {
		try {
			if (m == null) {
				return;
			}
			String fileName = buildFileName(m);
			JFileChooser fc = createFileChooser(fileName);
			if (fc.showSaveDialog(CVSApplication.getInstance().getActiveWindow2()) == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fc.getSelectedFile();
				FileUtils2.saveLastFolderPath(selectedFile.getParent(), "OALExportToExcelWin");
				fileName = ensureExtension(selectedFile.getAbsolutePath());
				scheduleExport(fileName);
			} else {
				// A cancelled dialog releases the rows and column models just as a finished export
				// does.
				reset();
			}
		} catch (Exception ex) {
			logError(ex, "Exception at showing file chooser dialog");
		}
	}

	private String buildFileName(ObjectList m) {
		String fileName;
		// The short "OAL_" name is used only when the list holds exactly the current session; any
		// other list is named as an archive with a timestamp range.
		if (m.size() == 1 && ((Session2) m.last()).equals(OrderActivityLog.getInstance().getCurrentSession())) {
			fileName = "OAL_" + Timestamps.fileStamp(OrderActivityLog.getInstance().getCurrentSession().getTimestamp());
		} else {
			fileName = "OAL_archive" + buildNameSuffix(m);
		}
		return fileName;
	}

	/**
	 * Example: sessions stamped A and B give "_A_B". When the first and last entries share a
	 * stamp, "_A" already contains A, so the result stays "_A".
	 */
	private String buildNameSuffix(ObjectList m) {
		String firstTstamp = "";
		if (m.get(0) != null) {
			firstTstamp = "_" + Timestamps.fileStamp(((Session2)m.get(0)).getTimestamp());
		}

		String lastTstamp = "";
		if (m.get(m.size() - 1) != null) {
			lastTstamp = Timestamps.fileStamp(((Session2)m.get(m.size() - 1)).getTimestamp());
		}

		if (!firstTstamp.contains(lastTstamp)) { // check if files range
			firstTstamp = firstTstamp + "_" + lastTstamp;
		}
		return firstTstamp;
	}

	private JFileChooser createFileChooser(String fileName) {
		JFileChooser fc = new JFileChooser();
		String lastFolderFilePath = FileUtils2.getLastFolderPath("OALExportToExcelWin");
		if (lastFolderFilePath != null) {
			// The remembered folder path is joined to the name with no separator added here.
			String fileFullPath = lastFolderFilePath + fileName;
			fc.setSelectedFile(new File(fileFullPath));
		} else {
			fc.setSelectedFile(new File(fileName));
		}

		addFileFilters(fc);

		// Matches the filter that addFileFilters selects, so a user who never changes the filter
		// still gets ".xlsx".
		this.exportExtension = "xlsx";
		fc.addPropertyChangeListener(this::onFileFilterChanged);
		return fc;
	}

	private void addFileFilters(JFileChooser fc) {
		FileNameExtensionFilter oldFileTypeFilter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
		FileNameExtensionFilter newFileTypeFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
		fc.addChoosableFileFilter(newFileTypeFilter);
		fc.addChoosableFileFilter(oldFileTypeFilter);
		fc.setFileFilter(newFileTypeFilter);
	}

	private void onFileFilterChanged(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("fileFilterChanged")) {
			if (event.getNewValue() instanceof FileNameExtensionFilter) {
				// Takes the first extension of the chosen filter, "xls" or "xlsx". A filter of
				// another type, such as the chooser's accept-all filter, leaves the previous
				// extension in place.
				exportExtension = Arrays.asList(((FileNameExtensionFilter) event.getNewValue()).getExtensions()).get(0);
			}
		}
	}

	/**
	 * Example: "report" with exportExtension "xlsx" becomes "report.xlsx", while "report.xls" is
	 * kept unchanged.
	 */
	private String ensureExtension(String fileName) {
		//check extension
		boolean hasExtension = fileName.endsWith(".xlsx") || fileName.endsWith(".xls");
		if (!hasExtension) {
			fileName += "." + exportExtension;
		}
		return fileName;
	}

	private void scheduleExport(String fileName) {
		try {
			// Any failure to schedule is reported, and no file is written.
			ContextRegistry.getOrCreateInstance().getDefaultContext().schedule(new ExportTask(this, fileName));
		} catch (Throwable exc) {
			logError(exc, "Exception at scheduling export to excel task");
		}
	}

	void writeWorkbook(String fileName) {
		// The format follows the final file name: a name ending in ".xls" gets the 97-2003 HSSF
		// format, and any other name gets XSSF.
		Workbook workbook = createWorkbook(fileName.endsWith(".xls"));

		for (Session2 session : (Iterable<Session2>)rows) {
			// A session whose timestamp equals the running session's is replaced by the current
			// session object; any other session is read from its file if it is not loaded yet.
			if (session.getTimestamp() == OrderActivityLog.getSessionTimestamp()) {
				session = OrderActivityLog.getInstance().getCurrentSession();
			} else if (!session.isLoaded()) {
				OrderActivityLog.getInstance().loadSessionFile(session);
			}

			// A sheet is added only when the session has matching entries, so a session with none
			// produces no sheet for that model.
			if (columnModel != null && hasPaperRows(session)) {
				addSheet(workbook, columnModel, session, false);
			}

			if (secondColumnModel != null && hasLiveRows(session)) {
				addSheet(workbook, secondColumnModel, session, true);
			}
		}

		// Saves first, then resets, and reports completion only if the save did not fail.
		saveWorkbook(fileName, workbook);
		reset();
		if (!saveFailed) {
			notifyExported(fileName);
		}
	}

	private Workbook createWorkbook(boolean useOldExportStandard) {
		return useOldExportStandard ? new HSSFWorkbook() : new XSSFWorkbook();
	}

	/**
	 * True as soon as one non-null entry has isEmpty() false; hasLiveRows is the same test with
	 * isEmpty() true.
	 */
	private boolean hasPaperRows(Session2 session) {
		for (LogEntry row : (Iterable<LogEntry>)session.getMessages()) {
			if (row != null && !row.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private boolean hasLiveRows(Session2 session) {
		for (LogEntry row : (Iterable<LogEntry>)session.getMessages()) {
			if (row != null && row.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private void addSheet(Workbook workbook, TableColumnModel model, Session2 session, boolean isLive) {
		String sheetName = (isLive ? "Live Trading_" : "Paper Trading_") + Timestamps.timestampFor(session.getTimestamp());
		Sheet sheet = workbook.createSheet(sheetName);
		fillSheet(sheet, model, session, isLive);
	}

	private void fillSheet(Sheet sheet, TableColumnModel model, Session2 session, boolean isLive){
		try {
			if (sheet == null || model == null || session == null) {
				return;
			}

			// Per-column widths in characters, indexed like the sheet columns and shared by the
			// three steps below.
			final ObjectList maxColWidth = new ObjectList(model.getColumnCount());
			writeHeaders(sheet, model, maxColWidth);
			writeRows(sheet, model, session, isLive, maxColWidth);
			applyColumnWidths(sheet, model, maxColWidth);
		}
		catch (Exception ex) {
			logError(ex, "Exception at building the excel sheet");
		}
	}

	private void writeHeaders(Sheet sheet, TableColumnModel model, ObjectList maxColWidth) {
		Row row = sheet.createRow(0);
		// Model column i+1 goes to sheet cell i. With 5 model columns, cells 0 to 3 get the
		// headers of columns 1 to 4. The header lengths are the starting widths.
		for (int i = 0; i < model.getColumnCount() - 1; i++) {
			// the table's first column is skipped
			String header = model.getColumn(i + 1).getHeaderValue().toString();
			try {
				row.createCell(i).setCellValue(header);
				maxColWidth.set(header.length(), i);
			} catch (Exception ex) {
				logError(ex, "Exception at setting the headers in the excel sheet");
			}
		}
	}

	private void writeRows(Sheet sheet, TableColumnModel model, Session2 session, boolean isLive, ObjectList maxColWidth) {
		CellStyle cellStyle = createDateStyle(sheet);
		int hiddenRows = 0;
		// y counts entries from 1 because row 0 holds the headers. hiddenRows counts skipped
		// entries, so sheet rows stay contiguous. Example: entries keep, skip, keep give sheet
		// rows 1 and 2, since y=3 minus 1 hidden is 2.
		for (int y = 1; y <= session.getMessages().size(); y++) {
			LogEntry row = (LogEntry)session.getMessages().get(y - 1);
			// An entry is kept only when its isEmpty() equals isLive, which splits each session
			// between the two sheets.
			if (row == null || !(row.isEmpty() == isLive)) {
				hiddenRows++;
				continue;
			}

			Row hssfRow = sheet.createRow(y - hiddenRows);
			for (int x = 0; x < model.getColumnCount() - 1; x++) {
				// Each cell has its own try, so one bad value leaves the other cells of the row
				// filled.
				try {
					String header = model.getColumn(x + 1).getHeaderValue().toString();
					Cell cell = hssfRow.createCell(x);
					if (header.equals(HEADER_DATE_TIME)) {  //date
						writeDate(cell, row, cellStyle, x, maxColWidth);
					} else if (header.equals(HEADER_ACCOUNT)) {  // account
						writeText(cell, row.getSource(), maxColWidth, x, 4);
					} else if (header.equals(HEADER_ORDER)) {  //order no
						writeNote(cell, row.getCategory(), maxColWidth, x);
					} else if (header.equals(HEADER_ENTERED_BY)) {
						writeText(cell, row.getText(), maxColWidth, x, 4); // entered by
					} else {
						// The width adjustments differ by field: +4 for account and entered-by, +2
						// for order notes and -10 for titles.
						writeText(cell, row.getTitle(), maxColWidth, x, -10); //message id (title)

					}
				} catch (Throwable exc) {
					logError(exc, "Exception at setting the data in the excel sheet");
				}
			}
		}
	}

	/**
	 * Built once per sheet and shared by every date cell in it. The pattern shows month, day, year
	 * and the time to the second.
	 */
	private static CellStyle createDateStyle(Sheet sheet) {
		CellStyle cellStyle = sheet.getWorkbook().createCellStyle();
		cellStyle.setDataFormat(sheet.getWorkbook().getCreationHelper().createDataFormat().getFormat("m/d/yyyy h:mm:ss"));
		return cellStyle;
	}

	private void writeDate(Cell cell, LogEntry row, CellStyle cellStyle, int currentX, ObjectList maxColWidth) {
		long tstamp = row.getTimestamp();
		cell.setCellValue(new Date(tstamp));
		cell.setCellStyle(cellStyle);
		// Sets the width straight to 18 instead of keeping the larger value, so a longer header
		// width in this column is replaced.
		maxColWidth.set((Integer)18, currentX);  // set date cell width
	}

	private static void writeText(Cell cell, String text, ObjectList maxColWidth, int currentX, int delta) {
		if (text == null) {
			return;
		}
		cell.setCellValue(text);
		updateWidth(text.length() + delta, maxColWidth, currentX);
	}

	private void writeNote(Cell cell, String text, ObjectList maxColWidth, int currentX) {
		// Leaves the cell blank for null, empty or the literal text "null", and then the width is
		// not changed.
		if (text == null || text.isEmpty() || "null".equals(text)) {
			return;
		}
		cell.setCellValue(text);
		updateWidth(text.length() + 2, maxColWidth, currentX);
	}

	/**
	 * Keeps the larger width. Example: 10 and then 7 leaves 10, while 7 and then 10 raises it to
	 * 10.
	 */
	private static void updateWidth(int newWidth, ObjectList maxColWidth, int currentX) {
		Integer width = newWidth;
		Integer oldWidth = (Integer)maxColWidth.get(currentX);
		if (oldWidth == null || oldWidth < width) {
			maxColWidth.set(width, currentX);
		}
	}

	private void applyColumnWidths(Sheet sheet, TableColumnModel model, ObjectList maxColWidth) {
		for (int i = 0; i < model.getColumnCount(); i++) {
			Integer width = (Integer)maxColWidth.get(i);
			if (width != null) {
				// POI column widths are in 1/256 of a character, so 18 becomes 4608.
				sheet.setColumnWidth(i, width * 256);
			}
		}
	}

	private void saveWorkbook(String fileName, Workbook workbook) {
		// Cleared on every save so an earlier failure does not block a later notification. Only an
		// IOException sets it.
		saveFailed = false;
		try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
			workbook.write(outputStream);
		} catch (IOException ex) {
			saveFailed = true;
			logError(ex, "Exception at write");
		} finally {
			// The workbook is closed whether or not the write succeeded.
			closeWorkbook(workbook);
		}
	}

	private void logError(Throwable ex, String errMsg) {
		ErrorReporter.report(ex, getClass(), "Export to Excel - " + errMsg);
	}

	private void closeWorkbook(Workbook workbook) {
		try {
			workbook.close();
		} catch (IOException ex) {
			logError(ex, "Exception at closing the workbook");
		}
	}

	private void notifyExported(String fileName) {
		// Completion is reported through a task queued with SwingUtils.invokeLater.
		SwingUtils.invokeLater(new ExportCompleteTask(this, fileName));
	}

	void showError(String error, String title) {
		SwingUtils.invokeLater(new ExportMessageTask(this, error,title));
	}
}
