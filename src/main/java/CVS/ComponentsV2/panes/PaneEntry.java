package CVS.ComponentsV2.panes;

/**
 * One button of a FramePrefsPane: its action command, its label and its tooltip.
 */
class PaneEntry {
    private final String action;
    private final String label;
    private final String tooltip;

    PaneEntry(String action, String label, String tooltip) {
        this.action = action;
        this.label = label;
        this.tooltip = tooltip;
    }

    String getAction() {
        return action;
    }

    String getLabel() {
        return label;
    }

    String getTooltip() {
        return tooltip;
    }
}
