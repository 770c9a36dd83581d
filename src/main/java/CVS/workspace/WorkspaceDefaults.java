package CVS.workspace;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import javax.swing.UIManager;

/**
 * Swing defaults the desktop needs before its first component is built: tooltips in the default
 * plain font, as the login frames set them.
 */
final class WorkspaceDefaults
{
    private WorkspaceDefaults()
    {
    }

    static void init()
    {
        UIManager.put("ToolTip.font", FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }
}
