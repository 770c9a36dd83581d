package CVS.ladder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.ladder.view.CaptionedTextPanel;
import CVS.ladder.view.OrderPositionBar;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.q.depthofmarket.DepthOfMarketModule;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Depth Of Market window on ESH27 with the paper account picked: after a filled buy its
 * position bar shows the position and average in full, and a working buy shows in its bid orders
 * column as a buy.
 */
class DomPositionAndOrdersTest {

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
        // the icons that the window start loads (the contract field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
        // the DOM's limits that demo lacks (its orders columns, its book depth), as the tests set them
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        setLimit.invoke(Provisioning.getInstance(), 5, 10);
        setLimit.invoke(Provisioning.getInstance(), 30, 10);
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        api.getPaperBook();
        account = (AccountDescription) paper.getAccounts().get(0);
        SwingUtilities.invokeAndWait(() -> {
            OrderEntryController.getInstance().setTradingMode(TradingMode.PAPER);
            OrderEntryController.getInstance().setAccount(account, TradingMode.PAPER);
        });
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static void buy(OrderType type, double price) throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(1);
        ticket.setOrderType(type);
        ticket.setPrice(price);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "DOM Test"), null);
    }

    private static <T extends Component> T find(Component root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The model index of the book's column of that name. */
    private static int column(JTable book, String name) {
        int c = 0;
        while (!name.equals(book.getModel().getColumnName(c))) {
            c++;
        }
        return c;
    }

    /** The texts of the bar's fields (position, average, high, ...), as "+ 1|6125.25|...". */
    private static String fields(OrderPositionBar bar) {
        StringBuilder out = new StringBuilder();
        for (Component field : bar.getComponents()) {
            if (field instanceof CaptionedTextPanel) {
                out.append(((CaptionedTextPanel) field).getText().trim()).append('|');
            }
        }
        return out.toString();
    }

    @Test
    void positionBarShowsTheFilledBuyAndTheBookAWorkingBuy() throws Exception {
        DepthOfMarketModule[] dom = new DepthOfMarketModule[1];
        SwingUtilities.invokeAndWait(() -> {
            dom[0] = new DepthOfMarketModule(new ResourceDescriptor("Depth Of Market_0", "Depth Of Market"),
                    CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(dom[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        dom[0].getView().startRtdTask(ContractFactory.getInstance().findContract("ESH27"));
        OrderPositionBar bar = find(dom[0], OrderPositionBar.class);
        JTable book = find(dom[0], JTable.class);
        // the book is loaded, and the DOM has looked for a position, before the buys
        for (int i = 0; i < 300 && book.getRowCount() == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        buy(OrderType.MKT, Double.NaN);
        buy(OrderType.LIMIT, 6124.25);

        String shown = "";
        Object working = null;
        Object loss = null;
        for (int i = 0; i < 300 && !(shown.startsWith("+ 1|6125.25|") && "Buy 1 @6124.25".equals(String.valueOf(working)) && "-$12.50".equals(loss)); i++) {
            Thread.sleep(100);
            String[] text = new String[1];
            Object[] order = new Object[2];
            SwingUtilities.invokeAndWait(() -> {
                text[0] = fields(bar);
                for (int row = 0; row < book.getRowCount(); row++) {
                    if ("6124.25".equals(book.getModel().getValueAt(row, column(book, "bid")))) {
                        order[0] = book.getModel().getValueAt(row, column(book, "bidOrders"));
                    }
                    if ("6125.00".equals(book.getModel().getValueAt(row, column(book, "bid")))) {
                        order[1] = book.getModel().getValueAt(row, column(book, "bidPL"));
                    }
                }
            });
            shown = text[0];
            working = order[0];
            loss = order[1];
        }
        assertTrue(shown.startsWith("+ 1|6125.25|"), shown);
        // the book's P/L of the long 1 at 6125.25 if sold at the 6125.00 bid: one tick of $12.50
        assertEquals("-$12.50", loss);
        // each field of the bar is as wide as the bar's rows lay it out
        for (Component field : bar.getComponents()) {
            assertTrue(field.getWidth() > 0 && field.getX() + field.getWidth() <= bar.getWidth(), field + " in " + bar.getWidth());
        }
        assertEquals("Buy 1 @6124.25", String.valueOf(working));

        // the book's cell of the working buy draws it
        int[] drawn = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            int row = 0;
            while (!"6124.25".equals(book.getModel().getValueAt(row, column(book, "bid")))) {
                row++;
            }
            int col = book.convertColumnIndexToView(column(book, "bidOrders"));
            Rectangle cell = book.getCellRect(row, col, true);
            Component label = book.prepareRenderer(book.getCellRenderer(row, col), row, col);
            label.setSize(cell.width, cell.height);
            BufferedImage image = new BufferedImage(cell.width, cell.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            label.paint(g);
            g.dispose();
            for (int x = 0; x < cell.width; x++) {
                for (int y = 0; y < cell.height; y++) {
                    drawn[0] += image.getRGB(x, y) != image.getRGB(0, 0) ? 1 : 0;
                }
            }
        });
        assertTrue(drawn[0] > 0, "the working buy's cell is blank");
    }
}
