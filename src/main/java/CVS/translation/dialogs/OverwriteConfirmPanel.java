/*
 * Confirmation popup stating how many elements an import will overwrite. Callers show it and then
 * read isConfirmed, which becomes true only after the Ok command. Cancel leaves it false, and
 * ImportTask then shows the log without writing any file.
 */
package CVS.translation.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class OverwriteConfirmPanel extends PopupContent
{
    private final TransparentOkCancelPane buttonPanel;
    private final int                     elementCount;
    private boolean                       confirmed;

    public OverwriteConfirmPanel ( int elementCount )
    {
        // Assigned before buildLayout because the label text reads the count.
        this.elementCount = elementCount;
        setTitle ( "Overwrite elements" );
        setBackground ( Color.WHITE );
        // The button pane must exist before buildLayout, which adds it to the south edge.
        buttonPanel = new TransparentOkCancelPane ();
        buttonPanel.setActionListener ( getActionListener () );
        buildLayout ();
        // Button size is derived from the font size via SwingUtils2.linearScale: the width uses
        // 120.0 and 300.0, and the height uses 25.0 and 55.0.
        int width = ( int ) SwingUtils2.linearScale ( 120.0, 300.0, getFont ().getSize () );
        int height = ( int ) SwingUtils2.linearScale ( 25.0, 55.0, getFont ().getSize () );
        buttonPanel.setButtonSize ( new Dimension ( width, height ) );
        buttonPanel.setFont ( getFont () );
        setBorder ( BorderFactory.createEmptyBorder ( 10, 10, 10, 10 ) );
    }

    private void buildLayout ()
    {
        setLayout ( new java.awt.BorderLayout () );
        JLabel label = new JLabel ( "This action will overwrite " + elementCount + " elements. Are you sure you want to proceed?" );
        label.setFont ( getFont () );
        label.setBorder ( BorderFactory.createEmptyBorder ( 20, 0, 30, 0 ) );
        add ( label, BorderLayout.CENTER );
        add ( buttonPanel, BorderLayout.SOUTH );
    }


    @Override
    protected void onCommand ( String cmd )
    {
        if ( cmd.equals ( "Ok" ) )
        {
            // The flag is set before requestClose, so a caller reading isConfirmed after the popup
            // closes sees it.
            confirmed = true;
            requestClose ();
        }
        else if ( cmd.equals ( "Cancel" ) )
        {
            requestClose ();
        }
        else
        {
            // Any other command is left to the base class.
            super.onCommand ( cmd );
        }
    }

    public boolean isConfirmed ()
    {
        return confirmed;
    }

    @Override
    public Font getFont ()
    {
        Font f = FontFactory.getDefaultFontByStyle ( FontStyle.STYLE_PLAIN );
        if ( f == null )
            return super.getFont ();
        return f;
    }
}
