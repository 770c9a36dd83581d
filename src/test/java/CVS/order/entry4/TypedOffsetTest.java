package CVS.order.entry4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contract.ContractFactory;
import CVS.contract.PriceEditor;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OrderFactory;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import app.order.text.OrderStatusHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A contingency editor's price and offset follow each other as the user types, on the stand-in's
 * paper account, behind the contingent-orders grants the demo account lacks (set in the client's
 * provisioning after the login, as the other contingency tests do).
 */
class TypedOffsetTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\" adminPort=\"" + ProgramOnStandIn.server.getPaperAdminPort()
                + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        assertNull(api.getPaperBook().getStatus());
        account = (AccountDescription) paper.getAccounts().get(0);
        OrderEntryController.getInstance().setAccount(account, TradingMode.PAPER);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 3458764513820541440L);  // Contingent Orders
        grant.invoke(Provisioning.getInstance(), 3458764513820545024L);  // Advanced Contingent Orders
        OrderEntrySettings.getInstance().setValue("Enable contingent orders", Boolean.TRUE);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    /**
     * Stop Loss Exit on ES long 2 (filled at 6125.25, stop 2 ticks under it), edited as the row
     * menu's Edit Contingency opens it: a typed offset moves the stop at once to the price that Ok
     * places, and a typed stop price moves the offset so that Ok places that price.
     */
    @Test
    void aStopLossExitsTypedOffsetAndPriceFollowEachOther() throws Exception {
        OrderEntry fill = boughtAtMarket("ESH27", 2);
        OrderContingency exit = CVS.contingency.OrderFactory.wrap(OrderType.STOP_LOSS_EXIT, fill);
        StopLossExitDescriptor order = (StopLossExitDescriptor) OrderFactory.createOrder(OrderType.STOP_LOSS_EXIT);
        order.setOffset(2);
        exit.applyEdit(order);
        ObjectList added = new ObjectList();
        added.add(exit);
        OrderEntryAPI.getInstance().updateContingencies(added.getView(), TradingMode.PAPER, false, "test");
        assertEquals(6124.75, awaitStop(6124.75));
        ContingencyEntryPanel[] editor = new ContingencyEntryPanel[1];
        double[] shown = new double[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = OrderHandlerFactory.createOrderHandler(exit.getOrderInfo(), true, exit.getOrderExtension());
            editor[0].bindOrder(exit);
            PriceOffsetPanelSimple stop = find(editor[0], PriceOffsetPanelSimple.class, PriceOffsetPanelSimple::isEnabled);
            type(find(stop, PriceEditor.class, e -> "offsetEditor".equals(e.getEditorName())), "-4");
            shown[0] = stop.getPrice();
        });
        exit.applyEdit(editor[0].getModel());  // Ok
        assertEquals(6124.25, shown[0]);
        assertEquals(6124.25, awaitStop(6124.25));
        SwingUtilities.invokeAndWait(() -> {
            PriceOffsetPanelSimple stop = find(editor[0], PriceOffsetPanelSimple.class, PriceOffsetPanelSimple::isEnabled);
            stop.setMode(TriggerMode.PRICE);
            type(find(stop, PriceEditor.class, e -> "priceEditor".equals(e.getEditorName())), "6123.75");
        });
        exit.applyEdit(editor[0].getModel());  // Ok
        assertEquals(6123.75, awaitStop(6123.75));
    }

    /**
     * A Spread Legger on CL, its first leg a buy: an activation price typed 3 ticks under the
     * market moves the activation offset, which the order keeps as ticks from the market.
     */
    @Test
    void aSpreadLeggersTypedActivationPriceMovesItsOffset() throws Exception {
        AbstractOrder order = OrderFactory.createOrder(OrderType.SPREAD_LEGGER);
        order.setContract(ContractFactory.getInstance().resolveFully(ContractFactory.getInstance().findContract("CLG27")));
        ContingencyEntryPanel[] editor = new ContingencyEntryPanel[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = OrderHandlerFactory.createOrderHandler(order, false, null));
        PriceOffsetPanel activation = find(editor[0], PriceOffsetPanel.class, p -> true);
        for (int i = 0; i < 400 && Double.isNaN(activation.ticksToPrice(0)); i++) {
            Thread.sleep(50);  // the market, from the stand-in's quotes
        }
        Object[] ticks = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            type(find(activation, PriceEditor.class, e -> "priceEditor".equals(e.getEditorName())),
                    String.format("%.2f", activation.ticksToPrice(0) - 0.03));
            ticks[0] = editor[0].getModel().getField(OrderParameter.ACTIVATION_TICKS_FROM_MARKET);
        });
        assertEquals(-3, ticks[0]);
    }

    /** The working stop's price once it is the one awaited, else the last one seen. */
    private static double awaitStop(double price) throws InterruptedException {
        double seen = Double.NaN;
        for (int i = 0; i < 200 && seen != price; i++) {
            Thread.sleep(50);
            for (Object o : paper.getOrdersManager().getOrders(null)) {
                CVSOrder order = (CVSOrder) o;
                if (order.getBuySell() == Side.SELL && OrderStatusHelper.isWorking(order)) {
                    seen = order.getPrice();
                }
            }
        }
        return seen;
    }

    /** Types the text into the editor's field as keys do: the text, then the key's release. */
    private static void type(PriceEditor editor, String text) {
        editor.field.setText(text);
        KeyEvent release = new KeyEvent(editor.field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1));
        for (KeyListener listener : editor.field.getKeyListeners()) {
            listener.keyReleased(release);
        }
    }

    /** The first component of the type under c that passes the test, depth first. */
    private static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fill of a market order that buys the contract. */
    private static OrderEntry boughtAtMarket(String symbol, int quantity) throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract(symbol));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(quantity);
        ticket.setOrderType(CVS.order.OrderType.MKT);
        ticket.setPrice(Double.NaN);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        paper.getOrdersManager().placeOrder(account, ticket, new OrderEvent(account.getDescriptor(), "test", "user action", "offset test"), null);
        for (int i = 0; i < 400; i++) {
            Thread.sleep(50);
            for (Object o : paper.getPositionsManager().getFills(account.getDescriptor())) {
                NetPosition position = (NetPosition) o;
                if (position.getInstrument().getName().equals(symbol) && position.getPosition().getOrders().size() > 0) {
                    return (OrderEntry) position.getPosition().getOrders().get(0);
                }
            }
        }
        return null;
    }
}
