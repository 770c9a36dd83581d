/*
 * Presents the board model's font settings as FontSettings. Each getter and setter reads or writes
 * one named property in the model's container, which toXml saves. The container is fetched again
 * on every call, so the adapter follows a container replaced through setSettings.
 */
package CVS.quoteboard;

import java.util.Objects;

class FontSettingsAdapter extends CVS.ComponentsV2.font.FontSettingsAdapter {

    final QuoteBoardModel model;

    FontSettingsAdapter(QuoteBoardModel QuoteBoardModel2) {
        super();
        Objects.requireNonNull(QuoteBoardModel2);
        model = QuoteBoardModel2;
    }

    @Override
    public void setSize(int i) {
        model.getSettings().getProperty("fontSize").setValue(Integer.valueOf(i));
    }

    @Override
    public void setOverrideFamily(boolean flag) {
        model.getSettings().getProperty("overrideFontFamily").setValue(Boolean.valueOf(flag));
    }

    @Override
    public void setFamily(String s) {
        model.getSettings().getProperty("fontFamily").setValue(s);
    }

    @Override
    public void setOverrideSize(boolean flag) {
        model.getSettings().getProperty("overrideFontSize").setValue(Boolean.valueOf(flag));
    }

    @Override
    public int getSize() {
        // The cast and unboxing assume the stored value is a non-null Integer; any other value
        // fails with ClassCastException or NullPointerException, and the two boolean getters
        // behave the same way.
        return ((Integer) model.getSettings().getProperty("fontSize").getValue()).intValue();
    }

    @Override
    public String getFamily() {
        return (String) model.getSettings().getProperty("fontFamily").getValue();
    }

    @Override
    public boolean isOverrideSize() {
        return ((Boolean) model.getSettings().getProperty("overrideFontSize").getValue()).booleanValue();
    }

    @Override
    public boolean isOverrideFamily() {
        return ((Boolean) model.getSettings().getProperty("overrideFontFamily").getValue()).booleanValue();
    }

    /**
     * Bold has no property in the settings; it is always reported as false.
     */
    @Override
    public boolean isBold() {
        return false;
    }
}
