/*
 * Lists when a conditional order expires. Each constant holds an English label and a description
 * that is also the lookup key for its localized message. Two static lookups map user text back to
 * a constant, ignoring case.
 */
package CVS.conditionalorders;

import CVS.i18n.Messages;

public enum ConditionalOrderExpiry {
    LOGOUT("At logout", "At logout"),
    END_OF_SESSION("At the end of session for this contract", "At the end of session for this contract"),
    NEVER("Never", "Never");
    private final String label;
    private final String description;

    private ConditionalOrderExpiry(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Looks the description up in the General message group, so the result depends on the current
     * message bundle.
     */
    public String getLocalizedDescription() {
        return Messages.getMessage("General", description);
    }

    /**
     * Compares the lowercased name with each lowercased localized description and returns the
     * first match in declaration order; a null or unmatched name gives null.
     */
    public static ConditionalOrderExpiry fromLocalizedName(String name) {
        if (name == null) return null;
        name = name.toLowerCase();
        ConditionalOrderExpiry expiryAction = null;
        for (ConditionalOrderExpiry action : values()) {
            if (action == null) continue;
            if (name.equals(action.getLocalizedDescription().toLowerCase())) {
                expiryAction = action;
                break;
            }
        }
        return expiryAction;
    }

    /**
     * Matches on the label, ignoring case: "AT LOGOUT" becomes "at logout" and returns LOGOUT,
     * while "soon" returns null.
     */
    public static ConditionalOrderExpiry fromName(String name) {
        if (name == null) return null;
        name = name.toLowerCase();
        ConditionalOrderExpiry triggerAction = null;
        for (ConditionalOrderExpiry action : values()) {
            if (action == null) continue;
            if (name.equals(action.getLabel().toLowerCase())) {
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
