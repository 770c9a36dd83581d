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

// Represents the components of the logo glass pane
class Logo
{
	// Id for easy recognition
	private String id;

	// Logo content icon
	private ImageIcon icon;

	// The logo text
	private String text;

	// The text alignment
	private Alignment alignment;


	//
	// >> PUBLIC
	//

	// Creates a new Logo
	public Logo( String id, ImageIcon icon, String text, Alignment align )
	{
		this.id = id;
		this.icon = icon;
		this.text = text;
		alignment = align;
	}


	//
	// >> PUBLIC
	//

	// Returns the Id of this logo
	public String getId()
	{
		return id;
	}

	// Returns the icon of this logo
	public ImageIcon getIcon()
	{
		return icon;
	}

	// Returns the text displayed on top of the icon
	public String getText()
	{
		return text;
	}

	// Returns the text alignment
	public Alignment getAlignment()
	{
		return alignment;
	}

	// Creates the logo panel for the logo glass pane
	public JPanel createPanel()
	{
		// Create the components
		JPanel logoPanel = new JPanel();
		// The icon must not be null, since its width is read below.
		JLabel iconLabel = new JLabel( getIcon() );
		AutoSizeLabel labelLabel = new AutoSizeLabel( getText() );

		// Set the font for the new panel
		labelLabel.setFont( FontFactory.getFontByLanguage( ProductConfig.getLanguage(), 
		                                                   FontFamily.FAMILY_ARIAL, 18f, FontStyle.STYLE_PLAIN ) );

		// Set foreground colors
		labelLabel.setForeground( Color.black );
		labelLabel.setBackground( Color.white );

		// The text label: add some padding
		labelLabel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 0 ) );

		// Adjust label length and alignment
		int lb = getIcon().getIconWidth();
		// With no positive icon width, the label keeps its natural width and default alignment.
		if (lb > 0)
		{
			// Adjust label length
			FontMetrics metrics = labelLabel.getFontMetrics( labelLabel.getFont() );
			int w = metrics.stringWidth( labelLabel.getText() );
			// A label narrower than the icon is widened to match, e.g. text 150 px under a 200 px
			// icon is fixed at 200; wider text keeps its own width.
			if (w < lb) labelLabel.setFixedWidth( lb );

			// Adjust label alignment
			Alignment a = getAlignment();
			// Alignment is applied only when the icon has a width.
			if (a == Alignment.LEFT) labelLabel.setHorizontalAlignment( SwingConstants.LEFT );
			else if (a == Alignment.CENTER) labelLabel.setHorizontalAlignment( SwingConstants.CENTER );
			else if (a == Alignment.RIGHT) labelLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		}

		// Configure the new panel.
		logoPanel.setOpaque( true );
		// Opaque white with an etched border sets the logo off from the translucent haze.
		logoPanel.setBackground( Color.white );
		logoPanel.setBorder( BorderFactory.createEtchedBorder() );
		// Y_AXIS puts the text above the icon.
		logoPanel.setLayout( new BoxLayout( logoPanel, BoxLayout.Y_AXIS ) );

		// Add the text and icon
		logoPanel.add( labelLabel );
		logoPanel.add( iconLabel );

		// Done
		return logoPanel;
	}


	//
	// >> OVERRIDEN
	//

	// Returns a string representation of this Logo
	@Override
	public String toString()
	{
		// Used in the executor's log entries.
		return "Logo{" +
			"idStr='" + id + '\'' +
			", icon=" + icon +
			", textStr='" + text + '\'' +
			", alignment=" + alignment +
			'}';
	}
}
