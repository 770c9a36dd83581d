/*
 * Builds a spread chart's info box from named child units: the current point box, the legs area,
 * the indicators canvas and one OrderInfoBox per overlay. Host events such as setChart, setBar,
 * setCharMapper, onChanged2 and onStateChanged are passed on to these children. Overlay units are
 * found with findChild by overlay name, so the name given when a unit is inserted must match the
 * overlay's later getOverlayName. updateLayout sizes the box and every shown unit from the width
 * the legs area reports.
 */
package CVS.chart;

import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;
import CVS.q.c.timezone.ZoneConverter;
import CVS.q.c.timezone.ZoneProvider;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

class SpreadChartInfoBox extends AbstractChartRenderer
{
	private IndicatorCanvas indicatorsBox;

	private AbstractChart series;

	private String legsTitle;

	private String indicatorsTitle;

	/**
	 * Shows the last value and time of the main series' bar; it is wrapped in the "current point"
	 * unit, which setChart, loadFrom and onOverlayAdded find by that name.
	 */
	private OrderInfoBox currentPointBox;

	private SpreadChartLegsInfoArea legsBox;

	/**
	 * Creates a new SpreadChartInfoBox object that is tied to the given overlay host and uses the given Price Font Scaler.
	 *
	 * @param host          Host for this Info Box.
	 * @param fontSizer     FontSizeController to use for the label and symbol font sizes.
	 */
	public SpreadChartInfoBox( ComponentBounds parentComponent, ChartHost2 host, FontSizeController fontSizer)
	{
		super( parentComponent, host, fontSizer );

		this.currentPointBox = new OrderInfoBox();
		// The names given here are the keys findChild uses later; overlay units are keyed by their
		// overlay name instead.
		this.addChild(new InfoBoxItem("current point", currentPointBox));

		this.legsBox = new SpreadChartLegsInfoArea();
		this.legsTitle = Messages.getMessage( "Charts", "LEGS" );
		this.addChild(new InfoBoxItem("legs", legsTitle, legsBox));

		this.indicatorsBox = new IndicatorCanvas();
		this.indicatorsTitle = Messages.getMessage( "Charts", "INDICATORS" );
		// The indicators unit exists from the start; updateIndicators detaches it when no
		// indicator is active and adds a unit for the same canvas again when indicators return.
		this.addChild(new InfoBoxItem("indicators", indicatorsTitle, indicatorsBox));
	}

	/** Release */
	@Override
	public void release()
	{
		currentPointBox.release();
		legsBox.release();
		indicatorsBox.release();

		super.release();
	}

	/** Set the Current point */
	@Override
	public void setBar(PriceBar bar)
	{
		super.setBar( bar );

		currentPointBox.update(bar);
		indicatorsBox.setDisplayStyle(bar);
		legsBox.setCurrentPoint( bar );

		// For each overlay, the bar matching the main bar is looked up in the overlay's own list;
		// a null match resets that overlay's box through OrderInfoBox.update.
		for (ChartOverlay m : (Iterable<ChartOverlay>) host.getOverlayItems())
		{
			PriceBar barItem = (PriceBar)m.getOverlayList().findBar(bar);

			InfoBoxItem unit = this.findChild(m.getOverlayName());
			OrderInfoBox ib = (unit == null) ? null : (OrderInfoBox)unit.getContent();
			if (ib != null)
				ib.update(barItem);
		}
	}

    /**
     * Set the underlying formatter
     *
     * @param format source series format
     */
    @Override
    public void setCharMapper(CharMapper format)
    {
    	super.setCharMapper(format);

		currentPointBox.setFormat(format);
		indicatorsBox.setColorScheme(format);

		legsBox.setSource(format);
    }

	/** Set the Series */
	@Override
	public void setChart(AbstractChart source)
	{
		super.setChart(source);

		this.series = source;

		currentPointBox.setSeries(source);
		legsBox.setChart(source);
		indicatorsBox.setStyle(source);

		// toggleExpanded runs once per setChart call on the current point unit and on each overlay
		// unit found by name.
		InfoBoxItem unit = findChild("current point");
		if (unit != null) unit.toggleExpanded();

		for (ChartOverlay m : (Iterable<ChartOverlay>) host.getOverlayItems())
		{
		    InfoBoxItem unitItem = findChild(m.getOverlayName());
		    if (unitItem != null) unitItem.toggleExpanded();
		}

	}

    /**
     * Set the active indicators
     *
     * @param indicators active indicators
     */
	@Override
	public void setIndicators(IndicatorsContainer indicators)
	{
		super.setIndicators(indicators);

		updateIndicators(indicators);
	}

