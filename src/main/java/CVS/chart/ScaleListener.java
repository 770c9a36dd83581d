/*
 * Forwards each property change it receives to the editor's onPropertyChanged. The editor must be
 * non-null at construction.
 */
package CVS.chart;

import CVS.properties.PropertyListener;
import CVS.properties.Property;

import java.util.Objects;

class ScaleListener implements PropertyListener {

	final ScaleLimitsEditor editor;
	
	ScaleListener(ScaleLimitsEditor editor2) {
		
		// assign editor
		Objects.requireNonNull(editor2);
		this.editor = editor2;
		
	}

	@Override
	public void propertyChanged(Property property) {
		
		editor.onPropertyChanged(property);
		
	}

}
