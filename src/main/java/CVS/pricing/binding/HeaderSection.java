/*
 * Header panel of the look editor: background and foreground swatches plus font rows for column
 * headers and titles, all seeded from a LookSettings object and registered with the binder under
 * their color and font keys. destroy unregisters each editor under the key it was registered with
 * and then destroys it, and commit writes every current value back into the same settings object.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;

 class HeaderSection extends SectionPanel {

    private LookSettings row;
    private ValuationFormBinder listener;
    private ColorSwatch backgroundField;
    private ColorSwatch foregroundField;
    private FontStyleRow columnsRow;
    private FontStyleRow titlesRow;

    public HeaderSection(LookSettings row, ValuationFormBinder listener) {
        super("Header");
        this.row = row;
        this.listener = listener;

        backgroundField = new ColorSwatch("hdr_bg", row.getColor(ColorKey.HEADER_BACKGROUND));
        foregroundField = new ColorSwatch("hdr_fg", row.getColor(ColorKey.HEADER_FOREGROUND));
        // Columns use the TABLE_HEADER adjustment and titles the TABLE_TITLE adjustment; the same
        // pairing is kept in registration, removal and commit.
        columnsRow = new FontStyleRow("hdr_columns",row.getFontAdjustment(FontKey.TABLE_HEADER));
        titlesRow = new FontStyleRow("hdr_titles",row.getFontAdjustment(FontKey.TABLE_TITLE));

        addLabeledRow("Background", backgroundField);
        addLabeledRow("Foreground", foregroundField);
        addSeparator();

        addLabeledRow("Columns", columnsRow);
        addLabeledRow("Titles", titlesRow);
        
        

        // These keys must match the ones destroy passes to removeComponent and removeToggle, or
        // the binder keeps entries for destroyed editors.
        listener.setComponent( ColorKey.HEADER_BACKGROUND, backgroundField);
        listener.setComponent( ColorKey.HEADER_FOREGROUND, foregroundField);
        listener.setToggle(FontKey.TABLE_HEADER, columnsRow);
        listener.setToggle(FontKey.TABLE_TITLE, titlesRow);
    }
    
    @Override
    public void destroy() {
        
        if(this.canClose())
            return;
        
        // Unregistered before being destroyed, so the binder no longer reaches editors that are
        // being torn down.
        listener.removeComponent( ColorKey.HEADER_BACKGROUND, backgroundField);
        listener.removeComponent( ColorKey.HEADER_FOREGROUND, foregroundField);
        listener.removeToggle(FontKey.TABLE_HEADER, columnsRow);
        listener.removeToggle(FontKey.TABLE_TITLE, titlesRow);
        
        
        backgroundField.destroy();
        foregroundField.destroy();
        columnsRow.destroy();
        titlesRow.destroy();

        // With row cleared, a commit after destroy returns without writing.
        listener = null;
        row = null;
        super.destroy();
    }

    public void commit() {
        if (row == null)
            return;
        
        LookSettings settings = row;
         settings.setColor( ColorKey.HEADER_BACKGROUND, backgroundField.getColor());
            settings.setColor( ColorKey.HEADER_FOREGROUND, foregroundField.getColor());
            // Each font row's plain/bold choice and number go back as one ProductKey.
            settings.setFontAdjustment(FontKey.TABLE_HEADER, columnsRow.getSettings());
            settings.setFontAdjustment(FontKey.TABLE_TITLE, titlesRow.getSettings());
       
    }
}
