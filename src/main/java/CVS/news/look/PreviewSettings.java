package CVS.news.look;

import CVS.ComponentsV2.font.FontSettings;

/**
 * The font of the news look as FontSettings: reads and writes the font properties of the owning
 * LookSettings (fontSize, fontFamily, fontBold and the two override flags).
 */
class PreviewSettings implements FontSettings {
    private final LookSettings owner;

    PreviewSettings(LookSettings owner) {
        this.owner = owner;
    }

    @Override
    public void setSize(int size) {
        owner.setProperty("fontSize", size);
    }

    @Override
    public void setOverrideSize(boolean override) {
        owner.setProperty("overrideFontSize", override);
    }

    @Override
    public void setOverrideFamily(boolean override) {
        owner.setProperty("overrideFontFamily", override);
    }

    @Override
    public int getSize() {
        return owner.getFontSize();
    }

    @Override
    public void setFamily(String family) {
        owner.setProperty("fontFamily", family);
    }

    @Override
    public String getFamily() {
        Object family = owner.getProperty("fontFamily");
        return family == null ? null : family.toString();
    }

    @Override
    public void setBold(boolean bold) {
        owner.setProperty("fontBold", bold);
    }

    @Override
    public boolean isBold() {
        return Boolean.TRUE.equals(owner.getProperty("fontBold"));
    }

    @Override
    public boolean isOverrideSize() {
        return Boolean.TRUE.equals(owner.getProperty("overrideFontSize"));
    }

    @Override
    public boolean isOverrideFamily() {
        return Boolean.TRUE.equals(owner.getProperty("overrideFontFamily"));
    }
}
