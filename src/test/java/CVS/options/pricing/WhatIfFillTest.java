package CVS.options.pricing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.watermark.PriceBasis;
import CVS.orderentry.watermark.VolumeModel;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What-If Price Changes follows a fill on a position it lists, as when a conditional order's order
 * rests at the server and fills while the simulation runs: its rows read the new net.
 */
class WhatIfFillTest {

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
    void aFillOnAListedPositionReachesTheWhatIf() throws Exception {
        buy(2);
        NetPositionsMonitor positions = new NetPositionsMonitor();
        boolean[] told = new boolean[1];
        PriceChangeController whatIf = new PriceChangeController(new VolumeModel(), positions, PriceBasis.CURRENT_PRICE,
                new ControllerListener() {
                    public void onStateChanged(ControllerState s) { }
                    public void onPositionsChanged(ObjectListView data) {  // the window's rows read the net again
                        told[0] = true;
                    }
                });
        PriceStore store = new PriceStore(positions, whatIf);
        try {
            for (int i = 0; i < 400 && !(told[0] && net(store) == 2); i++) {  // the fill reaches the account on its own time
                Thread.sleep(50);
            }
            assertEquals(2, net(store));
            told[0] = false;
            buy(2);
            for (int i = 0; i < 400 && !(told[0] && net(store) == 4); i++) {  // a refresh before the fill's tells it too
                Thread.sleep(50);
            }
            assertTrue(told[0], "the What-If is told of the fill");
            assertEquals(4, net(store));
        } finally {
            whatIf.release();
        }
    }

    private static int net(PriceStore store) {
        NetPosition position = store.getNetPosition(ContractFactory.getInstance().findContract("ESH27"));
        return position == null ? 0 : position.getOrderQuantity();
    }

    private static void buy(int quantity) throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(quantity);
        ticket.setOrderType(OrderType.MKT);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "What-If test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
    }
}
