/*
 * Static helpers that open a new tester window and center it on the screen holding a given
 * component. Each packs the window to its preferred size, reads that screen's bounds and offsets
 * the window by half the spare space on each axis.
 */
package CVS.volatility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

/**
 * 
 * 在屏幕居中显示测试窗口的工具类
 *
 */
public class WindowCentering{
	/**
	 * 创建定价测试对话框，并在给定组件所在的屏幕居中显示
	 * @param primaryWindow 用于确定所在屏幕的组件
	 */
	public static void centerPrimaryWindow(Component primaryWindow) {
		PricingTesterDialog w = new PricingTesterDialog();
		
		w.pack();
		// The component must have a graphics configuration, or gc is null and getBounds fails.
		GraphicsConfiguration gc = primaryWindow.getGraphicsConfiguration();
		Dimension d = w.getBounds().getSize();
		Rectangle screenBounds = gc.getBounds();
		
		int w_offset = (int)(screenBounds.width - d.getWidth());
		int h_offset = (int)(screenBounds.height - d.getHeight());
		// Example: a 1920x1080 screen at x 1920 and an 800x600 window give x 1920+560=2480 and y
		// 240. A window larger than the screen gets negative offsets.
		w.setBounds(screenBounds.x + w_offset / 2, screenBounds.y + h_offset / 2, (int)d.getWidth(), (int)d.getHeight());
		w.setVisible(true);
	}
	/**
	 * 创建波动率测试窗口，并在给定组件所在的屏幕居中显示
	 * @param child 用于确定所在屏幕的组件
	 */
	public static void centerSecondaryWindow(Component child) {
		VolatilityTester w = new VolatilityTester();

        w.pack();
        GraphicsConfiguration gc = child.getGraphicsConfiguration();
        Dimension d = w.getBounds().getSize();
        Rectangle screenBounds = gc.getBounds();

        int w_offset = (int)(screenBounds.width - d.getWidth());
        int h_offset = (int)(screenBounds.height - d.getHeight());
        w.setBounds(screenBounds.x + w_offset / 2, screenBounds.y + h_offset / 2, (int)d.getWidth(), (int)d.getHeight());
        w.setVisible(true);
	}
}
