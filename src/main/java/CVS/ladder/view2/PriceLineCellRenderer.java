/*
 * Volume-bar cell renderer for the ladder table. It takes its scale, bar colour, text switch, font
 * and row colours from the table model, a preferences object and the table's row styles. Each
 * override is a hook the base renderer calls while painting a cell. dispose clears the model and
 * preference references, so the hooks only work before it.
 */
package CVS.ladder.view2;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;

import CVS.ladder.view.VolumeCellRenderer;

/**
 *  price ladder - volume cell renderer
 */
public class PriceLineCellRenderer 
extends VolumeCellRenderer
{ 
    private PriceLadderTableModel model;
    private LadderPreferences settings;
    
   
    
//------------------------------------------------------------------------------------------//
    PriceLineCellRenderer(PriceLadderTableModel model, LadderPreferences settings)
    {
        this.model = model;
        this.settings = settings;
    }
    
    
    
//------------------------------------------------------------------------------------------//
    @Override
    public void dispose()
    {
        if(isDisposed()) return;
        
        // detach references
        model = null;
        settings = null;
        
        super.dispose();
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    protected long getMaxVolume()
    {
        // The base renderer's maximum comes from the ask side of the model only.
        return model.getMaxAskVolume();
    }
      
//------------------------------------------------------------------------------------------//
    @Override
    protected Color getBarColor()
    {
        // Bar colour and the text switch below are read from preferences on every call, so a
        // changed setting shows up on the next paint.
        return settings.getColor("Ticks Level Color");
    }

//------------------------------------------------------------------------------------------//
    @Override
    protected boolean isShowText()
    {
        return settings.getBoolean("Show Trades Number");
    }

//------------------------------------------------------------------------------------------//
    @Override
    protected Font getCellFont(JTable table, int columnIndex, int vColIndex)
    {
        // Casts the table, so this renderer only works inside a PriceLadderTable. The style is
        // chosen by both the model column index and the view column index.
        return ((PriceLadderTable)table).getRowStyles().styleFor(columnIndex, vColIndex).getFont();
    }

//------------------------------------------------------------------------------------------//
//                       Alternating background color of the rows
//------------------------------------------------------------------------------------------//
    
    @Override
    protected Color getBackgroundColor(int rowIndex)
    {
        // Even indexes take the "odd row" colour because counting starts from one on screen. Row 0
        // gets "odd row bg color", row 1 gets "even row bg color", row 2 gets odd again.
        if(rowIndex % 2 == 0) return settings.getColor("odd row bg color");
        
        return settings.getColor("even row bg color");
    }

//------------------------------------------------------------------------------------------//
//                       Alternating foreground color of the rows
//------------------------------------------------------------------------------------------//
    
    @Override
    protected Color getForegroundColor(int rowIndex)
    {
        // Uses the same parity rule as the background, so a row's foreground and background always
        // come from the same pair of keys.
        if(rowIndex % 2 == 0) return settings.getColor("odd row fg color");
        
        return settings.getColor("even row fg color");
    }
}
