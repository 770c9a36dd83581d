/*
 * Popup that warns that an order quantity exceeds the fat finger limit and records whether the
 * user chose Ok or Cancel. The constructor builds the Ok/Cancel pane and the layout. beforeShow
 * puts focus on Ok, and onCommand sets confirmed and requests close. Callers read getConfirmed
 * after the popup closes.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class FatFingerWarningDialog extends PopupContent
{
	/**
	 * Set to true only when the Ok command is handled; otherwise it stays false.
	 */
	private boolean confirmed;
	private OkCancelPane buttons;
	private boolean multipleOrders = false;

	public FatFingerWarningDialog(boolean multipleOrders)
	{
		super();
		confirmed=false;
		this.multipleOrders = multipleOrders;
		setTitle(Messages.getMessage("OrderEntry", "Fat Finger Warning"));
		buttons = new OkCancelPane(0, "Ok", "Cancel");
		buttons.updateFont(getDialogFont());
		buildLayout();
	}
	@Override
	public void updateStyle()
	{
		// Restyling is skipped once the popup is able to close.
		if(canClose())
			return;
		buttons.updateFont(getDialogFont());
		buttons.refreshStyle();
		super.updateStyle();
	}
	private void buildLayout()
	{
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		ComponentPanel labels = new ComponentPanel();
		labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		int maxQty = 0;

		// maxQty stays 0 when fat finger protection is unavailable, so the bracketed limit is left
		// out; a limit of 500 would show "...limit [500]."
		if(OrderEntrySettings.getInstance().isFatFingerAvailable())
		{
			maxQty = (Integer)OrderEntrySettings.getInstance().getValue("Use Fat Finger protection quantity");
		}
		JLabel desc = new JLabel();
		StringBuffer txt = new StringBuffer();
		if (multipleOrders) {
			txt.append("At least one of these orders exceeds the fat finger protection limit");
		} else {
			txt.append("The quantity for this order exceeds the fat finger protection limit");
		}
		if(maxQty > 0)
			txt.append(" ["+maxQty+"]");
		txt.append(".");
		desc.setText(txt.toString());
		desc.setFont(OrderEntrySettings.getInstance().getFont());
		desc.setAlignmentX(CENTER_ALIGNMENT);

		JLabel desc3 = new JLabel();
		desc3.setText("Do you want to continue?");
		desc3.setFont(OrderEntrySettings.getInstance().getFont());
		desc3.setAlignmentX(CENTER_ALIGNMENT);

		labels.add(desc);
		labels.add(desc3);
		labels.setBorder(BorderFactory.createEmptyBorder(5, 5, 0 , 5));
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5 , 5));
		ComponentPanel container = new ComponentPanel();
		container.setLayout(new BorderLayout());
		JLabel iconLbl = new JLabel();
		iconLbl.setIcon(IconLoader.loadIcon("Warning large"));
		iconLbl.setIconTextGap(0);
		iconLbl.setText(null);
		// The warning icon sits left of the two centered message lines.
		container.add(iconLbl,BorderLayout.WEST);
		container.add(labels,BorderLayout.CENTER);
		this.add(container);
		this.add(Box.createVerticalStrut(15));
		this.add(buttons);
	}

	@Override
	protected void beforeShow()
	{
		super.beforeShow();
		buttons.requestControlFocus("Ok");
	}
	@Override
	protected void onCommand(String command)
	{
		if (command.equals("Ok"))
		{
			confirmed = true;
			requestClose();
		}
		else if (command.equals("Cancel"))
		{
			confirmed = false;
			requestClose();
		}
		else
			super.onCommand(command);
	}
	public boolean getConfirmed()
	{
		return confirmed;
	}
}
