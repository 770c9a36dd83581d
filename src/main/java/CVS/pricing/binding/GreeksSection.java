/*
 * Greeks panel with one decimals editor limited to 0 through 5, seeded from the GREEK_DECIMALS
 * number of a LookSettings object and registered with the binder as a text field under that key.
 * destroy unregisters and destroys the editor, and commit writes its value back.
 */
package CVS.pricing.binding;

import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;

class GreeksSection extends SectionPanel {

    private LookSettings row;
    private ValuationFormBinder listener;
    private DecimalsField decimalsField;

    public GreeksSection(LookSettings row, ValuationFormBinder listener) {
        super("Greeks");
        this.row = row;
        this.listener = listener;

        decimalsField = new DecimalsField("grk_dec", row.getNumber(NumberKey.GREEK_DECIMALS), 0, 5);

        addLabeledRow("Decimals", decimalsField);

        listener.setTextField( NumberKey.GREEK_DECIMALS, decimalsField);
    }
    
    @Override
    public void destroy() {
        
        if(this.canClose())
            return;
        
        // Removed under the same key it was registered with in the constructor.
        listener.removeTextField(NumberKey.GREEK_DECIMALS, decimalsField);
        
        decimalsField.destroy();


        
        listener = null;
        // With row cleared, a commit after destroy returns without writing.
        row = null;
        super.destroy();
    }
    
    

    public void commit() {
         if (row == null)
            return;
         
         LookSettings settings =row;
        settings.setNumber(NumberKey.GREEK_DECIMALS, decimalsField.getValue());
    }

}
