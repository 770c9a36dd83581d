/*
 * Places and styles the zone selector box over the chart plot. layout pins the box 10 pixels
 * inside the plot's top-left corner, beyond the margin on the side given by the last onSideChanged
 * call. applyState sets visibility, font and colors from the chart settings. When scaled fonts are
 * on, applyFont and setValue make the font size follow the host size controller.
 */
package CVS.q.c.timezone;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontUtils;
import CVS.util.ColorUtil;
import CVS.chart.LayoutRects;
import CVS.chart.ChartSettings3;
import CVS.chart.FontSizeController;
import CVS.q.c.layout.ChartHost;
import CVS.ui.overlay.menu.AbstractWidget;
import CVS.ui.overlay.menu.CollapsibleBox;
import CVS.ui.overlay.menu.ItemList;
import app.chart.side.Side;
import app.chart.side.SideCallback;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

class ZoneWidget extends AbstractWidget implements SideCallback {

	private boolean useScaledFont;
	private Side renderState;
	
	public ZoneWidget(ItemList manager, FontSizeController fontMetrics) {
		super(manager, fontMetrics);
	}

	@Override
	public void layout() {
		ChartHost chart = getMenu();
		CollapsibleBox menu = getBody();
		if (chart == null || menu == null) return;
		
		LayoutRects plot = chart.getChart();
		Rectangle bounds = plot.getBounds();
		
		int chartY = bounds.height;
		// For example, a plot height of 100 and a box height of 120 give menuHeight 135 and top
		// 35, so y becomes bounds.y - 25.
		int menuHeight = menu.getHeight() + 15;
		
		// shift the menu up when the plot is shorter than the menu
		int top = 0;
		if (chartY < menuHeight) {
			top = menuHeight - chartY;
		}
		
		int left = 10 + bounds.x;
		if (Side.isRight(renderState)) {
			left += plot.getRightMargin();
		} else {
			left += plot.getLeftMargin();
		}
		
		int y = 10 + bounds.y - top;
		menu.setLocation(left, y);
	}
	
	@Override
	public void applyFont() {
		CollapsibleBox menu = getBody();

		Font font = menu.getFont();
		if (useScaledFont) {
			FontSizeController fontMetrics = getHost();
			font = FontFactory.deriveFontBySize(font, fontMetrics.getFont().getSize2D());
		}
		
		setFont(font);
	}
	
	@Override
	public void applyState(ChartSettings3 settings) {
		CollapsibleBox menu = getBody();
		FontSizeController fontMetrics = getHost();
		
		boolean toolboxVisibility = settings.getBoolean("Display Timezone Selector");
		menu.setVisible(toolboxVisibility);
		
		Font baseFont = FontUtils.getEffectiveFont(settings.getInfoFontSettings());
		// This flag is remembered and read again by applyFont and setValue.
		useScaledFont = settings.getBoolean("Info Use scales font size");
		
		Font menuFont = baseFont;
		if (useScaledFont) {
			menuFont = FontFactory.deriveFontBySize(baseFont, fontMetrics.getSize());
		}
		
		setFont(menuFont);
		
		Color menuColor = settings.getColor("Values");
		Color menuBg = settings.getColor("Background");
		
		// The background is the settings background with alpha 10, and both foreground colors come
		// from "Values".
		Color background = ColorUtil.withAlpha(menuBg, 10);
		menu.setColors(background, menuColor, menuColor);
	}
	
	@Override
	public void setValue(float normalizedSize) {
		if (!useScaledFont) return;
		
		CollapsibleBox menu = getBody();
		Font currentFont = menu.getFont();
		
		// An equal size returns early, so the font is not set again.
		if (currentFont.getSize2D() == normalizedSize) return;
		
		Font resized = FontFactory.deriveFontBySize(currentFont, normalizedSize);
		setFont(resized);
	}

	@Override
	public boolean isInside(int x, int y) {
		ChartHost chart = getMenu();
		CollapsibleBox menu = getBody();
		
		Rectangle bounds = chart.getChart().getBounds();
		// A point anywhere in the plot or the box counts as inside, and the box stays enabled only
		// while the point is inside.
		boolean inside = menu.hitTest(x, y) || bounds.contains(x, y);
		
		menu.setEnabled(inside);
		return inside;
	}

	@Override
	public void onSideChanged(Side state) {
		this.renderState = state;
	}
}
