package CVS.equity.derivatives.settings;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

/**
 * Maps FontSettings onto the font properties of the look settings and keeps no state of its own.
 */
class LookSettingsPage implements FontSettings {

    final LookSettings owner;

    LookSettingsPage( final LookSettings owner ) {
        super();
        this.owner = Objects.requireNonNull( owner );
    }

    private Object get( String name ) {
        return owner.getProperties().getProperty( name ).getValue();
    }

    private void set( String name, Object value ) {
        owner.getProperties().getProperty( name ).setValue( value );
    }

    @Override
    public void setSize( int size ) {
        set( "font_size", Integer.valueOf( size ) );
    }

    @Override
    public void setOverrideSize( boolean override ) {
        set( "override_font_size", Boolean.valueOf( override ) );
    }

    @Override
    public void setOverrideFamily( boolean override ) {
        set( "override_font_family", Boolean.valueOf( override ) );
    }

    @Override
    public int getSize() {
        return ( (Integer) get( "font_size" ) ).intValue();
    }

    @Override
    public void setFamily( String family ) {
        set( "font_family", family );
    }

    @Override
    public String getFamily() {
        return (String) get( "font_family" );
    }

    @Override
    public void setBold( boolean bold ) {
        set( "font_bold", Boolean.valueOf( bold ) );
    }

    @Override
    public boolean isBold() {
        return ( (Boolean) get( "font_bold" ) ).booleanValue();
    }

    @Override
    public boolean isOverrideSize() {
        return ( (Boolean) get( "override_font_size" ) ).booleanValue();
    }

    @Override
    public boolean isOverrideFamily() {
        return ( (Boolean) get( "override_font_family" ) ).booleanValue();
    }
}
