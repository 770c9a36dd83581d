/*
 * Immutable snapshot of the contract text and the four category flags at the time of an apply.
 * equals compares all five values. toDescriptor writes the same attributes as
 * OrderEntryPanel.createDescriptor, so restoreDescriptor can read it back. ApplyListener passes
 * its toString form to ContractLoadAction.
 */
package CVS.orderentry6;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class SelectionState {

	private final String text;
	final boolean futuresOn;
	final boolean optionsOn;
	final boolean futuresStrategiesOn;
	final boolean optionsStrategiesOn;
	
	public SelectionState(String text, boolean futuresOn, boolean optionsOn, boolean futuresStrategiesOn,
                          boolean optionsStrategiesOn) {
		this.text = text;
		this.futuresOn = futuresOn;
		this.optionsOn = optionsOn;
		this.futuresStrategiesOn = futuresStrategiesOn;
		this.optionsStrategiesOn = optionsStrategiesOn;
	}

	public boolean isFuturesOn() {
		return futuresOn;
	}

	public boolean isFuturesStrategiesOn() {
		return futuresStrategiesOn;
	}

	public boolean isOptionsOn() {
		return optionsOn;
	}

	public boolean isOptionsStrategiesOn() {
		return optionsStrategiesOn;
	}
    
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof SelectionState))
			return false;
        
		try {
			SelectionState anotherState = (SelectionState) object;

			// A null text on the other state throws here; the catch reports it and returns false.
			if (!anotherState.text.equals(text))
				return false;

			if (anotherState.futuresOn != futuresOn)
				return false;

			if (anotherState.optionsOn != optionsOn)
				return false;

			if (anotherState.futuresStrategiesOn != futuresStrategiesOn)
				return false;

			return anotherState.optionsStrategiesOn == optionsStrategiesOn;
		} catch (Exception e) {
            ErrorReporter.report(e, getClass());
            return false;
        }
    }

	/**
	 * Combines the text and the four flags in a base-31 chain. With null text and all flags false:
	 * 31*1+0 = 31, then 31*31+1237 = 2198, and so on. Equal states therefore hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hashCode = 1;
		hashCode = prime * hashCode + (text == null ? 0 : text.hashCode());
        hashCode = prime * hashCode + Boolean.hashCode(futuresStrategiesOn);
        hashCode = prime * hashCode + Boolean.hashCode(futuresOn);
        hashCode = prime * hashCode + Boolean.hashCode(optionsOn);
        hashCode = prime * hashCode + Boolean.hashCode(optionsStrategiesOn);
        return hashCode;
    }

	public XmlNode toDescriptor() {
		XmlNode node = new XmlNode("descriptor");
        node.setAttribute("text", text);
        node.setAttribute("futuresOn", String.valueOf(futuresOn));
        node.setAttribute("optionsOn", String.valueOf(optionsOn));
        node.setAttribute("futuresStrategiesOn", String.valueOf(futuresStrategiesOn));
        node.setAttribute("optionsStrategiesOn", String.valueOf(optionsStrategiesOn));
        return node;
	}

	@Override
	public String toString() {
        // Returns XmlNode's string form of the descriptor, so two equal states give equal strings.
        return toDescriptor().toString();
    }
}
