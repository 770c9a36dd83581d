/*
 * Defines the comparison choices offered by the filter popup. Each constant carries an English
 * title used for lookup, a label fetched from the "General" message bundle when the enum class
 * initializes, and an icon name. getSelectable exposes every constant except DEFAULT, and
 * fromTitle maps a title back to a constant, falling back to DEFAULT.
 */
package ui.filter.popup;

import CVS.i18n.Messages;

import java.util.HashSet;
import java.util.Optional;

public enum ComparisonOperator {
    LESS_THAN("Less Than", Messages.getMessage("General", "id_less_than"), "math_less"),
    LESS_THAN_AND_EQUAL("Less Than or Equal", Messages.getMessage("General", "id_less_than_or_equal"), "math_atmost"),
    EQUAL("Equal", Messages.getMessage("General", "id_equal"), "math_attr"),
    NOT_EQUAL("Not Equal", Messages.getMessage("General", "id_not_equal"), "not equal to"),
    GREATER_THAN("Greater Than", Messages.getMessage("General", "id_greater_than"), "math_more"),
    GREATER_THAN_AND_EQUAL("Greater Than or Equal", Messages.getMessage("General", "id_greater_than_or_equal"), "math_atleast"),
    BETWEEN("Between", Messages.getMessage("General", "id_between"), "between range"),
    OUTSIDE("Outside", Messages.getMessage("General", "id_outside"), "outside range"),
    /**
     * DEFAULT is the fallback from fromTitle and is left out of the selectable set, so it never
     * gets an operator button and never picks an editor from the grid.
     */
    DEFAULT("", "", "");

    /**
     * Built lazily by getSelectable and then shared by every caller.
     */
    private static HashSet selectable;

    private final String localizedLabel;
    private final String iconName;
    private final String title;

    /**
     * Fills the set on first call with double-checked locking on the enum class, and returns that
     * same set instance on every later call.
     */
    public static HashSet getSelectable() {
        if (selectable == null) {
            synchronized (ComparisonOperator.class) {
                if (selectable == null) {
                    selectable = new HashSet();
                    selectable.add(LESS_THAN);
                    selectable.add(LESS_THAN_AND_EQUAL);
                    selectable.add(EQUAL);
                    selectable.add(NOT_EQUAL);
                    selectable.add(GREATER_THAN);
                    selectable.add(GREATER_THAN_AND_EQUAL);
                    selectable.add(BETWEEN);
                    selectable.add(OUTSIDE);
                }
            }
        }

        return selectable;
    }

    ComparisonOperator(String title, String name, String iconName) {
        this.title = title;
        this.localizedLabel = name;
        this.iconName = iconName;
    }

    public String getLocalizedLabel() {
        return localizedLabel;
    }

    public Optional<String> getIconName() {
        return Optional.ofNullable(iconName);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Compares against the English title, not the localized label, using case-sensitive equals; a
     * null or unmatched value returns DEFAULT and never null.
     */
    public static ComparisonOperator fromTitle(String value) {
        for (ComparisonOperator op : values()) {
            if (op.getTitle().equals(value)) {
                return op;
            }
        }

        return DEFAULT;
    }
}
