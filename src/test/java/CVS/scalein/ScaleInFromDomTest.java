package CVS.scalein;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.IcebergOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.Market;
import CVS.r.order.MultiLegOrder;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scale-in from the Depth Of Market: a click at a price in "Place Scale-In Limit Orders" mode opens the
 * scale-in limit dialog, whose confirmed legs the DOM hands to ScaleInOrderPlacer; they are placed on the stand-in's
 * paper account, one limit order a tick apart from the clicked price.
 */
class ScaleInFromDomTest {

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
    void aCentTickBuildsIcebergLegsOnTheTickGrid() throws Exception {
        AccountDescription account = (AccountDescription) OrderEntryAPI.getInstance().getAccounts(TradingMode.PAPER).first();
        ScaleInIcebergDialog[] dialog = new ScaleInIcebergDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ScaleInIcebergDialog(account, ContractFactory.getInstance().findContract("CLG27"),
                Side.SELL, 71.42, Market.DEFAULT, ScaleInSettings.acquire()));
        StringBuilder prices = new StringBuilder();
        for (Object leg : dialog[0].createClientOrders()) {
            prices.append(((IcebergOrder) leg).getPrice()).append(' ');
        }
        assertTrue(prices.toString().equals("71.42 71.43 71.44 71.45 71.46 "), prices::toString);
    }

    @Test
    void theScaleInLimitDialogsLegsArePlacedOnThePaperAccount() throws Exception {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        for (int i = 0; i < 400 && api.getAccounts(TradingMode.PAPER).size() == 0; i++) {
            Thread.sleep(50);
        }
        AccountDescription account = (AccountDescription) api.getAccounts(TradingMode.PAPER).first();
        ScaleInLimitDialog[] dialog = new ScaleInLimitDialog[1];
        ScaleInSettings settings = ScaleInSettings.acquire();
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ScaleInLimitDialog(account, ContractFactory.getInstance().findContract("ESH27"),
                Side.BUY, 6100.00, Market.DEFAULT, settings));
        new ScaleInOrderPlacer(new JPanel(), dialog[0].getSelectedAccount(), dialog[0].getLimitTickets().getView()).placeOrders();  // as the DOM does on Ok
        StringBuilder placed = new StringBuilder();
        for (int i = 0; i < 400 && !placed.toString().contains("@6099.0;"); i++) {
            Thread.sleep(50);
            placed.setLength(0);
            for (Object order : paper.getOrdersManager().getOrders(null)) {
                CVSOrder o = (CVSOrder) order;
                placed.append(o.getBuySell()).append(' ').append(o.getTotalQty()).append(' ').append(o.getContract().getName())
                        .append(" @").append(o.getPrice()).append(';');
            }
        }
        for (String price : new String[] {"6100.0", "6099.75", "6099.5", "6099.25", "6099.0"}) {
            assertTrue(placed.toString().contains("BUY 1 ESH27 @" + price + ";"), placed::toString);
        }
    }

    @Test
    void aCentTickBuildsEveryLegDownToTheEndPrice() throws Exception {
        AccountDescription account = (AccountDescription) OrderEntryAPI.getInstance().getAccounts(TradingMode.PAPER).first();
        ScaleInLimitDialog[] dialog = new ScaleInLimitDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ScaleInLimitDialog(account, ContractFactory.getInstance().findContract("CLG27"),
                Side.BUY, 71.42, Market.DEFAULT, ScaleInSettings.acquire()));
        StringBuilder prices = new StringBuilder();
        for (Object leg : dialog[0].getLimitTickets()) {
            prices.append(((MultiLegOrder) leg).getPrice()).append(' ');
        }
        assertEquals("71.42 71.41 71.4 71.39 71.38 ", prices.toString());  // 5 levels a tick apart, as the stored levels give
    }
}
