/*
 * Imports chart bars from the first sheet of an Excel workbook, but only when the data source is
 * an XLS file whose resolution matches the chart code. prepareLoad finds the header row and, for
 * each later row, asks the subclass for a bar with nextRow. It converts that row's cells to values
 * and lets appendRow fill the bar. The bars are sorted ascending by openInterest, passed to
 * applyProperties and added to storage in that order, and the chart is then attached to the
 * contract found by its label.
 */
package CVS.chart;

import java.io.File;
import java.io.FileNotFoundException;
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
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

public abstract class ExcelChartBase extends ChartLoader{

	private final ChartDataTimeComparator comparator = new ChartDataTimeComparator();
	/**
	 * Descriptor kept for the resolution check and for the contract lookup by label.
	 */
	private final ChartDescriptor chartSpec;

	public ExcelChartBase(ChartDescriptor chartSpec, DataSource2 dataSource,
			ChartSettings2 options) {
		super(chartSpec, dataSource, options);
		this.chartSpec = chartSpec;
	}

	@Override
	public void markDone() {
		
		// markDone is ignored while the chart is started.
		if(isStarted()){
			
			return;
		}
		super.markDone();
	}

	/**
	 * Supplies the bar for the next data row; returning null skips that row.
	 */
	public abstract PriceBar nextRow();
	/**
	 * Fills the bar from the row's cell values in column order; the list is reused for the next
	 * row, so anything kept must be copied.
	 */
	public abstract void appendRow(ObjectList row, PriceBar data);

	/**
	 * Returns without loading when the source is not an XLS file, when either resolution is null
	 * or when the two differ.
	 */
	@Override
	protected void prepareLoad(ModeFlags flags) {


		ObjectList chartData = new ObjectList(1);
		DataSource2 source  = getDataSource2();

		if(source.getType() != DataSourceType.XLS_FILE)
			return;

		XlsSource xlsSource =  source.getXlsSource();
		String selectedResolution = chartSpec.getCode();
		String fileResolution = xlsSource.getResolution();


		if(selectedResolution == null || fileResolution == null)
			return;
		else if (!selectedResolution.equals(fileResolution))
			return;

		Workbook workbook = null;
		final String fn = xlsSource.getFile();
		File file = new File(fn);
		// A missing file is raised as an IOException so the catch below reports it; once opened,
		// the workbook is closed in finally on every exit.
		try {
			if (!file.exists()) {
				throw new FileNotFoundException(
						"Excel chart init failed - the file: " + file.getName() + " is missing");
			}


			workbook = WorkbookFactory.create(file);
			Sheet sheet = workbook.getSheetAt(0);
			int headerRowNumber = findHeaderRow(sheet);

			if(headerRowNumber == -1) //empty sheet
				return;

			String[] columns = readHeader(sheet.getRow(headerRowNumber));

			// A header that failed to read gives null and does not stop the import; only a header
			// with zero cells does.
			if(columns != null && columns.length == 0) { //empty header cannot read column values
				return;
			}

			// getLastRowNum is zero-based, so a sheet whose last row index is 10 gives 11 as the
			// exclusive loop bound.
			int rowNums = sheet.getLastRowNum() + 1;
			// Data rows are read from the row after the header, missing rows are skipped, and a null
			// bar from nextRow skips its row. rowCells is reused and cleared per row, so appendRow
			// must copy anything it keeps.
			ObjectList rowCells = new ObjectList(sheet.getRow(headerRowNumber).getPhysicalNumberOfCells());
			for(int i = headerRowNumber + 1; i<rowNums; i++) {
				if (sheet.getRow(i) == null)
					continue;
				PriceBar nextPoint = nextRow();

				if (nextPoint != null) {
					rowCells = readRow(rowCells, sheet.getRow(i));
					appendRow(rowCells, nextPoint);
					chartData.add(nextPoint);
				}
			}

			// Sorting comes before applyProperties and storage, so both see bars in ascending
			// openInterest order.
			Sorter.sort(chartData, comparator);

			applyProperties(chartData.getView());

			for(int i = 0; i<chartData.size(); i++) {
				addToStorage((PriceBar) chartData.get(i));
			}

			chartData.clear();
			chartData.release();
		}
		catch (IOException e) {
			ErrorReporter.report(e, getClass(),"Import data from Excel- Regular chart init failed");
		}
		finally {
			if (workbook != null) {
				try {
					workbook.close();
				}
				catch (IOException e) {
					ErrorReporter.report(e, getClass(),"Import data from Excel- Regular chart init failed");
				}
			}
		}

		// Reached after a normal import and after a reported IOException, but not after the early
		// returns inside the try.
		final String label = chartSpec.getLabel();
		Contract symbol = ContractFactory.getInstance().findContract(label);

		if (symbol != null) {
			attach(symbol);
		}
	}

	/**
	 * Hook for subclasses to adjust the sorted bars before they are stored.
	 */
	protected void applyProperties(ObjectListView chartData) {
		//do nothing by default
	}
	
	/**
	 * Replaces the list's contents with one value per cell the row iterator yields; cells absent
	 * from the row get no entry, so later values shift left. A null row leaves the list unchanged.
	 */
	private ObjectList readRow(ObjectList rowCells, Row dataRow) {
		
		if(dataRow != null) {
			
			rowCells.clear();
			
			for (Cell cell : dataRow) {
				
				Object cellValue = readCell(cell);
				
/* 				check for time string or date cell value and read accordingly*/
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
	 * Needs hours and minutes joined by a colon, such as 9:30 or 09:30:15 PM; a bare hour does not
	 * match.
	 */
	private boolean isTimeString(String val) {
		final String pattern  ="\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*"; //"h{:mm{:ss}}{ A|AM}"
		
		return Pattern.matches(pattern, val);
	}

	/**
	 * String cells give their text, numeric cells a Double and boolean cells a Boolean. Any other
	 * type, such as blank or formula, gives null, as does a reported exception.
	 */
	private Object readCell(Cell cell) {
		Object cellValue = null;
		try {

			switch (cell.getCellType()) {
				case STRING: cellValue = cell.getStringCellValue(); break;
				case NUMERIC: cellValue = cell.getNumericCellValue(); break;
				case BOOLEAN: cellValue = cell.getBooleanCellValue();break;
				default: break;
			}
		}
		catch(Exception ex) {
			ErrorReporter.report(ex, getClass()," Import data from excel - Retrieve the contents of a cell");
		}

		return cellValue;
	}

	/**
	 * Normalizes the text, parses it as a DateTime and returns its time string; a failed parse is
	 * reported and gives null.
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
	 * Pads times to hours, minutes and seconds: 9 gives 9:00:00, 9:30 gives 9:30:00 and 9:30 PM
	 * gives 9:30:00 PM. Text that already has seconds is kept, and anything else gives null.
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
	 * Converts a date-formatted numeric cell into a DateTime through the epoch milliseconds of its
	 * Date.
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
	 * Lowercases the text of cells 0 through count-1; a gap or a non-text cell throws, which is
	 * reported and gives null.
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
	 * The header is the first row the sheet iterates that has at least one physical cell; -1 when
	 * no row has one.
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
