/*
 * A JTable that previews how snapshot prices will look, taking its font, row height and cell
 * colors from the model's snapshot settings. getCellRenderer recolors one shared renderer for each
 * cell. It picks a color set by row parity and, in the LS column, by the sign of the quote's net
 * change. fitToContents sizes every column to its longest text and then resets the row height.
 * setRowHeight pads that height with the settings' row insets.
 */
package CVS.snapshot;

import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PreviewTable extends JTable 
{
    private PreviewTableModel model;
    /**
     * One renderer instance is reused for all cells, so every call resets both colors before any
     * special case applies.
     */
    private DefaultTableCellRenderer renderer;
    
    //===========================================================================================
    // PUBLICS
    //===========================================================================================
    public PreviewTable(PreviewTableModel model)
    {
        super(model);
        this.model = model;
        renderer = new DefaultTableCellRenderer();
        setColumnModel(model.getColumnModel());
    }
    //===========================================================================================
    @Override
    public Font getFont() {
        return ((PreviewTableModel)getModel()).getSnapshot().getFont();
    }
    //===========================================================================================
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) 
    {
        // Shifting right and then left clears the low bit, so the test is true only for odd rows:
        // row 1 gives 0, which differs from 1, while row 0 gives 0 and counts as even. Odd rows
        // take the "T_" colors and even rows the "P_" colors.
        if((row>>1)<<1 != row) { // if uneven row in the RowModel
            renderer.setBackground(model.getSnapshot().getColor("T_Background"));
            renderer.setForeground(model.getSnapshot().getColor("T_Foreground"));
            QuoteData quote = model.getPriceSource();
            if(quote != null && model.getColumnKey(column).equals("LS")) {
                // A positive net change picks the higher-value color and a negative one the
                // lower-value color; zero keeps the plain foreground.
                double value = quote.getValueFor("nc");
                if(value>0){
                    renderer.setForeground(model.getSnapshot().getColor("T_Higher Value"));
                }
                else if(value<0) {
                    renderer.setForeground(model.getSnapshot().getColor("T_Lower Value"));
                }
            }
        }
        else {// if even row in the RowModel
            renderer.setBackground(model.getSnapshot().getColor("P_Background"));
            renderer.setForeground(model.getSnapshot().getColor("P_Foreground"));
            QuoteData quote = model.getPriceSource();
            if(quote != null && model.getColumnKey(column).equals("LS")) {
                double value = quote.getValueFor("nc");
                if(value>0){
                    renderer.setForeground(model.getSnapshot().getColor("P_Higher Value"));
                }
                else if(value<0) {
                    renderer.setForeground(model.getSnapshot().getColor("P_Lower Value"));
                }
            }
        }
        return renderer;
    }
    //===========================================================================================
    public synchronized void fitToContents()
    {
        try {
            SnapshotSettings settings = model.getSnapshot();
            FontMetrics fm = getFontMetrics(settings.getFont());
            TableColumn column;
            int k=model.getColumnCount();
            for(int i=0; i<k; i++) {
                // Each column is sized in its own try block, so a column whose cells or header
                // can't be read keeps its width while the rest are still sized.
                try {
                    column = model.getColumnModel().getColumn(i);
                    // The width is the pixel width, in the settings font, of the longest of the
                    // price cell, the time cell and the header, with the suffix appended.
                    column.setPreferredWidth(fm.stringWidth(longestWithSuffix(model.getValueAt(0,i).toString(), model.getValueAt(1,i).toString(), column.getHeaderValue().toString())));
                }
                catch(Throwable d) {}
            }
            // The font height becomes the row height, and the override below then adds the row
            // insets.
            setRowHeight(fm.getHeight());
            getTableHeader().setFont(settings.getFont());
            updateUI();
        }
        catch(Throwable z) {}
    }
    //===========================================================================================
    public String longestWithSuffix(String s1, String s2, String s3)
    {
        int l1 = s1.length();
        int l2 = s2.length();
        int l3 = s3.length();
        String suf = "EST"; //extra padding for the measured width
        // Ties go to the earlier argument: lengths of 6, 6 and 3 return s1 with the suffix.
        int k = Math.max(Math.max(l1, l2), l3); //largest length
        if(k == l1) {
            return s1 + suf;
        }
        if(k == l2) {
            return s2 + suf;
        }
        return s3 + suf;
    }
    //===========================================================================================
    @Override
    public void setRowHeight(int height)
    {
        // JTable's own constructor calls setRowHeight before model is assigned, so this null check
        // lets construction proceed with the plain height.
        if(model != null && model.getSnapshot() != null) {
            height += model.getSnapshot().getRowInsets();
        }
        super.setRowHeight(height);
    }
    //===========================================================================================
    public int getPreferredTableHeight()
    {
        int height = getPreferredSize().height;
        try {
            int rowCount = getRowCount();
            // For example, a row height of 18, two rows and a 20-pixel header give 18*2+20+3 = 59;
            // if this throws, the error is reported and the preferred-size height is returned.
            height = (getRowHeight()*rowCount) + getTableHeader().getPreferredSize().height + 3;
        }
        catch(Throwable z) {
            ErrorReporter.report(z, getClass(), "Snapshot Quote Preview Table - Get preferred preview table height");
        }
        return height;
    }
    //===========================================================================================
}
