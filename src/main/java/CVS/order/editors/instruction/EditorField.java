package CVS.order.editors.instruction;

import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.properties.IntConstraints;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

/**
 * Implements an editor that also has support for default order presets.
 *
 */
public class EditorField extends IntegerEditor {
	
	/**
	 * The model which holds all the spinner data (values and constraints).
	 */
	Property model;
	/**
	 * The listener which listens for changes in the model.
	 */
	private ModelListener modelListener;
	/**
	 * The listener which listens for mouse events on the spinner.
	 */
	private MouseHandler mouseListener;
	/**
	 * The listener which listens for action events on the spinner.
	 */
	private ActionForwarder actionListener15;
	
	/**
	 * A flag indicating if the spinner button was pressed to open the menu.
	 */
	boolean pressed = false;
	/**
	 * A handle to the menu object.
	 * Will be <code>null</code> if no menu was opened yet or no menu should be opened.
	 */
	PresetMenu menu;

	/**
	 * Constructor - Creates the editor in a particular model 
	 */
	public EditorField(IntegerSpinnerProperty model) {
		// The initial value, minimum and maximum are read from the property. Its value must be an
		// Integer and its attributes an IntConstraints, or a ClassCastException is thrown.
		super(model.getName(),((Integer)model.getValue()).intValue(),((IntConstraints)model.getAttributes()).min,((IntConstraints)model.getAttributes()).max);

		this.model = model;
		
		// Create and attach a model listener, which updates
		// the editor whenever something changes in the model.
		modelListener = new ModelListener(this);
		// This keeps the editor in step with model changes made elsewhere, such as a PresetMenu
		// selection.
		model.addChangeListener(modelListener);

		actionListener15 = new ActionForwarder(this);
		addListener(actionListener15);
		
		mouseListener = new MouseHandler(this);
		// The mouse listener is attached to the field component so that clicks in the text area
		// can open the preset menu.
		getFieldComponent().addMouseListener(mouseListener);
	}

	/**
	 * Releases this editor.
	 */
	@Override
	public void dispose() {
		if (canClose())
			return;
		
		// Disconnect editor handlers from model.
		menu = null;
		// Each listener added in the constructor is removed here, so the model and field no longer
		// refer to this editor.
		getFieldComponent().removeMouseListener(mouseListener);
		
		removeListener(actionListener15);

		// Remove this listener from the model.
		model.removeChangeListener(modelListener);

		// Invoke superclass.
		super.dispose();
	}

	/**
	 * Shows the menu with the checked preset values.
	 */
	final void showMenu() {
		// The menu appears just below the spinner.
		int menuX = this.getX();
		// The menu opens directly below the editor, in its parent's coordinates.
		int menuY = this.getY() + this.getHeight();

		// A new menu is built on every show so that it lists the currently checked presets.
		menu = new PresetMenu(this, this, model);
		menu.show(getParent(), menuX, menuY);
	}
	
	/**
	 * Hides the menu.
	 */
	final void hideMenu() {
		// Hide menu.
		if ( menu != null )
			menu.setVisible(false);
		// This is cleared even when no menu was shown, so MouseHandler treats the menu as closed.
		menu = null;
	}

	/**
	 * Relay value updates to the model.
	 */
	@Override
	protected void onAction(String commandString) {
		try { 
			super.onAction(commandString);
			// The field text must parse as an integer. A parse failure is reported rather than
			// thrown, and the model keeps its old value.
			model.setValue(Integer.valueOf(getFieldComponent().getValue()));
		} catch (java.lang.Exception ex) { 
			ErrorReporter.report(ex, EditorField.class, "event id");
		}
	}

	void onModelChanged(Property property)
	{
		try
		{
			// Skipping equal values stops a model change that this editor made through onAction
			// from setting the same value back again.
			if (((Integer)property.getValue()).intValue() != getValue())
				setValue(((Integer)property.getValue()).intValue());
		}
		catch (java.lang.Exception ex) 
		{ 
			ErrorReporter.report(ex, EditorField.class, "Qty Editor - update editor's value at property change");
		}
	}
}
