/*
 * Typed lookups of Swing look-and-feel defaults. Each value is fetched from UIManager by name for
 * the component's locale. It is returned only if it has the requested type; otherwise the caller's
 * default, or null when none is given, comes back.
 */
package CVS.ComponentsV2;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public class UiProperties {
    public static Object getUiProperty(JComponent component, ComponentUI ui, String propertyName) {
        // component must be non-null, since its locale is read unconditionally.
        return UIManager.get(propertyName, component.getLocale());
    }

    public static boolean getUiBoolean(JComponent component, ComponentUI ui, String propertyName, boolean defaultValue) {
        Object obj = UiProperties.getUiProperty(component, ui, propertyName);
        // A missing key and a value of another type both yield defaultValue.
        if (!(obj instanceof Boolean)) {
            return defaultValue;
        }
        return (Boolean) obj;
    }

    public static Color getUiColor(JComponent component, ComponentUI ui, String propertyName, Color defaultValue) {
        Object obj = UiProperties.getUiProperty(component, ui, propertyName);
        if (!(obj instanceof Color)) {
            return defaultValue;
        }
        return (Color) obj;
    }

    /**
     * A colour property with its default; the same as getUiColor.
     */
    public static Color getUiProperty(JComponent component, ComponentUI ui, String propertyName, Color defaultValue) {
        return getUiColor(component, ui, propertyName, defaultValue);
    }

    /**
     * Without a default, a missing or non-Color value yields null.
     */
    public static Color getUiColor(JComponent component, ComponentUI ui, String propertyName) {
        return UiProperties.getUiColor(component, ui, propertyName, null);
    }

    public static Border getUiBorder(JComponent component, ComponentUI ui, String propertyName, Border defaultValue) {
        Object obj = UiProperties.getUiProperty(component, ui, propertyName);
        if (!(obj instanceof Border)) {
            return defaultValue;
        }
        return (Border) obj;
    }

    /**
     * Same lookup as the four-argument form, with null as the default.
     */
    public static Border getUiBorder(JComponent component, ComponentUI ui, String propertyName) {
        return UiProperties.getUiBorder(component, ui, propertyName, null);
    }
}
