package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chart over an imported Excel sheet (ExcelChartBase), with the column types that the import
 * wizard caches for it.
 */
class ExcelChartImportTest {

    @TempDir
    Path folder;

    private static void addRow(Sheet sheet, int index, String date, String time, double last) {
        Row row = sheet.createRow(index);
        row.createCell(0).setCellValue(date);
        row.createCell(1).setCellValue(time);
        row.createCell(2).setCellValue(last);
    }

    @Test
    void aBlankRowIsSkippedAndMorningTimesStayInTheMorning() throws Exception {
        File file = folder.resolve("ticks.xlsx").toFile();
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Date");
            header.createCell(1).setCellValue("Time");
            header.createCell(2).setCellValue("Last");
            addRow(sheet, 1, "03/10/2027", "9:30 AM", 100);
            addRow(sheet, 3, "03/10/2027", "9:31 AM", 101);
            workbook.write(out);
        }
        ObjectList columns = new ObjectList(3);
        columns.add(HeaderType.DATE_HEADER_ID);
        columns.add(HeaderType.TIME_HEADER_ID);
        columns.add(HeaderType.LAST_HEADER_ID);
        IntervalRegistry.getInstance().putCachedPage("tick", (byte) 0, columns.getView());
        DataSource2 source = new DataSource2();
        source.setType(DataSourceType.XLS_FILE);
        source.getXlsSource().setFile(file.getPath());
        source.getXlsSource().setResolution("tick");

        TickChart chart = new TickChart(new ChartDescriptor("ESH27", "tick", 1, null), source, new ChartSettings2());
        chart.prepareLoad(null);

        SeriesCollection bars = chart.getBars();
        assertEquals(2, bars.size());
        assertEquals(101.0, bars.get(1).last);
        assertEquals("09:30:00 am", new DateTime(bars.get(0).openInterest).getTimeString());
    }

    @Test
    void aRowsTimeKeepsTheDayAndYearOfItsDate() throws Exception {
        File file = folder.resolve("dated.xlsx").toFile();
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Date");
            header.createCell(1).setCellValue("Time");
            header.createCell(2).setCellValue("Last");
            addRow(sheet, 1, "03/10/2027", "10:15 AM", 100);
            workbook.write(out);
        }
        ObjectList columns = new ObjectList(3);
        columns.add(HeaderType.DATE_HEADER_ID);
        columns.add(HeaderType.TIME_HEADER_ID);
        columns.add(HeaderType.LAST_HEADER_ID);
        IntervalRegistry.getInstance().putCachedPage("tick", (byte) 0, columns.getView());
        DataSource2 source = new DataSource2();
        source.setType(DataSourceType.XLS_FILE);
        source.getXlsSource().setFile(file.getPath());
        source.getXlsSource().setResolution("tick");

        TickChart chart = new TickChart(new ChartDescriptor("ESH27", "tick", 1, null), source, new ChartSettings2());
        chart.prepareLoad(null);

        DateTime time = new DateTime(chart.getBars().get(0).openInterest);
        assertEquals(2027, time.getYear());
        assertEquals(10, time.getDay());
    }

    @Test
    void aHeaderBelowABlankFirstRowIsMapped() throws Exception {
        try (Workbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(1);
            header.createCell(0).setCellValue("Date");
            header.createCell(1).setCellValue("Time");
            header.createCell(2).setCellValue("Last");
            addRow(sheet, 2, "03/10/2027", "9:30 AM", 100);

            SheetHeaderMapper mapper = new SheetHeaderMapper(sheet);

            assertEquals(HeaderType.DATE_HEADER_ID, mapper.getColumnTypes().get(0));
            assertEquals(HeaderType.TIME_HEADER_ID, mapper.getColumnTypes().get(1));
        }
    }

    @Test
    void aDateColumnWithABlankHeaderIsMappedAsTheDate() throws Exception {
        try (Workbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(1).setCellValue("Time");
            header.createCell(2).setCellValue("Last");
            addRow(sheet, 1, "03/10/2027", "9:30 AM", 100);

            SheetHeaderMapper mapper = new SheetHeaderMapper(sheet);

            assertEquals(HeaderType.DATE_HEADER_ID, mapper.getColumnTypes().get(0));
        }
    }

    @Test
    void tradesWithNumericSizesAreAllLoadedForThePlayer() throws Exception {
        File file = folder.resolve("trades.xlsx").toFile();
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Date");
            header.createCell(1).setCellValue("Time");
            header.createCell(2).setCellValue("Last");
            header.createCell(3).setCellValue("Size");
            addRow(sheet, 1, "03/10/2027", "09:30:00", 100);
            sheet.getRow(1).createCell(3).setCellValue(5);
            addRow(sheet, 2, "03/10/2027", "09:31:00", 101);
            sheet.getRow(2).createCell(3).setCellValue(7);
            workbook.write(out);
        }
        TradeLoader loader = new TradeLoader(new DataSourceChoice(true, file), null);
        loader.loadTrades(null);

        assertEquals(2, loader.getTrades().size());
        assertEquals(7, ((BarData) loader.getTrades().get(1)).volume);
    }

    @Test
    void aPointAndFigureSheetWithoutAReversalIsRefused() throws Exception {
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        String[] header = {"Date", "Time", Messages.getMessage("TableHeaders", "id_high"),
                Messages.getMessage("TableHeaders", "id_low"), Messages.getMessage("TableHeaders", "id_prev_rev")};
        Row first = sheet.createRow(0);
        for (int col = 0; col < header.length; col++) {
            first.createCell(col).setCellValue(header[col]);
        }
        // highs and lows that fall and rise by two, each previous reversal at the extreme of the row
        // before it: no row reverses by a box or more
        for (int i = 0; i < 15; i++) {
            Row row = sheet.createRow(i + 1);
            row.createCell(0).setCellValue(String.format("03/%02d/2027", 1 + i));
            row.createCell(1).setCellValue("16:00");
            row.createCell(2).setCellValue(i % 2 == 0 ? 110 : 108);
            row.createCell(3).setCellValue(i % 2 == 0 ? 100 : 98);
            row.createCell(4).setCellValue(i % 2 == 0 ? 98 : 110);
        }
        // the point and figure step of the import wizard, as ChartImportWizard builds it
        SheetChartImporter[] step = new SheetChartImporter[1];
        SwingUtilities.invokeAndWait(() -> step[0] = new SheetChartImporter("Welcome", (byte) 1, null));
        assertFalse(step[0].loadWorkbook(folder.resolve("pf.xlsx").toFile(), workbook));
    }
}
