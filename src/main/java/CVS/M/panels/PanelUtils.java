/*
 * Helpers that build one-row panels around a check box and set scroll-pane step sizes.
 */
package CVS.M.panels;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.properties.Property;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class PanelUtils
{
	/**
	 * Glue is added by default, which keeps the check box at the left edge.
	 */
	public static JPanel createRow( Property prop, String text, Font font )
	{
		return createRow( prop, text, true, font );
	}
	
	public static JPanel createRow( Property prop, String text, boolean addGlue, Font font )
	{
		// The property's component must be a CVSCheckBox; any other component makes this cast
		// fail.
		CVSCheckBox box = (CVSCheckBox)prop.getOrCreateComponent();
		box.setText( text );
		return createRow( box, addGlue, font );
	}

	public static JPanel createRow( CVSCheckBox box, Font font )
	{
		return createRow( box, true, font );
	}
	
	/**
	 * Every overload ends up here. The row holds a 5-pixel strut, the check box, and optional
	 * trailing glue that takes up the remaining width.
	 */
	public static JPanel createRow( CVSCheckBox box, boolean addGlue, Font font )
	{
		box.setFont( font );
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) );
		panel.add( Box.createHorizontalStrut( 5 ) );
		panel.add( box );
		
		if( addGlue )
			panel.add( Box.createHorizontalGlue() );
		
		return panel;
	}
	
	static void styleScrollPane( JScrollPane scrollPane )
	{
		// A null pane is ignored. Otherwise both scroll bars move 20 per unit step.
		if( scrollPane != null )
		{
			scrollPane.getVerticalScrollBar().setUnitIncrement( 20 );
			scrollPane.getHorizontalScrollBar().setUnitIncrement( 20 );
		}
	}
}
