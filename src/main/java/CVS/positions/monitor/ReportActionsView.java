/*
 * Receiver of the enable or disable decision made by ReportActionsController.
 */
package CVS.positions.monitor;

public interface ReportActionsView
{
    void enableActions();
    void disableActions();
}
