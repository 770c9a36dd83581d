package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.EditorField;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Row.MissingCellPolicy;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * This step allows the user to map sheet columns to chart values (date, time,
 * open, high, low, close, settlement, volume). The columns offered depend on
 * the detected period and on the import mode.
 */
class ChartColumnSelector extends ExcelImportStep {
    /** The selected interval */
    private int interval;

    /** The selected period */
    String period;

    /** The label corresponding to the selected resolution */
    private String resolutionLabel;

    /** Used to build the title for this panel */
    private final TitledBorder border = BorderFactory
            .createTitledBorder(Messages.getMessage("Charts", "Header columns"));

    /** Editor field for date mapping */
    final EditorField dateColumn;
    /** Editor field for time mapping */
    final EditorField timeColumn;
    /** Editor field for month/year mapping */
    final EditorField monthYearColumn;
    /** Editor field for week/year mapping */
    final EditorField weekYearColumn;
    /** Editor field for open column mapping */
    final EditorField openColumn;
    /** Editor field for high column mapping */
    final EditorField highColumn;
    /** Editor field for low column mapping */
    final EditorField lowColumn;
    /** Editor field for close column mapping */
    final EditorField closeColumn;
    /** Editor field for previous settlement column mapping */
    final EditorField settlementColumn;
    /** Editor field for first column mapping */
    final EditorField firstColumn;
    /** Editor field for last column mapping */
    final EditorField lastColumn;
    /** Editor field for volume column mapping */
    final EditorField volumeColumn;

    /** Listener registered on every column field */
    private final ColumnChangeListener refreshListener;

    public ChartColumnSelector(String name, byte mode, String filePath) {
        super(name, mode, filePath);

        refreshListener = new ColumnChangeListener(this);

        // All fields share one listener. Each field's header id is what addColumnRow and
        // saveColumns map back to a HeaderType.
        dateColumn = new EditorField(HeaderType.DATE_HEADER_ID.toString());
        dateColumn.addChangeListener(refreshListener);
        timeColumn = new EditorField(HeaderType.TIME_HEADER_ID.toString());
        timeColumn.addChangeListener(refreshListener);
        monthYearColumn = new EditorField(HeaderType.MONTH_YEAR_HEADER_ID.toString());
        monthYearColumn.addChangeListener(refreshListener);
        weekYearColumn = new EditorField(HeaderType.WEEK_YEAR_HEADER.toString());
        weekYearColumn.addChangeListener(refreshListener);
        openColumn = new EditorField(HeaderType.OPEN_HEADER_ID.toString());
        openColumn.addChangeListener(refreshListener);
        highColumn = new EditorField(HeaderType.HIGH_HEADER_ID.toString());
        highColumn.addChangeListener(refreshListener);
        lowColumn = new EditorField(HeaderType.LOW_HEADER_ID.toString());
        lowColumn.addChangeListener(refreshListener);
        closeColumn = new EditorField(HeaderType.CLOSE_HEADER_ID.toString());
        closeColumn.addChangeListener(refreshListener);
        settlementColumn = new EditorField(HeaderType.SETTLEMENT_HEADER_ID.toString());
        settlementColumn.addChangeListener(refreshListener);
        firstColumn = new EditorField(HeaderType.FIRST_HEADER_ID.toString());
        firstColumn.addChangeListener(refreshListener);
        lastColumn = new EditorField(HeaderType.LAST_HEADER_ID.toString());
        lastColumn.addChangeListener(refreshListener);
        volumeColumn = new EditorField(HeaderType.VOLUME_HEADER_ID.toString());
        volumeColumn.addChangeListener(refreshListener);
    }

    /** Delegates to the superclass unless {@link #canClose()} holds. */
    @Override
    public void handleClose() {
        if (canClose()) {
            return;
        }
        super.handleClose();
    }

    /** {@inheritDoc} Also detects the period and interval of the data. */
    @Override
    boolean isValidSheet(int headerRow, int dataRow, Sheet sheet) {
        // headerRow and dataRow carry the date and time column indexes here. Each step needs the
        // one before it: the period comes from the gap, the interval from the period, and the
        // label from both.
        int minutes = detectInterval(headerRow, dataRow, sheet);
        period = periodName(minutes);
        interval = intervalOrDefault(period, minutes);
        resolutionLabel = resolutionLabel(interval, period);
        // interval is -1 only when period is null, so the sheet is valid exactly when the gap maps
        // to a known period.
        return period != null && interval != -1;
    }

