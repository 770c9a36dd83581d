/*
 * Action listener that opens an information window, parented to the owning import step, showing
 * the column identification help from the Charts messages.
 */
package CVS.chart;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.HashMap;
import java.util.Objects;

/**
 * 
 * Action listener for the excell import help button
 * 
 */

class ColumnHelpListener implements StringActionListener {

  final ExcelImportStep owner;

  /**
   * Constructor
   * 
   * @param owner the owner
   */
  ColumnHelpListener(ExcelImportStep owner) {
    // The owner must not be null because it parents the message window.
    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  @Override
  public void actionPerformed(String arg0) {
    HashMap<String,String> params = new HashMap<String,String>(1);
    // Fills the lineSeparator placeholder so the message breaks into lines.
    params.put("lineSeparator", "\n");
    String txt = Messages.getMessage("Charts", "id_col_identif_message", params);
    final MessageWindow win = new MessageWindow(txt, MessageWindow.infoLevel);
    win.show(owner, true);
  }

}
