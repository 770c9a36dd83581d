/*
 * Supplies the seven rows of a label-value panel for one option position, keyed by fixed strings.
 * labelText gives each key its localized caption. The refresh and callback methods compute a value
 * for one key and write it to that key's pair, clearing it when that method has no source for the
 * key.
 */
package app.trade.ui;

import CVS.look.settings.LookSettings;
import CVS.ui.labels.AbstractLabelPairPanel;
import CVS.ui.labels.LabelPair;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.util.DateTime;

import static CVS.ui.format.CurrencyFormatter.formatSignedAmount;
import static CVS.ui.format.LayoutUtils.formatTime;
import static CVS.ui.format.LocalizedText.text;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PositionFields extends AbstractLabelPairPanel {
	public PositionFields(OptionData position, QuoteMonitor quotes) {
		// fieldNames is static, so it can be passed to the superclass constructor before the
		// instance fields below are assigned.
		super(fieldNames);
		this.quotes = quotes;
		this.position = position;		
	}

	private final OptionData position;
	private final QuoteMonitor quotes;

	private final static List fieldNames = Arrays.asList(new String[] {
			"price",
			"offset",
			"closing",
			"loss",
			"buy premium",
			"owned",
			"paid"
	});

	@Override
	protected String labelText(String name) {
		switch (name) {
			case "loss":					return text("loss");
			case "price":					return text("price");
			case "offset":					return text("offset");
			case "closing":					return text("closing");
			case "owned":					return text("owned");
			case "paid":					return text("paid");
			case "buy premium":				return text("sell premium");
		}

		// Keys outside the list get an empty caption.
		return "";
	}

	@Override
	public void onIndexChanged(String name, int index) {
		String value = "";

		// Only the offset row takes the index; any other name has its value cleared.
		switch (name) {
			case "offset":
				value = String.valueOf(index);
				break;				
		}

		LabelPair pair = pairs.get(name);
		pair.setValue(value);
	}

	public void refresh(String name) {
		String value = "";
		
		// Price comes from the quote monitor's ask, and the other three read the stored position.
		// Keys with no case here, such as loss or offset, are set to empty.
		switch (name) {
			case "price":
				value = quotes.getPriceText(PriceField.ASK);
				break;

			case "owned":
				value = String.valueOf(position.getOpenQuantity());
				break;

			case "paid":
				value = String.valueOf(position.getClosedValue());
				break;

			case "buy premium":
				value = formatSignedAmount(position.getAverageCost());
				break;
		}

		LabelPair pair = pairs.get(name);
		pair.setValue(value);
	}

	@Override
	public void onStyleChanged(String name, DateTime closing) {
		String value = "";

		if (name.equals("closing"))
			value = formatTime(closing);

		LabelPair pair = pairs.get(name);
		pair.setValue(value);
	}

	public void applyTheme(LookSettings settings) {
		Collection<LabelPair> components = pairs.values();

		for (LabelPair pair : components)
			pair.applyTheme(settings);
	}
}
