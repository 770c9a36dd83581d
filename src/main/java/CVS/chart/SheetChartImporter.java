/*
 * Checks whether a spreadsheet holds chart price rows, and derives a box size and a reversal
 * amount from them. High, low and previous-reversal columns are found by their localized captions
 * in row 0. Date and time columns are found by cell format in the row after the first non-empty
 * row. isValidSheet collects and sorts the data rows and tags each row with a direction byte that
 * alternates by position. It then computes the box size from the smallest move between rows and
 * the reversal amount from the previous-reversal column. applySelection passes both values on, and
 * canAdvance refuses to continue while either still holds -1.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.EditorField;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.Sorter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

class SheetChartImporter extends ExcelImportStep {
    /**
     * Captions are resolved once per instance, and header cells are matched against them ignoring
     * case.
     */
    private final String highHeaderName = Messages.getMessage("TableHeaders", "id_high");
    private final String lowHeaderName = Messages.getMessage("TableHeaders", "id_low");
    private final String prevRevHeaderName = Messages.getMessage("TableHeaders", "id_prev_rev");
    /**
     * Both stay -1 until isValidSheet gets far enough to set them; canAdvance checks for -1, and
     * applySelection passes on whatever is held.
     */
    private double boxSize = -1;
    private int reversalAmount = -1;
    final EditorField dateField;
    final EditorField timeField;
    final EditorField highField;
    final EditorField lowField;
    final EditorField prevRevField;
    final EditorField nextRevField;
    private final TitledBorder columnsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Header columns"));
    private final ColumnChangeListener changeListener;
    /**
     * Row ordering built from the date and time columns of the sheet last checked; extractRows
     * sorts with it, so isValidSheet creates it first.
     */
    private RowKeyComparator sheetData;
    private final IntComparator intComparator = new IntComparator();

    /**
     * Each field's id is a HeaderType name. addColumnRow and saveFields map that id back to a
     * header through sheetReader.headerFor.
     */
    public SheetChartImporter(String titleMsgsKey, byte mode, String imageName) {
        super(titleMsgsKey, mode, imageName);
        changeListener = new ColumnChangeListener(this);
        dateField = new EditorField(HeaderType.DATE_HEADER_ID.toString());
        dateField.addChangeListener(changeListener);
        timeField = new EditorField(HeaderType.TIME_HEADER_ID.toString());
        timeField.addChangeListener(changeListener);
        highField = new EditorField(HeaderType.HIGH_HEADER_ID.toString());
        highField.addChangeListener(changeListener);
        lowField = new EditorField(HeaderType.LOW_HEADER_ID.toString());
        lowField.addChangeListener(changeListener);
        prevRevField = new EditorField(HeaderType.PREV_REV_HEADER_ID.toString());
        prevRevField.addChangeListener(changeListener);
        nextRevField = new EditorField(HeaderType.NEXT_REV_HEADER_ID.toString());
        nextRevField.addChangeListener(changeListener);
    }

    @Override
    public void handleClose() {
        if (!canClose()) {
            super.handleClose();
        }
    }

    @Override
    boolean isValidSheet(int high, int low, Sheet sheet) {
        // -1 means the high or low caption was not found in row 0.
        if (high == -1 || low == -1) {
            return false;
        }
        // Must be built before extractRows, which sorts by it.
        sheetData = new RowKeyComparator(this.findDateColumn(sheet), this.findTimeColumn(sheet));
        ObjectList dataRows = this.extractRows(sheet);
        if (dataRows == null) {
            return false;
        }
        // The map is empty only when no data rows were collected.
        Map rowsDir = this.buildRowDirections(high, low, dataRows);
        if (rowsDir.isEmpty()) {
            return false;
        }
        boxSize = this.computeBoxSize(rowsDir, dataRows, high, low);
        // A zero or negative box size rejects the sheet.
        if (boxSize <= 0.0) {
            return false;
        }
        // The reversal is counted in boxes, so it needs the box size just found.
        reversalAmount = this.computeReversalAmount(rowsDir, sheet, dataRows, boxSize, high, low);
        return reversalAmount > 0;
    }

    // Finds the first row where the high falls and the low then rises (0), or the low rises and the
    // high then falls (1); rows of that row's parity get this direction, the other rows the opposite one.
    private Map buildRowDirections(int high, int low, ObjectList dataRows) {
        Map rowsDir = new HashMap();
        int rev = -1;
        int I = 0;

        while (I < dataRows.size() - 2) {
            Row r0 = (Row) dataRows.get(I);
            Row r1 = (Row) dataRows.get(I + 1);
            Row r2 = (Row) dataRows.get(I + 2);
            Cell highPrev = r0.getCell(high);
            Cell highNext = r1.getCell(high);
            Cell lowNext = r1.getCell(low);
            Cell lowAfter = r2.getCell(low);
            Cell lowPrev = r0.getCell(low);
            Cell lowNextC = r1.getCell(low);
            Cell highNextC = r1.getCell(high);
            Cell highAfter = r2.getCell(high);
            // A window with any of the eight cells missing is skipped, not treated as a failure.
            if (highPrev != null && highNext != null && lowNext != null && lowAfter != null
                    && lowPrev != null && lowNextC != null && highNextC != null && highAfter != null) {
                double highPrevVal = this.cellToDouble(highPrev);
                double highNextVal = this.cellToDouble(highNext);
                double lowNextVal = this.cellToDouble(lowNext);
                double lowAfterVal = this.cellToDouble(lowAfter);
                double lowPrevVal = this.cellToDouble(lowPrev);
                double lowNextValC = this.cellToDouble(lowNextC);
                double highNextValC = this.cellToDouble(highNextC);
                double highAfterVal = this.cellToDouble(highAfter);
                // Example: highs 10 then 9 and lows 7 then 8 across rows I, I+1 and I+2 give 0.
                if (highPrevVal > highNextVal && lowNextVal < lowAfterVal) {
                    rev = 0;
                    break;
                }
                if (lowPrevVal < lowNextValC && highNextValC > highAfterVal) {
                    rev = 1;
                    break;
                }
            }
            I++;
        }

        // up is the opposite of rev: 1 when rev is 0 or -1, and 0 when rev is 1. With no turn
        // found, rows alternate between -1 and 1, and computeBoxSize skips the -1 rows.
        int up = (rev == 1) ? 0 : 1;

        if (I % 2 == 0) {
            for (int i = 0; i < dataRows.size(); i += 2) {
                rowsDir.put(i, (byte)rev);
            }
            for (int i = 1; i < dataRows.size(); i += 2) {
                rowsDir.put(i, (byte)up);
            }
        } else {
            for (int i = 1; i < dataRows.size(); i += 2) {
                rowsDir.put(i, (byte)rev);
            }
            for (int i = 0; i < dataRows.size(); i += 2) {
                rowsDir.put(i, (byte)up);
            }
        }

        return rowsDir;
    }
    private double cellToDouble(Cell cell) {
        if (cell == null) {
            return Double.NaN;
        } else {
            // Numeric cells are read directly; text cells are parsed with Double.parseDouble,
            // which throws NumberFormatException on non-numeric text.
            return cell.getCellType() == CellType.NUMERIC ? cell.getNumericCellValue() : Double.parseDouble(cell.getStringCellValue());
        }
    }

    // Smallest move between consecutive rows; -1 when it is zero.
    private double computeBoxSize(Map rowsDir, ObjectList dataRows, int high, int low) {
        double minDiff = Double.MAX_VALUE;
        // HashMap keys come in no set order, so positions are sorted to pair each row with the
        // next one.
        ObjectList dirIndexes = this.toSortedList(rowsDir.keySet());

        for (int i = 0; i < dirIndexes.size() - 1; i++) {
            int currIdx = (Integer) dirIndexes.get(i);
            Row currentRow = (Row) dataRows.get(currIdx);
            Row nextRow = (Row) dataRows.get((Integer) dirIndexes.get(i + 1));
            // Direction 0 measures the drop in high to the next row, direction 1 the rise in low.
            // Highs 10 then 9.5 give 0.5, lows 7 then 7.25 give 0.25, so with only these two pairs
            // the box is 0.25.
            if (((Byte) rowsDir.get(currIdx)).equals((byte) 0)) {
                Cell currHigh = currentRow.getCell(high);
                Cell nextHigh = nextRow.getCell(high);
                double diff = cellToDouble(currHigh) - cellToDouble(nextHigh);
                if (minDiff > diff) {
                    minDiff = diff;
                }
            } else if (((Byte) rowsDir.get(currIdx)).equals((byte) 1)) {
                Cell nextLow = nextRow.getCell(low);
                Cell currLow = currentRow.getCell(low);
                double diff = cellToDouble(nextLow) - cellToDouble(currLow);
                if (minDiff > diff) {
                    minDiff = diff;
                }
            }
        }

        return minDiff == 0.0 ? -1.0 : minDiff;
    }

    // Smallest positive number of boxes between a row's extreme and the next row's previous reversal value;
    // -1 when there is none.
    private int computeReversalAmount(Map rowsDir, Sheet sheet, ObjectList dataRows, double boxSize, int high, int low) {
        int minAmount = Integer.MAX_VALUE;
        int prevRevCol = this.findColumn(sheet, prevRevHeaderName);
        if (prevRevCol == -1) {
            return -1;
        } else {
            ObjectList dirIndexes = this.toSortedList(rowsDir.keySet());

            for (int i = 0; i < dirIndexes.size() - 1; i++) {
                int currIdx = (Integer) dirIndexes.get(i);
                Row currentRow = (Row) dataRows.get(currIdx);
                Row nextRow = (Row) dataRows.get((Integer) dirIndexes.get(i + 1));
                if (((Byte) rowsDir.get(currIdx)).equals((byte) 0)) {
                    Cell currHigh = currentRow.getCell(high);
                    Cell nextPrevRev = nextRow.getCell(prevRevCol);
                    // The cast truncates toward zero: a high of 10, a next previous-reversal of
                    // 8.4 and a box of 0.5 give 3.2, which counts as 3.
                    int reversal = (int) ((this.cellToDouble(currHigh) - this.cellToDouble(nextPrevRev)) / boxSize);
                    // Only positive counts are kept, so moves against the expected direction are
                    // ignored.
                    if (reversal < minAmount && reversal > 0) {
                        minAmount = reversal;
                    }
                } else if (((Byte) rowsDir.get(currIdx)).equals((byte) 1)) {
                    Cell nextPrevRev2 = nextRow.getCell(prevRevCol);
                    Cell currLow = currentRow.getCell(low);
                    // Mirror case for direction 1, measuring from the low up to the next row's
                    // previous-reversal value.
                    int reversal = (int) ((this.cellToDouble(nextPrevRev2) - this.cellToDouble(currLow)) / boxSize);
                    if (reversal < minAmount && reversal > 0) {
                        minAmount = reversal;
                    }
                }
            }

            return minAmount == Integer.MAX_VALUE ? -1 : minAmount;
        }
    }

    @Override
    void applySelection(OverlaySettings result) {
        // Values are passed as held, including -1 when isValidSheet has not set them.
        result.setScaledValues(this.contract, this.boxSize, this.reversalAmount, this.filePath, this.sheetReader.getColumnTypes());
    }

    @Override
    int findHeaderRow(Sheet excelSheet) {
        // Returns the column index in row 0 whose text equals the high caption ignoring case, or
        // -1. Each header cell up to the last one must be a present text cell, since
        // getStringCellValue is called on it.
        int high = -1;
        Row rowHeader = excelSheet.getRow(0);

        for (int i = 0; i < rowHeader.getLastCellNum(); i++) {
            Cell cel = rowHeader.getCell(i);
            String cellValue = cel.getStringCellValue();
            if (cellValue.equalsIgnoreCase(highHeaderName)) {
                high = i;
                break;
            }
        }

        return high;
    }

    @Override
    int findDataRow(Sheet excelSheet) {
        // Same scan of row 0 as findHeaderRow, for the low caption.
        int low = -1;
        Row rowHeader = excelSheet.getRow(0);

        for (int i = 0; i < rowHeader.getLastCellNum(); i++) {
            Cell cel = rowHeader.getCell(i);
            String cellValue = cel.getStringCellValue();
            if (cellValue.equalsIgnoreCase(lowHeaderName)) {
                low = i;
                break;
            }
        }

        return low;
    }

    /**
     * Same scan for any caption; computeReversalAmount uses it to find the previous-reversal
     * column.
     */
    private int findColumn(Sheet excelSheet, String searchText) {
        int prevRev = -1;
        Row rowHeader = excelSheet.getRow(0);

        for (int i = 0; i < rowHeader.getLastCellNum(); i++) {
            Cell cel = rowHeader.getCell(i);
            String cellValue = cel.getStringCellValue();
            if (cellValue.equalsIgnoreCase(searchText)) {
                prevRev = i;
                break;
            }
        }

        return prevRev;
    }

    @Override
    protected boolean canAdvance() {
        // Checks run in order: both derived values must be set, then the superclass check must
        // pass, so nothing is saved or cached for a sheet that failed.
        if (boxSize != -1.0 && reversalAmount != -1 && super.canAdvance()) {
            // In import mode 1 the edited column headers are written back before the column types
            // are read, so the cached types reflect the edits.
            if (importMode == 1) {
                saveFields(dateField, timeField, highField, lowField, prevRevField, nextRevField);
            }

            ObjectListView p = sheetReader.getColumnTypes();
            if (p == null) {
                return false;
            } else {
                // Column types are cached in IntervalRegistry under an empty key and the import
                // mode.
                IntervalRegistry.getInstance().putCachedPage("", importMode, p);
                return true;
            }
        } else {
            return false;
        }
    }

    private ObjectList extractRows(Sheet excelSheet) {
        int maxAllowed = maxRows - 10;
        if (excelSheet.getPhysicalNumberOfRows() < maxAllowed) {
            return null;
        } else {
            int dateCol = this.findDateColumn(excelSheet);
            int timeCol = this.findTimeColumn(excelSheet);
            if (dateCol != -1 && timeCol != -1) {
                ObjectList dataRows = new ObjectList(1);

                // Starts at row 1 to skip the header and stops one short of the last physical row,
                // because each row is compared with the one after it; at most maxAllowed plus one
                // rows are collected.
                for (int rowIndex = 1; rowIndex < excelSheet.getPhysicalNumberOfRows() - 1 && dataRows.size() <= maxAllowed; rowIndex++) {
                    Row row = excelSheet.getRow(rowIndex);
                    Row nextRow = excelSheet.getRow(rowIndex + 1);
                    String dateCell = row.getCell(dateCol).getStringCellValue();
                    String timeCell = row.getCell(timeCol).getStringCellValue();
                    // Times are padded so the current and next rows' texts share one form before
                    // their DateTime values are compared.
                    if (timeCell != null) {
                        timeCell = this.normalizeTime(timeCell);
                    }

                    DateTime currentDate = new DateTime(dateCell + " " + timeCell);
                    String dateCellNext = nextRow.getCell(dateCol).getStringCellValue();
                    String timeCellNext = nextRow.getCell(timeCol).getStringCellValue();
                    if (timeCellNext != null) {
                        timeCellNext = this.normalizeTime(timeCellNext);
                    }


                    if (currentDate.equals(new DateTime(dateCellNext + " " + timeCellNext))) {
                        dataRows.clear();
                    } else {
                        dataRows.add(row);
                    }
                }


                // Rows are sorted with sheetData, which isValidSheet builds from the date and time
                // columns.
                Sorter.sort(dataRows, sheetData);

                return dataRows;
            } else {
                return null;
            }
        }
    }
    private ObjectList toSortedList(Set set){
        // Copies the Integer keys and sorts them ascending with intComparator; a key that is not
        // an Integer throws ClassCastException.
        ObjectList toReturn= new ObjectList(1);
        
        for (Integer entry:(Set<Integer>)set){
            toReturn.add(entry);
        }
        
        CVS.util.Sorter.sort(toReturn,intComparator);
        
        return toReturn;
    }
    // Pads a time to hours:minutes:seconds; null when the text is not a time.
    private String normalizeTime(String timeCell) {
        if (timeCell == null) return null;
        timeCell = timeCell.trim();
        String toReturn = null;
        // A bare hours:minutes text also matches the seconds pattern, because its seconds group is
        // optional, so the shorter patterns are tried first to pad it.
        String hoursMinutesSeconds = "\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*";
        String hoursMinutes = "\\d{1,2}?:\\d{1,2}?( [APap][mM])*";
        String justHours = "\\d{1,2}?( [APap][mM])*";
        // For example, "9" becomes "9:00:00".
        if (Pattern.matches(justHours, timeCell)) {
            toReturn = timeCell.concat(":00:00");
        } else if (Pattern.matches(hoursMinutes, timeCell)) {
            // "9:30" becomes "9:30:00", and "9:30 PM" becomes "9:30:00 PM", since only the leading
            // digits are rewritten.
            toReturn = timeCell.replaceFirst("^(\\d{1,2}:\\d{1,2})", "$1:00");
        } else if (Pattern.matches(hoursMinutesSeconds, timeCell)) {
            toReturn = timeCell;
        }

        return toReturn;
    }

    @Override
    void layoutColumns(ComponentPanel side, int dateCol, int timeCol) {
        // The panel is cleared before it is rebuilt, so repeated calls do not stack rows.
        side.removeAll();
        side.setBorder(null);
        this.validate();
        // The date and time fields are disabled here; addColumnRow may disable other fields too.
        dateField.setEnabled(false);
        timeField.setEnabled(false);
        // With no date column only a console message is written, and the panel stays empty and
        // without a border.
        if (dateCol == -1) {
            ConsoleLogger.println("Date column or Time column -1!");

        } else{
            this.addColumnRow(dateField, "Date column", side);
            this.addColumnRow(timeField, "Time column", side);
            this.addColumnRow(highField, "High column", side);
            this.addColumnRow(lowField, "Low column", side);
            this.addColumnRow(prevRevField, "Prev rev column", side);
            this.addColumnRow(nextRevField, "Next rev column", side);
            columnsBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            side.setBorder(columnsBorder);
            // Fires the listener once by hand so it runs on the freshly filled field values.
            changeListener.actionPerformed("");
            side.validate();
            // The panel width is fixed to its preferred width after validation has computed it.
            side.setPanelWidth(side.getPreferredSize().width);
            this.validate();
            this.repaint();
        }
    }

    @Override
    boolean hasColumnText() {
        return hasAnyText(dateField, timeField, highField, lowField, prevRevField, nextRevField);
    }

    private boolean hasAnyText(EditorField... fields) {
        for (EditorField f : fields) {
            if (!f.getText().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void addColumnRow(EditorField ef, String labelId, ComponentPanel panel) {
        HeaderType headerId = sheetReader.getHeaderType(ef.getFieldName());
        // Month-year, date, time and week-year headers are disabled for editing.
        if (headerId == HeaderType.MONTH_YEAR_HEADER_ID ||
                headerId == HeaderType.DATE_HEADER_ID ||
                headerId == HeaderType.TIME_HEADER_ID ||
                headerId == HeaderType.WEEK_YEAR_HEADER) {
            ef.setEnabled(false);
        }

        // The field starts with the header's current value from sheetReader.
        ef.setText(sheetReader.getHeaderValue(headerId));
        ComponentPanel rowPanel = this.createFieldRow(labelId, ef);
        panel.add(rowPanel);
        panel.add(Box.createVerticalStrut(5));
    }

    private ComponentPanel createFieldRow(String labelId, EditorField field) {
        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(labelFont);
        ComponentPanel panel = new ComponentPanel();
        panel.setBackground(Color.white);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel label = new JLabel(Messages.getMessage("Charts", labelId));
        label.setFont(labelFont);
        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        // Fields are ten W widths wide and the font height plus 5 tall, the same sizing
        // ChartEntryForm uses.
        field.setFixedSize(new Dimension(metrics.stringWidth("W") * 10, metrics.getHeight() + 5));
        field.setFont(labelFont);
        panel.add(field);
        return panel;
    }

    final int findDateColumn(Sheet excelSheet) {
        // The first non-empty row is treated as the header, so the row after it is taken as the
        // first data row, and that row must exist.
        int firstDataRow = this.findFirstDataRow(excelSheet) + 1;
        Row row = excelSheet.getRow(firstDataRow);

        for (int col = 0; col < row.getLastCellNum(); col++) {
            Cell cell = row.getCell(col);
            // A numeric cell with a date format is preferred over any text pattern.
            if (cell != null && cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
                return col;
            }
        }

        // Text patterns are tried from most to least specific. First comes two digits,
        // punctuation, two digits, punctuation, four digits. Then the same with a two-digit year,
        // and then the spaced-slash forms ending in four or two digits.
        int toReturn = this.findMatchingCell("\\d{2}\\p{Punct}\\d{2}\\p{Punct}\\d{4}", row);
        if (toReturn < 0) {
            // The colon is excluded so that time texts such as 12:30:45 are not taken for dates.
            toReturn = this.findMatchingCell("\\d{2}[\\p{Punct}&&[^:]]\\d{2}[\\p{Punct}&&[^:]]\\d{2}", row);
        }

        if (toReturn < 0) {
            toReturn = this.findMatchingCell("\\d{2} / \\d{4}", row);
        }

        if (toReturn < 0) {
            toReturn = this.findMatchingCell("\\d{2} / \\d{2}", row);
        }

        return toReturn;
    }

    private int findTimeColumn(Sheet excelSheet) {
        int firstDataRow = this.findFirstDataRow(excelSheet) + 1;
        Row firstDataRowContent = excelSheet.getRow(firstDataRow);
        // Uses normalizeTime's hours:minutes:seconds pattern, which also matches hours:minutes
        // because the seconds group is optional.
        return this.findMatchingCell("\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*", firstDataRowContent);
    }

    private int findMatchingCell(String regExp, Row row) {
        int result = -1;

        // Iterating a Row visits only cells that exist, and only text cells are tested; the first
        // match found wins.
        for (Cell c : row) {
            if (c != null && c.getCellType() == CellType.STRING) {
                String value = c.getStringCellValue().trim();
                if (value.matches(regExp)) {
                    result = c.getColumnIndex();
                    break;
                }
            }
        }

        return result;
    }

    private int findFirstDataRow(Sheet excelSheet) {

        int rowIndex = -1;

        // Returns the sheet index of the first row that has any cells, or -1 for a sheet with no
        // such row.
        for (Row row : excelSheet) {
            if (row != null && row.getPhysicalNumberOfCells() > 0) {
                rowIndex = row.getRowNum();
                break;
            }
        }

        return rowIndex;
    }

    private void saveFields(EditorField... fields) {
        for (EditorField ef : fields) {
            HeaderType hdr = sheetReader.getHeaderType(ef.getFieldName());
            // Writes each field's text into sheetReader as the column header for that field's
            // header type.
            sheetReader.updateColumn(hdr, ef.getText());
        }
    }
}
