package CVS.volatility;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

/**
 * Plot area of the volatility chart: draws the visible series renderers against the shared
 * scale, marks the selected (at-the-money) strike, zooms on the mouse wheel, pans on drag and
 * shows the series values at the strike nearest the mouse.
 */
class VolChartCanvas extends ComponentPanel {

	private static final int MARGIN = 40;

	final VolatilityChartPanel owner;
	private ChartScale scale;
	private ObjectList renderers = new ObjectList();
	private DebugContext selection;
	private double selectedStrike = Double.NaN;
	private VolSnapshot snapshot;
	private int dragStartX;
	private double dragStartCenter = Double.NaN;
	private MouseAdapter mouseHandler;

	public VolChartCanvas(VolatilityChartPanel owner, ChartScale scale) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.scale = scale;
		mouseHandler = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragStartX = e.getX();
				dragStartCenter = VolChartCanvas.this.scale.getPanCenter();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Dragging to the right moves the visible strikes to the left.
				VolChartCanvas.this.scale.panByPixels(dragStartCenter, dragStartX - e.getX());
				repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				snapshot = VolChartCanvas.this.owner.buildSnapshot(
					VolChartCanvas.this.scale.pixelToValue(e.getX()),
					VolChartCanvas.this.scale.pixelToDataY(e.getY()));
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				snapshot = null;
				repaint();
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Rolling the wheel up zooms in.
				VolChartCanvas.this.scale.zoom(-e.getWheelRotation());
				repaint();
			}
		};
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		addMouseWheelListener(mouseHandler);
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		removeMouseListener(mouseHandler);
		removeMouseMotionListener(mouseHandler);
		removeMouseWheelListener(mouseHandler);
		renderers.release();
		selection = null;
		snapshot = null;
		super.dispose();
	}

	/**
	 * The debug context of the last test formats the strikes shown on the axis and readout.
	 */
	public void setSelection(DebugContext selection) {
		this.selection = selection;
		repaint();
	}

	public void setSelectedStrike(double strike) {
		selectedStrike = strike;
		repaint();
	}

	public void clear() {
		renderers.clear();
		snapshot = null;
	}

	public void addRenderer(VolSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		scale.setPixelBounds(MARGIN, MARGIN / 2, Math.max(getWidth() - MARGIN * 2, 0),
			Math.max(getHeight() - MARGIN * 2, 0));
		int left = scale.getPixelLeft();
		int top = scale.getPixelTop();
		int width = scale.getPixelWidth();
		int height = scale.getPixelHeight();
		FontMetrics fm = g.getFontMetrics();

		g.setColor(Color.GRAY);
		g.drawRect(left, top, width, height);
		g.drawString(formatStrike(scale.getVisibleMin()), left, top + height + fm.getHeight());
		String max = formatStrike(scale.getVisibleMax());
		g.drawString(max, left + width - fm.stringWidth(max), top + height + fm.getHeight());
		// Volatilities are fractions and are labelled in percent.
		g.drawString(formatPercent(scale.getDataMax()), 2, top + fm.getAscent());
		g.drawString(formatPercent(scale.getDataMin()), 2, top + height);

		if (!Double.isNaN(selectedStrike) && Double.compare(selectedStrike, scale.getVisibleMin()) >= 0
				&& Double.compare(selectedStrike, scale.getVisibleMax()) <= 0) {
			int x = scale.valueToPixelX(selectedStrike);
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(x, top, x, top + height);
		}

		for (int i = 0; i < renderers.size(); ++i)
			((VolSeriesRenderer) renderers.get(i)).draw(g);

		VolSnapshot s = snapshot;
		if (s != null) {
			int x = scale.valueToPixelX(s.getXCoord());
			g.setColor(Color.DARK_GRAY);
			g.drawLine(x, top, x, top + height);
			int y = top + fm.getHeight();
			g.drawString(formatStrike(s.getXCoord()), x + 4, y);
			for (int i = 0; i < renderers.size(); ++i) {
				VolSeriesRenderer r = (VolSeriesRenderer) renderers.get(i);
				y += fm.getHeight();
				g.drawString(r.getSeriesName() + ": " + formatPercent(s.getValue(r.getSeriesName())), x + 4, y);
			}
		}
	}

	private String formatStrike(double strike) {
		DebugContext context = selection;
		if (Double.isNaN(strike))
			return "";
		return (context != null) ? context.formatPrice(strike) : String.valueOf(strike);
	}

	private String formatPercent(double value) {
		DebugContext context = selection;
		if (Double.isNaN(value))
			return "";
		return (context != null) ? context.formatPriceDefault(value * 100) + "%" : String.valueOf(value * 100) + "%";
	}
}
