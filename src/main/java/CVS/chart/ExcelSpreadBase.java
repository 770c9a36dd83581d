/*
 * Imports spread points from the first sheet of an Excel workbook when the data source is an XLS
 * file. prepareLoad finds the header row and creates a point for each later row through the
 * chart's createPoint. It converts that row's cells to values and lets appendRow fill the point.
 * The points are then sorted ascending by openInterest and added to storage. There is no
 * resolution check, property hook or contract attach here, and onIdle does nothing.
 */
package CVS.chart;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

abstract class ExcelSpreadBase extends SpreadChart{

	private final SpreadDataTimeComparator comparator = new SpreadDataTimeComparator();

	public ExcelSpreadBase(SpreadDescriptor chartSpec,
			DataSource2 dataSource, ChartSettings2 options) {
		super(chartSpec, dataSource, options);
	}

	@Override
	public void markDone() {

		// markDone is ignored while started.
		if(isStarted()){

			return;
		}
		super.markDone();
	}

	/**
	 * Fills the point from the row's cell values in column order; the list is cleared and refilled
	 * for the next row.
	 */
	public abstract void appendRow(ObjectList row, PriceBar data);

	@Override
	public void onIdle() {
		//do nothing by default for excel charts
	}

	/**
	 * Only XLS file sources load; the workbook opened here is closed in finally on every exit, and
	 * an IOException is reported instead of thrown.
	 */
	@Override
	protected void prepareLoad(ModeFlags flags) {
		ObjectList chartData = new ObjectList(1);
		DataSource2 source  = getSymbolInfo().getDataSource();

		if(source.getType() != DataSourceType.XLS_FILE)
			return;

		XlsSource xlsSource =  source.getXlsSource();

		String fn = xlsSource.getFile();
		Workbook workbook = null;

		File file = new File(fn);
		try {
			workbook = WorkbookFactory.create(file);
			Sheet sheet = workbook.getSheetAt(0);

			int headerRowNumber = findHeaderRow(sheet);

			if(headerRowNumber == -1) //empty sheet
				return;

			String[] columns = readHeader(sheet.getRow(headerRowNumber));

			// A null header from a failed read does not stop the import; only zero header cells
			// do.
			if(columns != null && columns.length == 0) { //empty header cannot read column values
				return;
			}

			ObjectList rowCells = new ObjectList(sheet.getRow(headerRowNumber).getPhysicalNumberOfCells());
			// Data rows start after the header row, missing rows are skipped, and rows whose created
			// point is null are skipped. rowCells is cleared per row, so appendRow must copy what
			// it keeps.
			for(int i = headerRowNumber + 1; i<=sheet.getLastRowNum(); i++) {
				if(sheet.getRow(i) == null)
					continue;

				PriceBar nextPoint = nextRow();

				if(nextPoint != null) {

					rowCells = readRow(rowCells, sheet.getRow(i));

					appendRow( rowCells, nextPoint);

					chartData.add(nextPoint);
				}
			}

			// Storage receives the points in ascending openInterest order.
			Sorter.sort(chartData, comparator);

			for(int i = 0; i<chartData.size(); i++) {
				addToStorage((PriceBar) chartData.get(i));
			}

			chartData.clear();
			chartData.release();
		}
		catch (IOException e) {
			ErrorReporter.report(e, getClass(),"Import data from Excel- Spread chart init failed ");
		}
		finally {
			if(workbook != null) {
				try {
					workbook.close();
				}
				catch (IOException e) {
					ErrorReporter.report(e, getClass(),"Import data from Excel- Spread chart init failed ");
				}
			}
		}
	}

	/**
	 * Points come from SpreadChart.createPoint; a null point skips its row.
	 */
	private PriceBar nextRow() {

		return super.createPoint();
	}

	/**
	 * Lowercases cells 0 through count-1 of the header; a missing or non-text cell is reported and
	 * the result is null.
	 */
	private String[] readHeader(Row firstRow) {
		String[] columns = null;

		try {
			int columnsCount = firstRow.getPhysicalNumberOfCells();

			columns = new String[columnsCount];

			for(int j = 0; j< columnsCount; j++) {
				columns[j] = firstRow.getCell(j).getStringCellValue().toLowerCase();
			}
		}
		catch(Exception e) {
			ErrorReporter.report(e, getClass()," Import data from excel - Get column names from header row");
			columns = null;
		}
		return columns;
	}