    /**
     * Checks any existing header settings. If a date or time header is already
     * set, the field is disabled.
     * 
     * @param column
     *            the column text field for this header
     * @param headerName
     *            the column name
     * @param mappingPnl
     *            the panel to which this mapping column will be added
     */
    private void addColumnRow(EditorField column, String headerName, ComponentPanel mappingPnl) {
        HeaderType headerId = sheetReader.getHeaderType(column.getFieldName());
        String headerValue = sheetReader.getHeaderValue(headerId);
        // Date-like headers that already have a label become read-only, while value columns stay
        // editable.
        if (headerId == HeaderType.MONTH_YEAR_HEADER_ID || headerId == HeaderType.DATE_HEADER_ID
                || headerId == HeaderType.TIME_HEADER_ID || headerId == HeaderType.WEEK_YEAR_HEADER) {
            if (headerValue != null)
                column.setEnabled(false); // already mapped, not editable
        }
        column.setText(headerValue);
        mappingPnl.add(createColumnRow(headerName, column));
        mappingPnl.add(Box.createVerticalStrut(5));
    }

    /**
     * Layout mapping columns based on period requested and whether input data
     * comes from a file or from a tab.
     * 
     * @param mappingPnl
     *            the panel receiving the mapping rows
     * @param headerRow
     *            the date column index, -1 if none
     * @param dataRow
     *            the time column index, -1 if none
     */
    @Override
    void layoutColumns(ComponentPanel mappingPnl, int headerRow, int dataRow) {
        // The panel is emptied and its border dropped first so a re-layout does not stack rows.
        // The border returns only if rows were added.
        mappingPnl.removeAll();
        mappingPnl.setBorder(null);
        validate();
        int colCount = 0;
        // case where user is providing XLS or CSV file to import
        if (importMode == 0) {
            // Switching on a null String throws NullPointerException, so isValidSheet must have
            // set period first.
            switch (this.period) {
            case "day":
                // Returning here leaves the panel empty and without a border.
                if (headerRow == -1) {
                    ConsoleLogger.println("Date Column -1!!!");
                    return;
                }
                addColumnRow(dateColumn, "Date column", mappingPnl);
                // Every added row adds 24 to colCount, which is only tested for being above zero.
                // The seven daily rows give 168.
                colCount += 24;
                addColumnRow(openColumn, "Open column", mappingPnl);
                colCount += 24;
                addColumnRow(highColumn, "High column", mappingPnl);
                colCount += 24;
                addColumnRow(lowColumn, "Low column", mappingPnl);
                colCount += 24;
                addColumnRow(closeColumn, "Close column", mappingPnl);
                colCount += 24;
                addColumnRow(settlementColumn, "Prev. Settlement column", mappingPnl);
                colCount += 24;
                addColumnRow(volumeColumn, "Volume column", mappingPnl);
                colCount += 24;
                break;
            case "intraday":
                if (headerRow == -1) {
                    ConsoleLogger.println("Date column or Time column -1!");
                    return;
                }
                addColumnRow(dateColumn, "Date column", mappingPnl);
                colCount += 24;
                addColumnRow(timeColumn, "Time column", mappingPnl);
                colCount += 24;
                addColumnRow(firstColumn, "First column", mappingPnl);
                colCount += 24;
                addColumnRow(highColumn, "High column", mappingPnl);
                colCount += 24;
                addColumnRow(lowColumn, "Low column", mappingPnl);
                colCount += 24;
                addColumnRow(lastColumn, "Last column", mappingPnl);
                colCount += 24;
                addColumnRow(settlementColumn, "Prev. Settlement column", mappingPnl);
                colCount += 24;
                addColumnRow(volumeColumn, "Volume column", mappingPnl);
                colCount += 24;
                break;
            case "month":
            case "quarterly":
            case "yearly":
                addColumnRow(monthYearColumn, "Month/Year column", mappingPnl);
                colCount += 24;
                addColumnRow(openColumn, "Open column", mappingPnl);
                colCount += 24;
                addColumnRow(highColumn, "High column", mappingPnl);
                colCount += 24;
                addColumnRow(lowColumn, "Low column", mappingPnl);
                colCount += 24;
                addColumnRow(closeColumn, "Close column", mappingPnl);
                colCount += 24;
                addColumnRow(settlementColumn, "Prev. Settlement column", mappingPnl);
                colCount += 24;
                addColumnRow(volumeColumn, "Volume column", mappingPnl);
                colCount += 24;
                break;
            case "week":
                if (headerRow == -1) {
                    ConsoleLogger.println("Date Column -1!!!");
                    return;
                }
                addColumnRow(weekYearColumn, "Week/Year column", mappingPnl);
                colCount += 24;
                addColumnRow(dateColumn, "Date column", mappingPnl);
                colCount += 24;
                addColumnRow(openColumn, "Open column", mappingPnl);
                colCount += 24;
                addColumnRow(highColumn, "High column", mappingPnl);
                colCount += 24;
                addColumnRow(lowColumn, "Low column", mappingPnl);
                colCount += 24;
                addColumnRow(closeColumn, "Close column", mappingPnl);
                colCount += 24;
                addColumnRow(settlementColumn, "Prev. Settlement column", mappingPnl);
                colCount += 24;
                addColumnRow(volumeColumn, "Volume column", mappingPnl);
                colCount += 24;
                break;
            case "tick":
            case "volume":
            case "pchange":
            case "prange":
                if (headerRow == -1) {
                    ConsoleLogger.println("Date column or Time column -1!");
                    return;
                }
                addColumnRow(dateColumn, "Date column", mappingPnl);
                colCount += 24;
                addColumnRow(timeColumn, "Time column", mappingPnl);
                colCount += 24;
                addColumnRow(lastColumn, "Last column", mappingPnl);
                colCount += 24;
                break;
            }
        }
        // case where user is importing from a tab
        else if (importMode == 2) {
            // Tab mode has no quarterly or yearly case. Those periods, and any importMode other
            // than 0 and 2, add no rows and leave the panel without a border.
            switch (period) {
            case "day":
                if (headerRow == -1) {
                    ConsoleLogger.println("Date Column -1!!!");
                    return;
                }
                addColumnRow(dateColumn, "Date column", mappingPnl);
                colCount += 24;
                addColumnRow(closeColumn, "Close column", mappingPnl);
                colCount += 24;
                break;
            case "intraday":
            case "tick":
            case "volume":
            case "pchange":
            case "prange":
                if (headerRow == -1) {
                    ConsoleLogger.println("Date Column -1!!!");
                    return;
                }
                addColumnRow(dateColumn, "Date column", mappingPnl);
                colCount += 24;
                addColumnRow(timeColumn, "Time column", mappingPnl);
                colCount += 24;
                addColumnRow(lastColumn, "Last column", mappingPnl);
                colCount += 24;
                break;
            case "month":
                addColumnRow(monthYearColumn, "Month/Year column", mappingPnl);
                colCount += 24;
                addColumnRow(closeColumn, "Close column", mappingPnl);
                colCount += 24;
                break;
            case "week":
                addColumnRow(weekYearColumn, "Week/Year column", mappingPnl);
                colCount += 24;
                addColumnRow(dateColumn, "Date column", mappingPnl);
                colCount += 24;
                addColumnRow(closeColumn, "Close column", mappingPnl);
                colCount += 24;
                break;
            }
        }

        if (colCount > 0) {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            border.setTitleFont(font);
            mappingPnl.setBorder(border);
            // Runs the shared listener once, as a field edit would, after all fields hold their
            // prefilled text.
            refreshListener.actionPerformed("");
            mappingPnl.validate();
            // validate() runs first so the preferred width includes the new rows.
            mappingPnl.setWidth2(mappingPnl.getPreferredSize().width);
            validate();
            repaint();
        }
    }

