/*
 * Binds the chart area's order and scrolling hotkeys to command ids and runs the matching command
 * when one fires. Order commands go to the order module's candles layer and do nothing while there
 * is no order module; horizontal scrolling goes to the chart view, and vertical scrolling and zoom
 * go to the panel's action handler under the same id, followed by a repaint.
 */
package CVS.chart;

import CVS.workspace.KeyStrokes;
import CVS.q.c.hotkeys.HotkeyAction;
import CVS.q.c.hotkeys.KeyBinding;

import java.awt.event.KeyEvent;
import java.util.Objects;

class KeyBindings extends HotkeyAction {
	final ChartArea panel;

	public KeyBindings(ChartArea panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
		// The order hotkeys take key code and modifiers from the shared KeyStrokes constants, so
		// changing those constants changes these bindings too.
		bind(new KeyBinding(KeyStrokes.altA6.getKeyCode(),
									 KeyStrokes.altA6.getModifiers()),
									 "Cancel All Orders");
		bind(new KeyBinding(KeyStrokes.altB3.getKeyCode(),
									 KeyStrokes.altB3.getModifiers()),
									 "Cancel Buy Orders");
		bind(new KeyBinding(KeyStrokes.altS6.getKeyCode(),
									 KeyStrokes.altS6.getModifiers()),
									 "Cancel Sell Orders");
		bind(new KeyBinding(KeyStrokes.altF4.getKeyCode(),
									 KeyStrokes.altF4.getModifiers()),
									 "Offset at Market");
		bind(new KeyBinding(KeyStrokes.altR7.getKeyCode(),
									 KeyStrokes.altR7.getModifiers()),
									 "Reverse ar Market");

		// Plain arrows scroll one unit and Shift scrolls a page; Up and Down with Alt zoom.
		bind(new KeyBinding(KeyEvent.VK_LEFT), "Scroll Unit Left");
		bind(new KeyBinding(KeyEvent.VK_RIGHT), "Scroll Unit Right");
		bind(new KeyBinding(KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK), "Scroll Page Left");
		bind(new KeyBinding(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK), "Scroll Page Right");
		// Each vertical key is bound twice with the same keystroke, once for a left and once for a
		// right id.
		bind(new KeyBinding(KeyEvent.VK_UP), "Scroll Left Unit Up");
		bind(new KeyBinding(KeyEvent.VK_UP), "Scroll Right Unit Up");
		bind(new KeyBinding(KeyEvent.VK_DOWN), "Scroll Left Unit Down");
		bind(new KeyBinding(KeyEvent.VK_DOWN), "Scroll Right Unit Down");
		bind(new KeyBinding(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK), "Scroll Left Page Up");
		bind(new KeyBinding(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK), "Scroll Right Page Up");
		bind(new KeyBinding(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK), "Scroll Left Page Down");
		bind(new KeyBinding(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK), "Scroll Right Page Down");
		bind(new KeyBinding(KeyEvent.VK_UP, KeyEvent.ALT_MASK), "Left Zoom In");
		bind(new KeyBinding(KeyEvent.VK_UP, KeyEvent.ALT_MASK), "Right Zoom In");
		bind(new KeyBinding(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK), "Left Zoom Out");
		bind(new KeyBinding(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK), "Right Zoom Out");
	}

	@Override
	public void release() {
		// A repeated release returns early, so the superclass is released once.
		if(isReleased2()) return;
		super.release();
	}

