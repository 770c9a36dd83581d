/*
 * A horizontal row that shows one headline label, with 10-pixel struts on both sides and glue
 * taking any remaining width. The font style comes from the constructor's flags and the size from
 * the 'font size' print setting. updateColors picks foreground and background from the owner's
 * settings, and setFontSize resizes the row later.
 */
package CVS.news.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Simple row which holds a single headline.
 */
class HeadlineRow extends ComponentPanel
{
	private AutoSizeLabel label;
	private boolean even;

	final NewsDialog owner;

	public HeadlineRow(final NewsDialog owner, final String headline, final PrintSettings settings, final boolean even, final boolean bold, final boolean italic)
	{
		super ();

		this.owner = Objects.requireNonNull(owner);
		this.even  = even;

		label      = new AutoSizeLabel ( headline );
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		if (bold)
		{
			font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		}
		else
		{
			font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
		}
		if ((italic))
			font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_ITALIC);

		// The stored setting is an Integer, and the label height is that size plus 5, rounded up,
		// so size 12 gives 17.
		final float fontSize = (Integer)settings.getStore ().getProperty("font size").getValue();

		font = FontFactory.deriveFontBySize(font, fontSize);
		label.setFont(font);
		label.setFixedHeight ( (int) Math.ceil (fontSize + 5));

		// Margins on the left and right.
		
		setLayout   (new BoxLayout (this, BoxLayout.X_AXIS) );
		
		add(Box.createHorizontalStrut(10));
		add(label);
		add(Box.createHorizontalStrut(10));
		// The trailing glue keeps the label at the left when the row is wider than its content.
		add(Box.createHorizontalGlue ());
	}

	public void updateColors()
	{
		String rowFg  = "odd row fg" ;
		String rowBg  = "odd row bg" ;

		if ( even )
		{
			rowFg  = "even row fg" ;
			rowBg  = "even row bg" ;
		}

		// An enabled article overrides the even/odd striping with the hot story colors.
		if ( owner.article.isEnabled() )
		{
			rowFg  = "hot story fg" ;
			rowBg  = "hot story bg" ;
		}

		label.setForeground( (Color) owner.settings.getStore ().getProperty( rowFg ).getValue() );

		setBackground ( (Color) owner.settings.getStore ().getProperty( rowBg ).getValue() );
	}

	public void setFontSize(final float fontSize)
	{
		final Font font = FontFactory.deriveFontBySize(label.getFont(), fontSize);
		label.setFont(font);
		// The cast truncates, so size 12.7 gives height 17 here, while the constructor's ceiling
		// would give 18.
		setHeight2((int)fontSize + 5);
		
		if ( label.getText ().equals ( Messages.getMessage ( "News", "Timestamp") ) && fontSize > 20 )
		{
			// The timestamp row gets a fixed width at large font sizes.
			setWidth2 ( 175 );
		}
	}
}
