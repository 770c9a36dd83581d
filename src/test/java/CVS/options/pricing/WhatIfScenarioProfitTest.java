package CVS.options.pricing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.TreeNode2;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.columns.OrderColumn;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.watermark.PriceBasis;
import CVS.orderentry.watermark.VolumeModel;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.v.opm.OpmModel;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What-If Price Changes on the paper account: with ESH27 net -2 (sold at 6125.00), a scenario
 * price of 6200.00 shows in the Orders & Positions Monitor's position row, last tick and P/L; and
 * the mark method that the simulation sets aside comes back when it ends.
 */
class WhatIfScenarioProfitTest {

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
    void theMonitorsPositionRowShowsTheScenarioProfit() throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        Contract esh27 = ContractFactory.getInstance().findContract("ESH27");
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(esh27);
        ticket.setCurrentLegInstrument(Side.SELL);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.MKT);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "What-If test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);

        OpmModel[] model = new OpmModel[1];
        SwingUtilities.invokeAndWait(() -> model[0] = (OpmModel) new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_0", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent().getModel());
        String profit = null;
        for (int i = 0; i < 400 && !"-$25.00".equals(profit); i++) {
            Thread.sleep(50);
            profit = shown(model[0], OrderColumn.FUTURES_PROFIT_LOSS);
        }
        assertEquals("-$25.00", profit);  // 6125.00 sold, 6125.25 last

        ObjectListView[] tracked = new ObjectListView[1];
        PriceChangeController whatIf = new PriceChangeController(new VolumeModel(), new NetPositionsMonitor(), PriceBasis.CURRENT_PRICE,
                new ControllerListener() {
                    public void onStateChanged(ControllerState s) { }
                    public void onPositionsChanged(ObjectListView data) { tracked[0] = data; }  // once the quotes are attached
                });
        try {
            for (int i = 0; i < 400 && (tracked[0] == null || tracked[0].size() == 0); i++) {
                Thread.sleep(50);
            }
            whatIf.setPrice(esh27, 6200.00);
            for (int i = 0; i < 400 && !"-$7,500.00".equals(profit); i++) {
                Thread.sleep(50);
                profit = shown(model[0], OrderColumn.FUTURES_PROFIT_LOSS);
            }
            assertEquals("-$7,500.00", profit);  // -2 x 75.00 points x $50
            assertEquals("6200.00", shown(model[0], OrderColumn.LAST_TICK));
        } finally {
            whatIf.release();
        }
    }

    /** The text of the monitor's row that shows the position: the group above its position item. */
    private static String shown(OpmModel model, OrderColumn column) {
        ArrayList rows;
        synchronized (model.getPositionBook()) {  // a copy of the book's live list, which the monitor fills meanwhile
            rows = new ArrayList(model.getPositionBook().getRecords(false));
        }
        TreeNode2 group = rows.isEmpty() ? null : ((PositionItem) rows.get(0)).getParent();
        return group == null ? null : group.getText(column);
    }

    @Test
    void theUsersMarkMethodComesBackAfterTheSimulation() {
        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        settings.setValue("Mark Profit/Loss to", "BID_ASK");
        try {
            SimulationSettings simulation = new SimulationSettings();  // as the What-If start makes it
            assertEquals("LAST_TRADE", settings.getValue("Mark Profit/Loss to"));
            simulation.release();
            assertEquals("BID_ASK", settings.getValue("Mark Profit/Loss to"));
        } finally {
            settings.setValue("Mark Profit/Loss to", "LAST_TRADE");
        }
    }
}
