package CVS.conditionalorders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.Provisioning;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFrame;
import CVS.chart.ChartLifecycle;
import CVS.chart.DataSource2;
import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.PriceField;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.chartmonitor.ComparisonOperator;
import CVS.chartmonitor.ExpressionFactory;
import CVS.order.Side;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chart's New Conditional Order and the Conditional orders list's Edit: the condition's
 * value keeps the contract's decimals (CLG27's 71.57 was shown and kept as 71.6); an emptied
 * value, and the chart's order added off the Swing thread.
 */
class ChartConditionValueTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        // the icons that the window start loads (the dialog's add and remove buttons); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        Account paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        // the chart window as the program started without -console builds it (as ChartToolsTest)
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_UNKNOWN);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 3458764513822638080L);  // conditional orders
        ChartLifecycle.onLogin();  // as a login with that grant: the indicators the condition offers, the conditional orders
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theValueTypedOnAChartKeepsTheContractsDecimals() throws Exception {
        ConditionalOrderDialog dialog = chartsNewConditionalOrder();
        typeValue(dialog, "71.57");
        JMenu value = valueMenu(dialog);
        String[] typed = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            typed[0] = value.getText();
            dialog.actionPerformed("Cancel");
        });
        assertEquals("71.57", typed[0]);
    }

    /** An emptied value ("N/A") is answered as an invalid condition (it threw NPE in the rule's check). */
    @Test
    void anEmptiedValueIsAnsweredAsAnInvalidCondition() throws Exception {
        ConditionalOrderDialog dialog = chartsNewConditionalOrder();
        typeValue(dialog, "");
        SwingUtilities.invokeAndWait(() -> dialog.actionPerformed("Ok"));
        Component error = shown(TextWindow.class);
        String[] message = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            message[0] = ((JTextArea) all(error, JTextArea.class).get(0)).getText();
            SwingUtilities.getWindowAncestor(error).dispose();
            dialog.actionPerformed("Cancel");
        });
        HashMap<String, String> rules = new HashMap<>();
        rules.put("invalidRulesStr", "\nClose = N/A");
        assertEquals(Messages.getMessage("OrderEntry", "id_cond_order_not_valid_condition", rules), message[0]);
    }

    /** The chart's Ok adds the order on a worker (on the Swing thread its chart's registration was refused). */
    @Test
    void theChartsNewConditionalOrderIsAddedOffTheSwingThread() throws Exception {
        Thread[] adding = new Thread[1];
        ConditionalOrderListener listener = new ConditionalOrderListener() {
            @Override public void onAdded(ConditionalOrder order) { adding[0] = Thread.currentThread(); }
            @Override public void onRemoved(ConditionalOrder order) { }
            @Override public void onReplaced(ConditionalOrder oldOrder, ConditionalOrder newOrder) { }
        };
        ConditionalOrdersManager.getInstance().addListener(listener);
        ConditionalOrderDialog dialog = chartsNewConditionalOrder();
        typeValue(dialog, "71.6");
        SwingUtilities.invokeAndWait(() -> dialog.actionPerformed("Ok"));
        for (int i = 0; i < 100 && adding[0] == null; i++) {
            Thread.sleep(100);
        }
        ConditionalOrdersManager.getInstance().removeListener(listener);
        assertTrue(adding[0] != null && !adding[0].getName().startsWith("AWT-EventQueue"), String.valueOf(adding[0]));
    }

    @Test
    void theListsEditShowsTheOrdersValueWithTheContractsDecimals() throws Exception {
        AccountDescription account = (AccountDescription) OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER).getAccounts().get(0);
        ConditionalOrdersManager.getInstance().onAdded(new ConditionalOrder(true, "CLG27 ~ Daily",
                ExpressionFactory.wrapCondition(ExpressionFactory.createComparison(ComparisonOperator.GREATER_THAN_OR_EQUAL_TO,
                        ExpressionFactory.parseOperand("Close"), ExpressionFactory.parseScaledOperand("71.57", '2'))),
                Side.BUY, "CLG27", 1, 0, ConditionalOrderExpiry.LOGOUT, "DAY", account, account.getDescriptor(), TriggerAction.IMMEDIATLY));
        ConditionalOrdersPanel2[] list = new ConditionalOrdersPanel2[1];
        SwingUtilities.invokeAndWait(() -> {
            list[0] = new ConditionalOrdersPanel2();
            JFrame window = new JFrame();
            window.add(list[0]);
            window.setSize(900, 400);
            window.setVisible(true);
            ((javax.swing.JTable) all(list[0], javax.swing.JTable.class).get(0)).setRowSelectionInterval(0, 0);
        });
        for (Component edit : all(list[0], AbstractButton.class)) {
            if ("id_edit_conditional_order".equals(((AbstractButton) edit).getText())) {
                SwingUtilities.invokeLater(((AbstractButton) edit)::doClick);
            }
        }
        ConditionalOrderDialog dialog = (ConditionalOrderDialog) shown(ConditionalOrderDialog.class);
        PriceField field = valueField(dialog);
        String[] shownValue = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            shownValue[0] = field.getText();
            SwingUtilities.getWindowAncestor(field).dispose();
            dialog.actionPerformed("Cancel");
        });
        assertEquals("71.57", shownValue[0]);
    }

    /** A CLG27 daily chart's New Conditional Order: its dialog. */
    private static ConditionalOrderDialog chartsNewConditionalOrder() throws Exception {
        ChartFrame[] chart = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            chart[0] = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(chart[0]);
            window.setSize(900, 400);
            window.setVisible(true);
        });
        chart[0].getChartPane().loadChart(new ChartDescriptor("CLG27", "day", 1, null), new DataSource2(), false);
        SwingUtilities.invokeLater(chart[0].getChartPane()::newConditionalOrder);
        return (ConditionalOrderDialog) shown(ConditionalOrderDialog.class);
    }

    /** Types the condition's value in the value item's field and takes it with the field's Ok. */
    private static void typeValue(ConditionalOrderDialog dialog, String typed) throws Exception {
        PriceField field = valueField(dialog);
        SwingUtilities.invokeAndWait(() -> {
            field.setText(typed);
            field.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));  // the field left, as Ok's click leaves it
        });
        for (Component ok : all(SwingUtilities.getWindowAncestor(field), AbstractButton.class)) {
            if ("Ok".equals(((AbstractButton) ok).getActionCommand())) {
                SwingUtilities.invokeAndWait(((AbstractButton) ok)::doClick);
            }
        }
    }

    /** The condition's value menu, once the condition's menus are built (with its indicators). */
    private static JMenu valueMenu(ConditionalOrderDialog dialog) throws Exception {
        List<Component> menus = new ArrayList<>();
        for (int i = 0; i < 200 && menus.size() < 3; i++) {
            Thread.sleep(100);
            menus = all(dialog, CVS.charts.settings.ArrowMenu.class);
        }
        return (JMenu) menus.get(2);
    }

    /** The field of the value menu's price item, as its click opens it. */
    private static PriceField valueField(ConditionalOrderDialog dialog) throws Exception {
        for (Component item : valueMenu(dialog).getMenuComponents()) {
            if (item.getClass().getSimpleName().equals("PriceMenuItem")) {
                SwingUtilities.invokeLater(((AbstractButton) item)::doClick);
            }
        }
        return (PriceField) shown(PriceField.class);
    }

    private static Component shown(Class<?> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !all(w, type).isEmpty()) {
                    return all(w, type).get(0);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static List<Component> all(Component c, Class<?> type) {
        List<Component> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }
}
