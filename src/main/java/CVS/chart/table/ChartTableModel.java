/*
 * Adapts a chart's points to a scrolled table. Construction copies the chart's bars into a row
 * list and picks a base header set from the series type (regular, spread, point and figure) and
 * the instrument's type string. getValueAt branches on those same two keys to take a field from
 * the row object and render it as date, time, week, month or price text. Columns appended after
 * the base set are indicator columns whose "name:valueIndex" labels, keyed by column index, drive
 * getCustomValue. A private lock guards the header array, and release clears every reference,
 * after which the row and column counts read as 0.
 */
package CVS.chart.table;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.CharMapper;
import CVS.chart.ColumnData;
import CVS.chart.IndicatorsContainer;
import CVS.chart.PriceBar;
import CVS.chart.SeriesType;
import CVS.chart.SpreadPoint;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.quotes.PriceConverter;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The purpose of this class is to provide data model for the scrolled table
 * component which displays the chart points
 */

class ChartTableModel extends TableModelBase {
    /**
     * Raised once by release and never lowered; getRowCount and getValueAt test it first so they
     * stop reading the chart and row list after teardown.
     */
    private boolean released = false;
    /**
     * Monitor that serializes addColumn's copy-and-replace of the header array with the count,
     * name and value getters.
     */
    private Object lock;
    private AbstractChart chart;
    private IndicatorsContainer settings;
    /**
     * Turns the price char handed to formatPrice into the argument PriceConverter.formatValue
     * takes alongside the value.
     */
    private CharMapper priceFormat;
    /**
     * Row list with one entry per chart bar, filled once by createPoints; getValueAt casts entries
     * to PriceBar, SpreadPoint or ColumnData according to the series type.
     */
    private ObjectList points;
    /**
     * Header texts, base set first and indicator columns after it; null when no series or
     * instrument branch in the constructor matched, or after release, and getColumnCount then
     * reports 0.
     */
    private String[] columnNames;
    /**
     * Maps a column index to its indicator label in "indicatorName:valueIndex" form, read by
     * getCustomValue for columns past the base set.
     */
    private NullSafeHashtable columnLabels;
    
