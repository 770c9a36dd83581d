/*
 * Shows a donut chart of values per security with a color-keyed legend beneath it. setData builds
 * one colored slice per tradable instrument, hands the slice list to the SliceModel and the
 * security-to-slice map to the legend. updateSlice then pushes one security's value to both. The
 * panel listens to the model and recolors the title's value label when a slice is shown. A
 * security must pass through setData before updateSlice is called for it.
 */
package CVS.q.k.f.legend;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.chart.ChartDataListener;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.DonutChart;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for the {@link DonutChart} class, with a legend below the chart.
 *
 */
public class AllocationPanel
extends TransparentPanel
implements ChartDataListener {
    // -- Fields, colors  ------------------- //

    private final DonutChart chart;
    private final LegendPanel legend;

    /**
     * Filled by setData and read by updateSlice, so keys given to updateSlice must match those
     * registered here.
     */
    private final Map<Security, ColorRule> slices = new HashMap<>();
    private final ColorPalette palette = new ColorPalette();

    final SliceModel model;
    private final SliceTitle title;

    // -- Initialization  ------------------- //

    public AllocationPanel() {
        model = new SliceModel();
        model.addListener(this);

        title = new SliceTitle(this, model);

        chart = new DonutChart(model);
        chart.setChart(title);
        chart.getChart().setBackground(Color.WHITE);

        legend = new LegendPanel();

        layoutPanel();
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        slices.clear();
        palette.release();
        model.release();
        title.destroy();
        legend.dispose();
        model.removeListener(this);

        super.dispose();
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(chart, BorderLayout.CENTER);
        add(legend, BorderLayout.SOUTH);
    }


    // -- Internal Methods  ------------------- //

    public void setData(InstrumentRegistry registry) {
        ObjectListView<Security> securities = registry.getTradableInstruments();
        // This local list shadows the field. It gives the model the slices in iteration order,
        // while the field map keeps the security lookup.
        ObjectList<ColorRule> slices = new ObjectList<>();

        securities.forEach(symbol -> {
            ColorRule slice = new ColorRule();
            slice.setName(LayoutUtils.stripFuturesPrefix(symbol.getNameShort()));
            slice.setColor(palette.nextColor());

            // A security seen twice keeps only its last slice in the map, but both slices stay in
            // the list given to the model.
            this.slices.put(symbol, slice);
            slices.add(slice);
        });

        SliceModel model = this.model;
        model.setModel(slices);
        // The whole field map is passed, so entries from earlier setData calls are handed to the
        // legend again.
        legend.addEntries(this.slices);
    }

    public void updateSlice(Security symbol, Money value) {
        // Yields null for a security never passed to setData; that null then goes on to the model.
        ColorRule slice = slices.get(symbol);
        SliceModel model = this.model;
        model.setSliceValue(slice, value);
        legend.updateValue(symbol, value);
    }

    
    // -- Inherited Methods  ------------------- //

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // chart is still null if setFont runs before the constructor body has assigned the fields.
        if (chart == null)
            return;

        chart.setFont(font);
        legend.setFont(font);

        // The bold variant is derived from the same font, so the title's value label keeps the
        // chart's size and family.
        Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        title.getValueLabel().setFont(boldFont);
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showSlice(ColorRule slice) {
        // Recolor the title for the highlighted slice.
        title.createLabels();
    }

    @Override
    public void refresh() {
    }

    public void applyTheme(LookSettings theme) {
        Color background = theme.getColor("background");
        chart.setBackground(background);
        legend.applyTheme(theme);

        Color foreground = theme.getColor("foreground");
        chart.setForeground(foreground);
    }

}
