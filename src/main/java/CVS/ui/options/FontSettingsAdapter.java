/*
 * Exposes a TableProperties store as FontSettings by mapping each getter and setter onto one named
 * property: Font_Size, Font_Family, Bold, Override_Font_Size and Override_Font_Family. Nothing is
 * held here beyond the store, so every read reflects the store's current value.
 */
package CVS.ui.options;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class FontSettingsAdapter implements FontSettings {
    final TableProperties store;


    FontSettingsAdapter(TableProperties store) {
        super();

        Objects.requireNonNull(store);

        this.store = store;
    }

    
    @Override
    public void setSize(int size) {
        store.getProperty("Font_Size").setValue(size);

    }

    
    @Override
    public void setOverrideSize(boolean override) {
        store.getProperty("Override_Font_Size").setValue(override);
    }

    
    @Override
    public void setOverrideFamily(boolean override) {
        store.getProperty("Override_Font_Family").setValue(override);
    }

    
    @Override
    public int getSize() {
        // Unboxing cast: the property must hold an Integer, otherwise this throws
        // ClassCastException, or NullPointerException for a null value.
        return (Integer)store.getProperty("Font_Size").getValue();
    }

    
    @Override
    public void setFamily(String family) {
        store.getProperty("Font_Family").setValue(family);
    }

    
    @Override
    public String getFamily() {
        // Calls toString on the stored value, so a null value throws instead of returning null.
        return store.getProperty("Font_Family").getValue().toString();
    }

    
    @Override
    public void setBold(boolean bold) {
        store.getProperty("Bold").setValue(bold);
    }

    
    @Override
    public boolean isBold() {
        // Like getSize, these boolean getters need a non-null Boolean stored under their property
        // name.
        return (Boolean)store.getProperty("Bold").getValue();
    }

    
    @Override
    public boolean isOverrideSize() {
        return (Boolean)store.getProperty("Override_Font_Size").getValue();
    }

    
    @Override
    public boolean isOverrideFamily() {
        return (Boolean)store.getProperty("Override_Font_Family").getValue();
    }
}
