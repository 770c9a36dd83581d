/*
 * Shows a strike-versus-volatility chart of seven series, with one check box per series below the
 * canvas. Callers clear the points with resetModel, add new ones with addPoint, then call
 * refreshView. refreshView sets the scale's strike bounds from the points, recomputes the vertical
 * range and gives every visible renderer the shared point view. The scale calls back into
 * updateScaleRange on each zoom or pan so the vertical range fits the strikes in view.
 * buildSnapshot snaps a cursor position to the nearest strike and collects every series' value
 * there.
 */
package CVS.volatility;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

class VolatilityChartPanel extends ComponentPanel {

	/**
	 * Points are kept in the order they were added; the binary search in findNearestPoint needs
	 * them added in ascending strike order.
	 */
	private ObjectList model = new ObjectList();

	private VolSeriesRenderer[] seriesRenderers;

	/**
	 * These are field initializers, so the scale and canvas exist before the constructor body
	 * runs; the scale holds this panel and calls updateScaleRange on each range change.
	 */
	private ChartScale scale = new ChartScale(this);
	private VolChartCanvas chartPanel = new VolChartCanvas(this, scale);

	private SeriesToggleListener cursorListener;

	private CVSCheckBox currentToggle;
	private CVSCheckBox settlementToggle;
	private CVSCheckBox estimatedStToggle;
	private CVSCheckBox interpolatedToggle;
	private CVSCheckBox diffAtmToggle;
	private CVSCheckBox diffClsToggle;
	private CVSCheckBox estimatedToggle;

