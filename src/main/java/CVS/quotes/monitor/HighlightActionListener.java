/*
 * Keeps a panel's sync checkboxes in step with the highlight checkboxes. The "Action Enable
 * Highlights" command drives highlightInSyncBox, and the "Last" command drives
 * highlightLastInSyncBox.
 */
package CVS.quotes.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JCheckBox;

class HighlightActionListener implements ActionListener
{

  final MonitorPropertiesPanel owner;

  HighlightActionListener( MonitorPropertiesPanel owner )
  {

    Objects.requireNonNull( owner );
    this.owner = owner;

  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    // resolve the command
    if ( e.getActionCommand().equals( "Action Enable Highlights" ) )
    {
      // The source is cast to JCheckBox, so only checkboxes may fire these commands.
      boolean selected = ( (JCheckBox) e.getSource() ).isSelected();

      owner.highlightInSyncBox.setEnabled( selected );
    }
    else if ( e.getActionCommand().equals( "Action Enable Highlights Last" ) )
    {
      boolean selected = ( (JCheckBox) e.getSource() ).isSelected();

      owner.highlightLastInSyncBox.setEnabled( selected );
    }
  }
}
