package CVS.ComponentsV2;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/**
 * Disposable panel embedding a {@link JColorChooser}.
 * <p>
 * The panel keeps the current color, the initial color used for reset handling
 * and a listener container for external observers.
 */
public class ColorChooserPanel extends DisposablePanel
{
	/**
	 * Optional action command forwarded to listeners.
	 */
	private String actionCommand;
	
	/**
	 * Initial color used for resets.
	 */
	private Color initialColor;
	/**
	 * Currently selected color.
	 */
	private Color color;
	/**
	 * Embedded Swing color chooser.
	 */
	private JColorChooser chooser;
	
	/**
	 * External string listeners notified when the color changes.
	 */
	private ObjectList listeners;
	/**
	 * Change listener registered on the Swing chooser model.
	 */
	private ColorChooserChangeListener changeListener;

	/**
	 * Creates a color chooser panel without external action command.
	 * 
	 * @param color
	 *            initial color shown by the chooser
	 */
	public ColorChooserPanel(Color color) {
		this(null, color);
	}
	
	/**
	 * Creates a color chooser panel with an optional external action command.
	 * 
	 * @param actionCommand
	 *            action command forwarded to listeners when the color changes
	 * @param color
	 *            initial color shown by the chooser
	 */
	public ColorChooserPanel(String actionCommand, Color color) {
		this.actionCommand = actionCommand;
		this.color = color;
		this.initialColor = color;

		listeners = new ObjectList(0);
		
		chooser = new JColorChooser(color);
		setLayout(new BorderLayout());
		add(chooser, BorderLayout.CENTER);

		changeListener = new ColorChooserChangeListener(this);
	    // Every selection-model change, including one made by resetColor, runs fireColorChanged
	    // and refreshes color.
	    chooser.getSelectionModel().addChangeListener(changeListener);
	}
	
	@Override
	public void dispose() {
		if(canClose()) return;
		
		// Detaching the chooser listener first stops any further fireColorChanged calls.
		chooser.getSelectionModel().removeChangeListener(changeListener); changeListener = null;
		listeners.release();
		super.dispose();
	}
	
	/**
	 * Returns the current selected color.
	 * 
	 * @return current chooser color
	 */
	public Color getColor() {
		return this.color;
	}

	/**
	 * Resets the chooser and cached color back to the initial value.
	 */
	public void resetColor() {
		// The chooser's change event then sets color again from the chooser, to the same value.
		color = initialColor;
		chooser.setColor(color);
	}
	
	final void fireColorChanged() {
		// The cached color is refreshed even without an action command; only the notification
		// depends on it.
		this.color = chooser.getColor();
		// A panel built without an action command never notifies its listeners.
		if(actionCommand != null) {
			for(StringActionListener listener : (Iterable<StringActionListener>) listeners) {
				// A failing listener is reported and the loop goes on with the next one.
				try {
					listener.actionPerformed(actionCommand);
				} catch(Exception e) {
					ErrorReporter.report(e, getClass(), "ComponentsV2/CVSColorChooser - actionPerformed" + actionCommand);
				}
			}
		}			
	}
	
	/**
	 * Opens the chooser inside a popup window and returns the accepted color.
	 * 
	 * @param component
	 *            component used for popup placement
	 * @param title
	 *            popup title
	 * @param color
	 *            initial color shown by the chooser
	 * @return accepted color, or null when the user cancels
	 */
	public static Color showDialog(Component component, String title, Color color) {
		ColorChooserPanel panel = new ColorChooserPanel(color);
		ColorChooserDialog dialog = new ColorChooserDialog(panel);
		dialog.showPopupTitled(component, title, true);
		// The color is read before either dispose call; a cancelled dialog yields null even if a
		// color was picked.
		Color result =
			dialog.isAccepted() ? panel.getColor() : null;
		dialog.dispose();
		panel.dispose();
		return result;
	}
}
