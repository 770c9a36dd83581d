package CVS.chart;

import java.util.Objects;

/**
 * Unchecks the frame's drawing tool item once a primitive of that type has been built.
 */
class ChartPaneListener
    implements CVS.charts.primitives.MessageSink
{
    final ChartFrame toolbar;
    ChartPaneListener( ChartFrame toolbar )
    {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void onGroupStarted( String groupId )
    {
    }

    @Override
    public void onPrimitiveStarted( String groupId, String primitiveTypeName )
    {
    }

    @Override
    public void onPrimitiveBuildingComplete( String groupId, String primitiveTypeName, String pars )
    {
        toolbar.disableMenuItem( primitiveTypeName );
    }

    @Override
    public void onPrimitiveBuildingCompleteWithGroup( String groupId, String primitiveTypeName, String pars )
    {
        toolbar.disableMenuItem2( primitiveTypeName );
    }
}
