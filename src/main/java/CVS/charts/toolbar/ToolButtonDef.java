/*
 * An immutable definition of one toolbar button: its name, icon names for both button sizes, a
 * tooltip key and whether it toggles and starts enabled.
 */
package CVS.charts.toolbar;

import CVS.charts.toolbar.model.ToolbarButtonSize;
import CVS.i18n.Messages;

/**
 * Tool pad button definition.
 */
public class ToolButtonDef {
    private final String name;
    private final String largeIconName;
    private final String smallIconName;
    private final String tooltipKey;
    private final boolean toggleable;
    private final boolean enabledByDefault;

    /**
     * The parameters take the small icon before the large one, which is the reverse of the order
     * the fields are declared in.
     */
    public ToolButtonDef(String name,
            String smallIconName,
            String largeIconName,
            String tooltipKey,
            boolean toggleable, boolean enabledByDefault) {
        this.name = name;
        this.smallIconName = smallIconName;
        this.largeIconName = largeIconName;
        this.tooltipKey = tooltipKey;
        this.toggleable = toggleable;
        this.enabledByDefault = enabledByDefault;
    }
    
    public String getName() {
        return name;
    }
    
    public String getLargeIconName() {
        return largeIconName;
    }
    
    public String getSmallIconName() {
        return smallIconName;
    }
    
    public String getTooltip() {
        // The key is looked up in the "Charts" messages on every call rather than cached.
        return Messages.getMessage("Charts", tooltipKey);
    }

    public String getIconName(ToolbarButtonSize size) {
        // BIG selects the large icon; any other size, including null, selects the small one.
        return size == ToolbarButtonSize.BIG ? getLargeIconName() : getSmallIconName();
    }

    public boolean isToggleable() {
        return toggleable;
    }
    
    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }
}
