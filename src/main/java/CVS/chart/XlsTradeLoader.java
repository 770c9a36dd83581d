package CVS.chart;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.ObjectList;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.Component;
import java.io.File;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

class XlsTradeLoader extends WaitingThread {

    private ObjectList trades;
    private File file;
    private final char priceSeparator;

    public XlsTradeLoader(Component parent, File file, AbstractChart chart,
            ObjectList trades) {

        super(parent, Messages.getMessage("Charts", "id_tbt_exl_message"));

        this.trades = trades;
        this.file = file;
        this.priceSeparator = chart != null ? chart.getSymbol() : '\u0002';
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }

        trades = null;
        file = null;

        super.release();
    }

    @Override
    public void doWork() {

        try {
            Workbook workbook = WorkbookFactory.create(file);

            try {
                // Assume we're working with the first sheet
                Sheet sheet = workbook.getSheetAt(0);
                
                if(sheet == null || sheet.getPhysicalNumberOfRows() == 0) return;

                // Find header row
                Row headerRow = sheet.getRow(0);
                if(headerRow == null) return;

                // Find column indices
                int dateCol = -1;
                int timeCol = -1;
                int lastCol = -1;
                int sizeCol = -1;
                int requiredCols = 0;

                for (int i = 0; i < headerRow.getPhysicalNumberOfCells(); i++) {
                    Cell cell = headerRow.getCell(i);
                    if(cell == null) continue;

                    String value = cell.getStringCellValue();
                    if(value.equalsIgnoreCase("date")){
                        dateCol = i;
                        requiredCols = 1;
                    }else if(value.equalsIgnoreCase("time")){
                        timeCol = i;
                        requiredCols = 1;
                    }else if(value.equalsIgnoreCase("last") ||
                            value.equalsIgnoreCase("trades")){
                        lastCol = i;
                        requiredCols = 1;
                    }else if (value.equalsIgnoreCase("size")){
                        sizeCol = i;
                        requiredCols = 1;
                    }
                }
                
                if(requiredCols == 0){
                    // assume default column order
                    dateCol = 0;
                    timeCol = 1;
                    lastCol = 2;
                    sizeCol = 3;
                }

                // Read data rows (skip header)
                for (int i = (requiredCols != 0) ? 1 : 0; i < sheet.getPhysicalNumberOfRows(); i++) {
                    Row row = sheet.getRow(i);
                    if(row == null) continue;

                    Cell dateCell = dateCol >= 0 && dateCol < row.getPhysicalNumberOfCells() ? row.getCell(dateCol) : null;
                    String date = dateCell == null ? null : dateCell.getStringCellValue();
                    if(date == null || date.isEmpty()) continue;
                    
                    Cell timeCell = timeCol >= 0 && timeCol < row.getPhysicalNumberOfCells() ? row.getCell(timeCol) : null;
                    String time = timeCell == null ? null : timeCell.getStringCellValue();
                    if(time == null || time.isEmpty()) continue;
                    
                    DateTime dt = new DateTime(date + " " + time);
                    
                    Cell lastCell = lastCol >= 0 && lastCol < row.getPhysicalNumberOfCells() ? row.getCell(lastCol) : null;
                    if(lastCell == null) continue;
                    
                    double price;
                    if(lastCell.getCellType() == CellType.NUMERIC){
                        price = lastCell.getNumericCellValue();
                    }else {
                        String last = lastCell.getStringCellValue();
                        if(last == null || last.isEmpty()) continue;
                        price = PriceCodec.parseValue(priceSeparator, last);
                    }
                    if (Double.isNaN(price)) continue;
                    
                    int size = 0;
                    
                    Cell sizeCell = sizeCol >= 0 && sizeCol < row.getPhysicalNumberOfCells() ? row.getCell(sizeCol) : null;
                    if(sizeCell != null && sizeCell.getCellType() == CellType.NUMERIC){
                        size = (int) sizeCell.getNumericCellValue();
                    }else {
                        String sizeS = sizeCell == null ? null : sizeCell.getStringCellValue();
                        if(sizeS != null && !sizeS.isEmpty()){
                            size = Integer.parseInt(sizeS);
                        }
                    }
                    
                    if(size == 0) size = 1;
                    
                    BarData bar = new BarData();
                    bar.price = price;
                    bar.volume = size;
                    bar.flagged = false;
                    bar.time = dt.getMillis();
                    bar.tickCount = dt.getYear();

                    trades.add(bar);
                }

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "load trades from xls: " + file);
            } finally {
                workbook.close();
            }
            
            // make sure trades are sorted by time
            Sorter.sort(trades, new TradeTimeComparator());

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "open xls: " + file);
        }
    }
    
}
