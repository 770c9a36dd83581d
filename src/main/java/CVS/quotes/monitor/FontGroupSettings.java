package CVS.quotes.monitor;

import CVS.ComponentsV2.font.FontSettings;
import CVS.properties.Property;

import java.util.Objects;

/**
 * The font settings of one text group of a quote monitor (quotes, titles or the override font),
 * read from and written to the monitor's properties under the keys of its FontStyleKey.
 */
class FontGroupSettings implements FontSettings {

    final TableProperties owner;
    private final FontStyleKey key;

    FontGroupSettings(TableProperties owner, FontStyleKey key) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.key = key;
    }

    private Property property(String name) {
        return owner.getProperties().getProperty(name);
    }

    private boolean flag(String name) {
        Property p = property(name);
        return p != null && ((Boolean) p.getValue()).booleanValue();
    }

    private void set(String name, Object value) {
        Property p = property(name);
        if (p != null) {
            p.setValue(value);
        }
    }

    private String sizeName() {
        if (key == FontStyleKey.TITLE) {
            return "Font_Size_Title";
        }
        if (key == FontStyleKey.OVERRIDE) {
            return "Font_Size_Override";
        }
        return "Font_Size_Quote";
    }

    @Override
    public void setSize(int size) {
        set(sizeName(), Integer.valueOf(size));
    }

    @Override
    public void setOverrideSize(boolean override) {
        set(key.getSizeKey(), Boolean.valueOf(override));
    }

    @Override
    public void setOverrideFamily(boolean override) {
        set(key.getFamilyOverrideKey(), Boolean.valueOf(override));
    }

    @Override
    public int getSize() {
        if (key == FontStyleKey.TITLE) {
            return owner.getTitleFontSize();
        }
        if (key == FontStyleKey.OVERRIDE) {
            return owner.getOverrideFontSize();
        }
        return owner.getQuoteFontSize();
    }

    @Override
    public void setFamily(String family) {
        set(key.getFontFamilyKey(), family);
    }

    @Override
    public String getFamily() {
        Property p = property(key.getFontFamilyKey());
        return p == null ? null : (String) p.getValue();
    }

    @Override
    public void setBold(boolean bold) {
        set(key.getStyleKey(), Boolean.valueOf(bold));
    }

    @Override
    public boolean isBold() {
        return flag(key.getStyleKey());
    }

    @Override
    public boolean isOverrideSize() {
        return flag(key.getSizeKey());
    }

    @Override
    public boolean isOverrideFamily() {
        return flag(key.getFamilyOverrideKey());
    }
}
