/*
 * A popup that asks whether to save a strategy type under a name the user can edit, pre-filled
 * from the constructor argument. Yes first requires non-empty text, then scans the strategy
 * service's registered types, and a name match opens a nested confirm dialog whose answer becomes
 * overwriteApproved. The dialog sets confirmed and closes only when both checks pass, while No
 * clears confirmed and closes. Callers read the outcome through isConfirmed, getTypeName and
 * isOverwriteApproved, and destroy detaches the button listener and disposes of the editor.
 */
package CVS.strategy.config;

import CVS.CVSApplication;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.StrategyService;
import CVS.marketmaking.schedule.StrategyType;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class StrategyTypeDialog extends PopupContent{
  /**
   * Stays false until Yes passes both checks; No resets it to false.
   */
  private boolean confirmed;
  private YesNoCancelPane buttonPanel;
  private EditorField typeField;
  /**
   * Set only by isTypeUnique: true after the user approves overwriting an existing type, false
   * after a refusal; destroy resets it.
   */
  private boolean overwriteApproved = false;
  public StrategyTypeDialog(String typeName) {
    buttonPanel = new YesNoCancelPane(10);
    buttonPanel.addActionListener(getActionListener());
    buttonPanel.selectAction("Yes");
    typeField = new EditorField(Messages
        .getMessage(
            "OrderEntry",
            "Strategy Type"));
    typeField.setText(typeName);
    buildContent();
  }
  @Override
  public void destroy() {
    if(isDestroyed())
      return;
    // Detaches this dialog's listener from the button pane before the pane itself is destroyed.
    buttonPanel.removeActionListener(getActionListener());
    buttonPanel.destroy();
    typeField.dispose();
    overwriteApproved = false;
    super.destroy();
  }
  public boolean isConfirmed(){
    return confirmed;
  }
  private void buildContent() {
    try{
      Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      FontMetrics metrics = FallbackFont.getMetrics(plainFont);
      // The row height is the font's line height plus 3, but at least 25: a 16-pixel line height
      // gives 19, which is raised to 25.
      final int height = Math.max(
          metrics.getHeight() + 3,
          25);
      // The editor width fits twelve 'W' glyphs, with a minimum of 123; for example, an 11-pixel
      // 'W' gives 132.
      final int width = Math.max(
          metrics.stringWidth("W") * 12,
          123);
      buttonPanel.setButtonIcon("No",IconLoader.loadIcon("cancel"));
      // Both buttons are made 10 pixels taller than the editor row.
      buttonPanel.setButtonHeight("Yes",height + 10);
      buttonPanel.setButtonHeight("No",height + 10);
      ComponentPanel topPanel = new ComponentPanel();
      topPanel.setLayout(new BorderLayout(
          10,10));
      AutoSizeLabel topLabel = new AutoSizeLabel(Messages
          .getMessage(
              "OrderEntry",
              "Do you want to save the strategy type?"));
      topLabel.setFont(boldFont);
      topPanel.add(topLabel,BorderLayout.CENTER);
      ComponentPanel comPanel = new ComponentPanel();
      comPanel.setLayout(new BorderLayout(
          10,
          10));
      ComponentPanel typePanel = new ComponentPanel();
      typePanel.setLayout(new BoxLayout(
          typePanel,
          BoxLayout.X_AXIS));
      typePanel.setFont(plainFont);
      AutoSizeLabel typeLabel = new AutoSizeLabel(Messages
          .getMessage(
              "OrderEntry",
              "Strategy Type"));
      typeLabel.setFont(plainFont);
      typeField.setHeight(height);
      typeField.setWidth(width);
      typeField.setFont(plainFont);
      typePanel.add(Box.createHorizontalGlue());
      typePanel.add(typeLabel);
      typePanel.add(Box.createHorizontalStrut(10));
      typePanel.add(typeField);
      typePanel.add(Box.createHorizontalGlue());
      comPanel.add(typePanel,BorderLayout.CENTER);
      ComponentPanel rootPanel = new ComponentPanel();
      rootPanel.setLayout(new BorderLayout(
          10,10));
      rootPanel.add(buttonPanel,BorderLayout.CENTER);
      this.setLayout(new BorderLayout(
          10,10));
      this.setBorder(BorderFactory.createEmptyBorder(
          10,
          10,
          10,
          10));
      this.add(topPanel,BorderLayout.NORTH);
      this.add(comPanel,BorderLayout.CENTER);
      this.add(rootPanel,BorderLayout.SOUTH);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "Strategy Type Dialog - build content pane");
    }
  }
  @Override
  protected void onCommand(String command) {
    // Yes runs the empty-name check, then the duplicate check; if either fails, the dialog stays
    // open and confirmed is unchanged.
    if(command == "Yes"){
      if(!isNameFilled())
        return;
      if(!isTypeUnique())
        return;
      confirmed = true;
      requestClose();
    }
    else if(command == "No"){
      confirmed = false;
      requestClose();
    }
    // super.onCommand still runs for every command, including right after requestClose.
    super.onCommand(command);
  }
  private boolean isNameFilled(){
    try{
      // Empty text shows a message popup naming the field, destroys it afterwards and blocks the
      // save.
      if(typeField.getText() == "" || typeField.getText().length() == 0){
        MessageWindow window = new MessageWindow(typeField.getFieldName() + " " + 
            Messages
            .getMessage(
                "OrderEntry",
                "is missing"),
            MessageWindow.infoLevel);
        window.showPopupTitled(
            CVSApplication.getInstance().getActiveWindow2(),
            Messages
            .getMessage(
                "OrderEntry",
                "Strategy Config Error"),
            true);
        window.destroy();
        return false;
      }
      return true;
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "Strategy Type Dialog - Check if everything is ok at submit");
      // If the check itself throws, the error is reported and the save goes ahead as if a name had
      // been entered.
      return true;
    }
  }
  private boolean isTypeUnique(){
    try{
      StrategyType foundType = null;
      // Compares names case-sensitively against every registered type without stopping early, so
      // the last match is kept; only whether any match exists is used.
      for(StrategyType type : (Iterable<StrategyType>) StrategyService
          .getInstance()
          .getStrategyLogic()
          .getTypes()){
        if(type.getName().equals(typeField.getText())){
          foundType = type;
        }
      }
      if(foundType == null){
        return true;
      }
      // An existing name asks for overwrite confirmation in a popup shown over this dialog; the
      // answer sets overwriteApproved and decides whether Yes may proceed.
      ConfirmDialog dialog = new ConfirmDialog();
      dialog.showPopup(
          this,
          true);
      if(dialog.isConfirmed()){
        overwriteApproved = true;
        dialog.destroy();
        return true;
      }else{
        overwriteApproved = false;
        dialog.destroy();
        return false;
      }
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "Strategy Type Dialog - Check if type already exists");
      // A failure during the check is reported and treated as no conflict, leaving
      // overwriteApproved as it was.
      return true;
    }
  }
  public String getTypeName(){
    return typeField.getText();
  }
  public boolean isOverwriteApproved(){
    return overwriteApproved;
  }
}
