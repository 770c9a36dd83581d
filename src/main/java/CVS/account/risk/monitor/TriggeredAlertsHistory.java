/*
 * Keeps triggered alerts and shows them in an AlertHistoryDialog set to hide, not dispose, on
 * close. addAlert wraps each event in an AlertRow, buffers it and calls deliver on the event.
 * showHistory passes buffered rows to the dialog and empties the buffer, so the buffer only holds
 * rows not yet handed over. A dialog that is already visible is just brought forward, and an empty
 * history shows a warning message instead. setFontSize derives a new font and, if the dialog is
 * showing, hides it, applies the font and shows it again.
 */
package CVS.account.risk.monitor;

import CVS.i18n.Messages;

import java.awt.Font;
import javax.swing.WindowConstants;

class TriggeredAlertsHistory extends CVS.LifecycleObject
{
	private CVS.collections.ObjectList alerts;
    private AlertHistoryDialog historyWindow;

    AccountColumnModel definitions;
    private Font font;
	
    TriggeredAlertsHistory(AccountColumnModel definitions)
    {
		this.definitions = definitions;

        historyWindow = new AlertHistoryDialog(this);

		historyWindow.setWindowType(WindowConstants.HIDE_ON_CLOSE);
		alerts = new CVS.collections.ObjectList(5);

		//динамический шрифт
        this.font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;

		historyWindow.destroy();
        alerts.release();

		super.release();
	}
		
	public void addAlert(AlertEvent trigger)
	{
        // Alerts arriving after release or null triggers are ignored, and deliver is not called
        // for them.
        if (isReleased2()) return;
        if (trigger == null) return;
        AlertRow al = new AlertRow(this, trigger);
        alerts.add(al);

        trigger.deliver();
    }
		
	public void showHistory(java.awt.Component parent, boolean modal)
	{
        if (isReleased2()) return;

        try
        {
            // While the dialog is up, alerts buffered since it opened stay in the buffer until
            // showHistory runs again with the dialog closed.
            if (historyWindow.isPopupShowing())
            {
                historyWindow.bringToFront();
            } else {
                if (alerts.size() > 0)
                {
                    historyWindow.showAlert(alerts.getView());
                    alerts.clear();
                }
                // The dialog's own content decides, so an earlier history can still be shown even
                // when nothing new was buffered.
                if (historyWindow.hasAlerts())
                {
                    historyWindow.showPopupOnTop(parent, modal);
                } else {
                        new CVS.ComponentsV2.dialogs.
                                MessageWindow("No entries in the triggered alerts history.").
                                showPopupTitled(parent,
										Messages.getMessage("General","Warning"),
										true);
                }
            }
        }
        catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "Triggered Alerts History dialog - show");
        }
    }
		
	private void setHistoryFilter(String value) {
		historyWindow.setStatus(value);
	}
		
	//динамический шрифт
	public void setFontSize(float size)
	{
        if (isReleased2()) return;
        // The float size is compared with the font's int size, so 12.0 against size 12 returns
        // early, while 12.5 derives a new font on every call.
        if (font.getSize() == size) return;

        font = CVS.ComponentsV2.FontFactory.deriveFontBySize(font, size);

        // The dialog's component is taken before hiding and used as the parent when the dialog is
        // shown again, non-modally.
        java.awt.Component comp = historyWindow.getComponent();

        boolean show = false;

        if (historyWindow.isShowing())
        {
            historyWindow.hide();
            show = true;
        }
        historyWindow.applyFont(font);
        if (show)
        {
	        historyWindow.showPopupOnTop(comp, false);
        }
    }

}
