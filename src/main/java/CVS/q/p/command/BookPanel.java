/*
 * Wraps a BookTable built on empty five-level book data in a panel, with the header at the top and
 * the table in the centre. Contract, look, border, presentation and reload calls are all forwarded
 * to that table.
 */
package CVS.q.p.command;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.instrument.look.LookSettings;
import CVS.instrument.view.ColorRole;

import java.awt.Color;
import java.awt.Font;

public class BookPanel extends TransparentPanel {

   /**
    * The table and its model are created with the panel, so the book shows five empty rows before
    * any contract is set.
    */
   private BookTable table=new BookTable(new BookTableModel(BookDomData.create()));

   public BookPanel(){
      setLayout(new java.awt.BorderLayout());
      // The header is added by hand because the table is not placed in a scroll pane, which is
      // what normally shows a JTable header.
      add(table.getTableHeader(),java.awt.BorderLayout.NORTH);
      add(table,java.awt.BorderLayout.CENTER);
   }

   @Override
   public void dispose(){
      if (canClose()) return;
      table.dispose();
      super.dispose();
   }

   public void setContract(Contract c){
      table.setContract(c);
   }

   @Override
   public void setFont(Font oFont){
      super.setFont(oFont);
      // If this runs during superclass construction, field initialisers have not run yet and table
      // is still null.
      if (table == null) return;
      table.setFont(oFont);
   }

   public void applyLookSettings(LookSettings oLookSettings){
      if (table == null) return;
      // The even and odd background keys feed the table's row and alternate-row colours, and the
      // header takes the odd-row colour.
      table.setRowBackground(oLookSettings.getColor("table even bg"));
      table.setAltRowBackground(oLookSettings.getColor("table odd bg"));
      table.setAskColor(oLookSettings.getColor("table ask"));
      table.setBidColor(oLookSettings.getColor("table bid"));
      table.getTableHeader().setBackground(oLookSettings.getColor("table odd bg"));
      table.setTextColor(oLookSettings.getColor("foreground"));
      table.setBackground(oLookSettings.getColor("background"));
   }

   public void setBorderColor(Color newColor){
      table.setBorderColor(newColor);
   }

   public void setPresentation(ColorRole oColoring){
      table.setPresentation(oColoring);
   }

   public void reload(){
      table.reload();
   }

   public void subscribe(){
      table.subscribe();
   }

   public void clearAndReload(){
      // isStarted on BookTable clears the book data and queues a reload for the current contract.
      table.isStarted();
   }
}
