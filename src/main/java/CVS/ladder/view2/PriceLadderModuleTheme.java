/*
 * Extends the default ladder theme with four color settings for odd and even ladder steps, which
 * the renderer can read by name. When the base theme reports a background or inversion change, the
 * step colors are rederived from that background. The inversion flag seen in that last change is
 * kept and reused when a single step foreground is set later. Saving writes the theme's colors
 * into the price ladder's default preferences, or into a given preferences object.
 */
package CVS.ladder.view2;

import CVS.ladder.view.DefaultLadderTheme;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;

import java.awt.Color;

public class PriceLadderModuleTheme extends DefaultLadderTheme {

    /**
     * Inversion flag from the most recent onColorsChanged call, false until the first one; the
     * foreground setters adjust with it.
     */
    private boolean bColorsInverted;

    public PriceLadderModuleTheme( String name )
    {
        super( name );
    }

    @Override
    protected PropertyContainer buildTheme( PropertyGroup parentGroup )
    {
        // The base settings are built first, so the four step colors are added to the same group
        // and model returned below.
        super.buildTheme( parentGroup );
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor helper = parentGroup.getChangeListener();



        // odd ladder steps background color
        helper.visit( factory.colorProperty( "Odd ladder steps bg color", new Color( 242, 242, 242 ) ) );

        // odd ladder steps text color
        helper.visit( factory.colorProperty( "Odd ladder steps fg color", Color.BLACK ) );

        // even ladder steps background color
        helper.visit( factory.colorProperty( "Even ladder steps bg color", new Color( 229, 229, 229 ) ) );

        // even ladder steps text color
        helper.visit( factory.colorProperty( "Even ladder steps fg color", Color.BLACK ) );




        return parentGroup.getModel();
    }

    protected void setOddStepForeground( Color color )
    {
        // The caller's color is adjusted with the stored inversion flag rather than stored as
        // given.
        color = ColorUtils.getAdjustedColor( color, null, bColorsInverted );
            getSetting( "Odd ladder steps fg color" ).setValue( color );
    }

    protected void setEvenStepForeground( Color color )
    {
            color = ColorUtils.getAdjustedColor( color, null, bColorsInverted );
            getSetting( "Even ladder steps fg color" ).setValue( color );
    }


    @Override
    protected void onColorsChanged( Color boBackground, boolean bColorsInverted, boolean bRowColors )
    {
        // Stored before anything else so that later foreground setters use the same inversion as
        // this change.
        this.bColorsInverted = bColorsInverted;
        super.onColorsChanged(boBackground, bColorsInverted, bRowColors);
        Color bg = ColorUtils.adjustForBackground( boBackground );
        // With row colors on, even steps get a background adjusted twice, which tells them apart
        // from odd steps; with row colors off, both use the same color.
        Color bgAlternate = bRowColors ? ColorUtils.adjustForBackground( bg ) : bg;

        // Both steps share one foreground, derived from the odd-step background and the inversion
        // flag.
        Color fg = ColorUtils.getAdjustedColor( bg, null, bColorsInverted );

        getSetting( "Odd ladder steps fg color" ).setValue( fg );
        getSetting( "Even ladder steps fg color" ).setValue( fg );

        getSetting( "Odd ladder steps bg color" ).setValue( bg );
        getSetting( "Even ladder steps bg color" ).setValue( bgAlternate );

    }

    @Override
    public void save()
    {

        // The defaults are loaded first, so that importing colors replaces only the colors before
        // the whole default settings set is written back.
        PriceLineState state = new PriceLineState( new ResourceDescriptor( "Price Ladder", "Price Ladder") );
        state.loadDefaultSettings();
        state.getPreferences().importColors( this );
        state.saveDefaultSettings();
    }


    public void saveTo(MarketDepthPreferences preferences) {

        // Any failure is reported instead of thrown, so the caller goes on even if the import
        // fails.
        try {
            preferences.importColors(this);
        }
        catch( Throwable e) {
            ErrorReporter.report( e, getClass(), "CVSPriceLadderModuleTheme.saveTo() - " );
        }
    }
}
