package CVS.volskew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.ui.options.OptionChainDescriptor;
import CVS.ui.options.OptionsContentPane;
import CVS.ui.options.OptionsPanel;
import CVS.util.LogManager2;
import CVS.workspace.ResourceDescriptor;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Options window's volatility skew (behind the Options grant, which demo lacks: the pane
 * createFrame builds): opened after an implied volatility of ESH27's chain was computed from a quote
 * that moved since the chain's load, it shows that value; it loads its series on the event thread,
 * where it paints them, and asks the server for the underlying's quote off the event thread.
 */
class SkewOpenedAfterGreeksTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        OrderEntryAPI.createInstance();
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void aSkewOpenedAfterAnImpliedValueWasComputedShowsIt() throws Exception {
        OptionsContentPane pane = openOptions();
        VolComponent skew = (VolComponent) field(pane, "skewCalculator");
        SkewModel source = skew.getChartModel().getSource();
        ContractCode strike = loadedStrike(pane, skew);
        double loaded = source.getImpliedPutVol(strike);
        ProgramOnStandIn.server.setPrice("ESH27P0612500", "bid", 150);
        ProgramOnStandIn.server.setPrice("ESH27P0612500", "ask", 151);
        for (int i = 0; i < 300 && source.getImpliedPutVol(strike) == loaded; i++) {
            Thread.sleep(100);
        }
        double computed = source.getImpliedPutVol(strike);
        assertNotEquals(loaded, computed);
        SwingUtilities.invokeAndWait(() -> pane.showSkewWindow());
        double shown = skewValue(skew, strike);
        // the bid's and the ask's updates may come one by one: the value computed last
        for (int i = 0; i < 200 && shown != source.getImpliedPutVol(strike); i++) {
            Thread.sleep(100);
            shown = skewValue(skew, strike);
        }
        assertEquals(source.getImpliedPutVol(strike), shown);
    }

    /** Told by an option's quote update, the skew loads its series where it paints them. */
    @Test
    void theSkewIsLoadedOnTheEventThread() throws Exception {
        OptionsContentPane pane = openOptions();
        VolComponent skew = (VolComponent) field(pane, "skewCalculator");
        loadedStrike(pane, skew);
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        skew.addDataListener(model -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        ProgramOnStandIn.server.setPrice("ESH27P0612500", "last", 140);
        for (int i = 0; i < 300 && onEventThread.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(onEventThread.isEmpty());
        assertFalse(onEventThread.contains(false), "told on the event thread: " + onEventThread);
    }

    /** The skew's first load of an underlying asks the server for its quote (the strike count). */
    @Test
    void theSkewAsksTheServerOffTheEventThread() throws Exception {
        OptionsContentPane pane = openOptions();
        loadedStrike(pane, (VolComponent) field(pane, "skewCalculator"));
        LogManager2.getInstance().flushLogs();
        Path errors;
        try (Stream<Path> all = Files.walk(Paths.get(LogManager2.getInstance().getCurrentDirectory()))) {
            errors = all.filter(p -> p.getFileName().toString().startsWith("GUI_errors")).findFirst().orElseThrow();
        }
        for (String report : Files.readString(errors).split("Message: ")) {
            assertFalse(report.startsWith("Request in events thread") && report.contains("CVS.volskew"), report);
        }
    }

    /** Strikes 90..110: the min lowered from 105 to 90 and the max set to 95, below the old min. */
    @Test
    void theStrikesLimitsKeepAMaxChosenBelowTheOldMin() throws Exception {
        ObjectList strikes = new ObjectList();
        for (long s = 90; s <= 110; s += 5) {
            strikes.add(new ContractCode('0', s));
        }
        StrikesLimitsDialog[] dialog = new StrikesLimitsDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new StrikesLimitsDialog(null, strikes.getView(), new VolSkewSettings());
            dialog[0].setMinStrikeIndex(3);
            dialog[0].buildLayout();
            dialog[0].getMinCombo().setSelectedIndex(0);
            // the max list runs from the highest strike down: 95 is its fourth entry
            dialog[0].getMaxCombo().setSelectedIndex(3);
            dialog[0].onCommand("Ok");
        });
        assertEquals(3, dialog[0].getMaxStrikeIndex());
    }

    private static OptionsContentPane openOptions() throws Exception {
        OptionsPanel[] panel = new OptionsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OptionsPanel(new ResourceDescriptor("Options_0", "Options"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(panel[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        return panel[0].getContentPane();
    }

    /** Loads ESH27's chain; returns its 6125 strike once the skew holds an implied put value for it. */
    private static ContractCode loadedStrike(OptionsContentPane pane, VolComponent skew) throws Exception {
        SkewModel source = skew.getChartModel().getSource();
        pane.loadContract(new OptionChainDescriptor(ContractFactory.getInstance().findContract("ESH27")), false);
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            for (int j = 0; source.getSurface() != null && j < source.getSurface().size(); j++) {
                ContractCode code = (ContractCode) source.getSurface().get(j);
                if (code.getPrice() == 6125 && Double.isFinite(skewValue(skew, code))) return code;
            }
        }
        throw new AssertionError("no implied put value at 6125");
    }

    /** The implied put volatility that the skew holds for the strike, read on the event thread. */
    private static double skewValue(VolComponent skew, ContractCode strike) throws Exception {
        double[] value = new double[1];
        SwingUtilities.invokeAndWait(() -> value[0] = skew.getChartModel().getSkewSeries3().getValue(strike));
        return value[0];
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
