package CVS.ComponentsV2;

import CVS.util.UrlBuilder;

/**
 * Observer of InfoPanel2 events.
 * 
 */
public interface PanelListener {
    /**
     * Notifies of added data.
     */
    public void onAdded(UrlBuilder data);

    /**
     * Notifies of removed data.
     */
    public void onRemoved(UrlBuilder data);
}
