package CVS.q.v.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.look.settings2.Alignment;
import CVS.look.settings2.ColumnSettings;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.ProductSettings;
import CVS.look.settings2.TableSection;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PriceMode;
import CVS.q.v.positions.OptionsValuationPicker;
import CVS.q.v.positions.Position2;
import CVS.q.v.positions.PositionKey;
import CVS.q.v.positions.PositionRiskModel;
import CVS.q.v.positions.PricingInputs;
import CVS.q.v.positions.PricingListener;
import CVS.q.v.positions.PricingUtils;
import CVS.q.v.positions.ProductPositionManager;
import CVS.q.v.positions.RiskFactor;
import CVS.q.v.positions.RiskSnapshot;
import CVS.quotes.RoiCalculator;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Positions Risk Monitor: the ROI field's load, started by the field's constructor, can
 * end before the summary panel holds the field; its value still reaches the panel's settings. A
 * closed summary panel (StrategyPanel.destroy) takes its ROI field off the rate updates. An option
 * position's priced vega and rho land in their own columns. A right-aligned row label ends inside
 * its row, and the table's title strip, right-aligned, ends its label inside the strip.
 */
class SummaryPanelRoiTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void start() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void aLoadEndedBeforeThePanelHoldsItsFieldStoresTheRoiValue() throws Exception {
        PositionEntry product = new PositionEntry(ContractFactory.getInstance().findContract("ESH27").getInstrument());
        ProductSettings settings = new ProductSettings(product);
        settings.setRoiValue(0);  // a stored 0 is computed again
        PositionKey key = new PositionKey(product, new OptionsValuationPicker(new ObjectList().getView()));
        // the field's constructor is held where it registers for rate updates, right after it started its load
        RoiCalculator rates = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getHelper();
        Field listeners = RoiCalculator.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        CompletableFuture<SummaryPanel> panel = new CompletableFuture<>();
        Thread[] edt = new Thread[1];
        synchronized (listeners.get(rates)) {
            SwingUtilities.invokeLater(() -> {
                edt[0] = Thread.currentThread();
                panel.complete(new SummaryPanel(settings, new LookSettings(), key, s -> { }));
            });
            for (int i = 0; i < 400 && !heldIn(edt[0], "RoiCalculator.addListener"); i++) {
                Thread.sleep(50);
            }
            assertTrue(heldIn(edt[0], "RoiCalculator.addListener"));
            // the load has ended (a task queued after it ran) or waits for the panel
            CountDownLatch after = afterLoad(product);
            for (int i = 0; i < 400 && !after.await(50, TimeUnit.MILLISECONDS) && !loadWaiting(); i++) { }
        }
        SummaryPanel built = panel.get(20, TimeUnit.SECONDS);
        assertTrue(afterLoad(product).await(20, TimeUnit.SECONDS));
        assertTrue(settings.getRoiValue() > 0, "the ROI value is stored: " + settings.getRoiValue());
        assertEquals(built.getSummary().getVolatility(), settings.getRoiValue());
    }

    @Test
    void aClosedPanelLeavesTheRateUpdates() throws Exception {
        PositionEntry product = new PositionEntry(ContractFactory.getInstance().findContract("ESH27").getInstrument());
        PositionKey key = new PositionKey(product, new OptionsValuationPicker(new ObjectList().getView()));
        Field field = RoiCalculator.class.getDeclaredField("listeners");
        field.setAccessible(true);
        ObjectList<?> listeners = (ObjectList<?>) field.get(ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getHelper());
        SummaryPanel[] panel = new SummaryPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new SummaryPanel(new ProductSettings(product), new LookSettings(), key, s -> { }));
        int open = listeners.size();
        SwingUtilities.invokeAndWait(panel[0]::destroy);  // as StrategyPanel.destroy does
        assertEquals(open - 1, listeners.size());
    }

    /** A currency with no ROI product, asked first, leaves USD on its own product (SR3). */
    @Test
    void anUnmappedCurrencyAskedFirstLeavesUsdOnItsOwnProduct() throws Exception {
        Constructor<RoiCalculator> make = RoiCalculator.class.getDeclaredConstructor();
        make.setAccessible(true);
        RoiCalculator rates = make.newInstance();
        long now = System.currentTimeMillis();
        rates.getRoi("NOK", now);
        float usd = rates.getRoi("USD", now);
        Method dispose = RoiCalculator.class.getDeclaredMethod("dispose");
        dispose.setAccessible(true);
        dispose.invoke(rates);
        assertTrue(usd > 0, "USD ROI: " + usd);
    }

    @Test
    void anOptionPositionShowsVegaAndRhoInTheirOwnColumns() throws Exception {
        ContractDetails option = (ContractDetails) ContractFactory.getInstance().findContract("ESH27C0612500");
        PositionEntry product = new PositionEntry(option.getUnderlying().getInstrument());
        PricingInputs inputs = new PricingInputs(product, option.getUnderlying(), PriceMode.WITH_SETTLEMENT, 5, PricingUtils.resolveModelType(product));
        CountDownLatch priced = new CountDownLatch(1);
        NetPosition position = new NetPosition(null, new ContractProfitEngine((Contract) option));
        Position2 node = new Position2(product, position, inputs, new PricingListener() {
            public void onRequestsChanged(PositionRiskModel source, PositionEntry[] added, PositionEntry[] removed) { }
            public void onPositionsChanged(ProductPositionManager manager, NetPosition[] added, NetPosition[] removed) { }
            public void onNodeChanged(Position2 changed) { priced.countDown(); }
            public void onEvent(RiskSnapshot snapshot) { }
        });
        node.setPosition(position);  // builds the spread pricer, which prices on the product's context
        assertTrue(priced.await(20, TimeUnit.SECONDS));
        // an option on a future gains with volatility, and loses with the rate
        assertTrue(node.getGreek(RiskFactor.VEGA) > 0, "vega: " + node.getGreek(RiskFactor.VEGA));
        assertTrue(node.getGreek(RiskFactor.RHO) < 0, "rho: " + node.getGreek(RiskFactor.RHO));
        node.release();
    }

    @Test
    void aRightAlignedRowLabelIsDrawnInsideItsRow() throws Exception {
        Contract future = ContractFactory.getInstance().findContract("ESH27");
        PositionEntry product = new PositionEntry(future.getInstrument());
        ObjectList positions = new ObjectList();
        positions.add(new NetPosition(null, new ContractProfitEngine(future)));
        ProductPositionManager manager = new ProductPositionManager(product, positions.getView(),
            new PricingInputs(product, future, PriceMode.WITH_SETTLEMENT, 5, PricingUtils.resolveModelType(product)), null);
        LookSettings look = new LookSettings();
        look.setAlignment(TableSection.TABLE_INSTRUMENT, Alignment.RIGHT);
        BufferedImage image = new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB);
        int[] labelWidth = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            RowModel rows = new RowModel(new TableModel2(new ColumnSettings(), look), new PositionModel(manager));
            TableBody body = new TableBody(rows, look);
            body.setSize(200, 20);
            Graphics2D g = image.createGraphics();
            body.paint(g);
            g.dispose();
            labelWidth[0] = body.getFontMetrics(look.getFont(FontKey.TABLE_VALUES)).stringWidth(rows.getRowText(0));
        });
        int left = 200, right = -1;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 18; y++) {
                if ((image.getRGB(x, y) & 0xff) < 0x80) {  // the black label, not the grey grid
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(right - left + 1 >= labelWidth[0] / 2, "label drawn from x " + left + " to " + right + ", " + labelWidth[0] + " wide");
        manager.release();
    }

    @Test
    void aRightAlignedTableHeaderDrawsItsWholeLabel() throws Exception {
        int[] inked = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            inked[0] = inkedColumns(Alignment.LEFT);
            inked[1] = inkedColumns(Alignment.RIGHT);
        });
        assertTrue(inked[0] > 20, "the label is drawn: " + inked[0]);
        assertEquals(inked[0], inked[1]);
    }

    /** The columns of the table's title strip that its label inks, with the given alignment. */
    private static int inkedColumns(Alignment alignment) {
        LookSettings look = new LookSettings();
        look.setAlignment(TableSection.TABLE_HEADER, alignment);
        TableHeader header = new TableHeader(new TableModel2(new ColumnSettings(), look), look);
        header.setSize(header.getPreferredSize());
        BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        header.paint(g);
        g.dispose();
        int columns = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) != image.getRGB(0, 0)) {
                    columns++;
                    break;
                }
            }
        }
        return columns;
    }

    /** Counts down once the tasks queued before it on the product's context have run. */
    private static CountDownLatch afterLoad(PositionEntry product) {
        CountDownLatch after = new CountDownLatch(1);
        ContextRegistry.getOrCreateInstance().getContext("PRM-" + product.getSymbol()).submit(new RunnableTask() {
            protected void execute() { after.countDown(); }
        });
        return after;
    }

    private static boolean heldIn(Thread thread, String frame) {
        return thread != null && Arrays.stream(thread.getStackTrace()).anyMatch(f -> (f.getClassName() + "." + f.getMethodName()).endsWith(frame));
    }

    private static boolean loadWaiting() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getState() == Thread.State.TIMED_WAITING && heldIn(t, "ValueLoadTask.execute"));
    }
}
