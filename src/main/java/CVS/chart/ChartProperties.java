/*
 * Lifecycle object that builds a property container from a new PropertyGroup's model when
 * constructed.
 */
package CVS.chart;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;

public class ChartProperties  extends CVS.LifecycleObject
{
    private PropertyContainer properties;

    public ChartProperties()
    {
        super();
        properties = createProperties();
    }

    @Override
    public void release()
    {
        // A second release returns here, so the parent release runs only once.
        if (isReleased2())
        {
            return;
        }

        super.release();
    }

    private PropertyContainer createProperties()
    {
        PropertyGroup propertyGroup = new PropertyGroup();
        PropertyContainer propertyContainer = propertyGroup.getModel();

        return propertyContainer;
    }
}
