/*
 * Wraps one property whose string value tells how a primitive is positioned against the chart. The
 * two query methods compare that value with fixed texts, and setProperty writes a new one.
 * buildComponent is static and takes its editor from any container's "Positioning" property.
 */
package CVS.charts.primitives;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import javax.swing.JComponent;

/**
 * The user setting for how a primitive is positioned in relation to the chart.
 */

public class PositionSettings extends LifecycleObject {
	
	private final Property settings;
	
	public PositionSettings(Property property) {
		
		this.settings = property;
	}

	public static JComponent buildComponent(PropertyContainer propertyContainer) {
		
		// Clearing the three sizes lets the layout manager compute them from the component itself.
		JComponent component = propertyContainer.getProperty("Positioning").getOrCreateComponent();
		
		component.setPreferredSize( null );
		component.setMinimumSize( null );
		component.setMaximumSize( null );
		
		return component;
	}
	
	@Override
	protected void release(){
		
		if (isReleased2()){
			
			return;
		}
		
		super.release();
	}
	
	public boolean isMoveWithChart() {
		
		Object propValue = settings.getValue();
		
		// A null or non-string value answers false to both queries, and so does any other string.
		if( ! ( propValue instanceof String ) ) {
			
			return false;
		}
		
		return propValue.equals("Move with the chart");
	}
	
	public boolean isFixedPosition() {
		
		Object propValue = settings.getValue();
		
		if( ! ( propValue instanceof String ) ) {
			
			return false;
		}
		
		return propValue.equals("Remain in fixed position");
	}
	
	public void setProperty( String newValue ) {
		
		this.settings.setValue( newValue );
	}
	
	@Override
	public String toString(){
		return "PositionSettings{" + "property=" + this.settings + '}';
	}
}
