package CVS.positions.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.GeneralSettings;
import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.contract.ContractFactory;
import CVS.deviations.table.PositionItem;
import CVS.order.columns.OrderColumn;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.properties.Property;
import CVS.q.u.v.opm.PositionStore;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Choosing the monitor's display currency computes its figures again in that currency: N/A in VND,
 * which the stand-in serves no rate for, and dollars again once USD is chosen back. Choosing decimal
 * prices shows the prices in decimals at once.
 */
class OpmDisplayCurrencyTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void choosingACurrencyComputesTheDeviationsInIt() throws Exception {
        place("CLG27");
        java.lang.reflect.Method grant = CVS.Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(CVS.Provisioning.getInstance(), 3458764513820606464L);  // Post-trade Risk Management (the deviations), as after the login
        OpmContentPane[] pane = new OpmContentPane[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new OrdersPositionsFrame(
                    new ResourceDescriptor("Orders & Positions Monitor_0", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent();
            pane[0].getSettings().getSettings().getProperty("Show Standard Deviations").setValue(Boolean.TRUE);
        });
        String usd = await(pane[0], "-\\$[0-9,]+\\.[0-9]{2}");  // the -1 level's loss, once computed
        SwingUtilities.invokeAndWait(() -> pane[0].getSettings().getSettings().getProperty("dc").setValue("VND"));  // the currency chosen
        await(pane[0], "N/A");
        SwingUtilities.invokeAndWait(() -> pane[0].getSettings().getSettings().getProperty("dc").setValue("USD"));
        assertEquals(usd, await(pane[0], "-\\$[0-9,]+\\.[0-9]{2}"));
    }

    @Test
    void choosingDecimalPricesShowsThemAtOnce() throws Exception {
        place("ZCH27");
        OpmContentPane[] pane = new OpmContentPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_1", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent());
        awaitPrice(pane[0], "[0-9]+\\^[0-9]");  // corn's fill price in eighths, as loaded
        Property representation = GeneralSettings.getInstance().getProperties().getProperty("Price Representation");
        SwingUtilities.invokeAndWait(() -> representation.setValue(1));  // decimal, as the preferences set it
        try {
            awaitPrice(pane[0], "[0-9]+\\.[0-9]{2}");
        } finally {
            SwingUtilities.invokeAndWait(() -> representation.setValue(0));
        }
    }

    private static void place(String symbol) throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract(symbol));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(1);
        ticket.setOrderType(OrderType.MKT);
        ticket.setPrice(Double.NaN);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "OPM currency test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
    }

    /** The corn position's price text once it matches, failing after 10 seconds. */
    private static void awaitPrice(OpmContentPane pane, String regex) throws Exception {
        PositionStore book = pane.getModel().getPositionBook();
        String text = null;
        for (int i = 0; i < 200 && (text == null || !text.matches(regex)); i++) {
            Thread.sleep(50);
            synchronized (book.getLock()) {
                for (Object row : book.getRecords(false)) {
                    if ("ZCH27".equals(((PositionItem) row).getText(OrderColumn.CONTRACT))) {
                        text = ((PositionItem) row).getText(OrderColumn.PRICE);
                    }
                }
            }
        }
        assertTrue(text != null && text.matches(regex), text + " is not " + regex);
    }

    /** The -1 level's text once it matches, failing after 10 seconds. */
    private static String await(OpmContentPane pane, String regex) throws Exception {
        String[] text = new String[1];
        for (int i = 0; i < 200 && (text[0] == null || !text[0].matches(regex)); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> text[0] = ((JLabel) ((DeviationHeader) pane.minusDeviations.get(0)).getComponent(1)).getText());
        }
        assertTrue(text[0].matches(regex), text[0] + " is not " + regex);
        return text[0];
    }
}
