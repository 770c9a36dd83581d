package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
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
     * Tells the view that the alarms' content changed, so it repaints
     */
    void contentChanged();
    
    /**
     * Notifies view about added entitlement
     */
    void entitlementAdded(ChartAlarm entitlement);
    
    /**
     * Notifies view about removed entitlement
     */
    void entitlementRemoved(ChartAlarm entitlement);
    
    /**
     * Notifies view about changed entitlement
     */
    void entitlementUpdated(ChartAlarm entitlement);
    
    /**
     * Notifies view about cancelled entitlement
     */
    void entitlementCancelled(ChartAlarm entitlement);
    
    /**
     * Notifies view about activated entitlement
     */
    void entitlementActivated(ChartAlarm entitlement);
    
    /**
     * Notifies view about deactivated entitlement
     */
    void entitlementDeactivated(ChartAlarm entitlement);
    
    /**
     * Tells the view that the alarm settings changed
     */
    void settingsChanged();
    
}