	/** Set the active indicators and update the view */
	private void updateIndicators(IndicatorsContainer indicators)
	{
		boolean hasIndicators = indicators.getIndicatorCount() > 0;
		InfoBoxItem unit =  findChild("indicators");

		// Add/remove the indicators info area if there are active indicators on the chart
		if (hasIndicators)
		{
			// The null check keeps a second indicators unit from being added when indicators
			// change while some are still active.
			if (unit == null) this.addChild(new InfoBoxItem("indicators", indicatorsTitle, indicatorsBox));
		}
		else
		{
		    this.detachChild(unit);
		}

		// The canvas gets the container even while its unit is detached, so its content is current
		// when the unit is added again.
		indicatorsBox.setIndicators(indicators);
	}

	/**
	 * Set chart settings
	 *
	 * @param chartSettings New color settings.
	 */
	@Override
	public void loadFrom(ChartSettings2 chartSettings)
	{
		super.loadFrom(chartSettings);

		// super.loadFrom runs before this check, so the base class also receives a null settings
		// object.
		if ( chartSettings == null )
			return;

		// Box background, used below when resolving each overlay's color.
		Color bg = chartSettings.getDrawing().getColor( "BoxBg" );

		InfoBoxItem itemBox = findChild("current point");

		if (itemBox != null)
		{
			// With a main series the unit takes the Information color; without one it is only
			// toggled.
			if (series != null)
			{
				itemBox.setColor(chartSettings.getDrawing().getColor("Information"));
			}
			else
			{
				itemBox.toggleExpanded();
			}
		}

		ChartHost2 host = this.host;

		if (host == null) return;

		// Overlays without a chart are skipped; a shown unit gets a color resolved from the
		// overlay's data view against the box background, and a hidden one is toggled.
		for (ChartOverlay m : (Iterable<ChartOverlay>) host.getOverlayItems())
		{
			AbstractChart series = m.getOverlayChart();

			if (series != null)
			{
				InfoBoxItem unit = (findChild(m.getOverlayName()));

				if (unit != null && unit.isShown())
				{
					unit.setColor(resolveColor(series.getDataView(), bg));
				}
                else if (unit != null)
                {
                    unit.toggleExpanded();
                }

			}
		}
	}

    @Override
    void onOverlayAdded(ChartOverlay overlay)
    {
		OrderInfoBox overlayBox = new OrderInfoBox();
		// The box starts disabled and is enabled only if setSeries is given a non-null series.
		overlayBox.setEnabled(false);
		// Index 1 puts each new overlay unit directly after the current point unit added first in
		// the constructor, ahead of earlier overlays.
		this.insertChild(new InfoBoxItem(overlay.getOverlayName(), overlayBox),1);

		AbstractChart series = overlay.getOverlayChart();
		// The overlay's synchronizer maps the price unit (as ChartInfoPanel2 does for its overlay
		// labels), set before setSeries; the time converter comes with onStateChanged.
		overlayBox.setFormat(overlay.getDataSync());
        overlayBox.setSeries(series);
		overlayBox.setEnabled(series != null);
        // Without a series the subtitle is OVERLAY; for XLS-file data the localized Imported word
        // and a space are prefixed to the display name.
        String subtitleText = (series != null) ? series.getSymbolInfo().getDisplayName() : "OVERLAY";

		if ((series != null) && (series.getSymbolInfo().getDataSource().getType() == DataSourceType.XLS_FILE))
                subtitleText = Messages.getMessage("Charts", "Imported") + " " + subtitleText;

		// The unit just inserted is found again by name to set its hint and subtitle, and is then
		// toggled and laid out again.
		InfoBoxItem infoUnit = this.findChild(overlay.getOverlayName());
		if (infoUnit != null)
		{
		    infoUnit.setHint(subtitleText);
		    infoUnit.setSubtitle(subtitleText);
		    infoUnit.toggleExpanded();
		    infoUnit.resetLayout();
		}

		infoUnit = this.findChild("current point");
		if (infoUnit != null)
		    infoUnit.toggleExpanded();

    }

    /**
     * Overlay removed event
     */
    @Override
    void onOverlayRemoved(ChartOverlay overlay)
    {
        InfoBoxItem unit = this.findChild(overlay.getOverlayName());
        if (unit != null)
        {
            // Overlays without a unit are ignored.
            this.detachChild(unit);
        }
    }

    /**
     * update content
     */
    @Override
    void updateContent()
    {

		this.layoutChildren();
    }

