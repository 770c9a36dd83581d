package CVS.rfq.table;

import CVS.quotes.UdsRequest;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Strategy;
import CVS.uds.ui.UdsFactory;
import CVS.i18n.Messages;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/** Modal dialog that has a confirmation text and an order table
 */
public class SubmitConfirmDialog extends PopupContent {
   
   /** The order table
    */
   private ColumnsPanel table;
   /** The two buttons to close the dialog
    */
   private OkCancelPane choiceButtons;
   /** Did the user confirm the operation
    */
   private boolean confirmed;
   
   /** Create the dialog window
    * @param request The object that will be submitted
    */
   public SubmitConfirmDialog(UdsRequest request) {
      // The buttons are wired before the layout is built, and the listener added here is removed
      // again in destroy().
      this.setTitle(Messages.getMessage("General", "Confirmation"));
      table = new ColumnsPanel();
      choiceButtons = new OkCancelPane(0, 5, "Yes", "No");
      choiceButtons.addListener(getActionListener());
      
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      // create the components
      AutoSizeLabel question = new AutoSizeLabel("");
      question.setIcon(IconLoader.loadIcon("Confirmation large"));
      
      AutoSizeLabel strategyInfoLabel = new AutoSizeLabel("You are about to submit this strategy:");
      strategyInfoLabel.setFont(font);
      
      // The factory may return null, in which case the name label stays empty.
      Strategy strategy = UdsFactory.strategyFromApi(request);
      String strategyName = (strategy == null) ? "" : strategy.getName();
      AutoSizeLabel strategyNameLabel = new AutoSizeLabel(strategyName);
      strategyNameLabel.setHorizontalAlignment(AutoSizeLabel.RIGHT);
      strategyNameLabel.setFont(font);
      // The name sits in the CENTER slot and can be narrower than its text, so the tooltip repeats
      // the full name.
      strategyNameLabel.setToolTipText(strategyName);
      
      ComponentPanel strategyInfo = new ComponentPanel();
      strategyInfo.setLayout(new BorderLayout());
      strategyInfo.add(strategyInfoLabel, BorderLayout.WEST);
      strategyInfo.add(strategyNameLabel, BorderLayout.CENTER);
      
      AutoSizeLabel confirmation = new AutoSizeLabel("Do you want to continue?");
      confirmation.setHorizontalAlignment(AutoSizeLabel.CENTER);
      
      ComponentPanel questionPanel = new ComponentPanel();
      questionPanel.setLayout(new BorderLayout());
      questionPanel.add(question, BorderLayout.CENTER);
      questionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      
      // The vertical bar is always shown, so the width measured below already includes it.
      JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      ComponentPanel orderPanel = new ComponentPanel();
      orderPanel.setLayout(new BorderLayout(5, 5));
      orderPanel.add(strategyInfo, BorderLayout.NORTH);
      orderPanel.add(scrollPane, BorderLayout.CENTER);
      
      // now we set the size
      int maxWidth = 50 + 100 * FallbackFont.getMetrics(font).charWidth('W');
      // This is measured before setRequest() loads the rows at the end of the constructor. A 600
      // pixel panel gives 630 here.
      int prefWidth = 30 + orderPanel.getPreferredSize().width;
      
      // The smaller of the two widths is passed on, always with 200 as the second value.
      if(prefWidth > maxWidth)
         orderPanel.moveBy(maxWidth, 200);
      else
         orderPanel.moveBy(prefWidth, 200);
      
      ComponentPanel centerPanel = new ComponentPanel();
      centerPanel.setLayout(new BorderLayout(5, 5));
      centerPanel.add(questionPanel, BorderLayout.WEST);
      centerPanel.add(orderPanel, BorderLayout.CENTER);
      
      ComponentPanel bottom = new ComponentPanel();
      bottom.setLayout(new BorderLayout(5, 15));
      bottom.add(centerPanel, BorderLayout.CENTER);
      bottom.add(confirmation, BorderLayout.SOUTH);
      
      this.setLayout(new BorderLayout(5, 15));
      this.add(bottom, BorderLayout.CENTER);
      this.add(choiceButtons, BorderLayout.SOUTH);
      this.setBorder(BorderFactory.createEmptyBorder(10,5,10,10));
      
      // The request is loaded last, after every component is in place.
      table.setModel(request);
   }
   
   /** Remove all listeners and pointers
    */
   @Override
   public void destroy(){
      // Teardown runs only while canClose() is false.
      if(canClose())
         return;
      // The listener is detached before the pane is destroyed, so no command reaches a
      // half-released dialog.
      choiceButtons.removeListener(getActionListener());
      choiceButtons.destroy();
      table.destroy();
      super.destroy();
   }
   
   /** Did the user confirm the operation
    * @return true if the user confirmed the operation, false if the user canceled it
    */
   public boolean isConfirmed(){
      return confirmed;
   }
   
   /** React to a command received from a menu or button
    * @param command The name of the received command
    */
   @Override
   protected void onCommand(String command){
      // Only "Ok" sets the flag. confirmed starts false, so a dialog closed any other way reports
      // false. Other commands go to the superclass.
      if(command.equals("Ok")){
         confirmed = true;
         requestClose();
      } else if(command.equals("Cancel")){
         confirmed = false;
         requestClose();
      } else {
         super.onCommand(command);
      }
   }
}
