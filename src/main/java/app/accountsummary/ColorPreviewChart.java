/*
 * Draws a sample pie chart that the theme preview uses to show colours. Three fixed slices, valued
 * at 100, 200 and 400 USD, are labelled with account field names. updateColors reads the
 * background and foreground settings from the owning pane's config, applies them, and lays out the
 * chart to fit.
 */
package app.accountsummary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.collections.ObjectList;
import CVS.chart.view.ChartContainer;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.order.AccountField;
import CVS.order.text.OrderTextFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

class ColorPreviewChart extends ComponentPanel {

    private ObjectList dataset;
    private PieChart2 chartOptions;
    private ChartContainer chartView;
    /**
     * Must not be null; its config supplies the preview colours.
     */
    final ThemePreviewPane owner;

    public ColorPreviewChart(ThemePreviewPane owner) {
        this.owner = Objects.requireNonNull(owner);
        initModels();
        initSeries();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
        if (dataset != null) {
            dataset.release();
            dataset = null;
        }
        if (chartOptions != null) {
            chartOptions.release();
            chartOptions = null;
        }
        if (chartView != null) {
            chartView.destroy();
            chartView = null;
        }
    }

    private void initModels() {
        dataset = new ObjectList();
        chartOptions = new PieChart2();
    }

    private ColorRule createSeries(
            String title, Color color, double value) {
        ColorRule sliceOpts = new ColorRule();
        sliceOpts.setName(title);
        sliceOpts.setColor(color);
        // Each slice value is wrapped as USD money before being set on the rule.
        Money money = new Money(CurrencyCode.USD, value);
        sliceOpts.update(money, null);
        return sliceOpts;
    }

    private void initSeries() {
        ColorRule sb = createSeries(OrderTextFormatter.describeAny(AccountField.MTM_ENDING_BALANCE),
           new Color(216, 67, 21), 100D);
        ColorRule nlv = createSeries(OrderTextFormatter.describeAny(AccountField.NET_LIQUIDATION_VALUE),
                new Color(173, 20, 87), 200D);
        ColorRule nov = createSeries(OrderTextFormatter.describeAny(AccountField.NET_OPTION_VALUE),
                new Color(46, 125, 50), 400D);
        dataset.add(sb);
        dataset.add(nlv);
        dataset.add(nov);
        chartOptions.setModel(dataset);
        chartOptions.setTitle("Chart Title");

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        chartView = new ChartContainer(chartOptions);
        chartView.setFont(font);
        add(chartView);
    }


    public void updateColors()
    {
        // Assumes both settings exist and hold Color values.
        Color background = (Color) owner.getConfig().
                getSetting("background color").getValue();
        Color foreground = (Color) owner.getConfig().
                getSetting("foreground color").getValue();
        chartView.setForeground(foreground);
        chartView.setBackground(background);
        Dimension dim = getPreferredSize();
        int h = chartView.getPreferredHeight();
        // The chart width is the preferred width minus 20, and the radius is the smaller of h-25
        // and half that width. For example, a preferred width of 500 and h of 200 give w 480 and
        // radius min(175, 240) = 175.
        int w = dim.width - 20;
        int radius = Math.min(h - 25, w / 2);
        chartView.layout(w, h, radius);
    }

}
