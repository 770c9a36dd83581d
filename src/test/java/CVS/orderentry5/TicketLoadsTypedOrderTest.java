package CVS.orderentry5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.action.ActionResult;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderTicket;
import CVS.util.LogManager2;
import CVS.workspace.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Order Ticket loads the order typed in the quick-entry bar (as it does for each change of the
 * bar while it is open): its legs' own change notices during the load no longer save the half-loaded
 * legs back into the ticket, which emptied the order it was reading, and the bar's with it.
 */
class TicketLoadsTypedOrderTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void start() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        IconLoader.initResources(LayoutVersion.V2021);  // the icons, which the console build leaves unloaded
        for (int i = 0; i < 600 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    /** A Ticket Entry pane as the window build builds it (the console build gives its fields no font). */
    static OrderEntryPanel openTicket() throws Exception {
        TicketEntryContentPane[] pane = new TicketEntryContentPane[1];
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);
        try {
            SwingUtilities.invokeAndWait(() -> pane[0] = new TicketEntryContentPane(
                    new ResourceDescriptor("Ticket Entry_0", "Ticket Entry"), CVSModulesFactory.getInstance()));
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
        return pane[0].ticketPanel;
    }

    @Test
    void theTicketLoadsTheTypedOrder() throws Exception {
        OrderEntryPanel ticket = openTicket();
        SwingUtilities.invokeAndWait(() -> {
            ticket.orderModel.setText("S 1 CLG27 MKT");  // as the ticket copies the bar's order
            ticket.loadTicketData();
        });
        assertEquals("S 1 CLG27 MKT", ticket.orderModel.getText());
        assertTrue(ticket.getSellLeg(0).isChecked());
        assertEquals("CLG27", String.valueOf(ticket.getSellLeg(0).getContract()));
    }

    /** An option typed in a leg's contract field, no strike typed: the ticket's order is the option, not its future. */
    @Test
    void anOptionTypedInALegIsTheOrdersContract() throws Exception {
        OrderEntryPanel ticket = openTicket();
        SwingUtilities.invokeAndWait(() -> {
            ticket.orderModel.setText("B 1 ESH27 @150.00");
            ticket.loadTicketData();
            ticket.getBuyLeg(0).setContractSymbol("ESH27{ES}C620000");  // the leg's Contract action saves the legs
        });
        assertEquals("B 1 ESH27{ES}C620000 @150.00", ticket.orderModel.getText().trim());
        assertEquals("ESH27{ES}C620000", String.valueOf(ticket.orderModel.getSessionManager().getOrder().getLegSecurity(0)));
    }

    /** An option typed as its future, strike and put: the ticket's order is that option, not its future. */
    @Test
    void anOptionTypedByItsStrikeIsTheOrdersContract() throws Exception {
        OrderEntryPanel ticket = openTicket();
        SwingUtilities.invokeAndWait(() -> {
            ticket.orderModel.setText("B 1 ESH27 6125.00P @150.00");
            ticket.loadTicketData();
        });
        assertEquals("ESH27P612500", String.valueOf(ticket.orderModel.getSessionManager().getOrder().getLegSecurity(0)));
    }

    /** The ticket's tool bar shown: the quick-entry bar moves to the top row under its own label. */
    @Test
    void theToolBarShowsTheQuickEntryBarUnderItsLabel() throws Exception {
        OrderEntryPanel ticket = openTicket();
        SwingUtilities.invokeAndWait(() -> ((TicketEntryContentPane) SwingUtilities.getAncestorOfClass(
                TicketEntryContentPane.class, ticket)).setToolBarVisible(true));
        Container row = ticket.quickEntryField.getParent();
        assertNotNull(row, "the quick-entry bar is laid out");
        assertEquals(Messages.getMessage("OrderEntry", "Quick Entry") + ":", ((JLabel) row.getComponent(0)).getText());
    }

    /** A ticket closed: its teardown runs to the end, the layer of its buttons and templates released too. */
    @Test
    void closingTheTicketReleasesItsParts() throws Exception {
        OrderEntryPanel ticket = openTicket();
        SwingUtilities.invokeAndWait(ticket::destroy);
        Container layers = (Container) ticket.getComponent(0);
        assertTrue(((ComponentPanel) ((BorderLayout) layers.getLayout()).getLayoutComponent(BorderLayout.SOUTH)).canClose());
    }

    /** An order placed from the ticket closes it before the placement answers: the answer saves nothing, logs nothing. */
    @Test
    void thePlacementsAnswerAfterTheTicketClosedLogsNothing() throws Exception {
        OrderEntryPanel ticket = openTicket();
        SwingUtilities.invokeAndWait(() -> {
            ticket.orderModel.setText("B 1 CLG27 @71.45");
            ticket.loadTicketData();
            ticket.destroy();
            new QuoteSelectListener(ticket).onResult(new ActionResult(null, 1, 1, null));
        });
        LogManager2.getInstance().flushLogs();
        try (Stream<Path> all = Files.walk(Paths.get(LogManager2.getInstance().getCurrentDirectory()))) {
            for (Path p : (Iterable<Path>) all.filter(p -> p.getFileName().toString().startsWith("GUI_errors"))::iterator) {
                assertFalse(Files.readString(p).contains("legs configuration ended"), Files.readString(p));
            }
        }
    }

    /** Enter pressed on a switch of the ticket's settings applies them, as the Apply button does. */
    @Test
    void enterInTheTicketSettingsApplies() throws Exception {
        TicketSettingsPanel[] settings = new TicketSettingsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            settings[0] = new TicketSettingsPanel(new OrderSettings("Ticket Entry", OrderSettings.defaultFileName("Ticket Entry")), true);
            Component box = settings[0].showTemplatesDefaultBox;
            for (KeyListener l : box.getKeyListeners()) {
                l.keyPressed(new KeyEvent(box, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        assertTrue(settings[0].isApplyRequested());
    }

    /** An unknown symbol in the quick-entry bar's ticket: refused, telling that the contract, not the quantity, is wrong. */
    @Test
    void anUnknownContractIsReportedAsTheContract() throws Exception {
        OrderTicket ticket = new OrderTicket(null);
        ticket.setText("B 1 NOSUCH27 MKT");
        String shown = "";
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the console build shows no message
        try {
            assertFalse(ticket.validate());
            for (int i = 0; i < 100 && shown.isEmpty(); i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w.isShowing()) {  // the message, framed on its own as no window of the program is active
                        shown = labels(w);
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
            }
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
        assertTrue(shown.contains(Messages.getMessage("OrderEntry", "missing_contract")), shown);
    }

    private static String labels(Container c) {
        String text = "";
        for (Component k : c.getComponents()) {
            text += (k instanceof JLabel ? ((JLabel) k).getText() + " " : "") + (k instanceof Container ? labels((Container) k) : "");
        }
        return text;
    }
}
