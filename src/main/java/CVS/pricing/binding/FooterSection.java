/*
 * Footer panel of the look editor: two color swatches and one font row, seeded from a LookSettings
 * object and registered with the binder under their color and font keys. destroy unregisters each
 * editor under the same key before destroying it, and commit writes the editors' current values
 * back into the same settings object.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;

class FooterSection extends SectionPanel {

    private LookSettings row;
    private ValuationFormBinder listener;
    private ColorSwatch backgroundField;
    private ColorSwatch foregroundField;
    private FontStyleRow valuesRow;

    public FooterSection(LookSettings row, ValuationFormBinder listener) {
        super("Footer");
        this.row = row;
        this.listener = listener;

        backgroundField = new ColorSwatch("ftr_bg", row.getColor(ColorKey.FOOTER_BACKGROUND));
        foregroundField = new ColorSwatch("ftr_fg", row.getColor(ColorKey.FOOTER_FOREGROUND));
        // The font row starts from the TABLE_FOOTER font adjustment.
        valuesRow = new FontStyleRow("ftr_values",row.getFontAdjustment(FontKey.TABLE_FOOTER));

        addLabeledRow("Background", backgroundField);
        addLabeledRow("Foreground", foregroundField);
        addSeparator();

        addLabeledRow("Values", valuesRow);
        
        
         // These keys must match the ones destroy passes to removeComponent and removeToggle, or
         // the binder keeps entries for destroyed editors.
         listener.setComponent(ColorKey.FOOTER_BACKGROUND, backgroundField);
        listener.setComponent( ColorKey.FOOTER_FOREGROUND, foregroundField);
        listener.setToggle(FontKey.TABLE_FOOTER, valuesRow);
    }
    
    @Override
    public void destroy() {
        
        if(this.canClose())
            return;
        
        // Unregistered before being destroyed, so the binder no longer reaches editors that are
        // being torn down.
        listener.removeComponent(ColorKey.FOOTER_BACKGROUND, backgroundField);
        listener.removeComponent( ColorKey.FOOTER_FOREGROUND, foregroundField);
        listener.removeToggle(FontKey.TABLE_FOOTER, valuesRow);
        
        
        backgroundField.destroy();
        foregroundField.destroy();
        valuesRow.destroy();

        // With row cleared, a commit after destroy returns without writing.
        listener = null;
        row = null;

        super.destroy();
        
    }

    public void commit() {
        if (row == null)
            return;
        
         LookSettings settings =row;
         settings.setColor(ColorKey.FOOTER_BACKGROUND, backgroundField.getColor());
          settings.setColor(ColorKey.FOOTER_FOREGROUND, foregroundField.getColor());
          // The font row's plain/bold choice and number go back as one ProductKey.
          settings.setFontAdjustment(FontKey.TABLE_FOOTER, valuesRow.getSettings());
        
    }
}
