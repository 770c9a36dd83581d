package CVS.options.chain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.SortableTable;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.tabs.ToolbarListener;
import CVS.ui.options.ItemRef;
import CVS.util.ContextRegistry;
import CVS.workspace.ResourceDescriptor;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Options Chain (the pane createFrame builds past its grant): Enter in its contract field loads
 * the chain once, another contract tears the last one's tables down, and closing the window (the
 * frame's destroy) lets go of the future's quote; a copy pastes as Unicode text, the row menu heads
 * the call side with the call summary, and the clicked row shows with highlighting off.
 * Cancel in its properties keeps the mirror flag, and a larger font widens the columns.
 */
class OptionsChainTeardownTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        OrderEntryAPI.createInstance();
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void enterLoadsTheChainOnce() throws Exception {
        OptionsBasicPanel panel = open();
        AtomicInteger clears = new AtomicInteger();
        panel.getOptionsChain().contractPanel.addSelectionListener((ToolbarListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ToolbarListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCleared")) clears.incrementAndGet();
                    return null;
                }));
        enter(panel, "ESH27");
        assertEquals(1, clears.get(), "loads of the chain");
        SwingUtilities.invokeAndWait(panel::destroy);
    }

    @Test
    void anotherContractTearsTheLastTablesDown() throws Exception {
        OptionsBasicPanel panel = open();
        enter(panel, "ESH27");
        OptionChainTable esh27 = panel.getOptionsChain().contractPanel.getSelectedTab();
        enter(panel, "CLG27");
        assertTrue(esh27.isDisposed(), "the ESH27 table");
        SwingUtilities.invokeAndWait(panel::destroy);
    }

    @Test
    void closingTheWindowLetsGoOfTheFuturesQuote() throws Exception {
        QuoteModel future = ServiceLocator.getInstance().getQuoteHandler()
                .findQuote(ContractFactory.getInstance().findContract("ESH27"), BidAskMode.TOP_BID_ASK);
        int before = listeners(future);
        OptionsBasicPanel panel = open();
        enter(panel, "ESH27");
        assertEquals(before + 1, listeners(future), "while the chain shows");
        SwingUtilities.invokeAndWait(panel::destroy);  // as the window's close does
        assertEquals(before, listeners(future), "after the close");
    }

    @Test
    void aCopiedChainPastesAsUnicodeText() throws Exception {
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 0x4000000000000001L);  // the copy's grant
        OptionsBasicPanel panel = open();
        enter(panel, "ESH27");
        SwingUtilities.invokeAndWait(panel.getOptionsChain()::exportSelection);
        DataFlavor unicode = DataFlavor.getTextPlainUnicodeFlavor();
        Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(unicode);
        assertInstanceOf(InputStream.class, text, "the flavor's class");
        assertEquals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor),
                new String(((InputStream) text).readAllBytes(), unicode.getParameter("charset")));
        SwingUtilities.invokeAndWait(panel::destroy);
    }

    @Test
    void theRowMenuHeadsTheCallSideWithTheCallSummary() throws Exception {
        OptionsBasicPanel panel = open();
        enter(panel, "ESH27");
        int[] x = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            OptionChainTable table = panel.getOptionsChain().contractPanel.getSelectedTab();
            table.ensureColumnMenu();  // as a right click on a row builds it
            table.columnMenu.setSize(table.columnMenu.getPreferredSize());
            table.columnMenu.doLayout();
            x[0] = table.callSummary.getX();
            x[1] = table.putSummary.getX();
            panel.destroy();
        });
        assertTrue(x[0] < x[1], "the call summary left of the put summary, over the call items");
    }

    @Test
    void theClickedRowShowsWithHighlightingOff() throws Exception {
        OptionsBasicPanel panel = open();
        enter(panel, "ESH27");
        Color[] back = new Color[1];
        SwingUtilities.invokeAndWait(() -> {
            OptionChainTable table = panel.getOptionsChain().contractPanel.getSelectedTab();
            table.cellRenderer.getPreferences().setValue("Enable_Highlight", Boolean.FALSE);
            table.hoverRow = 1;  // as a left click on that row sets it
            back[0] = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getBackground();
            table.cellRenderer.getPreferences().setValue("Enable_Highlight", Boolean.TRUE);
            panel.destroy();
        });
        assertEquals(SortableTable.SELECTION_BACKGROUND, back[0]);
    }

    void cancelInThePropertiesKeepsTheMirrorFlag() throws Exception {
        OptionsBasicPanel panel = open();
        OptionsSettings settings = panel.getOptionsChain().getContractModel();
        settings.setValue("Mirror Columns Calls and Puts", true);
        SwingUtilities.invokeAndWait(() -> new PreferencesDialog(settings).onCommand("Cancel"));
        assertEquals(true, settings.getValue("Mirror Columns Calls and Puts"), "the mirror flag after Cancel");
        SwingUtilities.invokeAndWait(panel::destroy);
    }

    @Test
    void aLargerFontWidensTheColumns() throws Exception {
        OptionsBasicPanel panel = open();
        ItemRef column = (ItemRef) panel.getOptionsChain().getContractModel().getOptionsVector().get(0);
        int before = column.getIndex();  // the column's width
        SwingUtilities.invokeAndWait(panel.getOptionsChain()::increaseFontSize);
        assertTrue(column.getIndex() > before, "width " + column.getIndex() + " after " + before);
        SwingUtilities.invokeAndWait(panel::destroy);
    }

    private static OptionsBasicPanel open() throws Exception {
        OptionsBasicPanel[] panel = new OptionsBasicPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OptionsBasicPanel(new ResourceDescriptor("Options Chain_0", "Options Chain"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(panel[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        return panel[0];
    }

    /** The text and Enter as the field's key handlers take them, then until the "OC" queue has loaded it. */
    private static void enter(OptionsBasicPanel panel, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextComponent field = panel.getOptionsChain().contractField.getTextField();
            field.setText(text);
            char last = text.charAt(text.length() - 1);
            KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(last), last);
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener listener : field.getKeyListeners()) {
                listener.keyReleased(typed);
            }
            for (KeyListener listener : field.getKeyListeners()) {
                listener.keyPressed(enter);
            }
        });
        CountDownLatch loaded = new CountDownLatch(1);
        ContextRegistry.getInstance().getQueue("OC").execute(loaded::countDown);
        assertTrue(loaded.await(30, TimeUnit.SECONDS), "the load of " + text);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static int listeners(QuoteModel quote) throws Exception {
        Field listeners = QuoteModel.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((ObjectList) listeners.get(quote)).size();
    }
}
