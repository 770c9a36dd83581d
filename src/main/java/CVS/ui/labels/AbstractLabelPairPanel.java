package CVS.ui.labels;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.util.DateTime;

import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Maintains a collection of {@link LabelPair} instances, keyed by usage name.	*/
public abstract class AbstractLabelPairPanel extends LifecycleObject 	{

	protected final Map<String, LabelPair> pairs;

	/** Creates an instance with label pairs for each entry in the provided
	 * list of usage names.
	 * @param usageNames list of keys to identify each pair	*/
	public AbstractLabelPairPanel(List<String> usageNames)	{

		// buildPairs calls the overridable createNameLabel, createValueLabel and labelText from
		// this constructor, so subclass overrides run before the subclass's own fields are
		// initialised.
		pairs = buildPairs(usageNames);

	}

	@Override
	public void release() {

		// A repeated release call returns here, so the map is cleared and super.release runs only
		// once.
		if (isReleased2())
			return;

		pairs.clear();

		super.release();
	}

	private Map<String, LabelPair> buildPairs(List<String> usageNames)	{

		Map<String, LabelPair> m = new HashMap<>();

		for (String key : usageNames)	{

			LabelPair pair = createPair(key);
			// A repeated usage name replaces the earlier pair, so there is one pair per key.
			m.put(key, pair);

		}

		return m;
	}


	private LabelPair createPair(String usageName)	{

		JLabel nameLabel = createNameLabel(usageName);
		JLabel valueLabel = createValueLabel(usageName);

		return new LabelPair(nameLabel, valueLabel);
	}

	protected JLabel createNameLabel(String usageName)	{
		String s = labelText(usageName);
		return new JLabel(s + ":");
	}

	protected JLabel createValueLabel(String usageName)	{
		return new JLabel();
	}

	protected abstract String labelText(String usageName);

	/** Hook for subclasses; by default has no effect.	 */
	protected void onIndexChanged(String usageName, int indexNumber)	{
		// Default implementation does nothing.
	}

	/** Hook for subclasses; by default has no effect.	 */
	protected void onStyleChanged(String styleName, DateTime newStyle)	{
		// Default implementation does nothing
	}

	public JPanel getRowPanel(String usageName)	{
		// usageName must be one given to the constructor; otherwise get returns null and toPanel
		// is called on null.
		LabelPair pair = pairs.get(usageName);
		return pair.toPanel();
	}

	public void applyFont(Font contextFont)	{

		Font valueFont = FontFactory.deriveFontByStyle(contextFont, FontStyle.STYLE_BOLD);

		pairs.values().forEach(lp -> lp.applyFonts(contextFont, valueFont));
	}


}
