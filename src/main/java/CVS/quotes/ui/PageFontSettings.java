package CVS.quotes.ui;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

/**
 * The font settings of a quote page window, read from and written to its font properties.
 */
class PageFontSettings implements FontSettings {

    final QuotesPageSettings owner;

    PageFontSettings(QuotesPageSettings owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    private Object get(String name) {
        return owner.getSettings().getProperty(name).getValue();
    }

    private void set(String name, Object value) {
        owner.getSettings().getProperty(name).setValue(value);
    }

    @Override
    public void setSize(int size) {
        set("Font Size", Integer.valueOf(size));
    }

    @Override
    public void setOverrideSize(boolean override) {
        set("Override Font Size", Boolean.valueOf(override));
    }

    @Override
    public void setOverrideFamily(boolean override) {
        set("Override Font Family", Boolean.valueOf(override));
    }

    @Override
    public int getSize() {
        return ((Integer) get("Font Size")).intValue();
    }

    @Override
    public void setFamily(String family) {
        set("Font Family", family);
    }

    @Override
    public String getFamily() {
        return (String) get("Font Family");
    }

    @Override
    public void setBold(boolean bold) {
        set("Bold", Boolean.valueOf(bold));
    }

    @Override
    public boolean isBold() {
        return ((Boolean) get("Bold")).booleanValue();
    }

    @Override
    public boolean isOverrideSize() {
        return ((Boolean) get("Override Font Size")).booleanValue();
    }

    @Override
    public boolean isOverrideFamily() {
        return ((Boolean) get("Override Font Family")).booleanValue();
    }
}
