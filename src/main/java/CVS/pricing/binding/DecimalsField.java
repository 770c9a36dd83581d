/*
 * Integer editor for a decimal count, 100 pixels wide with spinning buttons and 120 otherwise;
 * destroy returns early whenever canClose() reports true.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;

class DecimalsField extends IntegerEditor {

    public DecimalsField(String fieldName, int value, int min, int max) {
        super(fieldName, value, min, max);

        if (getEditorLayout() == ButtonLayout.SPINNING_BUTTONS)
            setWidth2(100);
        else
            setWidth2(120);


    }
    
     @Override
    public void destroy() {
        if(canClose())
            return;
        
        super.destroy() ;
    }
}
