/*
 * Adapts RfqTableSettings to the FontSettings interface. Size and bold live in the column model,
 * while the override flags and family live in properties. Each call reads the current field, so
 * properties replaced during loading are picked up.
 */
package CVS.rfq;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class RfqTableSettingsView implements FontSettings {

    final RfqTableSettings settings;

    RfqTableSettingsView( RfqTableSettings settings ) {
        // A null argument fails here, at construction, rather than on the first font call.
        Objects.requireNonNull( settings );
        this.settings = settings;
    }

    @Override
    public void setSize( int size ) {
        this.settings.getColumnModel().setFontSize( size );
    }

    @Override
    public void setOverrideSize( boolean value ) {
        this.settings.overrideFontSize.setValue( value );
    }

    @Override
    public void setOverrideFamily( boolean value ) {
        this.settings.overrideFontFamily.setValue( value );
    }

    @Override
    public int getSize() {
        return this.settings.getColumnModel().getFontSize();
    }

    @Override
    public void setFamily( String family ) {
        this.settings.fontFamily.setValue( family );
    }

    @Override
    public String getFamily() {
        return this.settings.fontFamily.getValue().toString();
    }

    @Override
    public void setBold( boolean value ) {
        this.settings.getColumnModel().setBold( value );
    }

    @Override
    public boolean isBold() {
        return this.settings.getColumnModel().isBold();
    }

    @Override
    public boolean isOverrideSize() {
        // The cast unboxes the property value, so the property must hold a Boolean.
        return (boolean) this.settings.overrideFontSize.getValue();
    }

    @Override
    public boolean isOverrideFamily() {
        return (boolean) this.settings.overrideFontFamily.getValue();
    }
}
