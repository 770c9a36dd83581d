package CVS.workspace;

/**
 * Identity of a workspace: its fixed id and its display name. Two keys are equal when their ids
 * are; the name is what the workspace lists and menus show.
 */
public class WorkspaceKey
{
    private final String id;
    private String name;

    public WorkspaceKey(String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    /**
     * The workspace id, under which the desktop stores its settings.
     */
    public String getDesktopName()
    {
        return id;
    }

    public String getKey()
    {
        return id;
    }

    public String getWorkspaceName()
    {
        return name;
    }

    public void setWorkspaceName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getTitle()
    {
        return name;
    }

    public String getLabel()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof WorkspaceKey))
        {
            return false;
        }
        String other = ((WorkspaceKey) o).id;
        return (id == null) ? other == null : id.equals(other);
    }

    @Override
    public int hashCode()
    {
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
