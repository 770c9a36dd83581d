package CVS.options.allmonths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.notification.NotificationPanel;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.ui.options.OptionChainDescriptor;
import CVS.util.SwingUtils;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Options All Months (the pane createFrame builds past its grant) on CLG27: the strike column
 * reads each strike as the Options window writes it (66.50, not its code 6650), and closing the
 * window (the frame's destroy) lets go of the quotes that its columns show, and of its options'
 * quotes; a window opened with no instrument shows the prompt for one; replacing its instruments
 * keeps each in its place; its saved theme keeps the highlight on; a copy of the grid pastes as
 * Unicode text, and takes the whole grid in selection mode while nothing is selected.
 */
class AllMonthsStrikesTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        // the icons that the window start loads (the contract field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theStrikeColumnReadsTheStrikes() throws Exception {
        ContractHeaderPanel strikes = awaitStrikes(open());
        assertEquals("66.50", strikes.strikeText((Long) strikes.getContracts().first()));
    }

    @Test
    void closingTheWindowLetsGoOfTheColumnsQuotes() throws Exception {
        AllMonthsContentPane pane = open();
        awaitStrikes(pane);
        Field field = HeadersPanel.class.getDeclaredField("cells");
        field.setAccessible(true);
        List<OptionColumn> columns = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                for (Object column : (ObjectList<?>) field.get(pane.getView().contentPane)) {
                    columns.add((OptionColumn) column);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            pane.destroy();  // as the window's close does
        });
        assertEquals(2, columns.size(), "the month's calls and puts");
        for (OptionColumn column : columns) {
            assertNull(column.getSubscription());
        }
    }

    @Test
    void closingTheWindowLetsGoOfTheOptionsQuotes() throws Exception {
        AllMonthsContentPane pane = open();
        awaitStrikes(pane);
        Field model = AllMonthsPanel.class.getDeclaredField("controller");
        model.setAccessible(true);
        Field options = AllMonthsDataModel.class.getDeclaredField("optionsMap");
        options.setAccessible(true);
        List<QuoteSubscriber> subscribers = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                subscribers.addAll(((Hashtable<?, QuoteSubscriber>) options.get(model.get(pane.getView()))).values());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            pane.destroy();  // as the window's close does
        });
        assertFalse(subscribers.isEmpty());
        for (QuoteSubscriber subscriber : subscribers) {
            assertNull(subscriber.getSubscription());
        }
    }

    @Test
    void aNewWindowWithNoInstrumentShowsThePrompt() throws Exception {
        AllMonthsContentPane[] pane = new AllMonthsContentPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new AllMonthsContentPane(new ResourceDescriptor("Options All Months_1", "Options All Months"), CVSModulesFactory.getInstance()));
        pane[0].resetState();  // as ContentPaneManager readies a new window
        pane[0].activate();
        Field bar = AllMonthsPanel.class.getDeclaredField("statusBar");
        bar.setAccessible(true);
        Field body = NotificationPanel.class.getDeclaredField("messageBody");
        body.setAccessible(true);
        boolean[] shown = new boolean[1];
        SwingUtils.invokeAndWait(() -> {  // after the program's own posts to the event thread
            try {
                NotificationPanel statusBar = (NotificationPanel) bar.get(pane[0].getView());
                shown[0] = SwingUtilities.isDescendingFrom((Component) body.get(statusBar), statusBar);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            pane[0].destroy();
        });
        assertTrue(shown[0], "the prompt to enter an instrument");
    }

    @Test
    void aReplacedInstrumentKeepsItsPlace() throws Exception {
        ContractFactory contracts = ContractFactory.getInstance();
        List<String> shown = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            AllMonthsContentPane pane = new AllMonthsContentPane(new ResourceDescriptor("Options All Months_2", "Options All Months"), CVSModulesFactory.getInstance());
            ObjectList<Contract> loaded = new ObjectList<>();
            loaded.add(contracts.findContract("ESH27"));
            loaded.add(contracts.findContract("CLG27"));
            pane.getView().setInstrument(new OptionChainDescriptor(loaded.getView()));
            Hashtable<Contract, Contract> rolled = new Hashtable<>();
            rolled.put(contracts.findContract("ESH27"), contracts.findContract("ESM27"));
            rolled.put(contracts.findContract("CLG27"), contracts.findContract("CLG27"));
            pane.replaceContracts(rolled);
            for (Object contract : pane.getView().getInstrumentTable().getData()) {
                shown.add(((Contract) contract).getName());
            }
            pane.destroy();
        });
        assertEquals(List.of("ESM27", "CLG27"), shown);
    }

    @Test
    void aSavedThemeKeepsItsHighlightOn() throws Exception {
        new AllMonthsTheme("Options All Months").save();  // highlight on, as a new theme has it
        ChartSettings saved = new ChartSettings();
        saved.loadAllMonthsOptions();
        assertTrue(saved.isHighlightEnabled());
    }

    @Test
    void aCopiedGridPastesAsUnicodeText() throws Exception {
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 4611686018427387905L);  // the copy's grant
        AllMonthsContentPane pane = open();
        awaitStrikes(pane);
        SwingUtilities.invokeAndWait(pane.getView()::runSelectedAction);  // the Copy item
        DataFlavor unicode = DataFlavor.getTextPlainUnicodeFlavor();
        Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(unicode);
        assertInstanceOf(InputStream.class, text, "the flavor's class");
        assertEquals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor),
                new String(((InputStream) text).readAllBytes(), unicode.getParameter("charset")));
        SwingUtilities.invokeAndWait(pane::destroy);
    }

    @Test
    void aCopyInSelectionModeWithNothingSelectedTakesTheGrid() throws Exception {
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 4611686018427387905L);  // the copy's grant
        AllMonthsContentPane pane = open();
        int lines = 1 + awaitStrikes(pane).getContracts().size();  // the header and a line a strike
        SwingUtilities.invokeAndWait(() -> {
            pane.handleCommand("Selection mode");
            pane.handleCommand("Copy to clipboard");
            pane.destroy();
        });
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(lines, text.split("\n").length);
    }

    private static AllMonthsContentPane open() throws Exception {
        AllMonthsContentPane[] pane = new AllMonthsContentPane[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new AllMonthsContentPane(new ResourceDescriptor("Options All Months_0", "Options All Months"), CVSModulesFactory.getInstance());
            pane[0].getView().setInstrument(new OptionChainDescriptor(ContractFactory.getInstance().findContract("CLG27")));
        });
        return pane[0];
    }

    private static ContractHeaderPanel awaitStrikes(AllMonthsContentPane pane) throws Exception {
        Field field = AllMonthsPanel.class.getDeclaredField("rightTable");
        field.setAccessible(true);
        ContractHeaderPanel strikes = (ContractHeaderPanel) field.get(pane.getView());
        for (int i = 0; i < 300 && (strikes.getContracts() == null || strikes.getContracts().size() < 21); i++) {
            Thread.sleep(100);
        }
        return strikes;
    }
}
