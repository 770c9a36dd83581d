/*
 * Draws P&L lines for the chart's instrument and shows the tooltip of a line that has one. The
 * constructor resolves the chart's contract to an Instrument and builds a PlLineBuilder over the
 * data source's series. It then subscribes one LinesListener to a shared SessionPool and to that
 * pool's current TradingSession. The session's PositionView reaches the builder through setTrades,
 * which then asks the view to repaint. paint draws every built line under the LINES composite,
 * draw hands the last tooltip found to the overlay, and release drops the subscriptions before it
 * frees its parts.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.LayoutRects;
import CVS.chart.RangeSelector;
import CVS.chart.SizeProvider;
import CVS.q.c.r.b.cache.Instrument;
import CVS.q.c.r.b.cache.PositionView;
import CVS.q.c.r.b.cache.SessionPool;
import CVS.q.c.r.b.cache.TradingSession;
import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.orderentry.Sprite;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class LinesLayer extends LifecycleObject implements Sprite {
	private ViewContext view;

	private PlLineStyle style;
	private PlLineBuilder builder;

	private SessionPool sessionPool;
	private TradingSession session;
	private LinesListener listener;

	private DataSource2 dataSource;
	private OverlayHolder overlay;

	private Instrument instrument;

	public LinesLayer(ChartLayoutHost host, ChartSettings2 settings, OrderEntryDataSource aim, DataSource2 dataSource) {
		this.dataSource = dataSource;
		this.view = new ViewContext(host, settings);
		this.style = new PlLineStyle();
		// The style is refreshed against the view before the builder that receives this style is
		// made.
		this.style.refresh(this.view);

		Contract contract = dataSource.getColors().getUnderlying();

		Contract resolved = ContractFactory.getInstance().resolveFully(contract);

		this.instrument = new Instrument(resolved);
		this.builder = new PlLineBuilder(this.instrument, aim, this.style);
		this.builder.setSeries(dataSource.getDrawState());

		this.overlay = new OverlayHolder();

		this.listener = new LinesListener(this);

		this.sessionPool = SessionPool.acquire(this.instrument);
		this.sessionPool.addListener(this.listener);
		// Called last: setSession pushes trades into the builder and refreshes the view, so both
		// must already exist.
		this.setSession(this.sessionPool.getSession());
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		// The listener is unhooked from the session and the pool before the pool is returned and
		// before the parts below are freed.
		if (this.session != null) {
			this.session.removeListener(this.listener);
			this.session = null;
		}

		this.sessionPool.removeListener(this.listener);
		SessionPool.release(this.sessionPool);

		this.builder.release();
		this.overlay.release();
		this.style.release();
		this.view.release();

		// With dataSource cleared, later paint and draw calls return at their first check.
		this.dataSource = null;

		super.release();
	}

	@Override
	public void detach(ChartSettings2 settings) {
	}

	@Override
	public void attach(ChartSettings2 settings) {
		this.view.setViewport(settings);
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

		PlLineBuilder builder = this.builder;
		if (builder == null)
			return;

		SizeProvider axis = view.getAxis();
		if (axis == null)
			return;

		LayoutRects chart = view.getChart();
		if (chart == null)
			return;

		Rectangle rect = chart.getPlotBounds();

		RangeSelector data = chartSeries.getChartData();

		Graphics2D g2d = (Graphics2D) g;
		// The caller's composite is saved and put back after drawing; because the catch takes
		// every Throwable, a failing line cannot skip that restore.
		Composite compositeCopy = g2d.getComposite();

		g2d.setComposite(this.style.getComposite(CompositeKey.LINES));

		try {
			ObjectListView lines = builder.getLines();
			synchronized (lines.getList()) {
				for (int i = 0; i < lines.size(); i++)
					((PlLine) lines.get(i)).draw(g, rect, data, axis);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Modern PL Lines Disaplayer - paint the lines");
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

		PlTooltip tooltip = null;
		ObjectListView lines = builder.getLines();
		synchronized (lines.getList()) {
			for (int i = 0; i < lines.size(); i++) {
				PlLine line = (PlLine) lines.get(i);
				if (line.getTooltip() != null)
					tooltip = line.getTooltip();
			}
		}

		// If several lines have a tooltip, the last in list order wins; a null tooltip clears the
		// overlay only while it still holds the "PL Lines" painter.
		this.overlay.setPainter(tooltip, "PL Lines");
		this.overlay.paint(g);
	}

	@Override
	public boolean handleMouseMove(int x, int y) {
		boolean updated = false;

		PlLineBuilder builder = this.builder;
		if (builder != null) {
			ObjectListView lines = builder.getLines();
			synchronized (lines.getList()) {
				for (int i = 0; i < lines.size(); i++)
					updated |= ((PlLine) lines.get(i)).updateHover(x, y);
			}
		}

		return updated;
	}

	void setSession(TradingSession session) {
		// The listener moves from the old session to the new one; a null session leaves the
		// builder's trades as they were.
		if (this.session != null)
			this.session.removeListener(this.listener);

		this.session = session;

		if (this.session != null) {
			this.session.addListener(this.listener);
			this.setTrades(this.session.getPositionView());
		}
	}

	void setTrades(PositionView newTrades) {
		this.builder.setTrades(newTrades);
		this.view.refresh();
	}
}