	@Override
	protected void invoke(String id) {
		if(id.equals("Cancel All Orders")) {
			if(panel.orderModule != null)
				panel.orderModule.getCandlesLayer().cancelAll();
		} else if(id.equals("Cancel Buy Orders")) {
			if(panel.orderModule != null)
				panel.orderModule.getCandlesLayer().cancelBuy();
		} else if(id.equals("Cancel Sell Orders")) {
			if(panel.orderModule != null)
				panel.orderModule.getCandlesLayer().cancelSell();
		} else if(id.equals("Offset at Market")) {
			if(panel.orderModule != null)
				panel.orderModule.getCandlesLayer().offsetAtMarket();
		} else if(id.equals("Reverse ar Market")) {
			if(panel.orderModule != null)
				panel.orderModule.getCandlesLayer().reverseAtMarket();
		} else if(id.equals("Place Buy Order at Market")) {
			if(panel.orderModule != null)
				panel.orderModule.getCandlesLayer().placeOrderAtMarket(true);
		} else if(id.equals("Place Sell Order at Market")) {
			if(panel.orderModule != null)
				panel.orderModule.getCandlesLayer().placeOrderAtMarket(false);
		} else if(id.equals("Scroll Unit Left")) {
			// Unit scrolling stops at the ends: nothing happens when the view already shows its
			// left end, and likewise on the right below.
			if(!panel.chartView.isAtLeftEnd()) {
				if(panel.chartView != null)
					panel.chartView.scrollUnitLeft();
			}
		} else if(id.equals("Scroll Unit Right")) {
			if(!panel.chartView.isAtRightEnd()) {
				if(panel.chartView != null)
					panel.chartView.scrollUnitRight();
			}
		} else if(id.equals("Scroll Page Left")) {
			// Page scrolling has no end check here.
			if(panel.chartView != null)
				panel.chartView.scrollPageLeft();
		} else if(id.equals("Scroll Page Right")) {
			if(panel.chartView != null)
				panel.chartView.scrollPageRight();
		} else if(id.equals("Scroll Left Unit Up")) {
			// Left unit scrolling is passed on unchecked, while right unit scrolling below is
			// first checked against its top and bottom limits.
			panel.actionHandler.handleScrollCommand("Scroll Left Unit Up");
			panel.repaint();
		} else if(id.equals("Scroll Right Unit Up")) {
			if(!panel.chartView.isAtTopRight()) {
				panel.actionHandler.handleScrollCommand("Scroll Right Unit Up");
			}
			panel.repaint();
		} else if(id.equals("Scroll Left Unit Down")) {
			panel.actionHandler.handleScrollCommand("Scroll Left Unit Down");
			panel.repaint();
		} else if(id.equals("Scroll Right Unit Down")) {
			if(!panel.chartView.isAtBottomRight()) {
				panel.actionHandler.handleScrollCommand("Scroll Right Unit Down");
			}
			panel.repaint();
		} else if(id.equals("Scroll Left Page Up")) {
			// Page scrolling passes its id straight to the action handler and repaints even when
			// nothing moved.
			panel.actionHandler.handleScrollCommand("Scroll Left Page Up");
			panel.repaint();
		} else if(id.equals("Scroll Right Page Up")) {
			panel.actionHandler.handleScrollCommand("Scroll Right Page Up");
			panel.repaint();
		} else if(id.equals("Scroll Left Page Down")) {
			panel.actionHandler.handleScrollCommand("Scroll Left Page Down");
			panel.repaint();
		} else if(id.equals("Scroll Right Page Down")) {
			panel.actionHandler.handleScrollCommand("Scroll Right Page Down");
			panel.repaint();
		} else if(id.equals("Left Zoom In")) {
			// Zoom ids go through the same handler method as scrolling; the handler tells the
			// commands apart by id.
			panel.actionHandler.handleScrollCommand("Left Zoom In");
			panel.repaint();
		} else if(id.equals("Right Zoom In")) {
			panel.actionHandler.handleScrollCommand("Right Zoom In");
			panel.repaint();
		} else if(id.equals("Left Zoom Out")) {
			panel.actionHandler.handleScrollCommand("Left Zoom Out");
			panel.repaint();
		} else if(id.equals("Right Zoom Out")) {
			panel.actionHandler.handleScrollCommand("Right Zoom Out");
			panel.repaint();
		}
	}
}
