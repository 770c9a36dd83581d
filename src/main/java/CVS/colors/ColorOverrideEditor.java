/*
 * Builds the three Swing editors for one color override: a check box plus foreground and
 * background color editors. Each editor is taken from a settings property by key and placed in a
 * horizontal panel. The constructor matches the color editors' disabled state to the check value,
 * then listens on the check property so later toggles keep them in step. Failures are caught and
 * sent to ErrorReporter, so a missing property yields an empty panel rather than an exception.
 * After release the editor stops listening and ignores updates.
 */
package CVS.colors;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

class
ColorOverrideEditor
extends LifecycleObject
implements PropertyListener
{
	/**
	 * Owning settings; release sets it to null, which updateColors treats as the signal to stop.
	 */
	private OrdersAndPositionsMonitorSettings columns;
	private String			checkKey;
	private String			foregroundKey;
	private String			backgroundKey;
	private String			label;

	public
	ColorOverrideEditor(
		OrdersAndPositionsMonitorSettings	columns,
		String			checkKey,
		String			foregroundKey,
		String			backgroundKey,
		String			label )
	{
		this.columns = columns;
		this.checkKey = checkKey;
		this.foregroundKey = foregroundKey;
		this.backgroundKey = backgroundKey;
		this.label = label;
		// Runs before the listener is registered, so the color editors start in the right state
		// even though no change event has fired yet.
		updateColors();
		registerListener();
	}

	@Override // LifecycleObject
	public
	void
	release()
	{
		if( isReleased2() ) {
			return;
		}

		// Must come before columns is cleared, because unregistering looks the check property up
		// through it.
		unregisterListener();
		columns = null;
		super.release();
	}

	public
	JComponent
	createCheckEditor(
		int width,
		int height )
	{
		JComponent component = null;
		try {
			Property check = columns.getSettings().getProperty( checkKey );
			// A missing property gives an empty panel; a component that is not a JCheckBox is
			// wrapped without a label or size.
			if( check != null ) {
				component = check.getOrCreateComponent();
				if( component instanceof JCheckBox ) {
					JCheckBox checkBox = (JCheckBox)component;
					checkBox.setText( label );
					Font normalFont = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
					FontMetrics metrics = FallbackFont.getMetrics( normalFont );
					// The box width is the label's plain-font width plus 45, so a label measuring
					// 120 pixels gives a 165-pixel box at the given height.
					int labelWidth = metrics.stringWidth( label ) + 45;
					setEditorSize( component, labelWidth, height );
				}
			}
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - override editor" );
		}

		return( wrapInPanel( component ) );
	}

	public
	JComponent
	createForegroundEditor(
		int width,
		int height )
	{
		JComponent component = null;
		try {
			Property foreground = columns.getSettings().getProperty( foregroundKey );
			component = (foreground == null) ? null : foreground.getOrCreateComponent();
			if( component != null ) {
				setEditorSize( component, width, height );
			}
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - foreground editor" );
		}

		return( wrapInPanel( component ) );
	}

	public
	JComponent
	createBackgroundEditor(
		int width,
		int height )
	{
		JComponent component = null;
		try {
			Property background = columns.getSettings().getProperty( backgroundKey );
			component = (background == null) ? null : background.getOrCreateComponent();
			if( component != null ) {
				setEditorSize( component, width, height );
			}
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - background editor" );
		}

		return( wrapInPanel( component ) );
	}

	private
	JComponent
	wrapInPanel(
		JComponent component )
	{
	    // Always returns a panel, empty when component is null, so callers can add the result
	    // without a null check.
	    JPanel panel = new JPanel();
	    panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) );
	    if( component != null ) {
	    	panel.add( component );
	    }

	    return( panel );
	}

	private
	void
	setEditorSize(
		JComponent	component,
		int			width,
		int			height )
	{
		try {
			// Equal minimum, preferred and maximum sizes keep the enclosing BoxLayout from
			// stretching or shrinking the editor.
			Dimension dimension = new Dimension( width, height );
			component.setMinimumSize( dimension );
			component.setPreferredSize( dimension );
			component.setMaximumSize( dimension );
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - editor size" );
		}
	}

	private
	void
	registerListener()
	{
		try {
			// If no property has checkKey, the resulting exception is reported here and the editor
			// is never told of changes.
			columns.getSettings().getProperty( checkKey).addChangeListener( this );
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - register listener" );
		}
	}

	private
	void
	unregisterListener()
	{
		try {
			columns.getSettings().getProperty( checkKey).removeChangeListener( this );
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - unregister listener" );
		}
	}

	@SuppressWarnings( "rawtypes" )
	@Override // PropertyListener
	public void propertyChanged( Property property )
	{
		try {
			String name = property.getName();
			// Only the check property drives the enabled state; any other property reaching this
			// listener is ignored.
			if( name.equals( checkKey ) ) {
				updateColors();
			}
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - property changed" );
		}
	}

	private
	void
	updateColors()
	{
		try {
			OrdersAndPositionsMonitorSettings columns = this.columns;
			// After release columns is null, so a late change event does nothing.
			if( columns == null ) {
				return;
			}

			Property check = columns.getSettings().getProperty( checkKey );
			Property foreground = columns.getSettings().getProperty( foregroundKey );
			Property background = columns.getSettings().getProperty( backgroundKey );
			if( check == null || foreground == null || background == null ) {
				return;
			}

			// Only a value equal to Boolean.TRUE enables both color editors; false or any other
			// value disables them, and a null value raises an exception that is reported below.
			if( check.getValue().equals( Boolean.TRUE ) ) {
				foreground.setDisabled( false );
				background.setDisabled( false );
			} else {
				foreground.setDisabled( true );
				background.setDisabled( true );
			}
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "OPM - override colors set - update  colors" );
		}
	}
} // class ColorOverrideEditor