	public VolatilityChartPanel(Font font) {
		super();

		chartPanel.setFont(font);

		// Each check box's id is the same literal as its renderer's series name, and its
		// foreground colour becomes that series' line colour.
		currentToggle = new CVSCheckBox("current","Show Current Vol");
		currentToggle.setForeground(new Color(0xce, 0x05, 0x0f));
		currentToggle.setFont(font);
		currentToggle.setSelected(true);

		settlementToggle = new CVSCheckBox("settlement","Show Settlement Vol");
		settlementToggle.setForeground(new Color(0x1e, 0x3d, 0x73));
		settlementToggle.setFont(font);
		settlementToggle.setSelected(true);

		estimatedStToggle = new CVSCheckBox("estimated_st","Show Estimated ST Vol");
		estimatedStToggle.setForeground(new Color(0x80, 0x80, 0x80));
		estimatedStToggle.setFont(font);
		estimatedStToggle.setSelected(true);

		interpolatedToggle = new CVSCheckBox("interpolated","Show Interpolated Vol");
		interpolatedToggle.setForeground(new Color(0x00, 0x50, 0x00));
		interpolatedToggle.setFont(font);
		interpolatedToggle.setSelected(true);

		diffAtmToggle = new CVSCheckBox("diff_atm","Show Diff At-The-Money Vol");
		diffAtmToggle.setForeground(new Color(0x80, 0x00, 0x80));
		diffAtmToggle.setFont(font);
		diffAtmToggle.setSelected(true);

		diffClsToggle = new CVSCheckBox("diff_cls","Show Diff Closer-To-Target Vol");
		diffClsToggle.setForeground(Color.BLACK);
		diffClsToggle.setFont(font);
		diffClsToggle.setSelected(true);

		estimatedToggle = new CVSCheckBox("estimated","Show Estimated Vol");
		estimatedToggle.setForeground(new Color(0x80, 0x00, 0x00));
		estimatedToggle.setFont(font);
		estimatedToggle.setSelected(true);

		ComponentPanel togglePanel = new ComponentPanel();
		togglePanel.setLayout(new FlowLayout());
		togglePanel.add(currentToggle);
		togglePanel.add(settlementToggle);
		togglePanel.add(estimatedStToggle);
		togglePanel.add(interpolatedToggle);
		togglePanel.add(diffAtmToggle);
		togglePanel.add(diffClsToggle);
		togglePanel.add(estimatedToggle);

		setLayout(new BorderLayout());
		add(chartPanel, BorderLayout.CENTER);
		add(togglePanel, BorderLayout.SOUTH);

		this.setBackground(Color.WHITE);
		togglePanel.setOpaque(false);
		chartPanel.setOpaque(false);
		currentToggle.setOpaque(false);
		settlementToggle.setOpaque(false);
		estimatedStToggle.setOpaque(false);
		interpolatedToggle.setOpaque(false);
		diffAtmToggle.setOpaque(false);
		diffClsToggle.setOpaque(false);
		estimatedToggle.setOpaque(false);

		// One listener instance is attached to all seven boxes and detached from each in destroy.
		cursorListener = new SeriesToggleListener(this);
		currentToggle.addCheckListener(cursorListener);
		settlementToggle.addCheckListener(cursorListener);
		estimatedStToggle.addCheckListener(cursorListener);
		interpolatedToggle.addCheckListener(cursorListener);
		diffAtmToggle.addCheckListener(cursorListener);
		diffClsToggle.addCheckListener(cursorListener);
		estimatedToggle.addCheckListener(cursorListener);
	
		// This order matches VolSnapshot's slot order. All renderers share the one scale, and each
		// starts visible just as each box starts selected.
		seriesRenderers = new VolSeriesRenderer[] {
			new VolSeriesRenderer(this, "current", currentToggle.getForeground(),
				scale, new CurrentVolSelector(this)),
			new VolSeriesRenderer(this, "settlement", settlementToggle.getForeground(),
				scale, new SettlementVolSelector(this)),
			new VolSeriesRenderer(this, "estimated_st", estimatedStToggle.getForeground(),
				scale, new EstimatedStVolSelector(this)),
			new VolSeriesRenderer(this, "interpolated", interpolatedToggle.getForeground(),
				scale, new InterpolatedVolSelector(this)),
			new VolSeriesRenderer(this, "diff_atm", diffAtmToggle.getForeground(),
				scale, new DiffAtmVolSelector(this)),
			new VolSeriesRenderer(this, "diff_cls", diffClsToggle.getForeground(),
				scale, new DiffClsVolSelector(this)),
			new VolSeriesRenderer(this, "estimated", estimatedToggle.getForeground(),
				scale, new EstimatedVolSelector(this))
		};
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		// Teardown runs through the renderers, then the listeners, the check boxes, the canvas and
		// the point list, with the parent's destroy last.
		for (int i=0; i<seriesRenderers.length; ++i)
			seriesRenderers[i].release();
		seriesRenderers = null;

		currentToggle.removeCheckListener(cursorListener);
		settlementToggle.removeCheckListener(cursorListener);
		estimatedStToggle.removeCheckListener(cursorListener);
		interpolatedToggle.removeCheckListener(cursorListener);
		diffAtmToggle.removeCheckListener(cursorListener);
		diffClsToggle.removeCheckListener(cursorListener);
		estimatedToggle.removeCheckListener(cursorListener);
		cursorListener = null;

		currentToggle.dispose();
		settlementToggle.dispose();
		estimatedStToggle.dispose();
		interpolatedToggle.dispose();
		diffAtmToggle.dispose();
		diffClsToggle.dispose();
		estimatedToggle.dispose();

		chartPanel.destroy();
		model.release();

		super.destroy();
	}

	public void resetModel() {
		model.clear();
	}

	public void addPoint(VolChartPoint point)
	{
		model.add(point);
	}

	/**
	 * Names are matched by reference, so the name must be the same literal used when the renderers
	 * were built; an unknown name changes nothing.
	 */
	void setSeriesVisible(String seriesName, boolean visible)
	{
		VolSeriesRenderer r;
		for (int i=0; i<seriesRenderers.length; ++i) {
			r = seriesRenderers[i];
			if (r.getSeriesName() == seriesName) {
				r.setVisible(visible);
				break;
			}
		}
	}

	public void refreshView()
	{
		// NaN marks "no value yet", so the first point seeds each bound; with no points, both
		// bounds and the selection stay NaN.
		double minStrike = Double.NaN;
		double maxStrike = Double.NaN;
		double newSelection = Double.NaN;
		for (int i=0; i<model.size(); ++i) {
			VolChartPoint p = (VolChartPoint) model.get(i);
			if (Double.isNaN(minStrike))
				minStrike = p.getStrike();
			else
				minStrike = Math.min(minStrike, p.getStrike());
			if (Double.isNaN(maxStrike))
				maxStrike = p.getStrike();
			else
				maxStrike = Math.max(maxStrike, p.getStrike());
			// If several points are selected, the last one in the list wins.
			if (p.isSelected())
				newSelection = p.getStrike();
		}
		chartPanel.setSelectedStrike(newSelection);
		// setValueBounds clamps the zoomed window into the new strike range and, through the
		// scale, recomputes the vertical range; updateScaleRange then runs once more.
		scale.setValueBounds(minStrike, maxStrike);
		updateScaleRange();

		// The canvas's renderer list is rebuilt on each refresh, so hidden series are left out,
		// and each visible renderer gets the current view of the point list.
		chartPanel.clear();
		VolSeriesRenderer r;
		for (int i=0; i<seriesRenderers.length; ++i) {
			r = seriesRenderers[i];
			if (r.isVisible()) {
				r.setPoints(model.getView());
				chartPanel.addRenderer(r);
			}
		}
		chartPanel.repaint();
	}

