/*
 * Base for panes that edit the OpenGL option of an OSSettings object and act as the ActionListener
 * of its radio buttons. forSetting picks the concrete pane by settings type. actionPerformed
 * stores a changed choice into the object that subclasses return from getSetting, and warns once
 * that a restart is needed.
 */
package CVS.hub.testsettings;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.settings.MacOSSettings;
import CVS.settings.OSSettings;
import CVS.settings.WindowsSettings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/** Base class for GL option displaying pane. */
@SuppressWarnings("serial")
abstract class OpenGlPane extends ComponentPanel 
    implements ActionListener {

    /**
     * Set after the first warning so that later changes made through the same pane do not pop it
     * up again.
     */
    private boolean restartWarningShown;

    /**
     * Returns null for settings that are neither macOS nor Windows, so callers must check the
     * result.
     */
    static OpenGlPane forSetting(final OSSettings setting) {
        if (setting instanceof MacOSSettings) {
            return new OpenGlSettingsPane();
        } else if (setting instanceof WindowsSettings) {
            return new GraphicsOptionsPane();
        } else {
            return null;
        }
    }

    public abstract OSSettings getSetting();

    @Override
    public void actionPerformed(ActionEvent e) {
        final String action = e.getActionCommand();
        if (action.equals("disable open gl") 
            || action.equals("enable open gl") 
            || action.equals("default open gl")) {

            final OSSettings setting = getSetting();
            // Objects.equals makes a null stored value count as a change; picking the option
            // already stored does nothing.
            final boolean changed = !Objects.equals(setting.getOpenGlSetting(), action);
            if (changed) {
                setting.setOpenGlSetting(action);
                if (!restartWarningShown) {
                    String message = Messages.getMessage("General", "id_application_must_restart");
                    new MessageWindow(message, MessageWindow.warningLevel)
                        .showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                        Messages.getMessage("General", "Warning"), true);
                    restartWarningShown = true;
                }
            }
        }
    }

    @Override
    public Font getFont() { 
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font == null) {
            return super.getFont();
        }
        return font;
    }
}
