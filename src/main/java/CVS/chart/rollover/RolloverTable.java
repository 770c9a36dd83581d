/*
 * Builds the four-row, two-column text of a rollover detail box: localized captions in column 0,
 * values in column 1. The date, the from and to contracts and the settlement price come from the
 * given RolloverInputs and formatter. The table is fixed once built; release empties it so getCell
 * returns null.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.StringBuilderPool;

import java.util.Calendar;

public class RolloverTable extends LifecycleObject {

    private int rowCount, columnCount;


    private String[][] cells;

    public RolloverTable(RolloverInputs series, RolloverFormatter formatter) {
        super();

        rowCount = 4;
        columnCount = 2;

        cells = new String[rowCount][columnCount];

        //  rollover info
        cells[0][0] = Messages.getMessage("Charts", "id_rollover");
        // The open interest value is read as a time in milliseconds and the status as the day of
        // month to move it to.
        cells[0][1] = formatDate(series.getDataset().openInterest, series.getDataset().status);

        //  rolled from
        cells[1][0] = Messages.getMessage("Charts", "id_from");
        cells[1][1] = series.getPrimaryAxis().getMonthName() + " " +
                series.getPrimaryFormat().getYear();

        //  rolled to
        cells[2][0] = Messages.getMessage("Charts", "id_to");
        cells[2][1] = series.getSecondaryAxis().getMonthName() + " " +
                series.getSecondaryFormat().getYear();

        //  settlement price
        cells[3][0] = Messages.getMessage("Charts", "id_settlement");
        // Only the settlement price goes through the caller's formatter; the other values are
        // built here.
        cells[3][1] = formatter.format(series.getDataset().prevSettlement);
    } // constructor

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } // if
        rowCount = 0;
        columnCount = 0;
        cells = null;
        super.release();
    } // release

    /**
     * When status is 1 to 31, moves forward one day at a time until the day of month equals
     * status, possibly across month ends. Example: the 28th with status 2 ends on the 2nd of the
     * next month. Any other status keeps the time as given.
     */
    private String formatDate(long time, int status) {
        CalendarClock yesterday = CalendarClock.getServerCalendar();
        yesterday.setTimeInMillis( time );
        // move forward one day at a time until the day of month matches
        int day = yesterday.getField(Calendar.DAY_OF_MONTH);
        if ( status > 0 && status <= 31 ) {
            while ( day != status ) {
                yesterday.addToField(Calendar.DAY_OF_MONTH, 1);
                day = yesterday.getField(Calendar.DAY_OF_MONTH);
            } // while
            time = yesterday.getTimeInMillis();
        } // if
        // Stores the moved calendar back as the server calendar.
        CalendarClock.setServerCalendar( yesterday );
        DateTime stamp = new DateTime( time );
        StringBuilder time2 = StringBuilderPool.borrow();
        // Year is padded to two digits only when below 10; the month name is looked up as a key in
        // the General messages.
        if ( stamp.getYear() < 10 ) {
            time2.append("0");
        } // if
        time2.append(stamp.getYear());
        time2.append(" ");
        time2.append(Messages.getMessage( "General", stamp.getMonthName() ));
        time2.append(" ");
        time2.append(stamp.getDay());
        String result = time2.toString();
        StringBuilderPool.recycle(time2);
        return result;
    } // formatDate

    public int getRowCount() { return rowCount; }
    public int getColumnCount() { return columnCount; }

    /**
     * Returns null after release or for a row or column outside the table, so callers can skip
     * such cells.
     */
    public String getCell(int row, int column) {
        if (cells == null) {
            return null;
        } // if
        if (rowCount <= row || row < 0) {
            return null;
        } // if
        if (columnCount <= column || column < 0) {
            return null;
        } // if
        return cells[row][column];
    } // getCell

} // class RolloverTable
