package CVS.chart;

import java.awt.Component;

/**
 * Common interface for all Alarm views
 */
public interface AlarmView {
    
    
    /**
     * Returns view as GUI component
     */
    Component getComponent();
    
    /**
     * Returns default font size
     */
    float getFontSize();
    
    /**
     * Indicates view visibility
     */
    boolean isVisible();
    
    /**
     * Hides view
     */
    void hideView();
    
    /**
     * Shows view
     */
    void showView();
    
    /**
     * Performs necessary updates to the view
     */
    void refreshView();
    
    /**
     * Notifies view about added entitlement
     */
    void entitlementAdded(Entitlements entitlement);
    
    /**
     * Notifies view about removed entitlement
     */
    void entitlementRemoved(Entitlements entitlement);
    
    /**
     * Notifies view about changed entitlement
     */
    void entitlementUpdated(Entitlements entitlement);
    
    /**
     * Notifies view about cancelled entitlement
     */
    void entitlementCancelled(Entitlements entitlement);
    
    /**
     * Notifies view about activated entitlement
     */
    void entitlementActivated(Entitlements entitlement);
    
    /**
     * Notifies view about deactivated entitlement
     */
    void entitlementDeactivated(Entitlements entitlement);
    
    /**
     * Disposes the view 
     */
    void disposeView();
    
}