    @Override
    boolean hasColumnText() {
        return hasAnyText(dateColumn, timeColumn, monthYearColumn, weekYearColumn, openColumn, highColumn, lowColumn,
                closeColumn, settlementColumn, firstColumn, lastColumn, volumeColumn);
    }

    private boolean hasAnyText(EditorField... cols) {
        for (EditorField col : cols) {
            if (!col.getText().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper method that builds a row holding a label and its column field.
     * 
     * @param title
     *            The title used for the label.
     * @param component
     *            The column field placed after the label.
     * @return the row panel
     */
    private ComponentPanel createColumnRow(String title, EditorField component) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        ComponentPanel columnRow = new ComponentPanel();
        columnRow.setBackground(Color.white);
        columnRow.setLayout(new BoxLayout(columnRow, BoxLayout.X_AXIS));
        JLabel label = new JLabel(Messages.getMessage("Charts", title));
        label.setFont(font);
        columnRow.add(label);
        columnRow.add(Box.createHorizontalGlue());
        // The field is ten widths of "W" wide and the line height plus 5 pixels tall. With an
        // 11-pixel "W" and a 15-pixel line that is 110 by 20.
        component.setFixedSize(new Dimension(metrics.stringWidth("W") * 10, metrics.getHeight() + 5));
        component.setFont(font);
        columnRow.add(component);
        return columnRow;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean canAdvance() {
        // Nothing is saved before a period and an interval are detected.
        if (period == null || interval == -1) {
            return false;
        }
        if (super.canAdvance()) {
            // The field sets saved here must match those laid out in layoutColumns for the same
            // importMode and period.
            if (importMode == 0) {
                switch (period) {
                case "day": {
                    saveColumns(dateColumn, openColumn, highColumn, lowColumn, closeColumn, settlementColumn,
                            volumeColumn);
                    break;
                }
                case "intraday": {
                    saveColumns(dateColumn, timeColumn, firstColumn, highColumn, lowColumn, lastColumn,
                            settlementColumn, volumeColumn);
                    break;
                }
                case "month":
                case "quarterly":
                case "yearly": {
                    saveColumns(monthYearColumn, openColumn, highColumn, lowColumn, closeColumn, settlementColumn,
                            volumeColumn);
                    break;
                }
                case "week": {
                    saveColumns(weekYearColumn, dateColumn, openColumn, highColumn, lowColumn, closeColumn,
                            settlementColumn, volumeColumn);
                    break;
                }
                case "tick":
                case "volume":
                case "pchange":
                case "prange":
                    saveColumns(dateColumn, timeColumn, lastColumn);
                    break;
                }
            } else if (importMode == 2) {
                switch (period) {
                case "day": {
                    saveColumns(dateColumn, closeColumn);
                    break;
                }
                case "intraday":
                case "tick":
                case "volume":
                case "pchange":
                case "prange": {
                    saveColumns(dateColumn, timeColumn, lastColumn);
                    break;
                }
                case "month": {
                    saveColumns(monthYearColumn, closeColumn);
                    break;
                }
                case "week": {
                    saveColumns(weekYearColumn, dateColumn, closeColumn);
                    break;
                }
                }
            }
            // Fields are saved even when the reader has no rows, but then nothing is cached and
            // the step does not advance. The cache key is period plus importMode.
            ObjectListView rows = sheetReader.getColumnTypes();
            if (rows != null) {
                IntervalRegistry.getInstance().putCachedPage(period, importMode, rows);
                return true;
            }
        }
        return false;
    }

    @Override
    void applySelection(OverlaySettings settings) {
        // Hands the detected period, interval and label to the settings along with the reader's
        // rows.
        settings.setValues(contract, period, interval, resolutionLabel, filePath, sheetReader.getColumnTypes());
    }

    /**
     * Estimates the data interval as the most frequent gap, in minutes,
     * between consecutive rows of a sample of the sheet.
     *
     * @param dateCol the date column index, -1 if none
     * @param timeCol the time column index, -1 if none
     * @param sheet the sheet to inspect
     * @return the detected interval in minutes, or -1 if there is no date or
     *         time column
     */
    private int detectInterval(int dateCol, int timeCol, Sheet sheet) {
        // Without a date or time column there is nothing to measure, and -1 later becomes a null
        // period.
        if (dateCol == -1 && timeCol == -1) {
            return -1;
        }
        Map<Integer, Byte> minutesToCountMap = new HashMap<>();
        Date startDate;
        Date endDate;
        Date startTime;
        Date endTime;
        Date minTime;
        Date maxTime;
        // need to initialize following to handle invalid data
        CalendarClock sampCalendar = CalendarClock.getServerCalendar();
        sampCalendar.setTimeInMillis(System.currentTimeMillis());
        sampCalendar.setField(Calendar.MONTH, Calendar.JANUARY);
        sampCalendar.setField(Calendar.DAY_OF_MONTH, 1);
        sampCalendar.setField(Calendar.HOUR_OF_DAY, 0);
        sampCalendar.setField(Calendar.MINUTE, 0);
        sampCalendar.setField(Calendar.SECOND, 0);
        sampCalendar.setField(Calendar.MILLISECOND, 0);
        startDate = sampCalendar.getTime();
        endDate = sampCalendar.getTime();
        startTime = sampCalendar.getTime();
        endTime = sampCalendar.getTime();
        CalendarClock.setServerCalendar(sampCalendar);
        // The first data row is the one after the first row with text in column 0. It is -1 when
        // there is none, which combineDateTime treats as a missing row.
        int dataStart = findDataStart(sheet);
        // The last data row is taken as the physical row count minus one.
        int dataEnd = sheet.getPhysicalNumberOfRows() - 1;
        minTime = combineDateTime(dateCol, timeCol, sheet, startTime, dataStart);
        maxTime = combineDateTime(dateCol, timeCol, sheet, endTime, dataEnd);
        int aVal = 0;
        int bVal = maxRows - 1;
        // If the first data row is earlier than the last, the data is ascending and the sample is
        // the last maxRows rows. Otherwise it is rows 0 to maxRows-1. For example, 500 rows
        // and a maxRows of 100 give rows 400 to 499, so 99 gaps.
        if (minTime.before(maxTime)) {
            // Take last rows if data is in ascending order.
            aVal = Math.max(sheet.getPhysicalNumberOfRows() - maxRows, 0);
            bVal = sheet.getPhysicalNumberOfRows() - 1;
        }
        for (int row = aVal; row < bVal; row++) {
            // startDate and endDate carry over between iterations. Each call applies only what
            // parses in the row onto the previous value, so an unparsable cell repeats the earlier
            // row's date or time instead of breaking the sample.
            startDate = combineDateTime(dateCol, timeCol, sheet, startDate, row);
            endDate = combineDateTime(dateCol, timeCol, sheet, endDate, row + 1);
            if (startDate != null && endDate != null) {
                int minutes = minutesBetween(startDate, endDate);
                // The first sighting of a gap stores 0 and each repeat adds one, so a stored count
                // is occurrences minus one. Counts are bytes, so a gap seen 129 times or more
                // wraps to a negative count.
                Byte count = minutesToCountMap.get(minutes);
                if (count != null) {
                    count = (byte) (count.byteValue() + 1);
                    minutesToCountMap.put(minutes, count);
                } else {
                    minutesToCountMap.put(minutes, (byte) 0);
                }
            }
        }
        int minutes = mostCommonInterval(minutesToCountMap);
        minutesToCountMap.clear();
        return minutes;
    }

    /**
     *
     * @param minutesToCountMap map of minutes to a count of times it occurs
     * @return the minute with the highest occurrence
     */
    private int mostCommonInterval(Map<Integer, Byte> minutesToCountMap) {
        int minutes = 0;
        byte maxCount = 0;
        // get the largest count representing the highest number of
        // occurrences for a minute
        for (Map.Entry<Integer, Byte> entry : minutesToCountMap.entrySet()) {
            Integer key = entry.getKey();
            Byte value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            int val = value.byteValue();
            // Zero counts (gaps seen only once) never win, and neither do negative ones. Because
            // of >=, ties go to whichever entry the HashMap yields last. With no qualifying entry
            // the result stays 0, which periodName maps to "tick". For example, {1=5, 5=0, 1440=2}
            // gives 1.
            if (val != 0 && val >= maxCount) {
                maxCount = value.byteValue();
                minutes = entry.getKey().intValue();
            }
        }
        return minutes;
    }

    /**
     * Applies the date and the time read from the given row to the given
     * start value.
     *
     * @param dateCol the date column index, -1 if none
     * @param timeCol the time column index, -1 if none
     * @param sheet the sheet to read
     * @param startTime the value to update
     * @param row the row index, -1 if missing
     * @return the updated value, or startTime if nothing could be parsed
     */
    private Date combineDateTime(int dateCol, int timeCol, Sheet sheet, Date startTime, int row) {
        Date date = null;
        // Missing row
        if (row == -1) {
            // A missing row leaves the value untouched.
            return startTime;
        }
        if (dateCol != -1) {
            // The row must exist, because Sheet.getRow returns null for an undefined row.
            Cell cell = sheet.getRow(row).getCell(dateCol, MissingCellPolicy.CREATE_NULL_AS_BLANK);
            String sDate = "";
            // Only text cells are read. A numeric or date-formatted cell yields "", which no
            // pattern parses, so the row leaves startTime unchanged.
            if (cell.getCellType() == CellType.STRING) {
                sDate = cell.getStringCellValue();
            }
            date = parseDate(sDate);
            if (date != null) {
                CalendarClock calendar = CalendarClock.getServerCalendar();
                CalendarClock parseCalendar = CalendarClock.getServerCalendar();
                calendar.setTime(startTime);
                parseCalendar.setTime(date);
                // Only day, month and year are copied, so the time of day already in startTime
                // survives.
                calendar.setField(Calendar.DATE, parseCalendar.getField(Calendar.DATE));
                calendar.setField(Calendar.MONTH, parseCalendar.getField(Calendar.MONTH));
                calendar.setField(Calendar.YEAR, parseCalendar.getField(Calendar.YEAR));
                startTime = calendar.getTime();
                CalendarClock.setServerCalendar(calendar);
                CalendarClock.setServerCalendar(parseCalendar);
            }
        }
        if (timeCol != -1) {
            Cell cell = sheet.getRow(row).getCell(timeCol, MissingCellPolicy.CREATE_NULL_AS_BLANK);
            String sTime = "";
            if (cell.getCellType() == CellType.STRING) {
                sTime = cell.getStringCellValue();
            }
            date = parseTime(sTime);
            if (date != null) {
                CalendarClock calendar = CalendarClock.getServerCalendar();
                CalendarClock parseCalendar = CalendarClock.getServerCalendar();
                calendar.setTime(startTime);
                parseCalendar.setTime(date);
                // Hour, minute, second and AM/PM come from the parsed time, while the date and
                // milliseconds stay as in startTime.
                calendar.setField(Calendar.HOUR, parseCalendar.getField(Calendar.HOUR));
                calendar.setField(Calendar.MINUTE, parseCalendar.getField(Calendar.MINUTE));
                calendar.setField(Calendar.SECOND, parseCalendar.getField(Calendar.SECOND));
                calendar.setField(Calendar.AM_PM, parseCalendar.getField(Calendar.AM_PM));
                startTime = calendar.getTime();
                CalendarClock.setServerCalendar(calendar);
                CalendarClock.setServerCalendar(parseCalendar);
            }
        }
        return startTime;
    }

    /**
     * Tries a variety of patterns to parse the date. Returns null if none of
     * them work. Common date patterns used include the following:
     * <ul>
     * <li>MM/dd/yyyy</li>
     * <li>MM.dd.yyyy</li>
     * <li>MM / yyyy</li>
     * <li>MM/dd/yy</li>
     * <li>MM.dd.yy</li>
     * </ul>
     * 
     * @param sDate
     *            the value read from the excel file for this field
     * @return <code>java.util.Date</code> representation of the date
     */
    private Date parseDate(String sDate) {
        // SimpleDateFormat.parse reads a leading match and ignores trailing text, so "03/15/2019
        // 09:30" parses under the first pattern. "" fails every pattern and gives null.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        try {
            return formatter.parse(sDate);
        } catch (ParseException e) {
            formatter.applyPattern("MM.dd.yyyy");
            try {
                return formatter.parse(sDate);
            } catch (ParseException e1) {
                formatter.applyPattern("MM / yyyy");
                try {
                    return formatter.parse(sDate);
                } catch (ParseException e2) {
                    formatter.applyPattern("MM/dd/yy");
                    try {
                        return formatter.parse(sDate);
                    } catch (ParseException e3) {
                        formatter.applyPattern("MM.dd.yy");
                        try {
                            return formatter.parse(sDate);
                        } catch (ParseException e4) {
                            // NOP
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries a variety of formats to parse the time. Returns null if none of
     * them work. Time formats used include the following:
     * <ul>
     * <li>hh:mm:ss a</li>
     * <li>hh:mm</li>
     * </ul>
     * 
     * @param sTime
     *            the value read from the excel file for this field
     * @return <code>java.util.Date</code> representation of the time
     */
    private Date parseTime(String sTime) {
        // Every string matching neither pattern is logged, including an empty cell. Only the time
        // fields of the result are used.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss a");
        try {
            return formatter.parse(sTime);
        } catch (ParseException e) {
            formatter.applyPattern("hh:mm");
            try {
                return formatter.parse(sTime);
            } catch (ParseException e2) {
                ConsoleLogger.println("unparsable time column");
            }
        }
        return null;
    }

    /**
     * Determine # of minutes between the two dates.
     *
     * @param start
     *            the earlier of the two dates
     * @param end
     *            the later of the two dates
     * @return the number of minutes between
     */
    private int minutesBetween(Date start, Date end) {
        // The absolute value makes the argument order irrelevant. Division truncates, so 90
        // seconds count as 1 minute and 59 seconds as 0.
        return Math.abs(
                (int) ((start.getTime() - end.getTime()) / 60000L));
    }

    /**
     * Converts an interval in minutes to one of the following period strings:
     * <ul>
     * <li>tick</li>
     * <li>intraday</li>
     * <li>day</li>
     * <li>week</li>
     * <li>month</li>
     * <li>quarterly</li>
     * </ul>
     * 
     * @param minutes
     *            the number of minutes between the two dates
     * @return the period name
     */
    private String periodName(long minutes) {
        // The exact day and week tests must stay before the ranges. Minutes 1 to 1439 are intraday
        // and 0 is tick. 40320 to 44640 (28 to 31 days) is month, and 120960 (84 days) or more is
        // quarterly. Other gaps, such as 2880 for two days, give null and make the sheet invalid.
        if (minutes == -1) {
            return null;
        } else if (minutes == 60 * 24) {
            return "day";
        } else if (minutes == 60 * 24 * 7) {
            return "week";
        } else if (minutes >= 1 && minutes < 60 * 24) {
            return "intraday";
        } else if (minutes < 1) {
            return "tick";
        } else if (minutes >= 60 * 24 * 28 && minutes <= 60 * 24 * 31) {
            return "month";
        } else if (minutes >= 60 * 24 * 28 * 3) {
            return "quarterly";
        } else {
            return null;
        }
    }

    /**
     * Return a default interval if none specified; for period follows:
     * <ul>
     * <li>the specified <code>interval</code> for type intraday</li>
     * <li>the default of 1 for all others</li>
     * </ul>
     *
     * @param periodType
     *            the name for the period, used to set the interval
     * @param defaultInterval
     *            the default interval
     * @return the interval or default
     */
    private int intervalOrDefault(String periodType, int defaultInterval) {
        if (periodType == null) {
            return -1;
        }
        // Only intraday keeps its measured minutes and every other period uses 1. A null period
        // gives -1, which makes isValidSheet fail.
        switch (periodType) {
        case "intraday":
            return defaultInterval;
        default:
            return 1;
        }
    }

    /**
     * Converts the interval to a label. A one hour <code>interval</code> returns
     * "1 Hour", and a one minute <code>interval</code> returns "1 Minute".
     * 
     * @param interval
     *            the interval in minutes
     * @param period
     *            the period type
     * @return the localized resolution label, or null if the period is not
     *         intraday
     */
    private String resolutionLabel(long interval, String period) {
        HashMap<String, String> tokens = new HashMap<>();
        if (period == null) {
            return null;
        }
        switch (period) {
        case "intraday":
            if (interval == -1) {
                return null;
            }
            // The cast applies to interval before dividing, and integer division drops leftover
            // minutes. 45 uses id_resolution_minutes with number 45, 90 gives "1 Hour", and 240
            // uses id_resolution_hours with number 4.
            int value = (int) interval / 60;
            if (value == 0) { // minutes
                if (interval == 1) {
                    return Messages.getMessage("Charts", "1 Minute");
                }
                tokens.put("number", String.valueOf(interval));
                return Messages.getMessage("Charts", "id_resolution_minutes", tokens);
            } else if (value == 1) {
                return Messages.getMessage("Charts", "1 Hour");
            } else { // hours
                tokens.put("number", String.valueOf(value));
                return Messages.getMessage("Charts", "id_resolution_hours", tokens);
            }
        default:
            return null;
        }
    }

    /**
     * Looks at the row following the first non-empty row of the sheet and
     * returns the index of the first column holding a date: a date formatted
     * numeric cell, or else a text cell matching one of the date patterns.
     * Returns -1 if none is found.
     */
    @Override
    int findHeaderRow(Sheet sheet) {
        // Despite its name this returns a column index, read from the row after the first
        // non-empty row. For an empty sheet findFirstRow gives -1 and row 0 is read. Sheet.getRow
        // returns null for an undefined row.
        int headerRow = findFirstRow(sheet);
        Row row = sheet.getRow(headerRow + 1);
        for (Iterator<Cell> i = row.iterator(); i.hasNext();) {
            Cell next = i.next();
            // Check for date formatted cell in the next row
            if (next.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(next)) {
                return next.getColumnIndex();
            }
        }
        // Each pattern scans the whole row before the next is tried, so a column with a four-digit
        // year beats an earlier two-digit one. matches needs the whole trimmed text, and \p{Punct}
        // accepts any separator, as in 02-15-2019.
        int columnIndex = findMatchingColumn("\\d{2}\\p{Punct}\\d{2}\\p{Punct}\\d{4}", row);
        if (columnIndex >= 0) {
            return columnIndex;
        }
        columnIndex = findMatchingColumn("\\d{2}[\\p{Punct}&&[^:]]\\d{2}[\\p{Punct}&&[^:]]\\d{2}", row);
        if (columnIndex >= 0) {
            return columnIndex;
        }
        // monthly format such as 02 / 2019
        columnIndex = findMatchingColumn("\\d{2} / \\d{4}", row);
        if (columnIndex >= 0) {
            return columnIndex;
        }
        columnIndex = findMatchingColumn("\\d{2} / \\d{2}", row);
        if (columnIndex >= 0) {
            return columnIndex;
        }
        return -1;
    }

    /** Returns the index of the first column holding a time, or -1. */
    @Override
    int findDataRow(Sheet sheet) {
        // This returns a column index, not a row. It accepts text such as "9:30", "09:30:00" or
        // "9:30 pm".
        return findMatchingColumn("\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*",
                sheet.getRow(findFirstRow(sheet) + 1));
    }

    private int findMatchingColumn(String match, Row firstRow) {
        Iterator<Cell> cellItr = firstRow.iterator();
        int columnIndex = -1;
        // The first matching text cell in the row's cell iteration order wins; non-text cells are
        // never matched.
        while (cellItr.hasNext()) {
            Cell cell = cellItr.next();
            // Could put strict date validation here!
            if (cell != null) {
                if (cell.getCellType() == CellType.STRING) {
                    String dateStr = cell.getStringCellValue();
                    if (dateStr.trim().matches(match)) {
                        columnIndex = cell.getColumnIndex();
                        break;
                    }
                }
            }
        }
        return columnIndex;
    }

    /**
     * Determine where the first non-empty row in the spread sheet. Returns the
     * row number. If the sheet has no data (empty) returns -1.
     * 
     * @param sheet
     *            current sheet in the workbook
     * @return the first row number that contains data or -1 if empty
     */
    private int findFirstRow(Sheet sheet) {
        // Only defined rows are visited, and the result is the row number, not a position.
        for (Iterator<Row> iter = sheet.iterator(); iter.hasNext();) {
            Row row = iter.next();
            if (row != null) {
                if (row.getPhysicalNumberOfCells() > 0) {
                    return row.getRowNum();
                }
            }
        }
        return -1;
    }

    /**
     * Returns the position after the first row whose first cell holds text,
     * or -1 if there is none.
     */
    private int findDataStart(Sheet sheet) {
        int rowNum = 0;
        // rowNum counts rows in iteration order, so it equals the sheet row index only when no
        // undefined rows come before it. A header with text in column 0 at row 0 gives 1, the
        // first data row.
        for (Iterator<Row> iter = sheet.iterator(); iter.hasNext(); rowNum++) {
            Row row = iter.next();
            Cell cell = row.getCell(0, MissingCellPolicy.CREATE_NULL_AS_BLANK);
            if (cell.getCellType() == CellType.STRING) {
                String value = cell.getStringCellValue();
                if (!value.trim().isEmpty()) {
                    return rowNum + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Saves the values from the text fields of the editor fields specified.
     * 
     * @param fields
     *            the editor fields
     */
    private void saveColumns(EditorField... fields) {
        // Each field is stored under the HeaderType derived from its own header id, so argument
        // order does not matter.
        for (EditorField field : fields) {
            HeaderType id = sheetReader.getHeaderType(field.getFieldName());
            sheetReader.updateColumn(id, field.getText());
        }
    }
}
