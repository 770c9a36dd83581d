/*
 * Forwards object values from a ValueListener source to FontSettingsPanel.onFamilyChanged, passing
 * the key on unchanged; string and boolean puts are ignored.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class FamilyComboListener
        implements ValueListener {
    final FontSettingsPanel owner;

    FamilyComboListener(FontSettingsPanel panel) {
        this.owner = Objects.requireNonNull(panel);
    }

    public void notifyFamilyChanged(String activeUIPropertyName, String newValue) {
        owner.onFamilyChanged(activeUIPropertyName, newValue);
    }

    @Override
    public void putString(String key, String value) {
    }

    @Override
    public void putBoolean(String key, boolean value) {
    }

    @Override
    public void putObject(String key, Object value) {
        // The value is cast to String, so a non-String object throws ClassCastException, while
        // null passes through.
        this.notifyFamilyChanged(key, (String) value);
    }
}
