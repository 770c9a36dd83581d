package app.chart.pad2;

import CVS.chart.AbstractChartBox;
import CVS.chart.HitTester;
import CVS.chart.InteractionMode;

import java.awt.Graphics;

/**
 * Pad for a chart box. Painting and mouse handling are forwarded to the box,
 * subject to an optional hit-test filter and an optional paint filter.
 * @see Pad
 */
public final class ChartPad2 extends Pad {

	private final PadHitTester listener2;
	private final PadPaintFilter filter;

	/**
	 * @param box Receives the painting and mouse calls.
	 * @param hitTester Decides whether the pad is active; may be null.
	 * @param padPaintFilter Decides whether the pad paints in a mode; may be null.
	 */
	public ChartPad2(AbstractChartBox box, HitTester target, PadListener listener, PadHitTester hitTester, PadPaintFilter padPaintFilter){
		super(box, target, listener);
		listener2 = hitTester;
		filter = padPaintFilter;
	}

	/**
	 * The manager paints and captures only with a displayed box that also passes the hit-test
	 * filter.
	 */
	@Override
    public boolean isCapturable(){
        return ((AbstractChartBox) super.getTarget()).isReleased() && isActive();
    }

    @Override
    boolean acceptsPaint(InteractionMode interactionMode){
    	// With no paint filter, the pad paints in every interaction mode.
    	return filter == null || filter.accepts(interactionMode);
    }

    @Override
    boolean isActive(){
    	// With no filter the pad is always active. The filter is given the view, not the box.
    	return listener2 == null || listener2.test(getView());
    }

    @Override
    protected void paint(Graphics g, InteractionMode interactionMode) { ((AbstractChartBox) super.getTarget()).paint(g, interactionMode); }

    @Override
    protected boolean onPress(int x, int y) { return ((AbstractChartBox) super.getTarget()).handlePress(x, y); }

    @Override
    protected boolean onDrag(int x, int y) { return ((AbstractChartBox) super.getTarget()).handleDrag(x, y); }

    @Override
    protected boolean onRelease(int x, int y) { return ((AbstractChartBox) super.getTarget()).handleRelease(x, y); }

    @Override
    protected boolean onLeftClick(int x, int y) { return ((AbstractChartBox) super.getTarget()).handleClick(x, y); }
    @Override
    protected boolean onDoubleClick(int x, int y) { return ((AbstractChartBox) super.getTarget()).handleDoubleClick(x, y); }
    @Override
    protected boolean onRightClick(int x, int y) { return ((AbstractChartBox) super.getTarget()).showContextMenu(x, y); }

    @Override
    protected void onMove(int x, int y) { ((AbstractChartBox) super.getTarget()).handleHover(x, y); }

    /**
     * The box receives notches first, then x and y.
     */
    @Override
    protected void onWheel(int notches, int x, int y) {((AbstractChartBox) super.getTarget()).handleScroll(notches, x, y); }

    /**
     * The coordinates are dropped because the box's exit call takes none.
     */
    @Override
    protected void onExit(int x, int y) { ((AbstractChartBox) super.getTarget()).resetSelection(); }

    @Override
    public boolean containsPoint(int x, int y) { return ((AbstractChartBox) super.getTarget()).contains(x, y); }

}
