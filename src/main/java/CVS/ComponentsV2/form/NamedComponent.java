/*
 * Holds a component together with a name and a title, all fixed at construction.
 */
package CVS.ComponentsV2.form;

import javax.swing.JComponent;

class NamedComponent
{
    private final JComponent component;
    private final String name;
    private final String title;

    /**
     * Arguments come in the order title, name, component.
     */
    public NamedComponent(String title, String name, JComponent component)
    {
        this.title=title;
        this.name=name;
        this.component=component;
    }

    public String getName()
    {
        return this.name;
    }

    public JComponent getComponent()
    {
        return this.component;
    }


    public String getTitle()
    {
        return this.title;
    }



}