	/**
	 * Refills the reused list with one value per defined cell of the row, converting time text and
	 * date-formatted numbers.
	 */
	private ObjectList readRow(ObjectList rowCells, Row dataRow) {
		if(dataRow != null) {
			rowCells.clear();
			for (Cell cell : dataRow) {

				Object cellValue = readCell(cell);

				/* check for time string or date cell value and read accordingly*/

				if(cell.getCellType() == CellType.STRING && isTimeString(cell.getStringCellValue()))
					cellValue = readTimeCell(cell);
				else if(cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell) )
					cellValue = readDateCell(cell);

				rowCells.add(cellValue);

			}
		}
		return rowCells;
	}

	/**
	 * Matches text such as 9:30 or 9:30:15 pm; a colon is required.
	 */
	private boolean isTimeString(String val) {
		final String pattern  ="\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*"; //"h{:mm{:ss}}{ A|AM}"

		return Pattern.matches(pattern, val);
	}

	/**
	 * Gives the text, a Double or a Boolean by cell type, and null for other types or a reported
	 * exception.
	 */
	private Object readCell(Cell cell) {
		Object cellValue = null;
		try {

			switch (cell.getCellType()) {
				case STRING: cellValue = cell.getStringCellValue(); break;
				case NUMERIC: cellValue = cell
				.getNumericCellValue(); break;
				case BOOLEAN: cellValue = cell.getBooleanCellValue();
				break;
				default: break;
			}
		}
		catch(Exception ex) {
			ErrorReporter.report(ex, getClass()," Import data from excel - Retrieve the contents of a cell");
		}

		return cellValue;
	}

	/**
	 * Parses the normalized text into a DateTime and keeps its time string; a failure is reported
	 * and gives null.
	 */
	private Object readTimeCell(Cell cell) {
		Object timeValue = null;

		try{
			String timeString = normalizeTime(cell.getStringCellValue());

			DateTime time = new DateTime(timeString);

			timeValue = time.getTimeString();
		}
		catch(Exception e) {
			ErrorReporter.report(e, getClass()," Import data from excel - Get time object");
		}
		return timeValue;
	}

	/**
	 * 9 becomes 9:00:00 and 9:30 AM becomes 9:30:00 AM; text with seconds passes unchanged, and
	 * other text gives null.
	 */
	private String normalizeTime(String time) {
		if(time == null)
			return null;

		time = time.trim();
		String result = null;
		String pattern_1 ="\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*";
		String pattern_2 = "\\d{1,2}?:\\d{1,2}?( [APap][mM])*";
		String pattern_3 = "\\d{1,2}?( [APap][mM])*";

		if(Pattern.matches(pattern_3, time)) {
			result = time.concat(":00:00");
		}
		else if (Pattern.matches(pattern_2, time))
			result = time.replaceFirst("^(\\d{1,2}:\\d{1,2})", "$1:00");
		else if (Pattern.matches(pattern_1, time))
			result = time;

		return result;
	}

	/**
	 * The Date's epoch milliseconds become the DateTime; a failure is reported and gives null.
	 */
	private Object readDateCell(Cell cell) {
		Object dateValue = null;
		try {
			Date date = cell.getDateCellValue();
			DateTime  dateTime = new DateTime(date.getTime());

			dateValue = dateTime;
		}
		catch(Exception e) {
			ErrorReporter.report(e, getClass()," Import data from excel - Get date object");
		}
		return dateValue;
	}


	/**
	 * Returns the index of the first iterated row with a physical cell, or -1 for an empty sheet.
	 */
	private int findHeaderRow(Sheet sheet) {
		Iterator<Row> iterator = sheet.iterator();
		int headerRowNum = -1;

		while(iterator.hasNext()) {

			Row row = iterator.next();

			if(row !=null) {
				if(row.getPhysicalNumberOfCells() > 0) {
					headerRowNum = row.getRowNum();
					break;
				}
			}
		}
		return headerRowNum;
	}
}
