/*
 * Restyles its NewsBodyPane through updateStyle whenever one of seven font or body color
 * properties changes; changes to any other property name are ignored.
 */
package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class SettingsListener implements PropertyListener
{
    final NewsBodyPane body;

    SettingsListener(NewsBodyPane body)
    {
        // A null body fails here at construction instead of on the first change.
        Objects.requireNonNull(body);

        this.body = body;
    }


    public void propertyChanged(Property p)
    {
        String name = p.getName();

        if( name.equals("font bold") || name.equals("override font family") || name.equals("override font size") ||
            name.equals("font family") || name.equals("font size") ||
            name.equals("body bg") || name.equals("body fg") )
        {
            body.updateStyle();
        }
    }
}
