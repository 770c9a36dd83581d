/*
 * Immutable name/description pair shown in combo boxes. toString returns the name, and equality
 * and hash use the name alone.
 */
package CVS.H.algo.dialogs;

import java.util.Objects;

class ListItem
{
    private final String name;
    private final String description;

    ListItem(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        // The getClass check means a subclass instance never equals a plain ListItem.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ListItem listItem = (ListItem) o;

        // The description is ignored: two items named "A" with different descriptions are equal,
        // so a combo model matches a selection by name only. Two null names also compare equal.
        return Objects.equals(name, listItem.name);

    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(name);
    }
}