    /**
     * Update the label for the given series
     *
     * @param series      new series
     * @param seriesName  name of the overlay that received the series
     */
    @Override
    void updateOverlayChart(AbstractChart series, final String seriesName)
    {
		// Without both a series and an overlay name nothing is updated.
		if ((seriesName == null) || (series == null))
			return;

		AbstractChart sourceSeries = series;

		// Get the currency formatter
		CurrencyProvider formatter = getLabelFont();

		for (ChartOverlay m : (Iterable<ChartOverlay>) host.getOverlayItems())
		{
			// Only the overlay named seriesName takes the new series; every other overlay is
			// refreshed with its current chart, so all boxes take formatters from the same
			// provider.
			series = (m.getOverlayName().equals(seriesName)) ?  sourceSeries : m.getOverlayChart();

			if (series == null)
				continue;

			// Set Series and info
			ValueFormatter instrumentFormatter = formatter.formatterFor(series);
			InfoBoxItem unit = this.findChild(m.getOverlayName());
			OrderInfoBox ib = (unit == null) ? null : (OrderInfoBox)unit.getContent();

			if (ib != null)
			{
				ib.setEnabled(true);
				ib.setSeries(series);
				ib.setRenderer(instrumentFormatter);

				// The subtitle follows the same Imported-prefix rule as onOverlayAdded.
				String subtitleText = series.getSymbolInfo().getDisplayName();

				if ((series != null) && (series.getSymbolInfo().getDataSource().getType() == DataSourceType.XLS_FILE))
                    subtitleText = Messages.getMessage("Charts", "Imported") + " " + subtitleText;

                if (unit != null)
                {
                    unit.setHint(subtitleText);
                    unit.setSubtitle(subtitleText);
                }
			}
		}
    }

    /** update current ib */
    @Override
    void onOverlayChanged(ChartOverlay overlay)
    {
        if (overlay == null)
            return;

        InfoBoxItem unit = this.findChild(overlay.getOverlayName());
        boolean active = (unit != null);

        // Only passes true: this marks the overlay's unit selected and leaves other units as they
        // are.
        if (active)
            unit.setSelected(active);

    }

    /** Refresh the width of context dependent component */
    @Override
    void updateLayout()
    {
		try
		{
			Rectangle bounds;
			Insets insets;

			// The fixed boxes recompute their spacing first so that legsBox reports a current
			// width. That width plus the left and right padding is the box width, e.g. legs 200
			// with insets 4 and 4 gives 208. Each shown unit is then set to the legs width,
			// keeping its position and height.
			currentPointBox.updateItemSpacing();

			legsBox.updateItemSpacing();
			int legsWidth = legsBox.getSize().width;

			bounds = getBounds();
			insets = getPadding();
			bounds.setSize(legsWidth + insets.left + insets.right, (int)bounds.getHeight());

			ObjectListView units = this.getChildList();

			for (int index = 0; index < units.size(); index++)
			{
				InfoBoxItem unit = (InfoBoxItem)units.get(index);

				InfoBoxArea content = unit.getContent();

				if (content instanceof GridLayout2)
					((GridLayout2)content).updateItemSpacing();

				if (unit.isShown())
				{
					bounds = unit.getBounds();
					unit.setBounds((int)bounds.getX(), (int)bounds.getY(), legsWidth, (int)bounds.getHeight());
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure is reported and not rethrown, so the caller carries on.
			ErrorReporter.report(e, getClass(), "Charts - update SpreadChartInfoBox width based on price representation");
		}
    }

    @Override
    public void onChanged2()
    {
    	CurrencyProvider formatter = getLabelFont();

    	// Without a currency provider nothing is updated, and updateLayout is skipped too.
    	if (formatter == null)
    		return;

		if (series != null)
		{
			// One formatter, built from the main series, is shared by the three fixed boxes.
			final ValueFormatter instrumentFormatter = formatter.formatterFor(series);

			currentPointBox.setRenderer(instrumentFormatter);
			indicatorsBox.setRenderer(instrumentFormatter);
			legsBox.setRenderer(instrumentFormatter);
		}

		for (final ChartOverlay m : (Iterable<ChartOverlay>) host.getOverlayItems())
		{
			if (m == null)
			{
				continue;
			}

			final InfoBoxItem unit = this.findChild(m.getOverlayName());

			if (unit == null)
				continue;

			final OrderInfoBox ib = (OrderInfoBox)unit.getContent();

			if (ib != null)
			{
				// Each overlay box gets a formatter built from its own overlay chart.
				ib.setRenderer(formatter.formatterFor(m.getOverlayChart()));
			}
		}

		// Layout runs after the formatters change, because widths depend on how prices are shown.
		updateLayout();
    }

    /**
     * Sets the provider to use when displaying timezone
     *
     * @param provider that supplies the formatting into the timezone
     */
	@Override
    public void onStateChanged(ZoneProvider provider)
    {
		if (series != null)
		{
			// Each box gets its own converter, created from the series it shows.
			ZoneConverter converter = provider.createDisplay(series);
			currentPointBox.setTimeSource(converter);
		}

		for (final ChartOverlay overlay : (Iterable<ChartOverlay>) host.getOverlayItems())
		{
			if (overlay == null) continue;

		    InfoBoxItem unit = this.findChild(overlay.getOverlayName());
		    if ( unit ==null ) continue;

		    // Overlay boxes follow the same rule, with the converter created from the overlay's
		    // chart.
		    OrderInfoBox overlayBox = (OrderInfoBox)unit.getContent();
		    if (overlayBox != null)
		    	 overlayBox.setTimeSource(provider.createDisplay(overlay.getOverlayChart()));
		}
    }

}
