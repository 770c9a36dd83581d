/*
 * Panel titled with the localized "Results" message where the user sets a header title and colour.
 * A title label and text field form the first row, and a colour label with a swatch starting at
 * sky blue forms the second. setComponentsEnabled greys every control and the border title
 * together. setFont and setHeaderColor apply the font and swatch size chosen by the owner.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.i18n.Messages;
import CVS.news.print.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class SearchHeaderPanel extends ComponentPanel {

	private JLabel titleLabel, colorLabel;
	
	private JTextField titleField;
	
	private ColorSwatch colorChooser;
	
	private TitledBorder border;
	
	SearchHeaderPanel() {
		
		createComponents();
		layoutComponents();
	}
	
	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.ComponentPanel#dispose()
	 */
	@Override
	public void dispose() {
		
		if( canClose() ) return;		
		super.dispose();
	}

	private void createComponents() {
		
		titleField = new JTextField();		
		colorChooser = new ColorSwatch( "", Colors.SKY_BLUE );		
		colorLabel = new JLabel( "Header Color" ); //$NON-NLS-1$
		titleLabel = new JLabel( "Title:" ); //$NON-NLS-1$
		border = BorderFactory.createTitledBorder( Messages.getMessage( "News", "Results" ) ); //$NON-NLS-1$
	}
	
	private void layoutComponents() {
		
		setLayout( new GridBagLayout() );
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The three-pixel bottom inset separates the title row from the colour row.
		gbc.insets = new Insets( 0, 0, 3, 0 );
		final ComponentPanel titlePanel = new ComponentPanel();
		// A five-pixel horizontal gap separates the label from the field, and the field in CENTER
		// takes the remaining width.
		titlePanel.setLayout( new BorderLayout( 5, 0 ) );
		titlePanel.add( titleLabel, BorderLayout.WEST );
		titlePanel.add( titleField, BorderLayout.CENTER );
		add( titlePanel, gbc );
		final ComponentPanel colorPanel = new ComponentPanel();
		colorPanel.setLayout( new BoxLayout( colorPanel, BoxLayout.LINE_AXIS ) );
		colorPanel.add( colorLabel );
		// The glue pushes the swatch to the right edge, away from its label.
		colorPanel.add( Box.createHorizontalGlue() );
		colorPanel.add( colorChooser );
		add( colorPanel, gbc );
		setBorder( border );
	}
	
	void setComponentsEnabled( final boolean p_enabled ) {
	
		titleField.setEnabled( p_enabled );
		titleField.setEditable( p_enabled );
		colorChooser.setEnabled( p_enabled );		
		titleLabel.setEnabled( p_enabled );
		colorLabel.setEnabled( p_enabled );
		// The border title colour is set by hand so that the title greys out along with the
		// controls.
		if( p_enabled ) border.setTitleColor( Color.BLACK );
		else border.setTitleColor( Color.GRAY );	
	}
	
	JTextField getTitleField() {
	
		return titleField;	
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont( final Font p_font ) {

		super.setFont( p_font );
		// Returns early while the components do not exist yet, so only the panel's own font is set
		// then.
		if( titleLabel == null ) return;
		titleField.setFont( p_font );
		titleLabel.setFont( p_font );	
		colorChooser.setFont( p_font );
		colorLabel.setFont( p_font );
		border.setTitleFont( p_font );
	}

	void setHeaderColor( final int p_w, final int p_h ) {

		// Only the swatch's width and height change; its colour is untouched.
		colorChooser.setSwatchSize( p_w, p_h );
	}

	ColorSwatch getColorChooser() {
		
		return colorChooser;
	}
}
