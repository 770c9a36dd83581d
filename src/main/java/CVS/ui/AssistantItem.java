/*
 * A hint entry whose label, fixed at construction, is the text the view shows.
 */
package CVS.ui;

public class AssistantItem
{
    private String label;

    public AssistantItem(String label)
    {
        this.label=label;
    }

    public String getLabel()
    {
        return label;
    }

}
