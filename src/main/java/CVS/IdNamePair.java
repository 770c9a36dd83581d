/*
 * Immutable pairing of an integer id with a name; the name-only constructor uses id -1.
 */
package CVS;

public class IdNamePair
{
    private int id;
    private String name;

    public IdNamePair(String name)
    {
        this(-1, name);
    }

    public IdNamePair(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
