/*
 * Warning popup that PriceAdjustmentTracker.commitChanges shows when an edit has emptied a price
 * field. It names the field and the price it held before, asks the user to correct it, and closes
 * when the "Ok" command arrives. The localized message sits in the center and the single Ok button
 * sits below it.
 */
package CVS.contract;

import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.panes.OkPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/** Shows warning if editable cannot adjust price automatically. */
class InvalidPriceDialog extends PopupContent
{
	private OkPane closeButton;
	final PriceAdjustmentTracker owner;

	/** Creates new instance */
	public InvalidPriceDialog(PriceAdjustmentTracker owner, String fieldName, String originalPrice)
	{
		super();
		// A null owner fails here, before any component is built.
		Objects.requireNonNull(owner);
		this.owner = owner;

		this.setTitle(CVS.i18n.Messages.getMessage("General", "Warning"));
		
		this.closeButton = new OkPane(BoxLayout.X_AXIS, "Close");
		this.closeButton.addButton("Ok", IconLoader.loadIcon("Close Modern Large"));
		this.closeButton.onAction();
		// The button reports through this popup's action listener, which is why dispose removes
		// that listener before disposing the button.
		this.closeButton.updateFont(getActionListener());

		buildMessage(fieldName, originalPrice);
	}

	@Override
	public void dispose()
	{
		// Teardown runs only when canClose() reports false; otherwise the method returns without
		// touching the button or calling super.dispose().
		if (canClose()) return;
		this.closeButton.removeActionListener(getActionListener());
		this.closeButton.dispose();
		super.dispose();
	}

	@Override
	protected void onCommand(String command)
	{
		// "Ok" closes the popup; every other command goes to PopupContent's own handling.
		if (command.equals("Ok"))
		{
			requestClose();
			return;
		}
		super.onCommand(command);
	}

	private void buildMessage(String fieldName, String originalPrice)
	{
		StyledTextPanel doc = new StyledTextPanel();
		
		// The throwaway label is used only to read the look-and-feel's default label foreground
		// color.
		JLabel tmp = new JLabel();
		Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Color labelColor = tmp.getForeground();
		
		// These keys fill the "field" and "price" placeholders of the localized template; the
		// capacity of 1 just grows when the second key is added.
		HashMap<String,String> field2text = new HashMap<String,String>(1);
		field2text.put("field", fieldName);
		field2text.put("price", originalPrice);
		String msg = CVS.i18n.Messages.getMessage("OrderEntry", "invalid_price_field_message", field2text);
		doc.startBlock((byte)0);
		doc.appendText(msg, true);

		doc.startBlock((byte)0);
		msg = CVS.i18n.Messages.getMessage("OrderEntry", "Please correct it and try again.");
		// The second line is drawn in the default plain font and label color, unlike the first
		// line.
		doc.appendText(msg, labelFont, labelColor);

		InfoPanel2 infoPanel = new InfoPanel2(doc);
		
		setLayout(new BorderLayout(10, 10));

		add(infoPanel, BorderLayout.CENTER);
		add(this.closeButton, BorderLayout.SOUTH);
		
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}
}
