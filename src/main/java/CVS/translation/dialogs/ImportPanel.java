/*
 * Popup that reports an import: a read-only, word-wrapped message area for the log, a progress bar
 * beside it, and below them a grid of CorrectionEntry rows. ImportTask drives it by replacing the
 * message, appending rows and stepping the bar. complete jumps the bar to its maximum, which
 * paints Done!. All text uses the font returned by getFont.
 */
package CVS.translation.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class ImportPanel extends PopupContent
{
    private final JTable         table;
    private final JTextArea      textArea;
    private final ImportTableModel tableModel;
    private final JProgressBar   progressBar;

    public ImportPanel ( String message )
    {
        setTitle ( "Import From Excel Info" );
        textArea = new JTextArea ( message );
        textArea.setEditable ( false );
        textArea.setLineWrap ( true );
        textArea.setWrapStyleWord ( true );

        // The model starts empty; rows arrive only through addRows.
        tableModel = new ImportTableModel ( new ArrayList () );
        table = new JTable ( tableModel, new ImportColumnModel () );
        // Row height is derived from the font size through SwingUtils2.linearScale, using the
        // arguments 20.0 and 45.0.
        table.setRowHeight ( ( int ) SwingUtils2.linearScale ( 20.0, 45.0, getFont ().getSize () ) );
        setBackground ( Color.WHITE );
        setBorder ( BorderFactory.createEmptyBorder ( 12, 8, 12, 8 ) );
        // Three steps by default: ImportTask sets 1 after reading the file and 2 after comparing,
        // and runCompletionStep may widen the range later.
        progressBar = new JProgressBar ( 0, 3 );
        progressBar.setValue ( 0 );
        progressBar.setStringPainted ( true );
        layoutComponents ();

        // Each child is given the FontFactory font explicitly, because it was created with its own
        // default font.
        Font font = getFont ();
        table.setFont ( font );
        table.getTableHeader ().setFont ( font );
        textArea.setFont ( font );
        progressBar.setFont ( font );
        progressBar.setMinimumSize ( new Dimension ( 150, 20 ) );
    }

    @Override
    public void closePopup ()
    {
        if ( canClose () ) return;
        super.closePopup ();
    }

    private void layoutComponents ()
    {
        JScrollPane tableScroll = new JScrollPane ( table );
        tableScroll.setPreferredSize ( new Dimension ( 800, 600 ) );
        JScrollPane messageScroll = new JScrollPane ( textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        messageScroll.setPreferredSize ( new Dimension ( 800, 300 ) );
        JPanel headerPanel = new JPanel ( new BorderLayout () );
        headerPanel.add ( table.getTableHeader (), BorderLayout.NORTH );
        headerPanel.add ( tableScroll, BorderLayout.CENTER );
        setLayout ( new GridBagLayout () );
        GridBagConstraints gbc = new GridBagConstraints ();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets ( 0, 5, 5, 5 );
        // Row 0: the message area takes the spare space. The progress bar, added next at relative
        // x, sits to its right at its own size and is pinned to the top.
        add ( messageScroll, gbc );
        gbc.weightx = 0.2;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        add ( progressBar, gbc );
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // Row 1: the header and table span both columns and take the vertical space. The bottom
        // inset is dropped so the grid reaches the panel edge.
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.insets.bottom = 0;
        add ( headerPanel, gbc );
    }

    /**
     * Falls back to the inherited font when FontFactory has none for the plain style. It reads no
     * instance fields, so it can be used while the constructor runs.
     */
    @Override
    public Font getFont ()
    {
        Font f = FontFactory.getDefaultFontByStyle ( FontStyle.STYLE_PLAIN );
        if ( f == null )
            return super.getFont ();
        return f;
    }

    public void setMessage ( String message )
    {
        textArea.setText ( message );
    }

    /**
     * The bar shows its percentage until the value equals the current maximum, and then shows the
     * label Done!.
     */
    public void setProgress ( int value )
    {
        progressBar.setValue ( value );
        if ( progressBar.getMaximum () == value )
        {
            progressBar.setString ( "Done!" );
        }
    }

    public void addRows ( List entries )
    {
        tableModel.addRows ( entries );
    }

    public void setProgressMaximum ( int i )
    {
        progressBar.setMaximum ( i );
    }

    /**
     * Finishes the bar whatever its current value; for example, with a maximum of 6 this sets 6
     * and shows Done!.
     */
    public void complete ()
    {
        setProgress ( progressBar.getMaximum () );
    }
}