	final void updateScaleRange()
	{
		// Only strikes in view are scanned, but values come from all seven selectors whether or
		// not their series is shown, so hiding a series leaves the vertical range unchanged.
		// Example: points in view with values 0.18, NaN and 0.25 give a range of 0.18 to 0.25. If
		// every value is NaN, the range stays NaN and valueToPixelY returns 0.
		double minY = Double.NaN;
		double maxY = Double.NaN;
		double vol;
		VolChartPoint p;
		for (int i=0; i<model.size(); ++i) {
			p = (VolChartPoint) model.get(i);
			if (Double.compare(p.getStrike(), scale.getVisibleMin()) < 0 ||
			    Double.compare(p.getStrike(), scale.getVisibleMax()) > 0)
			    continue;				    

			for (int n=0; n<seriesRenderers.length; ++n) {
				vol = seriesRenderers[n].getValueSource().getValue(p);
				if (Double.isNaN(vol))
					continue;
				if (Double.isNaN(minY))
					minY = vol;
				else
					minY = Math.min(minY, vol);
				if (Double.isNaN(maxY))
					maxY = vol;
				else
					maxY = Math.max(maxY, vol);
			}
		}
		scale.setDataRange(minY, maxY);
	}

	public void setSelection(DebugContext selection)
	{
		chartPanel.setSelection(selection);
	}

	/**
	 * Binary search over points taken as sorted by strike: a strike beyond either end returns that
	 * end's point, and otherwise first and last close in on the two points around it.
	 */
	private VolChartPoint findNearestPoint(double strike)
	{
		if (Double.isNaN(strike) || model.size() == 0)
			return null;

		int first = 0;
		int last = model.size() - 1;
		VolChartPoint firstPoint = (VolChartPoint) model.get(first);
		VolChartPoint lastPoint = (VolChartPoint) model.get(last);

		// Check if StrikePrice is outside the available range
		if (Double.compare(firstPoint.getStrike(), strike) > 0)
			return firstPoint;
		if (Double.compare(lastPoint.getStrike(), strike) < 0)
			return lastPoint;

		int current;
		VolChartPoint currentPoint;
		while (first < last-1) {
			current = (first + last) / 2;
			currentPoint = (VolChartPoint) model.get(current);
			if (Double.compare(currentPoint.getStrike(), strike) == 0)
				return currentPoint;
			if (Double.compare(currentPoint.getStrike(), strike) < 0) {
				first = current;
				firstPoint = currentPoint;
			} else {
				last = current;
				lastPoint = currentPoint;
			}
		}

		// Logic error if first != last - 1
		// Prefer lower if exactly in between
		double diffFirst = strike - firstPoint.getStrike();
		double diffSecond = lastPoint.getStrike() - strike;
		if (Double.compare(diffFirst, diffSecond) < 0)
			return firstPoint;
		if (Double.compare(diffFirst, diffSecond) > 0)
			return lastPoint;
		return firstPoint;
	}

	VolSnapshot buildSnapshot(double xCoord, double yCoord)
	{
		if (Double.isNaN(xCoord))
			return null;
		VolChartPoint point = findNearestPoint(xCoord);
		if (point == null)
			return null;
		// The snapshot's x is the snapped strike, not the cursor's, while y is kept as given; null
		// is returned when there is no x or no point.
		VolSnapshot snapshot = new VolSnapshot(this, point.getStrike(), yCoord);
		for (int i=0; i<seriesRenderers.length; ++i) {
			VolSeriesRenderer r = seriesRenderers[i];
			snapshot.setValue(r.getSeriesName(), r.getValueSource().getValue(point));
		}
		return snapshot;
	}

}
