package CVS.q.G.lookSettings;

import CVS.ComponentsV2.font.FontSettingsAdapter;

import java.util.Objects;

/**
 * The font settings view of a FontSettings store, read from and written to its four font
 * properties. Bold is not kept, so it stays plain.
 */
class SizeControl extends FontSettingsAdapter
{
    final FontSettings owner;

    SizeControl( FontSettings owner )
    {
        this.owner = Objects.requireNonNull( owner );
    }

    @Override
    public void setSize( int size )
    {
        owner.setProperty( "fontSize", Integer.valueOf( size ) );
    }

    @Override
    public int getSize()
    {
        Object v = owner.getProperty( "fontSize" );
        return v instanceof Integer ? ( (Integer) v ).intValue() : 0;
    }

    @Override
    public void setOverrideSize( boolean override )
    {
        owner.setProperty( "overrideFontSize", Boolean.valueOf( override ) );
    }

    @Override
    public boolean isOverrideSize()
    {
        return Boolean.TRUE.equals( owner.getProperty( "overrideFontSize" ) );
    }

    @Override
    public void setFamily( String family )
    {
        owner.setProperty( "fontFamily", family );
    }

    @Override
    public String getFamily()
    {
        Object v = owner.getProperty( "fontFamily" );
        return v != null ? v.toString() : null;
    }

    @Override
    public void setOverrideFamily( boolean override )
    {
        owner.setProperty( "overrideFontFamily", Boolean.valueOf( override ) );
    }

    @Override
    public boolean isOverrideFamily()
    {
        return Boolean.TRUE.equals( owner.getProperty( "overrideFontFamily" ) );
    }

}
