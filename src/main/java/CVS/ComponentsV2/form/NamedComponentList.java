/*
 * Ordered list of NamedComponent entries, built through the add methods and read within the
 * package through getItems.
 */
package CVS.ComponentsV2.form;

import CVS.LifecycleObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class NamedComponentList extends LifecycleObject
{
    private final List items =new ArrayList();


    public void add(String title, String name, JComponent component)
    {
        items.add(new NamedComponent(title,name,component));
    }

    /**
     * The single name is used as the title too.
     */
    public void add(String name, JComponent c)
    {
       this.items.add(new NamedComponent(name,name,c));
    }

    /**
     * Returns the live list, not a copy.
     */
    List getItems()
    {
        return this.items;
    }

}
