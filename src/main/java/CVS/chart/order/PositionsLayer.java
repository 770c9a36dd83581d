/*
 * Paints per-bar position overlays for the chart's instrument and routes hover and press hit tests
 * to them. The constructor resolves the contract and subscribes a PositionsListener to a
 * SessionPool and to its current TradingSession. The session's PositionView goes to an
 * OverlayManager, which holds the BarPositions list that paint, draw and the mouse handlers all
 * iterate while holding that list's lock. Only overlays whose bar index lies in the chart data's
 * visible range are painted or asked for a tooltip.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.LayoutRects;
import CVS.chart.PriceBar;
import CVS.chart.RangeSelector;
import CVS.chart.SizeProvider;
import CVS.q.c.r.b.cache.Instrument;
import CVS.q.c.r.b.cache.PositionView;
import CVS.q.c.r.b.cache.SessionPool;
import CVS.q.c.r.b.cache.TradingSession;
import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.orderentry.Widget;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class PositionsLayer
extends LifecycleObject
implements Widget {
	private ViewContext view;

	private OverlayStyle style;
	private OverlayManager positionOverlays;

	private SessionPool sessionPool;
	private TradingSession session;
	private PositionsListener listener;

	private DataSource2 dataSource;
	private OverlayHolder overlay;

	private Instrument contract;

	public PositionsLayer(ChartLayoutHost host, ChartSettings2 settings,
			OrderEntryDataSource aim, DataSource2 dataSource) {
		this.dataSource = dataSource;
		this.view = new ViewContext(host, settings);

		this.style = new OverlayStyle();
		// The style is refreshed against the view before the OverlayManager that uses it is built.
		this.style.refresh(this.view);

		Contract chartContract = dataSource.getColors().getUnderlying();

		Contract resolved = ContractFactory.getInstance()
				.resolveFully(chartContract);

		this.contract = new Instrument(resolved);

		this.positionOverlays = new OverlayManager(this.style);
		this.positionOverlays.setChart(dataSource.getDrawState());

		this.overlay = new OverlayHolder();

		this.listener = new PositionsListener(this);

		this.sessionPool = SessionPool.acquire(this.contract);
		this.sessionPool.addListener(this.listener);
		// Runs last, because setPositions needs positionOverlays and view to be set already.
		this.setSession(this.sessionPool.getSession());
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		// The listener is unhooked from the session and the pool before the pool is returned and
		// the overlay parts are released; a second release stops at the guard above.
		if (this.session != null) {
			this.session.removeListener(this.listener);

			this.session = null;
		}

		this.sessionPool.removeListener(this.listener);

		SessionPool.release(this.sessionPool);

		this.positionOverlays.release();
		this.overlay.release();
		this.style.release();
		this.view.release();

		this.dataSource = null;

		super.release();
	}

	@Override
	public void detach(ChartSettings2 settings) {
	}

	@Override
	public void attach(ChartSettings2 settings) {
		this.view.setViewport(settings);

		// The style is refreshed after the viewport changes, against the updated view.
		this.style.refresh(this.view);
	}

	@Override
	public void paint(Graphics g, InteractionMode mode) {
		ViewContext view = this.view;
		if (view == null)
			return;

		DataSource2 dataSource = this.dataSource;
		if (dataSource == null)
			return;

		AbstractChart chartSeries = dataSource.getDrawState();
		if (chartSeries == null)
			return;

		OverlayManager positionOverlays = this.positionOverlays;
		if (positionOverlays == null)
			return;

		SizeProvider axis = view.getAxis();
		if (axis == null)
			return;

		LayoutRects chart = view.getChart();
		if (chart == null)
			return;

		Rectangle rect = chart.getPlotBounds();

		RangeSelector data = chartSeries.getChartData();

		// The visible bar range includes both ends: with min 10 and max 50, a bar at index 50 is
		// painted and one at index 51 is skipped.
		int min = data.getMin();
		int max = data.getMax();

		Graphics2D g2d = (Graphics2D) g;
		// The caller's composite is saved and replaced by the POSITIONS one; it is restored after
		// the loop even if painting throws, because the catch takes every Throwable.
		Composite compositeCopy = g2d.getComposite();

		g2d.setComposite(this.style.getComposite(CompositeRole.POSITIONS));

		try {
			ObjectListView overlays = positionOverlays.getOverlays();
			synchronized (overlays.getList()) {
				for (int i = 0; i < overlays.size(); i++) {
					BarPositions overlay = (BarPositions) overlays.get(i);
					PriceBar bar = overlay.getBar();
					int index = bar.index;
					if (index >= min && index <= max)
						overlay.paint(g, rect, view, style);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Modern Positions Disaplayer - paint the positions");
		}

		g2d.setComposite(compositeCopy);
	}

	@Override
	public void draw(Graphics g) {
		DataSource2 dataSource = this.dataSource;
		if (dataSource == null)
			return;

		AbstractChart chartSeries = dataSource.getDrawState();
		if (chartSeries == null)
			return;

		RangeSelector data = chartSeries.getChartData();

		int min = data.getMin();
		int max = data.getMax();

		PositionTooltip tooltip = null;
		ObjectListView overlays = positionOverlays.getOverlays();

		synchronized (overlays.getList()) {
			for (int i = 0; i < overlays.size(); i++) {
				BarPositions overlay = (BarPositions) overlays.get(i);
				PriceBar bar = overlay.getBar();
				int index = bar.index;
				// Among visible overlays the last one with a tooltip wins; if none has one, the
				// null clears the overlay only while it holds the "Positions" painter.
				if (index >= min && index <= max && overlay.getTooltip() != null)
					tooltip = overlay.getTooltip();
			}
		}

		this.overlay.setPainter(tooltip, "Positions");
		this.overlay.paint(g);
	}

	@Override
	public boolean handleMouseMove(int x, int y) {
		LayoutRects chart = this.view.getChart();
		// A move outside the first column's bounds returns false at once, and no overlay is
		// hit-tested.
		if (!chart.getColumnBounds(0).contains(x, y))
			return false;

		boolean updated = false;

		OverlayManager positionOverlays = this.positionOverlays;
		ViewContext view = this.view;

		if (positionOverlays != null && view != null) {
			Component component = view.getComponent();
			ObjectListView overlays = positionOverlays.getOverlays();
			synchronized (overlays.getList()) {
				for (int i = 0; i < overlays.size(); i++)
					updated |= ((BarPositions) overlays.get(i)).hitTestComponent(component, x, y);
			}
		}

		return updated;
	}

	@Override
	public boolean handleMousePress(int x, int y) {
		boolean updated = false;

		OverlayManager positionOverlays = this.positionOverlays;
		ViewContext view = this.view;

		if (positionOverlays != null && view != null) {
			LayoutRects chart = view.getChart();
			// Presses are tested against the first column's rectangle; unlike mouse move, there is
			// no early bounds check here.
			Rectangle rect = chart.getColumnBounds(0);
			ObjectListView overlays = positionOverlays.getOverlays();
			synchronized (overlays.getList()) {
				for (int i = 0; i < overlays.size(); i++)
					updated |= ((BarPositions) overlays.get(i)).hitTestRect(rect, x, y);
			}
		}

		return updated;
	}

	@Override
	public void update() {
	}

	@Override
	public double getMinValue() {
		// Both bounds are NaN, so this layer reports no value range of its own.
		return Double.NaN;
	}

	@Override
	public double getMaxValue() {
		return Double.NaN;
	}

	void setSession(TradingSession session) {
		// The listener moves from the old session to the new one; a null session keeps the current
		// positions.
		if (this.session != null)
			this.session.removeListener(this.listener);

		this.session = session;

		if (this.session != null) {
			this.session.addListener(this.listener);
			this.setPositions(this.session.getPositionView());
		}
	}

	void setPositions(PositionView positionView) {
		this.positionOverlays.setPositions(positionView);
		this.view.refresh();
	}
}
