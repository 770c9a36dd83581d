package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.ContractFactory;
import CVS.order.AccountField;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.CashAmount;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.trades.recap2.RecapSettings;
import CVS.trades.recap2.TradesRecap;
import CVS.trades.recap2.TradesRecapContext2;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order windows on the paper account of the stand-in: the account the paper login selects,
 * the monitor's positions, the trading report's quantities, the account's margin, the contract
 * margin and implied-decimal prices.
 */
class OrderWindowsTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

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

    private static MultiLegOrder ticket(String symbol, Side side, int quantity) {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract(symbol));
        ticket.setCurrentLegInstrument(side);
        ticket.setCurrentLegQuantity(quantity);
        ticket.setOrderType(OrderType.MKT);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        return ticket;
    }

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    private static <T extends Component> T find(Component root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T found = find(c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void thePaperLoginSelectsItsAccount() {
        OrderEntryController.getInstance().setTradingMode(TradingMode.PAPER);
        assertEquals(account, OrderEntryController.getInstance().getCurrentAccountState());
    }

    @Test
    void theOrdersAndPositionsMonitorListsBothContractsPositions() throws Exception {
        OrderEntryController.getInstance().setTradingMode(TradingMode.PAPER);
        for (MultiLegOrder t : new MultiLegOrder[] {ticket("ESH27", Side.BUY, 2), ticket("CLG27", Side.SELL, 3)}) {
            paper.getOrdersManager().placeOrder(account, t, new OrderEvent(account.getDescriptor(), "test", "user action", "test"), null);
        }
        await(() -> paper.getPositionsManager().getFills(account.getDescriptor()).size() == 2, "both fills make positions");
        OrdersPositionsFrame[] pane = new OrdersPositionsFrame[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_0", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()));
        JTable table = find(pane[0], JTable.class);
        assertNotNull(table);
        await(() -> {
            StringBuilder rows = new StringBuilder();
            for (int r = 0; r < table.getRowCount(); r++) {
                rows.append(table.getValueAt(r, 0));
            }
            return rows.indexOf("ESH27") >= 0 && rows.indexOf("CLG27") >= 0;
        }, "the monitor lists the positions of both contracts");
    }

    @Test
    void theTradingReportCountsTheFilledQuantity() throws Exception {
        OrderEntryController.getInstance().setTradingMode(TradingMode.PAPER);
        paper.getOrdersManager().placeOrder(account, ticket("CLG27", Side.BUY, 4), new OrderEvent(account.getDescriptor(), "test", "user action", "test"), null);
        await(() -> {
            TradesRecap recap = new TradesRecap(TradesRecapContext2.forAccount(account, null), 2);
            recap.loadTrades(new RecapSettings());
            return recap.toCsv(',').contains("Bought,4,FEB27");
        }, "the report reads the bought quantity");
    }

    @Test
    void theAccountInformationGivesMarginAndPurchasingPower() throws Exception {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        api.reopenAccount(account, TradingMode.PAPER);  // as the Account Information window follows it
        paper.getOrdersManager().placeOrder(account, ticket("ESH27", Side.SELL, 1), new OrderEvent(account.getDescriptor(), "test", "user action", "test"), null);
        await(() -> {
            AccountDataProvider status = api.getAccountSettings(account, TradingMode.PAPER);
            Money margin = status == null ? null : status.getValue(AccountField.CURRENT_INITIAL_MARGIN, true);
            Money power = status == null ? null : status.getValue(AccountField.PURCHASING_POWER, true);
            Money net = status == null ? null : status.getValue(AccountField.NET_LIQUIDATION_VALUE, true);
            return margin != null && margin.getAmount() > 0 && power != null && net != null
                    && Math.abs(power.getAmount() - (net.getAmount() - margin.getAmount())) < 0.01;
        }, "the positions' initial margin, and the purchasing power left beside it");
    }

    @Test
    void theContractMarginComesFromThePaperServer() throws Exception {
        Contract es = ContractFactory.getInstance().findContract("ESH27");
        CashAmount margin = OrderEntryAPI.getInstance().getContractMargins(account, TradingMode.PAPER, es);
        assertEquals(12650, margin.getAmount(), 0.001);
        assertEquals("USD", margin.getCurrency().getCurrencyCode());
    }

    @Test
    void impliedDecimalPricesReadAsThePricesTheyStandFor() {
        char code = ContractFactory.getInstance().findContract("ESH27").getInstrument().getPriceCode();
        assertEquals("6120.00", PriceNormalizer.denormalizePrice(code, "612000"));
        assertEquals("6120.00", PriceNormalizer.denormalizePrice(code, "6120.00"));
    }
}
