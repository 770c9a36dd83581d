package CVS.orders.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.dom.connection.CVSOrder;
import CVS.i18n.Messages;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.TradingMode;
import CVS.order.columns.OrderColumn;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.text.codec.BuySellCodec;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Orders placed from a spreadsheet file on the stand-in's paper account: a sheet laid
 * out as the monitor's export for import writes it, read by PlaceOrdersFromExcelPanel over the
 * monitor's column headers; a row of zero quantity is left out, the others are placed.
 */
class PaperOrdersFromSpreadsheetTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theSheetsOrdersArePlacedAndAZeroQuantityRowIsLeftOut() throws Exception {
        OrderColumn[] columns = {OrderColumn.ACCOUNT_NR, OrderColumn.ORDER_NR, OrderColumn.STATUS, OrderColumn.SIDE,
            OrderColumn.QUANTITY, OrderColumn.CONTRACT, OrderColumn.ORDER_TYPE, OrderColumn.PRICE, OrderColumn.LIFETIME};
        String working = OrderTextFormatter.describeOrderStatus(OrderStatus.NEW_ORDER);
        String limit = BuySellCodec.encodeOrderType(OrderType.LIMIT);
        String day = Messages.getMessage("OrderEntry", "Day");
        String buy = Messages.getMessage("OrderEntry", "Buy");
        Object[][] rows = {{"P1001", "X1", working, buy, 2, "ESH27", limit, "6100.00", day},
            {"P1001", "X2", working, Messages.getMessage("OrderEntry", "Sell"), 1, "CLG27", limit, "75.00", day},
            {"P1001", "X3", working, buy, 0, "ESH27", limit, "6100.00", day}};
        Path file = workingFolder.resolve("orders.xlsx");
        ArrayList<String> headers = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
            Sheet sheet = workbook.createSheet("Working Orders");
            Row header = sheet.createRow(0);
            for (int i = 0; i < columns.length; i++) {
                headers.add(columns[i].getHeader());
                header.createCell(i).setCellValue(columns[i].getHeader());
            }
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                for (int i = 0; i < columns.length; i++) {
                    if (rows[r][i] instanceof Integer) {
                        row.createCell(i).setCellValue((Integer) rows[r][i]);
                    } else {
                        row.createCell(i).setCellValue((String) rows[r][i]);
                    }
                }
            }
            workbook.write(out);
        }
        PlaceOrdersFromExcelPanel[] panel = new PlaceOrdersFromExcelPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new PlaceOrdersFromExcelPanel(headers));
        LoadFromExcelAction load = new LoadFromExcelAction(panel[0], file.toString());
        load.start();  // as the file chooser's Open does
        load.join(30000);
        assertEquals(2, panel[0].orders.size(), "the zero quantity row is left out");

        panel[0].placeOrders();  // as Place Orders does
        for (int i = 0; i < 400 && paper.getOrdersManager().getOrders(null).size() < 2; i++) {
            Thread.sleep(50);
        }
        StringBuilder placed = new StringBuilder();
        for (Object order : paper.getOrdersManager().getOrders(null)) {
            CVSOrder o = (CVSOrder) order;
            placed.append(o.getBuySell()).append(' ').append(o.getTotalQty()).append(' ').append(o.getContract().getName())
                    .append(" @").append(o.getPrice()).append(';');
        }
        assertTrue(placed.toString().contains("BUY 2 ESH27 @6100.0;"), placed::toString);
        assertTrue(placed.toString().contains("SELL 1 CLG27 @75.0;"), placed::toString);
    }

    /** A blank line between the rows (absent from the file) ends no import. */
    @Test
    void rowsPastABlankLineAreRead() throws Exception {
        OrderColumn[] columns = {OrderColumn.ACCOUNT_NR, OrderColumn.STATUS, OrderColumn.SIDE, OrderColumn.QUANTITY,
            OrderColumn.CONTRACT, OrderColumn.PRICE};
        String working = OrderTextFormatter.describeOrderStatus(OrderStatus.NEW_ORDER);
        String buy = Messages.getMessage("OrderEntry", "Buy");
        Object[][] rows = {{"P1001", working, buy, 2, "ESH27", "6100.00"}, null, {"P1001", working, buy, 1, "CLG27", "75.00"}};
        Path file = workingFolder.resolve("gap.xlsx");
        ArrayList<String> headers = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
            Sheet sheet = workbook.createSheet("Working Orders");
            Row header = sheet.createRow(0);
            for (int i = 0; i < columns.length; i++) {
                headers.add(columns[i].getHeader());
                header.createCell(i).setCellValue(columns[i].getHeader());
            }
            for (int r = 0; r < rows.length; r++) {
                Row row = rows[r] == null ? null : sheet.createRow(r + 1);
                for (int i = 0; row != null && i < columns.length; i++) {
                    if (rows[r][i] instanceof Integer) {
                        row.createCell(i).setCellValue((Integer) rows[r][i]);
                    } else {
                        row.createCell(i).setCellValue((String) rows[r][i]);
                    }
                }
            }
            workbook.write(out);
        }
        PlaceOrdersFromExcelPanel[] panel = new PlaceOrdersFromExcelPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new PlaceOrdersFromExcelPanel(headers));
        panel[0].importOrders(file.toString());  // as the file chooser's Open does
        assertEquals(2, panel[0].orders.size(), "the row past the blank line is read");
    }
}
