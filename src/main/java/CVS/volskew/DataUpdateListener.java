/*
 * Forwards each change event from a watched order book or leg source to the owning data source's
 * getPanelState.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.SimpleListener;

class DataUpdateListener implements SimpleListener
{
    final VolFrameDataSource owner;

    DataUpdateListener(VolFrameDataSource source)
    {
        super();
        this.owner = source;
    }

    @Override
    public void onEvent()
    {
        owner.getPanelState();
    }
}
