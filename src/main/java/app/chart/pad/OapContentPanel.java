/*
 * Adapts an OapPanel to PanelHost: it hands out the tooltip host component and size provider given
 * at construction, and reports itself enabled only while the owning panel supports the chart type.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.SizeProvider;

import java.awt.Component;
import java.util.Objects;

class OapContentPanel extends LifecycleObject
    implements PanelHost
{
    final OapPanel oapPanel;
    private Component component;
    private SizeProvider sizeProvider;
    
    public OapContentPanel(OapPanel oapPanel1, Component component1, SizeProvider sizeprovider)
    {
        super();
        oapPanel = Objects.requireNonNull(oapPanel1);
        component = component1;
        sizeProvider = sizeprovider;
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // Dropping both references on release means later getComponent and getSettings calls
        // return null.
        component = null;
        sizeProvider = null;
        super.release();
    }

    @Override
    public boolean isEnabled()
    {
        return oapPanel.isChartSupported();
    }

    @Override
    public Component getComponent()
    {
        return component;
    }

    @Override
    public SizeProvider getSettings()
    {
        return sizeProvider;
    }
}
