/*
 * Confirmation popup that lists each changed price field with its old and new text, followed by a
 * "Do not show this again" checkbox and Yes/No buttons. onCommand records the answer and closes
 * the popup. PriceAdjustmentTracker shows the popup, reads isConfirmed and isDoNotShowChecked
 * after it returns, and then calls dispose.
 */
package CVS.contract;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/** Askes user to confirm changed prices if automatic (re)scaling is required. */
class PriceChangeDialog extends PopupContent
{
	/**
	 * Starts false, so a popup closed without the "Ok" command counts as declined.
	 */
	private boolean confirmed;
	private OkCancelPane buttons;
	private CVSCheckBox doNotShowCheckbox;
	final PriceAdjustmentTracker owner;

	/** Creates new instance */
	public PriceChangeDialog(PriceAdjustmentTracker owner, ObjectList changedEntries)
	{
		super();
		this.confirmed = false;
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.setTitle(CVS.i18n.Messages.getMessage("General", "Warning"));
		// The buttons are labeled Yes and No, and onCommand reacts to the "Ok" and "Cancel"
		// commands.
		this.buttons = new OkCancelPane(BoxLayout.X_AXIS, "Yes", "No");
		this.buttons.updateFont(getActionListener());
		buildMessage(changedEntries);
	}

	@Override
	public void dispose()
	{
		// As in InvalidPriceDialog, teardown runs only when canClose() reports false.
		if (canClose()) return;
		this.buttons.removeActionListener(getActionListener());
		this.buttons.dispose();
		// The constructor always calls buildMessage, which creates the checkbox, so it is set by
		// the time dispose runs.
		this.doNotShowCheckbox.dispose();
		super.dispose();
	}

	public boolean isConfirmed() { return this.confirmed; }

	@Override
	protected void onCommand(String command)
	{
		if (command.equals("Ok"))
		{
			this.confirmed = true;
			requestClose();
			return;
		}
		if (command.equals("Cancel"))
		{
			this.confirmed = false;
			requestClose();
			return;
		}
		super.onCommand(command);
	}

	private void buildMessage(ObjectList changedEntries)
	{
		StyledTextPanel doc = new StyledTextPanel();

		JLabel tmp = new JLabel();
		Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Color labelColor = tmp.getForeground();

		String msg = CVS.i18n.Messages.getMessage("OrderEntry", "Price change detected.");
		doc.startBlock((byte) 0);
		doc.appendText(msg, labelFont, labelColor);
		doc.startBlock();

		// Each changed entry adds its own block, filled from the localized template with its
		// field, oldPrice and newPrice placeholders.
		for (int i = 0; i < changedEntries.size(); i++)
		{
			PriceEntry entry = (PriceEntry)changedEntries.get(i);
			doc.startBlock((byte)1);
			HashMap<String, String> field2text = new HashMap<String, String>(1);
			field2text.put("field", entry.fieldName);
			field2text.put("oldPrice", entry.oldPrice);
			field2text.put("newPrice", entry.newPrice);
			msg = CVS.i18n.Messages.getMessage("OrderEntry", "price_field_changed_message", field2text);
			doc.appendText(msg, true);
		}

		this.doNotShowCheckbox = new CVSCheckBox("Do not show", CVS.i18n.Messages.getMessage("OrderEntry", "Do not show this again"));
		this.doNotShowCheckbox.setFont(labelFont);

		// Glue on both sides keeps the checkbox centered, with a 10-pixel strut before it.
		ComponentPanel ID_PANEL = new ComponentPanel();
		ID_PANEL.setLayout(new BoxLayout(ID_PANEL, BoxLayout.X_AXIS));

		ID_PANEL.add(Box.createHorizontalGlue());
		ID_PANEL.add(Box.createHorizontalStrut(10));
		ID_PANEL.add(this.doNotShowCheckbox);

		ID_PANEL.add(Box.createHorizontalGlue());

		doc.startBlock();
		doc.startBlock((byte)0);
		msg = CVS.i18n.Messages.getMessage("OrderEntry", "Would you like to continue?");
		doc.appendText(msg, labelFont, labelColor);
		
		InfoPanel2 infoPanel = new InfoPanel2(doc);
		
		setLayout(new BorderLayout(10, 10));

		// The message goes at the top, the checkbox in the middle and the buttons at the bottom.
		add(infoPanel, BorderLayout.NORTH);
		add(ID_PANEL, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	final boolean isDoNotShowChecked()
	{
		// The tracker reads this after the popup closes, and only when the user has confirmed.
		return this.doNotShowCheckbox.isSelected();
	}
}
