/*
 * Keeps a drawing area in step with its host chart and answers every pointer test with false, for
 * subclasses that paint on top of the chart. setHost and layout both call updateBounds, which
 * rebuilds the cached rectangle from the host's layout minus its left and right margins.
 * Subclasses read the host, region and area through the protected getters and call notifyHost to
 * ask for a refresh. release drops both references, so getHost and getContext return null
 * afterwards.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.LayoutRects;
import CVS.chart.AbstractChart;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.HitTester;
import CVS.q.c.layout.Layer;
import CVS.q.c.layout.Placement;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * 图表覆盖层基类：实现常用接口并提供绑定辅助。
 * <p>
 * 处理与 {@link AbstractChart}/{@link ChartHost} 的关联、
 * 生命周期管理、绘图区域计算与默认命中测试。
 * </p>
 */
public class ChartOverlay
    extends LifecycleObject
    implements Layer, HitTester {
	private AbstractChart context;
	private ChartHost hostchart;
	/**
	 * One rectangle is reused: updateBounds overwrites it in place and getBounds returns this same
	 * object, so a caller holding it sees later layout changes.
	 */
	private Rectangle cachedBounds;

	public ChartOverlay() {
		super();
		context = null;
		hostchart = null;
		cachedBounds = new Rectangle();
	}

	@Override
	public void setHost(ChartHost layoutHost) {
		hostchart = layoutHost;
		// Bounds are rebuilt right away so the area fits the new host before the next layout pass;
		// with a null host the old rectangle is kept.
		this.updateBounds();
	}

	@Override
	public void release() {
        // 方法作用: 释放覆盖层持有的图表上下文引用。
        // 逻辑含义: 将 hostchart/context 置空并调用基类释放流程。
        if(isReleased()) return;
		hostchart = null;
		context = null;
		super.release();
	}

	@Override
	public Placement getPlacement() {
		return Placement.ON_THE_TOP;
	}

	@Override
	public void setRegion(AbstractChart layoutRegion) {
		context = layoutRegion;
	}

	protected AbstractChart getContext() {
		return this.context;
	}

	protected Rectangle getBounds() {
		return cachedBounds;
	}

	protected ChartHost getHost() {
		return hostchart;
	}

	// 按左右留白计算覆盖层的绘图区域
	protected void updateBounds() {
		if (hostchart == null)
			return;
		final LayoutRects ly = hostchart.getChart();
		if (ly == null) return;
		Rectangle rect = ly.getBounds();
		int leftspace = ly.getLeftMargin();
		int rightspace = ly.getRightMargin();
		// Example: bounds x=0, width=800, left margin 50, right margin 70 give x=50 and width
		// 800-50-70=680.
		int newx = rect.x + leftspace;
		int neww = rect.width - leftspace - rightspace;
		int newy = rect.y;
		int newh = rect.height;
		// Margins wider than the chart would make the width negative, so it is clamped to an empty
		// area instead.
		if (neww < 0) neww = 0;
		if (newh < 0) newh = 0;
		cachedBounds.setBounds(newx, newy, neww, newh);
	}

	@Override
    public void layout() {
		this.updateBounds();
	}

	@Override
	public void paint(Graphics g) {}

	@Override
	public HitTester getHitTester() {
		// 方法作用: 提供默认命中测试实现。
		// 逻辑含义: 返回 this，表示自身实现 HitTester 接口（默认不响应命中）。
		return this;
	}

	@Override
    public boolean hitB(int pointerX, int pointerY) {
		// This and the other hit methods always return false, so by default the overlay never
		// claims a pointer event.
		return false;
	}

	@Override
    public boolean hitG(int pointerX, int pointerY) {
		return false;
	}

	@Override
    public boolean hitI(int pointerX, int pointerY) {
		return false;
	}

	@Override
    public boolean hitA(int pointerX, int pointerY) {
		return false;
	}

	@Override
    public boolean hitD(int pointerX, int pointerY) {
		return false;
	}

	@Override
    public boolean hitF(int pointerX, int pointerY) {
		return false;
	}

	@Override
    public boolean hitE(int pointerX, int pointerY) {
		return false;
	}

	@Override
    public boolean hitC(int pointerX, int pointerY) {
		return false;
	}

	@Override
    public boolean hitJ(int pointerX, int pointerY) {
		return false;
	}

	@Override
	public boolean hitRadius(int pointerX, int pointerY, int startX) {
		return false;
	}

    // 通知宿主图表刷新
    protected void notifyHost() {
        // The host is read once into a local, so the null check and the refresh call use the same
        // reference even if release runs meanwhile.
        final ChartHost host = hostchart;
        if( host != null ) host.refresh();
    }
}
