/*
 * Routes editor events back to the CandleEditorPanel. Check-box toggles and radio-button actions
 * save the panel state through saveToSettings. A change of the watched property refreshes the
 * colour labels and the wicks check-box enablement.
 */
package CVS.chart.renderer;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class CandleEditorListener implements StringActionListener, CheckListener, PropertyListener  
{
    
    final CandleEditorPanel editor;

    CandleEditorListener(CandleEditorPanel editor)
    {
        this.editor = Objects.requireNonNull(editor);
    }

    
    
    @Override
	public void checkPerformed(String checkName, boolean state) {
        editor.saveToSettings();
    }


	@Override
	public void propertyChanged(Property p) {
		editor.updateLabels();
        editor.updateWicksEnablement();
        
	}

	
	@Override
	public void actionPerformed(String item) {
		editor.saveToSettings();
	}

	

}
