package CVS.i18n;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Handles the Copy and Paste actions of the context menu items.
 */
class ClipboardActionListener implements ActionListener
{


  ClipboardActionListener(EditEntryDialog owner)
  {
    Objects.requireNonNull(owner);
  }


  /**
   * Copies the selected text to the clipboard, or replaces the field text with the clipboard text.
   * @param event the action of a ContextMenuItem
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    ContextMenuItem source = (ContextMenuItem)event.getSource();

    // The action command set on ContextMenuItem decides what happens. Only "Copy" and "Paste" have
    // any effect.
    if (source.getActionCommand().equals("Copy") ==  true)
    {
      String text = "";
      // getSelectedText returns null when nothing is selected.
      text = source.getTextField().getSelectedText();
      StringSelection stringText = new StringSelection(text);
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringText, null);
    }

    if (source.getActionCommand().equals("Paste") ==  true)
    {
      Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      String text = "";
      try
      {
        // Paste replaces the whole field text and does not insert at the caret. A clipboard
        // without text, or any failure reading it, leaves the field empty.
        if ((transferable != null) && transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
          // Read the text from the clipboard
          text = (String)transferable.getTransferData(DataFlavor.stringFlavor);
        }
      }
      catch (Exception exc)
      {

      }
      source.getTextField().setText(text);
    }
  }
}
