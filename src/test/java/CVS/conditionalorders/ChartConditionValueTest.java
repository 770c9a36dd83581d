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
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.PriceField;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chart's New Conditional Order (issue 101): the value typed for the condition keeps the charted
 * contract's decimals (CLG27's 71.57 was shown and kept as 71.6).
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
        ConditionalOrderDialog dialog = (ConditionalOrderDialog) shown(ConditionalOrderDialog.class);
        List<Component> menus = new ArrayList<>();
        for (int i = 0; i < 200 && menus.size() < 3; i++) {
            Thread.sleep(100);  // the condition's menus are built once its indicators are loaded
            menus = all(dialog, CVS.charts.settings.ArrowMenu.class);
        }
        JMenu value = (JMenu) menus.get(2);
        for (Component item : value.getMenuComponents()) {
            if (item.getClass().getSimpleName().equals("PriceMenuItem")) {
                SwingUtilities.invokeLater(((AbstractButton) item)::doClick);
            }
        }
        PriceField field = (PriceField) shown(PriceField.class);
        SwingUtilities.invokeAndWait(() -> {
            field.setText("71.57");
            field.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));  // the field left, as Ok's click leaves it
        });
        for (Component ok : all(SwingUtilities.getWindowAncestor(field), AbstractButton.class)) {
            if ("Ok".equals(((AbstractButton) ok).getActionCommand())) {
                SwingUtilities.invokeAndWait(((AbstractButton) ok)::doClick);
            }
        }
        String[] typed = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            typed[0] = value.getText();
            dialog.actionPerformed("Cancel");
        });
        assertEquals("71.57", typed[0]);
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