    /**
     * Stores the collaborators, snapshots the rows and chooses the base headers; any exception is
     * reported and swallowed, leaving the fields set so far and the rest null. The header sets
     * here must match, column for column, the field picks in getValueAt for the same series and
     * instrument type, because a header and its value are paired only by position.
     */
    public ChartTableModel(final AbstractChart chart, 
            final IndicatorsContainer settings, final CharMapper priceFormat) {
        super();
        try {
            this.chart = chart;
            this.settings = settings;
            this.priceFormat = priceFormat;
            lock = new Object();
            columnLabels = new NullSafeHashtable(1);
            // Needs chart already assigned, since createPoints reads its bars.
            points = createPoints();
            
            // Regular chart
            if (chart.getSymbolInfo().getType() == SeriesType.REGULAR) {
            
                // Instrument type strings are compared exactly; a type not listed in this block
                // leaves columnNames null for a regular series.
                if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "day")) {
                    // Daily bars show a date plus five prices, so indicator columns start at index
                    // 6, which matches the getColumnCount() > 5 test in getValueAt.
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.OPEN.toString(), 
                        TableHeader.HIGH.toString(), 
                        TableHeader.LOW.toString(), 
                        TableHeader.CLOSE.toString(), 
                        TableHeader.PREV_SETTLEMENT.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "month")) {
                    // Month, quarterly and yearly share this layout, and getValueAt renders their
                    // first column with formatYearMonth.
                    columnNames = new String[] {TableHeader.YEAR_MONTH.toString(), 
                        TableHeader.OPEN.toString(), 
                        TableHeader.HIGH.toString(), 
                        TableHeader.LOW.toString(), 
                        TableHeader.CLOSE.toString(), 
                        TableHeader.PREV_SETTLEMENT.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "quarterly")) {
                    columnNames = new String[] {TableHeader.YEAR_MONTH.toString(), 
                        TableHeader.OPEN.toString(), 
                        TableHeader.HIGH.toString(), 
                        TableHeader.LOW.toString(), 
                        TableHeader.CLOSE.toString(), 
                        TableHeader.PREV_SETTLEMENT.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "yearly")) {
					columnNames = new String[] {TableHeader.YEAR_MONTH.toString(), 
							TableHeader.OPEN.toString(), 
							TableHeader.HIGH.toString(), 
							TableHeader.LOW.toString(), 
							TableHeader.CLOSE.toString(), 
							TableHeader.PREV_SETTLEMENT.toString()};
                    
			} else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "tick")) {
                    // Tick, volume, pchange and prange all show date, time and the last price
                    // only, so indicator columns begin at index 3.
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "volume")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "pchange")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "prange")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "intraday")) {
                    // Intraday puts a time column before the first, high, low and last prices,
                    // which moves the previous settlement to index 6.
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.FIRST.toString(),
                        TableHeader.HIGH.toString(), TableHeader.LOW.toString(),
                        TableHeader.LAST.toString(), TableHeader.PREV_SETTLEMENT.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "week")) {
                    // Weekly bars lead with a week-of-year column and then the date; getValueAt
                    // derives both from the same timestamp.
                    columnNames = new String[] {TableHeader.YEAR_WEEK.toString(), 
                        TableHeader.DATE.toString(), TableHeader.OPEN.toString(), 
                        TableHeader.HIGH.toString(), TableHeader.LOW.toString(), 
                        TableHeader.CLOSE.toString(), 
                        TableHeader.PREV_SETTLEMENT.toString()};
                }
            } 
            
            // Spread chart
            if (chart.getSymbolInfo().getType() == SeriesType.SPREAD) {
                
                // Spread series carry a single value per point, shown under the close or last
                // header.
                if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "day")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.CLOSE.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "month")) {
                    columnNames = new String[] {TableHeader.YEAR_MONTH.toString(), 
                        TableHeader.CLOSE.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "quarterly")) {
                    columnNames = new String[] {TableHeader.YEAR_MONTH.toString(), 
                        TableHeader.CLOSE.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "week")) {
                    // Weekly spreads keep the week and date pair, so the value sits at index 2.
                    columnNames = new String[] {TableHeader.YEAR_WEEK.toString(), 
                        TableHeader.DATE.toString(), TableHeader.CLOSE.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "intraday")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "tick")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "volume")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "pchange")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                    
                } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                        "prange")) {
                    columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.LAST.toString()};
                }
            }
            
            // Point and figure chart
            if (chart.getSymbolInfo().getType() == SeriesType.PF) {
                // Point and figure headers ignore the instrument type; getValueAt fills PREV_REV
                // and NEXT_REV from the column's first and last values.
                columnNames = new String[] {TableHeader.DATE.toString(), 
                        TableHeader.TIME.toString(), TableHeader.HIGH.toString(),
                		TableHeader.LOW.toString(), TableHeader.PREV_REV.toString(),
                		TableHeader.NEXT_REV.toString()};
            }
            
        } catch (Exception error) {
            // After a failure the model may hold null points or headers; getValueAt checks points
            // and getColumnCount checks headers before using them.
            ErrorReporter.report(error, getClass(), "Creating instance");
        }
    }
    
    /**
     * Tears the model down once, and a second call returns at the flag check. The flag is raised
     * before any field is nulled, so getRowCount and getValueAt, which test it first, stop reading
     * while references are being dropped. The row list is released rather than just dropped, and
     * the label table is cleared before being let go.
     */
    public void release() {
        if (released ) {
            return;
        }
        try {
            released = true;
            chart = null;
            settings = null;
            priceFormat = null;
            lock = null;
            // Dropping the headers makes getColumnCount fall back to 0 and getColumnName to null.
            columnNames = null;
            if (points != null) {
                points.release();
                points = null;
            }
            if (columnLabels != null) {
                columnLabels.clear();
                columnLabels = null;
            }
        } catch (Exception error) {
            ErrorReporter.report(error, getClass(), "Release");
        }
    }

    /**
     * Copies each bar reference from the chart's bar list into a new list sized to that count.
     * Rows therefore reflect the bars present at construction, and later additions to the chart's
     * list do not add rows. Returns null after reporting any error.
     */
    private ObjectList createPoints() {
        try {
            int size = chart.getBars().size();

            ObjectList points = new ObjectList(size);

            for (int i = 0; i < size; i++) {
                points.add(chart.getBars().get(i));
            }
            return points;
        } catch (Exception error) {
            ErrorReporter.report(error, getClass(),
                            "Creating chart points vector");
            return null;
        }
    }
    
    /**
     * Appends a custom column.
     *
     * @param columnLabel the label of the new column
     * @param indicatorNo the indicator number, the label is stored under indicatorNo - 1
     */
    void addColumn(final String columnLabel, final int indicatorNo) {
        try {
            synchronized (lock) {
                // Builds a copy one slot longer and swaps the field, so an array handed out
                // earlier by getColumnNames keeps its old contents; with the six daily headers the
                // new label lands at index 6.
                String[] headers = new String[columnNames.length + 1];
                System.arraycopy(columnNames, 0, headers, 0, columnNames.length);
                headers[columnNames.length] = columnLabel;
                columnNames = headers;
                // Storing under indicatorNo - 1 makes the key equal the new column's index when
                // indicatorNo is one more than that index: six base headers and indicatorNo 7 give
                // key 6, the index getValueAt passes to getCustomValue.
                columnLabels.put(indicatorNo - 1, columnLabel);
            }
        } catch (Exception error) {
            ErrorReporter.report(error, getClass());
        }
    }

    /**
     * The method is responsible for cleaning the column labels
     * for the custom table columns
     *
     * @param removedColumns - the column names to remove
     */
    void removeColumns(final ObjectList removedColumns) {
        // Every header that the list's indexOf finds in removedColumns is dropped, repeated names
        // included, and the kept names are gathered in their original order.
        try {
            Vector newColumns = new Vector();

            for (int i = 0; i < columnNames.length; i++) {
                String columnName = columnNames[i];
                if (removedColumns.indexOf(columnName) >= 0) {
                    // The label key is the header's position before removal; labels of kept
                    // columns stay under their old keys and are not shifted down.
                    columnLabels.remove(Integer.valueOf(i));
                } else {
                    newColumns.add(columnName);
                }
            }
            // Rebuilds the header array from the kept names, so its length shrinks by the number
            // of headers removed.
            columnNames = new String[newColumns.size()];
            int i = 0;
            for (Iterator itr = newColumns.iterator(); itr.hasNext(); i++) {
                String columnName = (String) itr.next();
                columnNames[i] = columnName;
            }
        } catch (Exception error) {
            ErrorReporter.report(error, getClass());
        }
    }

    /**
     * The method is responsible for manual setting of the column labels
     *
     * @param columnLabel the label to store
     * @param indicatorNo the key the label is stored under
     */
    void setColumnLabel(final String columnLabel, final int indicatorNo) {
        // Unlike addColumn, the key is used as given, so callers pass the zero-based column index
        // that getCustomValue will look up; it does nothing after release, when the table is null.
        if (columnLabels != null)
            columnLabels.put(indicatorNo, columnLabel);
    }

    /**
     * Drops every label but keeps the header array, so the extra headers have no labels until they
     * are set again.
     */
    void clearColumnLabels() {
        if (columnLabels != null)
            columnLabels.clear();
    }

    @Override
    public int getRowCount() {
        // A released model reports no rows without touching the lock, which release sets to null;
        // otherwise the count is the snapshot size, not the chart's current bar count.
        if (!released) {
            synchronized (lock) {
                return chart == null ? 0 : points.size();
            }
        }
        return 0;
    }

    @Override
    public int getColumnCount() {
        // Checks the header array before locking, since release nulls it; getValueAt calls this
        // while already holding the lock, which Java monitors allow because they are reentrant.
        if (columnNames != null) {
            synchronized (lock) {
                return columnNames.length;
            }
        }
        return 0;
    }

    @Override
    public String getColumnName(final int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException to the caller, because
        // nothing here catches it.
        if (columnNames != null) {
            synchronized (lock) {
                return columnNames[index];
            }
        }
        return null;
    }

    /**
     * Returns the live array itself, not a copy; addColumn and removeColumns replace the field
     * rather than edit the old array, so an array a caller already holds stays as it was.
     */
    public String[] getColumnNames() {
        synchronized (lock) {
            return columnNames;
        }
    }

    /**
     * Exposes the internal row list itself, not a copy.
     */
    ObjectList getPoints() {
        return points;
    }

    AbstractChart getChart() {
        return chart;
    }

    IndicatorsContainer getSettings() {
        return settings;
    }

    /**
     * Picks the row object by series type, then a field by instrument type and column position,
     * and formats it; columns past the base set go to getCustomValue. Returns null when released,
     * when no branch matches, for a null regular bar, or after any exception such as a bad row
     * index or a row of the wrong class, which is reported first.
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {

        if (chart != null && points != null && !released) {
            try {
                // The chart's price char is fetched once per cell, before taking the lock, and
                // used for every base price column; indicator columns may use their own char
                // instead.
                char symbol = chart.restart();
                synchronized (lock) {
                    if (chart.getSymbolInfo().getType() == SeriesType.REGULAR) {
                        PriceBar bar = (PriceBar) points.get(rowIndex);
                        // A null slot in a regular row list returns null instead of reaching the
                        // field reads below.
                        if (bar == null) {
                            return bar;
                        }
                        // Each instrument branch mirrors the header order chosen in the
                        // constructor; reordering one without the other puts values under the
                        // wrong headers.
                        if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "day")) {
                            if (columnIndex == 0) {
                                // The bar's openInterest is the millisecond timestamp that every
                                // date and time formatter below reads.
                                return formatDate(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                return formatPrice(symbol, bar.first);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.high);
                            } else if (columnIndex == 3) {
                                return formatPrice(symbol, bar.low);
                            } else if (columnIndex == 4) {
                                return formatPrice(symbol, bar.last);
                            } else if (columnIndex == 5) {
                                return formatPrice(symbol, bar.prevSettlement);
                            } else if (getColumnCount() > 5) {
                                return getCustomValue(columnIndex, bar);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "tick")) {
                            if (columnIndex == 0) {
                                return formatDate(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                // Date and time are two views of the same timestamp: column 0
                                // shows the calendar day and column 1 the clock time.
                                return formatTime(bar.openInterest);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.last);
                            } else if (getColumnCount() > 2) {
                                return getCustomValue(columnIndex, bar);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "volume")) {
                            if (columnIndex == 0) {
                                return formatDate(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                return formatTime(bar.openInterest);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.last);
                            } else if (getColumnCount() > 2) {
                                return getCustomValue(columnIndex, bar);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "pchange")) {
                            if (columnIndex == 0) {
                                return formatDate(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                return formatTime(bar.openInterest);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.last);
                            } else if (getColumnCount() > 2) {
                                return getCustomValue(columnIndex, bar);
                            }               
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "prange")) {
                            if (columnIndex == 0) {
                                return formatDate(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                return formatTime(bar.openInterest);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.last);
                            } else if (getColumnCount() > 2) {
                                return getCustomValue(columnIndex, bar);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "month")) {
                            if (columnIndex == 0) {
                                // Month-style series show month and year; status is passed so that
                                // formatYearMonth can move to a given day of month first.
                                return formatYearMonth(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                return formatPrice(symbol, bar.first);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.high);
                            } else if (columnIndex == 3) {
                                return formatPrice(symbol, bar.low);
                            } else if (columnIndex == 4) {
                                return formatPrice(symbol, bar.last);
                            } else if (columnIndex == 5) {
                                return formatPrice(symbol, bar.prevSettlement);
                            } else if (getColumnCount() > 5) {
                                return getCustomValue(columnIndex, bar);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "quarterly")) {
                            if (columnIndex == 0) {
                                return formatYearMonth(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                return formatPrice(symbol, bar.first);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.high);
                            } else if (columnIndex == 3) {
                                return formatPrice(symbol, bar.low);
                            } else if (columnIndex == 4) {
                                return formatPrice(symbol, bar.last);
                            } else if (columnIndex == 5) {
                            	return formatPrice(symbol, bar.prevSettlement);
                            } else if (getColumnCount() > 5) {
                                return getCustomValue(columnIndex, bar);
                            }
						} else if (chart.getSymbolInfo().getInstrument().getType().equals(
								"yearly")) {
							if (columnIndex == 0) {
								return formatYearMonth(bar.openInterest,
										bar.status);
							} else if (columnIndex == 1) {
								return formatPrice(symbol, bar.first);
							} else if (columnIndex == 2) {
								return formatPrice(symbol, bar.high);
							} else if (columnIndex == 3) {
								return formatPrice(symbol, bar.low);
							} else if (columnIndex == 4) {
								return formatPrice(symbol, bar.last);
							} else if (columnIndex == 5) {
								return formatPrice(symbol, bar.prevSettlement);
							} else if (getColumnCount() > 5) {
								return getCustomValue(columnIndex, bar);
							}
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "intraday")) {
                            if (columnIndex == 0) {
                                return formatDate(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 1) {
                                return formatTime(bar.openInterest);
                            } else if (columnIndex == 2) {
                                // Intraday shows first rather than open, and each price sits one
                                // place to the right of the daily layout because of the time
                                // column.
                                return formatPrice(symbol, bar.first);
                            } else if (columnIndex == 3) {
                                return formatPrice(symbol, bar.high);
                            } else if (columnIndex == 4) {
                                return formatPrice(symbol, bar.low);
                            } else if (columnIndex == 5) {
                                return formatPrice(symbol, bar.last);
                            } else if (columnIndex == 6) {
                                return formatPrice(symbol, bar.prevSettlement);
                            } else if (getColumnCount() > 6) {
                                return getCustomValue(columnIndex, bar);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "week")) {
                            if (columnIndex == 0) {
                                // The week column and the date column read the same timestamp;
                                // week 7 of a year shows as "07 / " followed by the year.
                                return formatWeekOfYear(bar.openInterest);
                            } else if (columnIndex == 1) {
                                return formatDate(bar.openInterest,
                                        bar.status);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, bar.first);
                            } else if (columnIndex == 3) {
                                return formatPrice(symbol, bar.high);
                            } else if (columnIndex == 4) {
                                return formatPrice(symbol, bar.low);
                            } else if (columnIndex == 5) {
                                return formatPrice(symbol, bar.last);
                            } else if (columnIndex == 6) {
                                return formatPrice(symbol, 
                                        bar.prevSettlement);
                            } else if (getColumnCount() > 6) {
                                return getCustomValue(columnIndex, bar);
                            }
                        }
                    }                   
                    if (chart.getSymbolInfo().getType() == SeriesType.SPREAD) {
                        // A null slot makes the field read throw, which the catch block reports
                        // before returning null.
                        SpreadPoint point = 
                            (SpreadPoint)points.get(rowIndex);
                        if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "day")) {
                            if (columnIndex == 0) {
                                return formatDate(point.openInterest,
                                        point.status);
                            } else if (columnIndex == 1) {
                                // Spread points supply only last, shown as the single price
                                // column.
                                return formatPrice(symbol, point.last);
                            } else if (getColumnCount() > 1) {
                                return getCustomValue(columnIndex, point);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "month")) {
                            if (columnIndex == 0) {
                                return formatYearMonth(point.openInterest,
                                        point.status);
                            } else if (columnIndex == 1) {
                                return formatPrice(symbol, point.last);
                            } else if (getColumnCount() > 1) {
                                return getCustomValue(columnIndex, point);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "quarterly")) {
                            if (columnIndex == 0) {
                                return formatYearMonth(point.openInterest,
                                        point.status);
                            } else if (columnIndex == 1) {
                                return formatPrice(symbol, point.last);
                            } else if (getColumnCount() > 1) {
                                return getCustomValue(columnIndex, point);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "week")) {
                            if (columnIndex == 0) {
                                return formatWeekOfYear(point.openInterest);
                            } else if (columnIndex == 1) {
                                return formatDate(point.openInterest,
                                        point.status);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, point.last);
                            } else if (getColumnCount() > 2) {
                                return getCustomValue(columnIndex, point);
                            }
                        } else if (chart.getSymbolInfo().getInstrument().getType().equals(
                                "intraday") ||
                                chart.getSymbolInfo().getInstrument().getType().equals(
                                        "tick") ||
                                chart.getSymbolInfo().getInstrument().getType().equals(
                                        "volume") ||
                                chart.getSymbolInfo().getInstrument().getType().equals(
                                                "pchange") ||
                                chart.getSymbolInfo().getInstrument().getType().equals(
                                        "prange")) {
                            // All five short-interval types share one layout for spreads, whereas
                            // regular series give each its own branch.
                            if (columnIndex == 0) {
                                return formatDate(point.openInterest,
                                        point.status);
                            } else if (columnIndex == 1) {
                                return formatTime(point.openInterest);
                            } else if (columnIndex == 2) {
                                return formatPrice(symbol, point.last);
                            } else if (getColumnCount() > 2) {
                                return getCustomValue(columnIndex, point);
                            }
                        }
                    }
                    
                    if (chart.getSymbolInfo().getType() == SeriesType.PF) {
                        // PF rows are ColumnData: high and low go to columns 2 and 3, then first
                        // and last go under the previous and next reversal headers.
                        ColumnData column = 
                            (ColumnData)points.get(rowIndex);
                        if (columnIndex == 0) {
                            return formatDate(column.openInterest, 
                            			column.status);
                        } else if (columnIndex == 1) {
                            return formatTime(column.openInterest);
                        } else if (columnIndex == 2) {
                            return formatPrice(symbol, column.high);
                        } else if (columnIndex == 3) {
                            return formatPrice(symbol, column.low);
                        } else if (columnIndex == 4) {
                            return formatPrice(symbol, column.first);
                        } else if (columnIndex == 5) {
                            return formatPrice(symbol, column.last);
                        } else if (getColumnCount() > 5) {
                            return getCustomValue(columnIndex, column);
                        }
                    }
                }
            } catch (Exception error) {
                // Reports with context and returns null, so the exception never reaches the caller
                // asking for the cell.
                ErrorReporter.report(error, getClass(), "Get value at");
                return null;
            }
        }
        return null;
    }

    /**
     * Parses the label stored for this column as indicatorName:valueIndex, so "MA:1" gives
     * indicator MA and value index 1. It then finds that indicator in settings and formats its
     * value for this bar. The price char is the chart's when the indicator shows all values,
     * otherwise the indicator's own. Any Throwable, such as a label without a colon or a
     * non-numeric index, gives an empty string with no report.
     */
    private Object getCustomValue(final int columnIndex,
                                  final PriceBar bar) {
        try {
            // label format is "<indicator name>:<value index>"
            String label = (String) columnLabels.get(columnIndex);
            StringTokenizer st = new StringTokenizer(label, ":");
            String indicatorName = st.nextToken();
            int index = Integer.parseInt(st.nextToken());
            AbstractIndicator indicator =
                    settings.findIndicator(indicatorName);
            char pc = indicator.isShowAll() ? chart.restart() : indicator.getSymbol();

            return formatPrice(pc, indicator.getValueAt(index, bar));

        } catch (Throwable error) {
        }
        return "";
    }

    /**
     * NaN means no value and becomes an empty string before any formatting; otherwise the price
     * char is mapped through priceFormat and passed with the value to PriceConverter. Failures are
     * reported and also give an empty string.
     */
    private String formatPrice(final char priceChar, final double value) {
        try {
            if (Double.isNaN(value)) {
                return "";
            }
            return PriceConverter.formatValue(
                    value, priceFormat.mapChar(priceChar));
        } catch (Exception error) {
            ErrorReporter.report(error, getClass(),
                    "Valid price");
            return "";
        }
    }

    /**
     * Builds the date text from the timestamp through DateTime's own date format; on failure it
     * reports and returns null.
     */
    private String formatDate(final long openInterest, int status) {
        try {
            return (new DateTime(openInterest)).getDateString();
        } catch (Exception error) {
            ErrorReporter.report(error, getClass(),
                            "Crating date representation");
            return null;
        }
    }

    /**
     * Reads week and year from the server calendar and pads single-digit weeks, so week 7 gives
     * "07 / " then the year and week 23 gives "23 / ". The calendar is set to this timestamp,
     * read, and handed back through setServerCalendar, the same sequence formatYearMonth and
     * formatTime follow.
     */
    private String formatWeekOfYear(final long openInterest) {
        try {
            CalendarClock serverCal = CalendarClock.getServerCalendar();
            serverCal.setTimeInMillis(openInterest);
            String dateString = "";
            if (String.valueOf(serverCal.getField(Calendar.WEEK_OF_YEAR)).
                    length() == 1) {
                dateString += "0" + String.valueOf(
                        serverCal.getField(Calendar.WEEK_OF_YEAR)) + " / ";
            } else {
                dateString += String.valueOf(
                        serverCal.getField(Calendar.WEEK_OF_YEAR)) + " / ";
            }
            dateString += 
                String.valueOf(serverCal.getField(Calendar.YEAR));
                
            CalendarClock.setServerCalendar(serverCal);
            
            return dateString;
                       
        } catch (Exception error) {
            ErrorReporter.report(error, getClass(),
                    "Week of the year");
            return null;
        }        
    }
    
    /**
     * A positive status is treated as a day of month: if the timestamp's day is past it, the month
     * is advanced by one before the day is set, so a timestamp on the 20th with status 15 prints
     * the following month. Errors in that step are ignored, and formatting goes on with whatever
     * the calendar then holds. The month field is zero-based, hence the plus one, and it is padded
     * to two digits as in "04 / " followed by the year.
     */
    private String formatYearMonth(final long openInterest, int status) {
        try {
            CalendarClock serverCalendar = CalendarClock.getServerCalendar();
            serverCalendar.setTimeInMillis(openInterest);
            
            if (status > 0) {
                // move to the given day of month
                try {
                    int day = 
                        serverCalendar.getField(Calendar.DAY_OF_MONTH);
                    if (day != status) {
                        if (day > status) {
                            // already past that day, add a month
                            serverCalendar.addToField(Calendar.MONTH, 1);
                        }
                        serverCalendar.setField(Calendar.DAY_OF_MONTH, 
                                status);
                    }
                } 
                catch (Throwable e) {
                    // ignored
                }
            }            
                
            String dateString = "";
            int month = serverCalendar.getField(Calendar.MONTH) + 1;
            if (month < 10) {
                dateString += "0";
            }                   
            dateString += String.valueOf(month) + " / ";
            dateString += 
                String.valueOf(serverCalendar.getField(Calendar.YEAR));

            CalendarClock.setServerCalendar(serverCalendar);
            
            return dateString;
        } catch (Exception error) {
            ErrorReporter.report(error, getClass(),
                    "Get year month");
            return null;
        }
    }

    /**
     * Renders a 12-hour clock with seconds and an AM or PM marker, each followed by a space, so
     * 14:05:09 reads HOUR 2 and gives "02:05:09 PM ". Calendar.HOUR runs from 0 to 11, so 0 is
     * shown as 12 for both midnight and noon.
     */
    private String formatTime(final long openInterest) {
        try {
            CalendarClock serverCal = CalendarClock.getServerCalendar();
            serverCal.setTimeInMillis(openInterest);
            String dateString = "";
            int hours = serverCal.getField(Calendar.HOUR);
            if (hours == 0) {
                hours = 12; // HR0 as HR12
            }
            // hours is 1 to 12 here, so only 1 to 9 get a leading zero.
            if (hours > 0 && hours < 10) {
                dateString = "0" + String.valueOf(hours) + ":";
            } else {
                dateString = String.valueOf(hours) + ":";
            }
            int minutes = serverCal.getField(Calendar.MINUTE);
            if (minutes < 10) {
                dateString += "0";
            }
            dateString += String.valueOf(minutes) + ":";
            int seconds = serverCal.getField(Calendar.SECOND);
            if (seconds < 10) {
                dateString += "0";
            }
            dateString += String.valueOf(seconds) + " ";
            if (serverCal.getField(Calendar.AM_PM) == Calendar.AM) {
                dateString += "AM ";
            } else {
                dateString += "PM ";
            }
            CalendarClock.setServerCalendar(serverCal);
            return dateString;
        } catch (Exception error) {
            ErrorReporter.report(error, getClass(),
                    "Creating time representation");
            return null;
        }
    }
}
