/*
 * Defines the two sort directions, each holding a fixed label that serves as its parse key and its
 * toString value. The same label is the lookup key for the localized display name, and each
 * direction picks its own icon.
 */
package CVS.M.pages;

import CVS.i18n.Messages;
import CVS.IconLoader;

import javax.swing.ImageIcon;

public enum SortDirection {
        ASCENDING("Ascending"),
        DESCENDING("Descending");

    String label;

    SortDirection(String label) {
        this.label = label;
    }

    /**
     * Returns the sort direction for a given key.
     * @param direction Key
     * @return SortDirection
     */
    public static SortDirection parse(String direction) {
        // Null or empty text gives null instead of a default. SortOrder2.fromNames then falls back
        // to ASCENDING.
        if (direction == null || direction.length() == 0) {
            return null;
        }

        // Matching ignores case, so "ascending" also gives ASCENDING. Any unmatched text falls
        // through to null.
        if (direction.equalsIgnoreCase(ASCENDING.label)) {
            return ASCENDING;
        }

        if (direction.equalsIgnoreCase(DESCENDING.label)) {
            return DESCENDING;
        }

        return null;
    }

    public String getDisplayName() {
        return Messages.getMessage("General", label);
    }

    @Override
    public String toString() {
        return label;
    }

    public ImageIcon getIcon() {
        if (this == ASCENDING) {
            return IconLoader.loadIcon("^");
        } else if (this == DESCENDING) {
            return IconLoader.loadIcon("v");
        }
        return null;
    }
}
