/*
 * Adapts a TableSettings to the FontSettings interface used by the font editor. Size and bold go
 * through the owner's column model, while family and the two override flags go through the owner's
 * properties. Each call reads the owner's fields afresh, so properties replaced by loadFromXml are
 * used from then on.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class TableSettingsPeer implements FontSettings {

    final TableSettings owner;

    TableSettingsPeer(TableSettings source) {
        // A null owner is rejected here, not on first use.
        Objects.requireNonNull(source);
        owner = source;
    }

    @Override
    public void setSize(int size) {
        owner.columns.setFontSize(Integer.valueOf(size));
    }

    @Override
    public void setOverrideSize(boolean oSize) {
        owner.overrideFontSize.setValue(Boolean.valueOf(oSize));
    }

    @Override
    public void setOverrideFamily(boolean oFamily) {
        owner.overrideFontFamily.setValue(Boolean.valueOf(oFamily));
    }

    @Override
    public int getSize() {
        return owner.columns.getFontSize();
    }

    @Override
    public void setFamily(String family) {
        owner.fontFamily.setValue(family);
    }

    @Override
    public String getFamily() {
        return (String) owner.fontFamily.getValue();
    }

    @Override
    public void setBold(boolean value) {
        owner.columns.setBold(Boolean.valueOf(value));
    }

    @Override
    public boolean isBold() {
        return owner.columns.isBold();
    }

    @Override
    public boolean isOverrideSize() {
        // The override flags are assumed to hold Boolean values; any other type fails the cast.
        return ((Boolean)owner.overrideFontSize.getValue()).booleanValue();
    }

    @Override
    public boolean isOverrideFamily() {
        return ((Boolean)owner.overrideFontFamily.getValue()).booleanValue();
    }
}
