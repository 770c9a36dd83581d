package CVS.contingency2;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Pane with controls to submit/replace and stop/terminate.
 * 
 */
class ReplaceControlsPane extends TransparentPanel {

	/**
	 * Surbmit/replace button.
	 */
	private ColoredButton submitButton;

	/**
	 * Stop/terminate button.
	 */
	private ColoredButton stopButton;
	
	/**
	 * Manager of shortcuts.
	 */
	private KeyboardManager shortcuts;

	/**
	 * Default constructor.
	 * @param leg The order that may replace the terminated order.
	 * @param submitCaption Caption of the submit button.
	 * @param stopCaption Caption of the stop button.
	 */
	public ReplaceControlsPane(MultiLegOrder leg, String submitCaption, String stopCaption) {
		//
		// wrap in a try-catch
		//
		try {
			//
			// create the submit button
			//
			this.submitButton = new ColoredButton("Submit");
			// The names Submit and Stop are what ReplaceOrderReview.onCommand compares. The
			// captions only change the visible text.
			this.submitButton.setCaption(submitCaption);
			
			//
			// check the side
			//
			if (leg.getCurrentLegInstrument() == Side.BUY) {
				// The submit colour follows the side: BUY gives steel blue and any other value
				// soft red, matching the action label colours in the summaries.
				this.submitButton.setColors(ThemeColors.STEEL_BLUE, ThemeColors.ON_STEEL_TEXT);
			} else {
				this.submitButton.setColors(ThemeColors.SOFT_RED, ThemeColors.ON_SOFT_RED_TEXT);
			}
			
			//
			// create the stop button
			//
			this.stopButton = new ColoredButton("Stop");
			this.stopButton.setCaption(stopCaption);
			this.stopButton.setColors(Color.WHITE, Color.BLACK);
			
			//
			// set the layout
			//
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			//
			// add the components
			//
			add(Box.createHorizontalGlue());
			add(this.submitButton);
			// The strut keeps at least 10 pixels between the buttons, while the glue spreads any
			// extra width.
			add(Box.createHorizontalStrut(10));
			add(Box.createHorizontalGlue());
			add(this.stopButton);
			add(Box.createHorizontalGlue());
			
			//
			// set the size
			//
			this.submitButton.setFixedSize(160, 40);
			this.stopButton.setFixedSize(160, 40);
		} catch (Throwable t) {
			// On failure the pane is left partly built, but the shortcuts below are still
			// registered.
			ErrorReporter.report(t, getClass(), "CONT - review controls pane: init");
		}
		
		//
		// keyboard shortcuts
		//
		this.shortcuts = new KeyboardManager(this);
		registerShortcuts();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		this.shortcuts.release();
		this.submitButton.dispose();
		this.stopButton.dispose();
		
		super.dispose();
	}

	/**
	 * Listen to the events.
	 * @param listener Listener to inform of the actions.
	 */
	public void applyTheme(StringActionListener listener) {
		this.submitButton.addActionListener(listener);
		this.stopButton.addActionListener(listener);
		this.shortcuts.addActionListener(listener);
	}

	/**
	 * Stop listening to the events.
	 * @param listener Listener to be removed from informing about the actions.
	 */
	public void removeTheme(StringActionListener listener) {
		this.submitButton.removeActionListener(listener);
		this.stopButton.removeActionListener(listener);
		this.shortcuts.removeActionListener(listener);
	}
	
	/**
	 * Register keyboard shortcuts.
	 */
	private void registerShortcuts() {
		// Enter submits the replace, and Escape dismisses it, leaving the outcome at DO_NOTHING.
		// No key maps to Stop.
		this.shortcuts.registerAction(new KeyActionDescriptor("Submit", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.shortcuts.registerAction(new KeyActionDescriptor("Dismiss", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFont(Font font) {
		// May run from the Swing superclass before the buttons exist, hence the null checks.
		super.setFont(font);
		
		//
		// set the font
		//
		if (this.submitButton != null)
			this.submitButton.setFont(font);

		//
		// set the font
		//
		if (this.stopButton != null)
			this.stopButton.setFont(font);
	}
}
