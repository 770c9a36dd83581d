package CVS.order.entry.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.StockContractParser;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderPreviewPanel;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order preview, as the place-order action opens it for a paper order on the stand-in: the
 * modern layout (the default) for a future, the stocks preview for a stock.
 */
class OrderPreviewTest {

    @TempDir
    static Path workingFolder;

    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        Account paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        api.getPaperBook();
        account = (AccountDescription) paper.getAccounts().get(0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static ModernPreviewContent preview(Container root) {
        return (ModernPreviewContent) find(root, ModernPreviewContent.class);
    }

    private static Component find(Container root, Class<?> kind) {
        for (Component c : root.getComponents()) {
            Component found = kind.isInstance(c) ? c : c instanceof Container ? find((Container) c, kind) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static OrderPreviewPanel limitOrderPreview() {
        return limitOrderPreview(ContractFactory.getInstance().findContract("ESH27"), 6100.00);
    }

    private static OrderPreviewPanel limitOrderPreview(Contract contract, double price) {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(contract);
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(price);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_UNKNOWN);  // a console build gives its editors no font
        return new OrderPreviewPanel(account, ticket, 3, new OrderEvent(account.getDescriptor(), "test", "user action", "Order Preview Test"));
    }

    @Test
    void theLimitPriceComesBackWhenTheTypeGoesToMarketAndBackToLimit() throws Exception {
        double[] price = new double[2];
        SwingUtilities.invokeAndWait(() -> {
            ModernPreviewContent preview = preview(limitOrderPreview());
            // the user picks Market, then Limit again: each pick refreshes the preview from its fields
            preview.orderTypeField.setOrderType(OrderType.MKT);
            preview.refreshFromFields();
            price[0] = preview.priceFields[0].getValue();
            preview.orderTypeField.setOrderType(OrderType.LIMIT);
            preview.refreshFromFields();
            price[1] = preview.priceFields[0].getValue();
        });
        assertTrue(Double.isNaN(price[0]), "a market order has no price");
        assertEquals(6100.00, price[1]);
    }

    @Test
    void enterInThePriceFieldSubmitsThePreview() throws Exception {
        OrderPreviewPanel[] window = new OrderPreviewPanel[1];
        SwingUtilities.invokeAndWait(() -> window[0] = limitOrderPreview());
        Thread.sleep(1000);  // the preview first refreshes itself from the order-entry timer
        SwingUtilities.invokeAndWait(() -> {
            JComponent field = preview(window[0]).priceFields[0].field;
            for (KeyListener keys : field.getKeyListeners()) {  // the field has no focus off screen
                keys.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        for (int i = 0; i < 100 && !window[0].isPreviewEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(window[0].isPreviewEnabled(), "submitted");
    }

    @Test
    void submitConfirmsTheStocksPreviewToItsWindow() throws Exception {
        OrderPreviewPanel[] window = new OrderPreviewPanel[1];
        SwingUtilities.invokeAndWait(() -> window[0] = limitOrderPreview(StockContractParser.parseStockContract("S.AAPL"), 230.00));
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> ((PreviewStocksContent) find(window[0], PreviewStocksContent.class)).actionPerformed("Submit"));
        for (int i = 0; i < 100 && !window[0].isPreviewEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(window[0].isPreviewEnabled(), "submitted");
    }

    @Test
    void uncheckingCareKeepsTheStockOrdersType() throws Exception {
        OrderType[] type = new OrderType[1];
        SwingUtilities.invokeAndWait(() -> {
            PreviewStocksContent preview = (PreviewStocksContent) find(limitOrderPreview(StockContractParser.parseStockContract("S.AAPL"), 230.00), PreviewStocksContent.class);
            preview.statusBar.setCareSelected(true, true);  // the user checks care, then unchecks it
            preview.statusBar.setCareSelected(false, true);
            type[0] = preview.order.getOrderType();
        });
        assertEquals(OrderType.LIMIT, type[0]);
    }
}
