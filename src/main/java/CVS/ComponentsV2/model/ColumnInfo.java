/*
 * Holds a column's name, its SortOrder3 value and its position in package-visible fields; toString
 * prints them bracketed in that order, such as [name, column, position].
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.SortOrder3;

public class ColumnInfo
{
    int position;
    SortOrder3 column;
    String name;

    public ColumnInfo(String name, SortOrder3 column, int position)
    {
        this.name = name;
        this.column = column;
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }

    public SortOrder3 getColumn()
    {
        return column;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return "[" + this.name + ", " + this.column + ", " + this.position + "]";
    }


}
