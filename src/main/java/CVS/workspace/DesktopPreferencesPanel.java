package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ShortcutsBar;
import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

/**
 * Colour settings of the shortcuts bar: edits a copy of the stored shortcut glow colour, and
 * apply() writes it back to the toolbar settings and repaints the bar with it.
 */
public class DesktopPreferencesPanel extends ComponentPanel
{
    private ShortcutsBar shortcutsBar;
    private Property glowColor;

    public DesktopPreferencesPanel(ShortcutsBar shortcutsBar)
    {
        super();
        this.shortcutsBar = shortcutsBar;
        glowColor = ToolbarSettings.getInstance().getShortcutGlowProperty();

        setLayout(new BorderLayout(5, 0));
        add(new JLabel(Messages.getMessage("General", "Shortcut bar glow color")), BorderLayout.WEST);
        if (glowColor != null)
        {
            add(glowColor.getOrCreateComponent(), BorderLayout.CENTER);
        }
    }

    /**
     * Writes the edited colour to the toolbar settings, which the shortcut buttons read when they
     * glow, and repaints the bar.
     */
    public void apply()
    {
        if (glowColor != null && glowColor.getValue() instanceof Color)
        {
            ToolbarSettings.getInstance().setShortcutGlowColor((Color) glowColor.getValue());
        }
        if (shortcutsBar != null)
        {
            shortcutsBar.repaint();
        }
    }

    @Override
    public void dispose()
    {
        if (canClose())
        {
            return;
        }
        removeAll();
        shortcutsBar = null;
        glowColor = null;
        super.dispose();
    }
}
