package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chart's menu_charts > Indicators, behind the chart grants the demo account lacks:
 * SMA added, its properties' Ok, Apply puts it on the chart and releases the dialog's window.
 */
class IndicatorsApplyTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ChartToolsTest.loginWithPaper(workingFolder);
        CVS.ProductConfig.setVersionType(CVS.VersionType.VERSION_TYPE_UNKNOWN);  // a console build shows no dialog
        ChartToolsTest.grantCharts();
    }

    @AfterAll
    static void stop() throws Exception {
        CVS.orderentry.OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void applyPutsTheSmaOnTheChartAndReleasesTheDialog() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(frame[0]);
            window.setSize(1100, 500);
            window.setVisible(true);
        });
        ChartArea area = (ChartArea) find(frame[0], ChartArea.class, null);
        frame[0].chartPane.loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeLater(() -> frame[0].performAction("Indicators"));
        Window indicators = showing("Indicators");
        IndicatorsDialog dialog = (IndicatorsDialog) find(indicators, IndicatorsDialog.class, null);
        SwingUtilities.invokeAndWait(() -> ((JList) dialog.groupLists.get(IndicatorGroup.AVERAGES)).setSelectedIndex(0));
        SwingUtilities.invokeLater(() -> dialog.onCommand("Add Indicator"));
        Window properties = showing("SMA - Simple Moving Average");
        SwingUtilities.invokeAndWait(((AbstractButton) find(properties, AbstractButton.class, "Ok"))::doClick);
        SwingUtilities.invokeAndWait(((AbstractButton) find(indicators, AbstractButton.class, "Apply"))::doClick);
        for (int i = 0; i < 100 && indicators.isDisplayable(); i++) {
            Thread.sleep(100);
        }
        assertTrue(area.getPanel(0).getItems().stream().anyMatch(item -> item instanceof CVS.indicators.movingaverage.SimpleMovingAverage));
        assertFalse(indicators.isDisplayable(), "the dialog's window is disposed");
    }

    @Test
    void aCancelledPropertiesEditLeavesNoCopyOfTheIndicatorRegistered() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(frame[0]);
            window.setSize(1100, 500);
            window.setVisible(true);
        });
        ChartArea area = (ChartArea) find(frame[0], ChartArea.class, null);
        frame[0].chartPane.loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeLater(() -> frame[0].performAction("Indicators"));
        Window indicators = showing("Indicators");
        IndicatorsDialog dialog = (IndicatorsDialog) find(indicators, IndicatorsDialog.class, null);
        JList averages = (JList) dialog.groupLists.get(IndicatorGroup.AVERAGES);
        SwingUtilities.invokeAndWait(() -> averages.setSelectedIndex(0));
        String type = ((AbstractIndicator) averages.getSelectedValue()).getTypeName();
        int registered = registered(type);
        SwingUtilities.invokeLater(() -> dialog.onCommand("Add Indicator"));
        Window properties = showing("SMA - Simple Moving Average");
        SwingUtilities.invokeAndWait(((AbstractButton) find(properties, AbstractButton.class, "Cancel"))::doClick);
        SwingUtilities.invokeAndWait(() -> { });
        // only the added SMA, which the Indicators dialog tracks, not the editor's copy
        assertEquals(registered + 1, registered(type));
        SwingUtilities.invokeAndWait(((AbstractButton) find(indicators, AbstractButton.class, "Cancel"))::doClick);
    }

    private static int registered(String type) {
        IndicatorSettingsHolder holder = (IndicatorSettingsHolder) IndicatorSettingsCache.getInstance().entries.get(type);
        return holder == null ? 0 : holder.refCount;
    }

    /**
     * The properties' Overlay editor rebuilds a component's tab when its Operation changes, also in
     * an editor opened again on the same model after Apply, as the Overlay button does.
     */
    @Test
    void aChangedOperationRebuildsTheOverlayEditorsTab() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                IndicatorPropertiesDialog properties = new IndicatorPropertiesDialog(IndicatorRegistry.getInstance().newIndicator("SMA"));
                java.lang.reflect.Field model = IndicatorPropertiesDialog.class.getDeclaredField("propertyModel");
                model.setAccessible(true);
                StudyDefinition study = (StudyDefinition) model.get(properties);
                study.populateProperties("line 1");
                java.lang.reflect.Field tabs = OverlayPanel.class.getDeclaredField("tabs");
                tabs.setAccessible(true);
                for (String operation : new String[] {"EMA", "TMA"}) {
                    OverlayPanel editor = new OverlayPanel(study);
                    Component tab = ((javax.swing.JTabbedPane) tabs.get(editor)).getSelectedComponent();
                    javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) ((LinesInput) study.findInput("line 1")).getLinesType()
                            .getProperty("Operation").getOrCreateComponent();
                    for (int i = 0; i < box.getItemCount(); i++) {
                        if (operation.equals(String.valueOf(box.getItemAt(i)))) {
                            box.setSelectedIndex(i);
                        }
                    }
                    assertTrue(tab != ((javax.swing.JTabbedPane) tabs.get(editor)).getSelectedComponent(), operation);
                    editor.dispose();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * The SMA's series section: the Visible and Show value boxes and each property of its line,
     * one to a row.
     */
    @Test
    void theSeriesSectionShowsOneEditorARow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            IndicatorPropertiesDialog properties = new IndicatorPropertiesDialog(IndicatorRegistry.getInstance().newIndicator("SMA"));
            Container section = grid(properties);
            assertTrue(section.getComponentCount() > 2);
            section.setSize(section.getPreferredSize());
            section.doLayout();
            for (Component editor : section.getComponents()) {
                assertEquals(0, editor.getX());
            }
        });
    }

    private static Container grid(Container c) {
        if (c.getLayout() instanceof java.awt.GridLayout && c.getComponentCount() > 1) {
            return c;
        }
        for (Component child : c.getComponents()) {
            Container found = child instanceof Container ? grid((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Window showing(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    private static Component find(Component c, Class<?> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            Component found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
