package CVS.contingency2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Pane with a centered close button for a contingency restriction.
 * 
 */
class ContingencyRestrictionPane extends TransparentPanel {
	
	/**
	 * Close button.
	 */
	private BevelButton closeButton;
	
	/**
	 * Keyboard shortcuts.
	 */
	private KeyboardManager shortcuts;
	
	/**
	 * Default constructor.
	 */
	public ContingencyRestrictionPane() {
		//
		// wrap in a try-catch
		//
		try {
			//
			// get the default font
			//
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			
			//
			// create the close button
			//
			this.closeButton = new BevelButton("Close");
			// Close is the action name that listeners receive. The visible text is localized
			// separately on the next line.
			this.closeButton.setUI(StyledButtonUI.createRegular());
			this.closeButton.setText(Messages.getMessage("OrderEntry", "Close"));
			this.closeButton.setFont(font);
			
			//
			// set the layout
			//
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			//
			// add the components
			//
			add(Box.createHorizontalGlue());
			add(this.closeButton);
			add(Box.createHorizontalGlue());
			
			//
			// set the size of the close button
			//
			this.closeButton.setFixedSize(160, 40);
		} catch (Throwable t) {
			// Failures are reported and construction continues, so the keyboard shortcuts below
			// are always created.
			ErrorReporter.report(t, getClass(), "CONT - contingency restriction: init");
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
		this.closeButton.dispose();
		
		super.dispose();
	}

	/**
	 * Listen to the events.
	 * @param listener Listener to be informed of the actions.
	 */
	public void applyTheme(StringActionListener listener) {
		// The button takes fire listeners while the shortcuts take action listeners. removeTheme
		// must detach the same listener from both.
		this.closeButton.addFireListener(listener);
		this.shortcuts.addActionListener(listener);
	}

	/**
	 * Stop listening to the events.
	 * @param listener Listener informed to be removed.
	 */
	public void removeTheme(StringActionListener listener) {
		this.closeButton.removeFireListener(listener);
		this.shortcuts.removeActionListener(listener);
	}
	
	/**
	 * Register keyboard shortcuts.
	 */
	private void registerShortcuts() {
		// Enter and Escape both fire Close, so either key closes the pane.
		this.shortcuts.registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.shortcuts.registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFont(Font font) {
		// setFont can run from the Swing superclass before the constructor has created the button,
		// hence the null check.
		super.setFont(font);
		
		//
		// set the font
		//
		if (this.closeButton != null)
			this.closeButton.setFont(font);
	}
}
