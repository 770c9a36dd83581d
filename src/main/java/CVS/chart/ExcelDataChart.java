/*
 * Loads price data from the first sheet of an Excel workbook into chart series. prepareLoad finds
 * the header row and the columns headed by the id_high and id_low messages, detects a date and a
 * time column from cell contents, reads the data rows and sorts them by date and time. findPeak
 * then picks the row and side from which seriesTypeFor gives each row a side of 0 or 1.
 * mergeDuplicateRows reorders runs of rows sharing a date and time so that they chain by one box,
 * and each remaining row becomes a ColumnData filled through the RecordParser. The fields
 * dateColumn, timeColumn, peak and rowComparator are set inside prepareLoad and read by the
 * helpers it calls, so those helpers rely on that call order.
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
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

public class ExcelDataChart extends ChartDataSeries {

	private final PFChartSpec source5;
	private final DataSource2 dataSource;
	/**
	 * Parser taken from IntervalRegistry that fills each ColumnData from a row record; when it is
	 * null, writeRow does nothing.
	 */
	private final RecordParser writer;
	private final PriceRange calculator;
	/**
	 * Index of the column whose lowercased header equals idHighHeader, or -1. Despite the name, it
	 * is not the detected date column, which prepareLoad keeps in a local.
	 */
	private int dateColumn;
	/**
	 * Index of the column whose lowercased header equals idLowHeader, or -1.
	 */
	private int timeColumn;
	/**
	 * Row index and side found by findPeak; while it is null, seriesTypeFor returns -1 for every
	 * row.
	 */
	private PeakPosition peak;
	private RowKeyComparator rowComparator;
	private final String idHighHeader = Messages.getMessage("TableHeaders",
			"id_high").toLowerCase();
	private final String idLowHeader = Messages.getMessage("TableHeaders",
			"id_low").toLowerCase();

	public ExcelDataChart(PFChartSpec source, DataSource2 dataSource,
			ChartSettings2 settings) {
		super(source, dataSource, settings);
		this.source5 = source;
		this.dataSource = dataSource;
		this.writer = IntervalRegistry.getInstance()
				.getCachedPage("", (byte) 1);

		// The contract's tick size is used when a contract exists for the symbol; otherwise the
		// box size is also used as the tick size.
		double code = source.getBoxSize();
		int format = this.source5.resolve();
		String symbol = this.source5.getName();
		ContractFactory factory = ContractFactory.getInstance();
		Contract c = factory.findContract(symbol);
		double tickSize;
		if (c == null) {
			tickSize = code;
		} else {
			tickSize = c.getTickSize();
		}

		this.calculator = new PriceRange(code, tickSize, format);
	}

	@Override
	public void markDone() {
		// Passes the call on only while the series has not started; once started, markDone has no
		// effect here.
		if (!isStarted()) {
			super.markDone();
		}
	}

	@Override
	protected void prepareLoad(ModeFlags forceReload) {

		// Only XLS file sources are loaded; any other type leaves the series empty and also skips
		// the contract attach at the end.
		if (this.dataSource.getType() != DataSourceType.XLS_FILE) {
			return;
		}
		
		String pathName = this.dataSource.getXlsSource().getFile();
		File file=new File(pathName);
	  
		// try-with-resources closes the workbook; an IOException is reported and control falls
		// through to the contract attach.
		try (Workbook workbook = WorkbookFactory.create(file)) {
			Sheet sheet = workbook.getSheetAt(0);
		
			int firstCell = findFirstNonEmptyRow(sheet);
			if (firstCell == -1) {
				return;
			}

			Row headerRow = sheet.getRow(firstCell);
			String[] headers = readHeaders(headerRow);
			if (headers.length == 0) {
				return;
			}

			this.dateColumn = indexOfHeader(this.idHighHeader, headers);
			this.timeColumn = indexOfHeader(this.idLowHeader, headers);

			// Detected from rows 1 and 4 of the sheet, independently of the headers; these two
			// columns key the sort and the duplicate merge.
			int dc = findDateColumn(sheet);
			int tc = findTimeColumn(sheet);
			// Must be built before readDataRows, which sorts with it.
			this.rowComparator = new RowKeyComparator(dc, tc);
			ObjectList rows = readDataRows(sheet);

			// Checked only after the rows are read; findPeak and isMatch index cells with these
			// two columns.
			if ((this.dateColumn == -1) || (this.timeColumn == -1)) {
				return;
			}

			this.peak = findPeak(rows);
			if (this.peak == null) {
				return;
			}

			// Runs after findPeak because the chaining sides come from seriesTypeFor, which reads
			// peak.
			mergeDuplicateRows(rows, dc, tc);

			// One record list is reused for every row; its initial capacity is the cell count of
			// the first sorted row.
			ObjectList r = new ObjectList(
					((Row) rows.get(0)).getPhysicalNumberOfCells());
			

			// Starts at 1, so the first sorted row is not stored, and rows whose side is -1 are
			// skipped. Example with a peak at index 0 and direction 1: row 1 gets side 0, row 2
			// side 1, row 3 side 0.
			for (int i = 1; i < rows.size(); ++i) {

				PriceBar series = createSeriesItem(seriesTypeFor(i));
				if (series == null) {
					continue;
				}

				r = readRow(r, (Row) rows.get(i));
				writeRow(r, series);
				addToStorage(series);
			}
		} catch (IOException e) {
			ErrorReporter.report(e, getClass());
		}
		
		
		// Reached only when none of the early returns fired.
		String symbol = this.source5.getName();
		ContractFactory factory = ContractFactory.getInstance();
		Contract c = factory.findContract(symbol);

		if (c != null) {
			attach(c);
		}
	}

	public void writeRow(ObjectList record, PriceBar series) {
		if (this.writer != null) {
			this.writer.parseRecord(record, series);
		}
	}

	/**
	 * Side -1 marks a row without a series, which prepareLoad skips; sides 0 and 1 give a
	 * ColumnData sharing the one PriceRange.
	 */
	public PriceBar createSeriesItem(byte side) {
		if (side == -1) {
			return null;
		}
		return new ColumnData(side, this.calculator);
	}

	/**
	 * Refills r in cell-iterator order, so a record position equals a column index only when no
	 * cells are missing before it. A null row returns r unchanged, still holding the previous
	 * row's values.
	 */
	private ObjectList readRow(ObjectList r, Row xRow) {
		if (xRow == null) {
			return r;
		}
		r.clear();

		for (Iterator iterator = xRow.iterator(); iterator.hasNext();) {
			Cell cell = (Cell) iterator.next();
			Object value = readCellValue(cell);
			// Text shaped like a time is replaced by its normalized time string, and
			// date-formatted numbers by a DateTime instead of the raw double.
			if ((cell.getCellType() == CellType.STRING)
					&& (isTimeString(cell.getStringCellValue()))) {

				value = readTimeCell(cell);
			} else {
				if ((cell.getCellType() == CellType.NUMERIC)
						&& (DateUtil.isCellDateFormatted(cell))) {
					value = readDateCell(cell);
				}
			}
			r.add(value);
		}
		return r;
	}

	/**
	 * Numbers become Double, text String and booleans Boolean; blank, formula and error cells give
	 * null. Any exception is reported and also gives null.
	 */
	private Object readCellValue(Cell xCell) {
		try {
			Object value;
			switch (xCell.getCellType()) {
			case NUMERIC:
				value = Double.valueOf(xCell.getNumericCellValue());
				break;
			case STRING:
				value = xCell.getStringCellValue();
				break;
			case BOOLEAN:
				value = Boolean.valueOf(xCell.getBooleanCellValue());
				break;
			default:
				value = null;
			}

			return value;
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(),
					" Import data from excel - Retrieve the contents of a cell");
		}
		return null;
	}

	/**
	 * The normalized text is parsed by DateTime and returned as its time string; any failure is
	 * reported and gives null.
	 */
	private Object readTimeCell(Cell xCell) {
		try {
			String time = normalizeTime(xCell.getStringCellValue());
			DateTime dateTime = new DateTime(time);

			return dateTime.getTimeString();
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(),
					" Import data from excel - Get time object");
		}
		return null;
	}

	/**
	 * Converts the cell's java.util.Date to a DateTime through its epoch milliseconds; failures
	 * are reported and give null.
	 */
	private Object readDateCell(Cell xCell) {
		try {
			Date dateCell = xCell.getDateCellValue();
			DateTime dateTime = new DateTime(dateCell.getTime());

			return dateTime;
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(),
					" Import data from excel - Get date object");
		}
		return null;
	}

	/**
	 * getLastCellNum is one past the last cell index, so the array covers every column up to the
	 * last; missing cells become empty strings so indexOfHeader can compare every slot.
	 */
	private String[] readHeaders(Row xRow) {
		int noCells = xRow.getLastCellNum();
		String[] headers = new String[noCells];

		for (int i = 0; i < noCells; ++i) {
			Cell cell = xRow.getCell(i);
			headers[i] = (cell == null) ? "" : cell.getStringCellValue().toLowerCase();
		}

		return headers;
	}

	/**
	 * Exact match against the lowercased headers; the first equal column wins and -1 means not
	 * found.
	 */
	private int indexOfHeader(String header, String[] headers) {
		for (int i = 0; i < headers.length; ++i) {
			if (headers[i].compareTo(header) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Inspects only sheet row 1. A date-formatted numeric cell wins; otherwise text is tried
	 * against date shapes from most to least specific, e.g. 03/15/2024 matches the first pattern,
	 * 03-15-24 the second, and 12:30:45 none because colons are excluded from the separators.
	 */
	private int findDateColumn(Sheet xSheet) {
		Row row = xSheet.getRow(1);
		Cell cell;
		for (int i = 0; i < row.getLastCellNum(); ++i) {
			cell = row.getCell(i);
			if (isNumericType(cell.getCellType())
					&& DateUtil.isCellDateFormatted(cell)) {
				return i;
			}
		}

		int value = findMatchingColumn("\\d{2}\\p{Punct}\\d{2}\\p{Punct}\\d{4}", row);
		if (value >= 0) {
			return value;
		}

		 value = findMatchingColumn("\\d{2}[\\p{Punct}&&[^:]]\\d{2}[\\p{Punct}&&[^:]]\\d{2}", row);
		if (value >= 0) {
			return value;
		}

		 // The last two patterns need a space on each side of the slash, as in 03 / 2024 or 03 /
		 // 15.
		 value = findMatchingColumn("\\d{2} / \\d{4}", row);
		if (value >= 0) {
			return value;
		}

		 value = findMatchingColumn("\\d{2} / \\d{2}", row);
		if (value >= 0) {
			return value;
		}

		return -1;
	}

	private boolean isNumericType(CellType value) {
		return (value == CellType.NUMERIC);
	}

	/**
	 * Looks only at sheet row 4, with the same shape isTimeString accepts, e.g. 9:30 or 09:30:15
	 * PM.
	 */
	private int findTimeColumn(Sheet xSheet) {
		return findMatchingColumn("\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*", xSheet.getRow(4));
	}

	/**
	 * Returns the index of the first text cell whose trimmed value fully matches pattern, or -1;
	 * cells of other types are ignored.
	 */
	private int findMatchingColumn(String pattern, Row xRow) {
		Cell cell;
		int col = -1;
		for (Iterator iterator = xRow.iterator(); iterator
				.hasNext();) {
			cell = (Cell) iterator.next();
			if ((cell == null)
					|| (cell.getCellType() != CellType.STRING)
					|| (!cell.getStringCellValue().trim().matches(pattern)))
				continue;
			col = cell.getColumnIndex();
			break;
		}

		return col;
	}

	@Override
	public ChartSeries getChartSeries() {
		return this.source5;
	}

	@Override
	public void onIdle() {
	}

	@Override
	protected void reload(long startTime, int period, boolean isLiveIntraday) {
	}

	@Override
	public PriceBar getPointAtTime(long time, int period) {
		return null;
	}

	@Override
	protected void onDataLoaded(double val, long now, long time, int type,
			boolean complete) {
	}

	/**
	 * Starts after the header row and ends at the last row; missing or empty rows are skipped.
	 */
	private ObjectList readDataRows(Sheet xSheet) {
		int dataStart = findFirstNonEmptyRow(xSheet) + 1;
		int top = xSheet.getLastRowNum() + 1;

		ObjectList r = new ObjectList(1);

		for (int i = dataStart; i < top; ++i) {
			Row row = xSheet.getRow(i);
			if ((row != null) && (row.getPhysicalNumberOfCells() > 0)) {
				r.add(row);
			}
		}

		// Sorts by rowComparator's date-time key, which prepareLoad sets just before this call.
		Sorter.sort(r, this.rowComparator);
		return r;
	}

	// Finds the first three consecutive rows where the high and low columns
	// turn in opposite directions; the direction tells which side comes first.
	private PeakPosition findPeak(ObjectList xRows) {
		// -1 means no turn was found; i survives the loop and becomes the peak index.
		byte direction = -1;

		int i = 0;
		while (i < xRows.size() - 2) {
			Row currRow = (Row) xRows.get(i);
			Row nextRow = (Row) xRows.get(i + 1);
			Row lastRow = (Row) xRows.get(i + 2);

			Cell currDate = currRow.getCell(this.dateColumn);
			Cell nextDate = nextRow.getCell(this.dateColumn);
			Cell nextTime = nextRow.getCell(this.timeColumn);
			Cell lastTime = lastRow.getCell(this.timeColumn);
			Cell currTime = currRow.getCell(this.timeColumn);
			Cell nextTime2 = nextRow.getCell(this.timeColumn);
			Cell nextDate2 = nextRow.getCell(this.dateColumn);
			Cell lastDate = lastRow.getCell(this.dateColumn);

			// Rows missing any needed cell are stepped over, since cellToDouble reads every one of
			// them.
			if ((currDate == null) || (nextDate == null) || (nextTime == null)
					|| (lastTime == null) || (currTime == null)
					|| (nextTime2 == null) || (nextDate2 == null)
					|| (lastDate == null)) {
				++i;
			} else {
				double d1 = cellToDouble(currDate);
				double d2 = cellToDouble(nextDate);
				double d3 = cellToDouble(nextTime);
				double d4 = cellToDouble(lastTime);
				double d5 = cellToDouble(currTime);
				double d6 = cellToDouble(nextTime2);
				double d7 = cellToDouble(nextDate2);
				double d8 = cellToDouble(lastDate);

				// Example: high 12 then 11, and low 9 then 10, gives direction 0 at index i.
				if ((d1 > d2) && (d3 < d4)) {
					direction = 0;
					break;
				}
				if ((d5 < d6) && (d7 > d8)) {
					direction = 1;
					break;
				}
				++i;
			}
		}

		if (direction == -1) {
			return null;
		}

		return new PeakPosition(i, direction);
	}

	/**
	 * Numeric cells are read directly; any other cell is parsed from its text, so non-numeric text
	 * throws NumberFormatException.
	 */
	private double cellToDouble(Cell xCell) {
		if ((xCell != null) && (xCell.getCellType() == CellType.NUMERIC)) {
			return xCell.getNumericCellValue();
		}
		return Double.parseDouble(xCell.getStringCellValue());
	}

	// Backtracking search for an order of the rows in xH in which each row
	// continues the previous one on the alternating side; the first complete
	// order found is added to output.
	private void collectMatches(Row xRow, byte side, ObjectList xW,
			ObjectList xH, ObjectList output) {
		// removedPos keeps the candidate's position so the backtracking insert puts it back in
		// place and the loop's later indices still line up.
		Row other = null;
		int removedPos = -1;
		for (int i = 0; i < xH.size(); ++i) {
			other = (Row) xH.get(i);
			if ((other == null) || (!isMatch(side, xRow, other))) {
				continue;
			}
			xW.add(other);
			removedPos = xH.indexOf(other);
			xH.removeIdentity(other);
			// Every candidate has been placed, so the working chain is copied into a RowGroup.
			if (xH.size() == 0) {

				output.add(new RowGroup(xW.getView()));
			} else {

				byte oppositeSide = oppositeDirection(side);
				collectMatches(other, oppositeSide, xW, xH, output);
			}

			// Undoes this choice before the next candidate, so xW and xH leave each call as they
			// entered it.
			xW.removeIdentity(other);
			xH.insert(other, removedPos);

			// Stops at the first complete chain; later candidates are not tried.
			if (output.size() > 0) {
				break;
			}
		}
	}

	/**
	 * Side 0 asks whether second's dateColumn value lies one box below first's, side 1 whether
	 * second's timeColumn value lies one box above first's, each within half a box. Example, box
	 * 1.0 and side 0: first 10.0, second 9.2 gives |10.0 - 10.2| = 0.2 < 0.5, a match. Any other
	 * side is false.
	 */
	private boolean isMatch(byte side, Row first, Row second) {
		double i = this.source5.getBoxSize();
		double i2 = i / 2.0D;

		if (side == 0) {
			Cell firstCell = first.getCell(this.dateColumn);
			Cell secondCell = second.getCell(this.dateColumn);
			if (secondCell == null) {
				return false;
			}
			double leftValue = cellToDouble(firstCell);
			double rightValue = cellToDouble(secondCell) + i;
			return isWithin(leftValue, rightValue, i2);
		}

		if (side == 1) {
			Cell firstCell = first.getCell(this.timeColumn);
			Cell secondCell = second.getCell(this.timeColumn);
			if (secondCell == null) {
				return false;
			}
			double leftValue = cellToDouble(secondCell);
			double rightValue = cellToDouble(firstCell) + i;
			return isWithin(leftValue, rightValue, i2);
		}

		return false;
	}

	/**
	 * Strictly less than epsilon, so a gap of exactly half a box is not a match.
	 */
	private boolean isWithin(double left, double right, double epsilon) {
		double gap = Math.abs(left - right);
		return (Double.compare(gap, epsilon) < 0);
	}

	private byte oppositeDirection(byte side) {
		return (side == 0) ? (byte) 1 : (byte) 0;
	}

	/**
	 * With an even peak index, even rows take the peak direction and odd rows the opposite. With
	 * an odd peak index, odd rows take the opposite and even rows give -1; e.g. peak (3, 0): row 5
	 * gives 1, row 4 gives -1.
	 */
	private byte seriesTypeFor(int index) {
		if (this.peak == null) {
			return -1;
		}
		if (index < 0) {
			return -1;
		}
		if ((this.peak.index % 2) == 0) {
			if ((index % 2) == 0) {
				return this.peak.direction;
			}
		}
		if ((index % 2) == 1) {
			return oppositeDirection(this.peak.direction);
		}
		return -1;
	}

	// Rows sharing the same date and time are reordered so that they chain
	// on to the row before them.
	private void mergeDuplicateRows(ObjectList xRows, int dateColumn,
			int timeColumn) {
		// Both lists are reused across groups and cleared before each search.
		ObjectList output = new ObjectList(1);
		ObjectList buffer = new ObjectList(1);

		for (int i = 0; i < xRows.size(); ++i) {

			Row xRow = (Row) xRows.get(i);
			// The key joins the date and time texts with a space and is parsed by DateTime, the
			// same key RowKeyComparator sorts by.
			String date = xRow.getCell(dateColumn).getStringCellValue();
			String time = xRow.getCell(timeColumn).getStringCellValue();
			DateTime key = new DateTime(date + " " + time);
			// null means no later row shares the key, and this row keeps its place.
			ObjectList siblings = findSameKeyRows(key, i, xRows, dateColumn,
					timeColumn);
			if (siblings == null) {
				continue;
			}

			// The current row heads the candidates, so it too may move within its group.
			siblings.insert(xRow, 0);
			Row leftNeighbor = (Row) xRows.get(i - 1);
			byte side = -1;
			if (leftNeighbor != null) {
				// The chain starts from the row before the group, on that row's side from
				// seriesTypeFor.
				side = seriesTypeFor(i - 1);
			}

			buffer.clear();
			output.clear();

			collectMatches(leftNeighbor, side, buffer, siblings, output);

			RowGroup matchGroup = (RowGroup) output.get(0);
			if ((matchGroup != null) && (matchGroup.getRows().size() > 0)) {
				ObjectList matchRows = matchGroup.getRows();
				for (int j = 0; j < matchRows.size(); ++j) {
					// The found order overwrites positions i onward in place.
					xRows.set((Row) matchRows.get(j), i + j);
				}
			}

			// siblings now includes the current row, so this skips the whole group.
			i += siblings.size() - 1;
		}
	}

	private ObjectList findSameKeyRows(DateTime targetKey, int searchStart,
			ObjectList xRows, int dateColumn, int timeColumn) {
		ObjectList matches = null;
		// Rows before the first match are passed over; once matches begin, the first different key
		// ends the run.
		for (int i = searchStart + 1; i < xRows.size(); ++i) {
			Row xRow = (Row) xRows.get(i);
			String date = xRow.getCell(dateColumn).getStringCellValue();
			String time = xRow.getCell(timeColumn).getStringCellValue();
			DateTime rowKey = new DateTime(date + " " + time);
			if (rowKey.equals(targetKey)) {
				if (matches == null) {
					matches = new ObjectList(1);
				}
				matches.add(xRow);
			} else if (matches != null) {
				break;
			}
		}
		return matches;
	}

	/**
	 * Full match of hour:minute with optional seconds and an optional AM/PM suffix after a space.
	 */
	private boolean isTimeString(String value) {
		String pattern1 = "\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*";

		return Pattern.matches(pattern1, value);
	}

	/**
	 * Pads to hour:minute:second: 9:30 becomes 9:30:00 and 9:30 pm becomes 9:30:00 pm, full times
	 * pass unchanged, and null or any other text gives null.
	 */
	private String normalizeTime(String xTime) {
		if (xTime == null) {
			return null;
		}
		xTime = xTime.trim();
		String formattedTime = null;

		String fullPattern = "\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*";
		String shortPattern = "\\d{1,2}?:\\d{1,2}?( [APap][mM])*";

		if (Pattern.matches("\\d{1,2}?( [APap][mM])*", xTime)) {
			formattedTime = xTime.concat(":00:00");
		} else {
			if (Pattern.matches(shortPattern, xTime)) {
				formattedTime = xTime.replaceFirst("^(\\d{1,2}:\\d{1,2})", "$1:00");
			} else {
				if (Pattern.matches(fullPattern, xTime)) {
					formattedTime = xTime;
				}
			}
		}
		return formattedTime;
	}

	/**
	 * 0-based number of the first row with at least one physical cell, or -1 for an empty sheet;
	 * prepareLoad reads the headers there and readDataRows starts after it.
	 */
	private int findFirstNonEmptyRow(Sheet xSheet) {
		for (Iterator iterator = xSheet.iterator(); iterator
				.hasNext();) {
			Row row = (Row) iterator.next();
			if ((row == null) || (row.getPhysicalNumberOfCells() <= 0))
				continue;
			return row.getRowNum();
		}

		return -1;
	}
}
