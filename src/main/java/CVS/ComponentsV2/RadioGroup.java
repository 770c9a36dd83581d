/*
 * A ButtonGroup that takes only RadioButton instances, so at most one of them is selected;
 * addButton and addOption just call addRadio.
 */
package CVS.ComponentsV2;

import javax.swing.ButtonGroup;

public class RadioGroup extends ButtonGroup
{

	public void addRadio(RadioButton checkbox)
	{
  		add(checkbox);
	}

	/**
	 * Other names of addRadio.
	 */
	public void addButton(RadioButton checkbox)
	{
		addRadio(checkbox);
	}

	public void addOption(RadioButton checkbox)
	{
		addRadio(checkbox);
	}

	public void removeRadio(RadioButton checkbox)
	{
    remove(checkbox);
	}

}
