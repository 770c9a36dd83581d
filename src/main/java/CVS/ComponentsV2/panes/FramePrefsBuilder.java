/*
 * Collects an ordered list of PaneEntry buttons and a column count, then hands both to a new
 * FramePrefsPane. Buttons appear in the order the with methods are called. Each caption and
 * tooltip comes from the Properties messages, except the Themes caption, which comes from
 * MenuItems.
 */
package CVS.ComponentsV2.panes;

import CVS.i18n.Messages;
import CVS.themes.ModuleFactory;

import java.util.ArrayList;
import java.util.List;

public class FramePrefsBuilder {
    /**
     * Raw list of PaneEntry, read by FramePrefsPane in call order; calling a with method twice
     * adds a second entry with the same command name.
     */
    private final List entries = new ArrayList();
    /**
     * Defaults to 5; build passes it to the pane as its padding argument.
     */
    private int columns = 5;

    public FramePrefsBuilder withApply() {
        String label = Messages.getMessage("Properties", "Apply");
        String tip = Messages.getMessage("Properties", "Apply These Settings to This Frame");
        entries.add(new PaneEntry("Apply", label, tip));
        return this;
    }

    public FramePrefsBuilder withDefaultForNew() {
        String label = Messages.getMessage("Properties", "Default for New");
        String tip = Messages.getMessage("Properties", "Make These Settings Default for New Frames");
        entries.add(new PaneEntry("Default for New", label, tip));
        return this;
    }

    public FramePrefsBuilder withCancel() {
        String label = Messages.getMessage("Properties", "Cancel");
        String tip = Messages.getMessage("Properties", "Close Properties Dialog");
        entries.add(new PaneEntry("Cancel", label, tip));
        return this;
    }

    public FramePrefsBuilder withApplyToAll() {
        String label = Messages.getMessage("Properties", "Apply to All");
        String tip = Messages.getMessage("Properties", "Apply These Settings to All Frames");
        entries.add(new PaneEntry("Apply to All", label, tip));
        return this;
    }

    public FramePrefsBuilder withTheme(String theme) {
        // The Themes button is added only when ModuleFactory.releaseModule(theme) returns true;
        // otherwise the builder is returned unchanged.
        if (ModuleFactory.releaseModule(theme)) {
            String tip = Messages.getMessage("Properties", "id_choose_frame_theme_tooltip");
            String label = Messages.getMessage("MenuItems", "themes");
            entries.add(new PaneEntry("Themes", label, tip));
        }
        return this;
    }

    public FramePrefsBuilder withColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public FramePrefsPane build() {
        return new FramePrefsPane(entries, columns);
    }
}
