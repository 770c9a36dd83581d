package CVS.glasspane;

import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// Specialized logo whose text label also carries an icon
class TextIconLogo extends Logo
{
	// The logo text icon
	private final ImageIcon textIcon;


	//
	// >> PUBLIC
	//

	// Creates a new TextIconLogo
	public TextIconLogo( String id, ImageIcon icon, ImageIcon textIcon, String text, Alignment align )
	{
		super( id, icon, text, align );

		this.textIcon = textIcon;
	}


	//
	// >> OVERRIDEN
	//

	// Creates the logo panel for the logo glass pane
	@Override
	public JPanel createPanel()
	{
		// Create the components
		JLabel iconLabel = new JLabel( getIcon() );
		// CENTER is the default; only LEFT and RIGHT are mapped explicitly, so CENTER or null both
		// center.
		int alignment = SwingConstants.CENTER;
		Alignment align = getAlignment();
		if (align == Alignment.LEFT) alignment = SwingConstants.LEFT;
		else if (align == Alignment.RIGHT) alignment = SwingConstants.RIGHT;
		// textIcon is drawn inside the text label, together with the text.
		AutoSizeLabel textLabel = new AutoSizeLabel( getText(), getText(), textIcon, alignment );

		// Set the font for the new panel
		textLabel.setFont( FontFactory.getFontByLanguage( ProductConfig.getLanguage(), FontFamily.FAMILY_ARIAL, 18f, FontStyle.STYLE_PLAIN ) );

		// Set foreground colors
		textLabel.setForeground( Color.black );
		textLabel.setBackground( Color.white );

		// The text label: add some padding
		textLabel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 0 ) );

		// Adjust label length
		int labelWidth = getIcon().getIconWidth();
		// Same rule as Logo: with no positive icon width, no fixed width is set, and an icon
		// narrower than the text leaves the text width as is.
		if (labelWidth > 0)
		{
			// Adjust label length
			FontMetrics metrics = textLabel.getFontMetrics( textLabel.getFont() );
			int strWidth = metrics.stringWidth( textLabel.getText() );
			// e.g. a 120 px string over a 300 px icon is fixed at 300 px.
			if (strWidth < labelWidth) textLabel.setFixedWidth( labelWidth );
		}

		// Configure the new panel.
		JPanel logoPanel = new JPanel();
		logoPanel.setBackground( Color.white );
		logoPanel.setBorder( BorderFactory.createEtchedBorder() );
		// Y_AXIS stacks the text label above the main icon.
		logoPanel.setLayout( new BoxLayout( logoPanel, BoxLayout.Y_AXIS ) );

		// Add the text and icon
		logoPanel.add( textLabel );
		logoPanel.add( iconLabel );

		// Done
		return logoPanel;
	}


	//
	// >> OVERRIDES
	//

	// Returns a string representation of this Logo
	@Override
	public String toString()
	{
		// Includes the base Logo fields for log entries.
		return "TextIconLogo{" +
			"textIcon=" + textIcon +
			"} " + super.toString();
	}
}
