/*
 * Sorts log rows for the table by comparing one field, chosen by matching the column key against
 * the header names from OrderTableColumns.
 */
package CVS.order.log;

import CVS.util.ObjectComparator;

/**
 * Orders LogEntry rows by header name. direction multiplies the result: 1 keeps the natural
 * order and -1 reverses it.
 */
class ColumnComparator implements ObjectComparator {

    private String columnKey = null;
    private int sortDirection = 1;

    public ColumnComparator(String column, int direction){
        columnKey = column;
        sortDirection = direction;
    }

    @Override
    public int compare(Object o1, Object o2) {
        try {
            LogEntry r1 = (LogEntry) o1;
            LogEntry r2 = (LogEntry) o2;
            // With no column key, every pair compares equal, so a sort keeps its current order.
            if (columnKey == null) return 0;
            // Called before any header constant is read in the comparisons below.
            OrderTableColumns.loadHeaders();
            if (columnKey.equals(OrderTableColumns.DATE_TIME_HEADER)) {
                // Example: timestamps 100 and 200 with direction -1 give Long.compare = -1, times
                // -1 = 1, so the later row sorts first; a direction of 0 makes every pair equal.
                return Long.compare(r1.getTimestamp(), r2.getTimestamp()) * sortDirection;
            }
            else if (columnKey.equals(OrderTableColumns.ACCOUNT_HEADER)){
                return r1.getSource().compareTo(r2.getSource()) * sortDirection;
            }
            else if (columnKey.equals(OrderTableColumns.ORDER_HEADER)){
                return (r1.getCategory().compareTo(r2.getCategory())) * sortDirection;
            }
            else if (columnKey.equals(OrderTableColumns.MESSAGE_ID_HEADER)){
                return r1.getTitle().compareTo(r2.getTitle()) * sortDirection;
            }
            else if (columnKey.equals(OrderTableColumns.ENTERED_BY_HEADER)){
                return r1.getText().compareTo(r2.getText()) * sortDirection;
            } else {
                return 0;
            }
        } catch (Exception e) {
            // Any failure, such as a row that is not a LogEntry or a null field, makes the pair
            // compare equal instead of aborting the sort.
            return 0;
        }
    }
}
