package CVS.contingency3;

import CVS.LifecycleObject;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderFactory;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

import javax.swing.ImageIcon;

/**
 * A helper class for storing the base-settings of different exit-order types.
 * Template is both a container of setting-values and able to instantiate a matching OrderContingency.
 */
public class ContingencyTemplate2 extends LifecycleObject
{
	/**
	 * Information about the appearance of the Contingency's icon in the template panel. 
	 */
	private ContingencyTemplate icon;
	
	/**
	 * Holds the type, the id (kept as the label), the name and all parameters.
	 */
	private ExitConfig values;

	/**
	 * Creates a ContingencyTemplate with exit type and label specified.
	 * @param type Type of contingent order to be created
	 * @param id Desired label for the template
	 */
	public ContingencyTemplate2(OrderType type, String id)
	{
		// Starts from the defaults for the type, with the id stored as the config label.
		values = ExitDefaults.create(type);
		values.setLabel(id);
		icon = new ContingencyTemplate();
	}
	
	/**
	 * Overrides superclass to clean up dependant objects
	 */
	@Override
	public void release()
	{
		// Repeated calls after the first do nothing.
		if(isReleased2()) {
			return;
		}
		values.release();
		super.release();
	}
	
	/**
	 * The id lives in the config's label, while getLabel() below returns the name, not the id.
	 */
	public void setId(String id) { values.setLabel(id); }
	public String getId() { return values.getLabel(); }
	
	public void setName(String label) { values.setName(label); }
	public String getName() { return values.getName(); }

	public void setIcon(ContingencyTemplate icon) { this.icon = icon; }
	public ContingencyTemplate getIcon() { return icon; }
	public ImageIcon getIconImage() { return icon.getIcon(); }

	/**
	 * @return label of this Contingency (to be used in panels)
	 */
	@Override
	public String toString() { return values.getName(); }
	public String getLabel() { return values.getName(); }

	/**
	 * Create a new Contingency based on this template's settings;
	 * copies this template's order parameters into the new order
	 * @param order Order to base the newly created condition on
	 * @return Constructed condition (by reference)
	 */
	public OrderContingency createCondition(Object order)
	{
		// wrap may return null; in that case no attributes are applied and null is returned.
		OrderContingency condition = OrderFactory.wrap(getExitType(), order);
		if (condition != null) {
			condition.applyExitConfig(values);
		}
		return condition;
	}

	public OrderType getExitType() {
		return values.getType();
	}

	/**
	 * Change a template's underlying settings map; should use getValue() to check/modify values
	 * before and after setting with this method.
	 */
	public void setValue(OrderType child, OrderParameter key, Object value)
	{
		values.setValue(child, key, value);
	}
	
	/**
	 * Change a template's underlying setting; should use getValue() to check/modify values
	 * before and after setting with this method.
	 */
	public void setValue(OrderParameter key, Object value) {
		// Single-key overloads address the template's own exit type.
		setValue(getExitType(), key, value);
	}
	
	/**
	 * Returns a template's underlying setting
	 */
	public Object getValue(OrderType child, OrderParameter key) {
		return values.getValue(child, key);
	}

	public Object getValue(OrderParameter key) {
		return getValue(getExitType(), key);
	}
	
	public ExitConfig getValues() { return values; }
	/**
	 * Copies into the existing config, so references obtained from getValues() stay current.
	 */
	public void setValues(ExitConfig values) { this.values.copyFrom(values); }

	/**
	 * Copy settings from another template container
	 * @param other To copy from
	 */
	public void copyFrom(ContingencyTemplate2 other)
	{
		this.values.copyFrom(other.values);
		// Copies into the existing icon object, unlike setIcon, which replaces the reference.
		this.icon.copyFrom(other.icon);
	}
}
