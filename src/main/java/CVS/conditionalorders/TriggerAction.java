/*
 * Lists what happens when a conditional order triggers. Each constant carries an English label and
 * a description that serves as its key in the Properties message group.
 */
package CVS.conditionalorders;

import CVS.i18n.Messages;

public enum TriggerAction {
    IMMEDIATLY("Enter the order immediately", "Enter the order immediately"),
    SHOW_ORDER_PREVIEW("Preview the order", "Preview the order"),
    USE_OE_SETTINGS("Use setting from Order Entry Properties", "Use setting from Order Entry Properties");
    private final String label;
    private final String description;

    private TriggerAction(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public String getLocalizedDescription() {
        return Messages.getMessage("Properties", description);
    }

    /**
     * Matches on the label, ignoring case: "preview the order" returns SHOW_ORDER_PREVIEW, while a
     * null or unknown name returns null.
     */
    public static TriggerAction fromName(String name) {
        return find(name, false);
    }

    /**
     * When localized is true, the name is compared with the translated description instead of the
     * label; the first match in declaration order wins.
     */
    private static TriggerAction find(String name, boolean localized) {
        if (name == null) return null;
        name = name.toLowerCase();
        TriggerAction triggerAction = null;
        for (TriggerAction action : values()) {
            if (action == null) continue;
            if (name.equals((localized ? action.getLocalizedDescription()
                             : action.getLabel()).toLowerCase())) {
                triggerAction = action;
                break;
            }
        }
        return triggerAction;
    }

    @Override
    public String toString() {
        return label;
    }
}
