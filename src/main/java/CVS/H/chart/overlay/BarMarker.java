package CVS.H.chart.overlay;

import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.algo.PriceBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Map;

import qst.trading.bridge.EBarSide;
import qst.trading.bridge.IBar;

/**
 * Marker: K线标记
 * 在K线图表上绘制标签标记
 * <p>
 * Marker回调：渲染K线标记，负责箭头、外层背景和标签绘制。<br>
 * </p>
 */
public class BarMarker
	extends LifecycleObject
	{
	private String label;
	private Color color;
	private PriceBar bar;
	private double price;
	private GeneralPath arrowPath;
	private GeneralPath labelPath;

	/**
	 * 构造函数：在对应K线的最高点/最低点绘制箭头
	 * 逻辑：若为 EBarSide.ABOVE_BAR 则在最高点，否则在最低点
	 * 参数：label-标记文字，color-箭头颜色，bar-目标K线，ha-绘制位置
	 * @param label String
	 * @param color Color
	 * @param bar IBar
	 * @param ha EBarSide
	 */
	public BarMarker(String label, Color color, IBar bar, EBarSide ha) {
		// Only ABOVE_BAR anchors at the high; every other side anchors at the low.
		this(label, color, bar,
			 (ha==EBarSide.ABOVE_BAR)?
			 bar.high() : bar.low());
	}

	/**
	 * 构造函数：在指定价格绘制箭头
	 * 作用：接受一个double类型的绘制价格p
	 * 参数：label-标记文字，color-箭头颜色，bar-目标K线，p-绘制价格
	 * @param label String
	 * @param color Color
	 * @param bar IBar
	 * @param p double
	 */
	public BarMarker(String label, Color color, IBar bar, double p) {
		super();
		this.label = label;
		this.color = color;
		// Any IBar that is not a PriceBar throws ClassCastException here.
		this.bar = (PriceBar)bar;
		this.price = p;
		// Both paths are reused on every paint and reset before each shape.
		this.arrowPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		this.labelPath = new GeneralPath();
	}

	@Override
	public void release() {
		// 方法作用: 释放标记绘制所用的几何资源。
		// 逻辑含义: 重置箭头与标签路径并调用基类释放流程。
		if(isReleased()) return;
		labelPath.reset();
		arrowPath.reset();
		super.release();
	}

	/**
	 * 获得K线数据
	 * @return the chart bar
	 */
	public CVS.chart.PriceBar getBarData()
	{
		return bar.getSource();
	}

	/**
	 *获得标记的价格。
	 *@return double
	*/
	public double getPrice() {
		return price;
	}

	/**
	 *获得标记的颜色。
	 *@return Color
	*/
	public Color getColor() {
		return color;
	}

	/**
	 *获得标记的文字。
	 *@return String
	*/
	public String getLabel() {
		return label;
	}

	/**
	 * Always false, so MarkerLayer.hitTest never reports a hit.
	 */
	public boolean hitTest(int x, int y) {
		// 方法作用: 判断鼠标是否命中当前标记。
		// 逻辑含义: 不做命中检查，始终返回 false。
		return false;
	}


	/**
	 *绘制K线标记
	 *
	 *@param g Graphics
	 *@param bounds Rectangle
	 *@param host ChartHost
	 *@param sp SizeProvider
	 *@param mc MarkerContainer
	*/
	public void paint(Graphics g, Rectangle bounds, ChartHost host,
					SizeProvider sp, MarkerContainer mc) {
		// Skips bars whose x falls outside the bounds horizontally; both edges count as inside.
		int cx = sp.toPixel(getBarData().index);
		if (cx < bounds.x || cx > bounds.x + bounds.width)
			return;
		int dyh = sp.toY(bar.high());
		int dyl = sp.toY(bar.low());
		int priceY = sp.toY(price);
		//标记价格是否位于K线中点下方
		boolean down = priceY > (dyh + dyl) / 2;
		Graphics2D g2 = (Graphics2D)g;

        // Antialiasing is on for the arrow only and restored before the label, which uses the
        // desktop hints instead.
        Object oldAntiAlias =
            g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

		drawArrow(g, cx, priceY, color, host, down);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAlias);

        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map old = cache.getHints(g2);
        cache.setHints(g2,cache.getDesktopHints());

		drawLabel(g, cx, priceY, label, color, host, down);

        cache.setHints(g2, old);
	}

	/**
	 * 绘制箭头（带外层背景）
	 * 使用当前图表的背景色作为箭头外层的填充色。
	 * @param g Graphics
	 * @param cx int
	 * @param cy int
	 * @param color Color
	 * @param host ChartHost
	 * @param down boolean
	 */

	private void drawArrow(Graphics g, int cx, int cy, Color color,
						   ChartHost host, boolean down) {
		Graphics2D g2 = (Graphics2D)g;
		// With priceY=100 and down, the background triangle runs from tip 100 to base 109 with
		// half-width 7. The colored one runs from tip 98 to base 108 with half-width 5. When not
		// down the same shapes are mirrored upward.
		final int w      = 5,
				  h      = 10,
				  space  = 1,
				  space2 = 2*space;
		// 外层背景色取当前图表设定的背景色
		Color backColor = host.getDataset().getChartSettings().getColor("Background");

		if (down) {
			cy -= space2;

			arrowPath.reset();
			arrowPath.moveTo(cx, cy + space2);
			arrowPath.lineTo(cx - w - space2, cy + h + space);
			arrowPath.lineTo(cx + w + space2, cy + h + space);
			arrowPath.lineTo(cx, cy + space2);
			arrowPath.closePath();

			g2.setPaint(backColor);
			g2.fill(arrowPath);

			arrowPath.reset();
			arrowPath.moveTo(cx, cy);
			arrowPath.lineTo(cx - w, cy + h);
			arrowPath.lineTo(cx + w, cy + h);
			arrowPath.lineTo(cx, cy);
			arrowPath.closePath();

			g2.setPaint(color);
			g2.fill(arrowPath);
		}
		else {
			cy += space2;

			arrowPath.reset();
			arrowPath.moveTo(cx, cy - space2);
			arrowPath.lineTo(cx - w - space2, cy - h - space);
			arrowPath.lineTo(cx + w + space2, cy - h - space);
			arrowPath.lineTo(cx, cy - space2);
			arrowPath.closePath();

			g2.setPaint(backColor);
			g2.fill(arrowPath);

			arrowPath.reset();
			arrowPath.moveTo(cx, cy);
			arrowPath.lineTo(cx - w, cy - h);
			arrowPath.lineTo(cx + w, cy - h);
			arrowPath.lineTo(cx, cy);
			arrowPath.closePath();

			g2.setPaint(color);
			g2.fill(arrowPath);
		}
	}

	/**
	 * 绘制标记文字和引导线
	 * 标签区域以白色填充，边框与引导线使用标记颜色。
	 * @param g Graphics
	 * @param cx int
	 * @param cy int
	 * @param strClose String
	 * @param color Color
	 * @param host ChartHost
	 * @param down boolean
	 */
	private void drawLabel(Graphics g,
						   int cx, int cy, String strClose, Color color,
						   ChartHost host, boolean down) {
		final Font defaultfont = g.getFont();
		//设置画图字体
		FontSettings fontSettings = host.getDataset().getChartSettings().getInfoFontSettings();
		Font newfont = FontUtils.getEffectiveFont(fontSettings);
		g.setFont(newfont);

		Graphics2D g2 = (Graphics2D)g;

		// When not down, the baseline is 45 above the price. Adding the 3 pixel padding, the box
		// bottom ends 42 above it.
		int distance = 40 + 5;
		RenderingHintsCache cache = RenderingHintsCache.getInstance();
		Dimension dim = cache.getStringSize(g2, newfont, strClose);

		// The text is centered horizontally on the bar x.
		int cx2 = cx - (dim.width >> 1);
		int cy2 = cy - distance;
		if (down) {
			// When down, the baseline is 44 plus the text height below the price, so the box top
			// sits 41 below it, clear of the arrow.
			cy2 = cy + 44 + dim.height;
		}

		int space = 3;
		int rectx = cx2 - space,
			rectw = dim.width + (space << 1),
			recty = cy2 - dim.height - space,
			recth = dim.height + (space << 1);

		//text view
		labelPath.reset();
		// The box outline cuts each corner by one pixel.
		labelPath.moveTo(rectx + 1, recty);
		labelPath.lineTo(rectx + rectw - 1, recty);
		labelPath.lineTo(rectx + rectw, recty + 1);
		labelPath.lineTo(rectx + rectw, recty + recth - 1);
		labelPath.lineTo(rectx + rectw - 1, recty + recth);
		labelPath.lineTo(rectx + 1, recty + recth);
		labelPath.lineTo(rectx, recty + recth - 1);
		labelPath.lineTo(rectx, recty + 1);
		labelPath.lineTo(rectx + 1, recty);
		labelPath.closePath();
		// 标签区域以白色填充
		g2.setPaint(Color.WHITE);
		g2.fill(labelPath);

		g2.setPaint(color);
		g2.draw(labelPath);

		g2.drawString(strClose, cx2, cy2);
		// The font is restored before the connecting line; the line keeps the marker color set
		// above.
		g.setFont(defaultfont);

		//linked line
		if (down) {

			// The line joins the nearer edge of the box to the price point.
			g.drawLine(cx, recty, cx, cy);
		}
		else {

			g.drawLine(cx, recty + recth, cx, cy);
		}

	}

}
