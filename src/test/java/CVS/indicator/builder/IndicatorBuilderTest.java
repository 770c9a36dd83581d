package CVS.indicator.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartArea;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFrame;
import CVS.chart.DataSource2;
import CVS.chart.PlotItem;
import CVS.chart.candle.ChartConditionFactory;
import CVS.chart.candle.IndicatorStyle2;
import CVS.chart.candle.IndicatorXml;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.formula.validation.Diagnostic;
import CVS.formula.validation.Severity;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An indicator built as the Indicator Builder builds it (a line component and its formula, a
 * ten-bar moving average of the close), dropped on a chart of ESH27 and computed on its bars;
 * formulas pasted as text into its editor, as the editor's reader takes them.
 */
class IndicatorBuilderTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        grantHistoryAndBuilder();
        // the charts' indicator registry, which the windowed program has before any indicator is built
        CVS.chart.IndicatorRegistry.getInstance();
    }

    /**
     * The demo account has neither history limits nor the Indicator Builder: the test begins behind
     * those grants by setting them in the client's provisioning, and loads the builder's settings
     * as the login's settings loader does once its grant is passed.
     */
    static void grantHistoryAndBuilder() throws Exception {
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        int[][] limits = {{21, 365}, {22, 104}, {23, 60}, {24, 30}};
        for (int[] limit : limits) {
            setLimit.invoke(Provisioning.getInstance(), limit[0], limit[1]);
        }
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
        Method setFeature = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        setFeature.setAccessible(true);
        setFeature.invoke(Provisioning.getInstance(), 6917529027642130432L);
        IndicatorBuilderManager.getInstance().loadAll(false);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static ChartArea findChartArea(Component c) {
        if (c instanceof ChartArea) {
            return (ChartArea) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                ChartArea found = findChartArea(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void builtMovingAverageDroppedOnAChartIsComputedOnItsBars() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(frame[0]);
            window.pack();
            window.setSize(1100, 500);
            window.validate();
        });
        frame[0].getChartPane().loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 300 && (frame[0].getChartPane().getDataProvider() == null || !frame[0].getChartPane().getDataProvider().isComplete()); i++) {
            Thread.sleep(100);
        }
        AbstractChart chart = frame[0].getChartPane().getDataProvider();
        assertNotNull(chart);

        ChartArea area = findChartArea(frame[0]);
        AbstractIndicator average = buildAndDrop(area, "MYAVG", true, 1);

        // the last bar's value is the mean of the last ten closes
        int last = chart.getBars().size() - 1;
        double sum = 0;
        for (int i = last - 9; i <= last; i++) {
            sum += chart.getBars().get(i).last;
        }
        assertEquals(sum / 10, average.getValue(0, chart.getBars().get(last)), 1e-9);

        // one built for a study area gets a pane of its own, scaled to its values in view
        AbstractIndicator study = buildAndDrop(area, "MYAVG2", false, 2);
        assertEquals(2, area.getPanelCount());
        for (int i = 0; i < 300 && Double.isNaN(study.getMaxValue()); i++) {
            Thread.sleep(100);
        }
        double low = Double.POSITIVE_INFINITY, high = Double.NEGATIVE_INFINITY;
        for (int i = 9; i <= last; i++) {
            low = Math.min(low, study.getValue(0, chart.getBars().get(i)));
            high = Math.max(high, study.getValue(0, chart.getBars().get(i)));
        }
        assertEquals(low, study.getMinValue(), 1e-9);
        assertEquals(high, study.getMaxValue(), 1e-9);
    }

    /** A built color chart is found on its bar under the mouse, as the chart's tooltip asks each indicator, and goes on painting the bar. */
    @Test
    void aBuiltColorChartIsFoundOnItsBarUnderTheMouse() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(frame[0]);
            window.setSize(1100, 500);
            window.setVisible(true);
        });
        frame[0].getChartPane().loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 300 && (frame[0].getChartPane().getDataProvider() == null || !frame[0].getChartPane().getDataProvider().isComplete()); i++) {
            Thread.sleep(100);
        }
        // a color chart painting green each bar whose UP is positive, as the builder saves it
        XmlNode view = new XmlNode("dataview");
        view.setAttribute("type", "ColorChart");
        XmlNode up = new XmlNode("condition");
        up.setAttribute("id", "UP");
        up.setAttribute("name", "UP");
        up.setAttribute("color", String.valueOf(Color.GREEN.getRGB()));
        view.addChild(up);
        FieldLabels paint = new FieldLabels();
        paint.setRenderer(IndicatorXml.fromElement(view));
        paint.setLabel(ComponentField.VALUE, "UP");
        paint.setTitle("Up");
        ChartArea area = findChartArea(frame[0]);
        PlotItem colors = buildAndDrop(area, "MYUP", true, 1, paint, "\\[UP= CLOSE\\]").getComponentRendererAt(0);
        AbstractChart chart = frame[0].getChartPane().getDataProvider();
        int last = chart.getBars().size() - 1;
        int x = area.getSizeProvider().indexToX(last);
        for (int i = 0; i < 200 && colors.getNearestValue(x) != chart.getBars().get(last); i++) {
            SwingUtilities.invokeAndWait(area::refreshCharts);
            Thread.sleep(100);
            x = area.getSizeProvider().indexToX(last);
        }
        assertSame(chart.getBars().get(last), colors.getValueAt(x, area.getSizeProvider().priceToY(chart.getBars().get(last).last)));
        assertEquals(Color.GREEN, colors.getColor(chart.getBars().get(last)));
    }

    /** As the builder's "+" (on the chart or in a study area) and new line component do, then the formula typed and built and the indicator dragged from the builder's list onto the chart. */
    private static AbstractIndicator buildAndDrop(ChartArea area, String name, boolean onChart, int count) throws Exception {
        FieldLabels line = new FieldLabels();
        line.setRenderer(ChartConditionFactory.create(IndicatorStyle2.LINE));
        line.setLabel(ComponentField.VALUE, "AVG");
        line.setTitle("Avg");
        return buildAndDrop(area, name, onChart, count, line, "\\[AVG= SMA[CLOSE,10]\\]");
    }

    private static AbstractIndicator buildAndDrop(ChartArea area, String name, boolean onChart, int count, FieldLabels component, String formula) throws Exception {
        Indicator indicator = new Indicator(name);
        indicator.setLabel(name);
        indicator.setName(name);
        indicator.setActive(onChart);
        indicator.addComponent(component);
        indicator.setFormulaText(formula);
        IndicatorBuilderManager.getInstance().addIndicator(indicator);
        ObjectListView messages = IndicatorBuilderManager.getInstance().rebuildIndicator(indicator, null);
        for (int i = 0; i < messages.size(); i++) {
            assertEquals(Severity.INFO, ((Diagnostic) messages.get(i)).getSeverity(), String.valueOf(messages.get(i)));
        }
        ContractDropHandler drop = (ContractDropHandler) area.getDropTarget();
        assertTrue(drop.acceptData(name, new Point(10, 10)));
        drop.dropText(name, new Point(10, 10));
        Vector added = area.getGroups().allIndicators();
        for (int i = 0; i < 300 && added.size() < count; i++) {
            Thread.sleep(100);
            added = area.getGroups().allIndicators();
        }
        assertEquals(count, added.size());
        return (AbstractIndicator) added.get(count - 1);
    }

    /** A function's formula edited after its parameters were read gives the new parameters, as validation and completion read them. */
    @Test
    void anEditedFunctionFormulaGivesItsNewParameters() {
        IndicatorFormula function = new IndicatorFormula("MYF");
        function.setFormulaText("\\[MYF[n] = CLOSE\\]");
        assertEquals(1, function.getInputs().size());
        function.setFormulaText("\\[MYF[n,m] = CLOSE\\]");
        assertEquals(2, function.getInputs().size());
    }

    /** A formula pasted as text keeps its negation whole: the not-equal op no longer splits it. */
    @Test
    void aPastedNegationStaysOneCommand() {
        assertEquals("y = \\neg a", CVS.chart.latex.FormulaParser.normalizeLatex("y = \\neg a"));
    }

    /** A pasted cases block whose last line ends with its ampersand is padded, not refused by a throw. */
    @Test
    void aPastedCasesBlockEndingWithAnAmpersandIsPadded() {
        assertEquals("x = \\begin{cases} 1 & a \\\\ 2 & \\end{cases}",
                CVS.chart.latex.FormulaParser.normalizeLatex("x = \\begin{cases} 1 & a \\\\ 2 &\\end{cases}"));
    }

    /** A component of a call as the last argument is that argument. */
    @Test
    void aComponentOfACallIsTheLastArgument() {
        ObjectListView arguments = CVS.chart.latex.FormulaParser.splitArguments("(a, f(b,c).\\component{x})");
        assertEquals(2, arguments.size());
        assertEquals("f(b,c).\\component{x}", arguments.get(1));
    }
}
