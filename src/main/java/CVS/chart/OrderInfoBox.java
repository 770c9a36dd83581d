package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.currency.ValueFormatter;
import app.chart.popup.ChartColors;
import CVS.q.c.timezone.ZoneConverter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

/**
 * Two-row box. Row 0 shows the last price and row 1 the time. Column 0 holds labels, column 1
 * values, and column 2 the time zone text.
 */
class OrderInfoBox extends GridLayout2
{
    private Color textColor;

    private FormattedNumber lastField;
    private TimeLabelFormatter timeField;
	private AbstractChart series;
	private Rectangle valueBounds;
	private Contract symbol;

    /** Constructor */
    public OrderInfoBox()
    {
        setColumns(3);
        setScrollOffset(2);

        // Set defaults
		textColor = Color.BLACK;

		// Update child overlays
		lastField = new FormattedNumber(Messages.getMessage("OrderEntry", "Last"));
		timeField = new TimeLabelFormatter(Messages.getMessage("OrderEntry", "Time"));

        addChild(new ChartTooltip("label_last", lastField.getLabel()));
        addChild(new ChartTooltip("label_time", timeField.getLabel()));
		series = null;
		valueBounds = new Rectangle();
    }

    /** Release */
    @Override
    public void release()
    {
        if (isReleased2()) return;

		series = null;

        super.release();
    }

    /** Update box Info */
    public void update(PriceBar bar)
    {
		// Without a series or bar, both fields are reset instead of showing stale values.
		if ((series == null) || (bar == null))
		{
			lastField.reset();
			timeField.reset();
		}
		else
		{
			lastField.setValue(bar.last);
			timeField.setTimestamp(series.getPointTime(bar),bar.status);
		}
    }

    /**
     * Set the format
     *
     * @param format the charts format
     */
    public void setFormat(CharMapper format)
    {
        lastField.setFormatter(format);
    }

    /**
     * Set the source
     *
     * @param series the underlying series
     */
    public void setSeries(AbstractChart series)
    {
        this.series = series;

		// Fields are reset before the early returns, so switching series never keeps the old
		// series' values.
		lastField.reset();
		timeField.reset();

		if (series == null)
			return;

        this.lastField.setPadChar(series.restart());

		SeriesDescriptor descriptor = series.getSymbolInfo();

		if (descriptor == null)
			return;

		String symbol = SeriesDescriptor.getDescriptorName(descriptor);

		if (symbol == null)
			return;

		// The contract changes only when a descriptor and its name exist; otherwise the previous
		// contract stays in use for text rendering.
		this.symbol = ContractFactory.getInstance().findContract(symbol);
    }

    /**
     * paint component
     *
     * @param g device to paint to
     * @param state rendering state
     */
	@Override
    public void paint(Graphics g, InteractionMode state)
    {
		// save graphics rendering hints
		RenderingHintsCache rendererHints = RenderingHintsCache.getInstance();
		Graphics2D graphics2D = (Graphics2D)g;
		// Hints are saved here and restored at the end of paint, so the desktop hints applied for
		// text do not leave a changed Graphics behind.
		Map savedHints = rendererHints.getHints(graphics2D);
		rendererHints.setHints(graphics2D, rendererHints.getDesktopHints());

		// Set active color
		if (state == InteractionMode.SELECTION)
		{
			g.setColor(ChartColors.FOREGROUND);
		}
		else
		{
			g.setColor(textColor);
		}

		// Get bounds
		Rectangle bounds = getBounds();

		// Draw last and its value
        TextRenderer textRenderer = EmphasisManager.getInstance().getRenderer(symbol);
		// The value is drawn in column 1 of row 0 and spans the box's full width.
		valueBounds.x = bounds.x + pageOffset(1);
		valueBounds.y = bounds.y + rowEnd(0);
        valueBounds.width = getBounds().width;
        valueBounds.height = textRenderer.measureHeight(getBoldFont());
		ChartTooltip lastLabel = this.findChild("label_last");
		lastLabel.setBaseFont(getFont());
		lastLabel.drawText(graphics2D, state);
		graphics2D.setFont(getBoldFont());

		// draw the value
		textRenderer.drawTextInFont( graphics2D, valueBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, graphics2D.getColor(), lastField.getPadChar(), lastField.getText(), true );

		// Draw time and timezone
		ChartTooltip timeLabel = this.findChild("label_time");
		timeLabel.setBaseFont(getFont());
		timeLabel.drawText(graphics2D, state);
		g.drawString(timeField.getTimeText(), bounds.x + pageOffset(1), bounds.y + rowEnd(1));
		g.drawString(timeField.updateDateText( series.getInstrument() ), bounds.x + pageOffset(2), bounds.y + rowEnd(1));
		
		// restore rendering hints
		rendererHints.setHints(graphics2D, savedHints);
    }

    /**
     * Set settings
     *
     * @param setupClass settings to use
     */
	@Override
    public void setTheme(ChartSettings2 setupClass)
    {
    	super.setTheme(setupClass);

		ChartSettings3 theme = setupClass.getDrawing();
		textColor = theme.getColor("Information");
		// If the text colour matches the box background, it is darkened so the text stays visible.
		if ( theme.getColor( "BoxBg" ).equals( textColor ) )
			textColor = ColorUtil.darker(textColor);
    }


	/**
     * Sets the bounds attribute of the OrderInfoBox object
     *
     * @param x new bounds
     * @param y new bounds
     * @param width new bounds
     * @param height new bounds
     */
	@Override
    public void setBounds(int x, int y, int width, int height)
    {
		super.setBounds(x, y, width, height);

		// Both labels sit in column 0, one row apart, each getLeadingSpace wide.
		findChild("label_last").setBounds(x + pageOffset(0), y, getLeadingSpace(), getRowHeight());
		findChild("label_time").setBounds(x + pageOffset(0), y + getRowHeight(), getLeadingSpace(), getRowHeight());
    }

    /**
     * Update value formatter
     *
     * @param numberFormat format of numbers
     */
	@Override
    public void setRenderer(ValueFormatter numberFormat)
    {
    	super.setRenderer(numberFormat);

		lastField.setNumberFormat(numberFormat);
    }

    /**
     * Update time zone converter
     *
     * @param converter converter used for the time label
     */
    public void setTimeSource(ZoneConverter converter)
    {
		timeField.setLabelProvider(converter);
    }
}
