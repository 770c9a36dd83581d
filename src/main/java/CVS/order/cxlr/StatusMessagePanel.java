package CVS.order.cxlr;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * Shows either a message or the tick controller's panel, depending on whether there is message
 * text.
 */
public class StatusMessagePanel extends TransparentPanel{
    /**
     * Most recently set error text.
     */
    private String currentText=null;
    JLabel messageLabel;
    /**
     * Updated at once, while the label catches up later on the UI thread.
     */
    private String pendingText;
    private boolean disposed34=false;//true if weve been cleaned up
    private PreviewLastTickController owner;//supplies the panel shown when there is no message
    
    public StatusMessagePanel(PreviewLastTickController context){
        owner=context;
        messageLabel=new JLabel();
        pendingText=null;
        //use plain font
        messageLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setLayout(new BorderLayout());
        //setup layout and etch components around content edges
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
            BorderFactory.createEmptyBorder(0,10,0,10)));
    }
    /**
     * Cleans up any references that might cause leaks.
     */
    @Override
    public void dispose(){
        if (this.disposed34){
            return;
        }
        // A null owner makes refreshLayout always show the message label.
        this.owner=null;
        disposed34=true;
    }
    /**
     * Put correct child part in panel at any given time.
     */
    final void refreshLayout(){
        // Children are swapped only when the wanted child differs, which avoids needless relayout.
        try{
            String text=null;
            if (this.messageLabel!=null){
                text=this.messageLabel.getText();
            }
            boolean desiredMsg=((text!=null)&&(text.length()>0))||(this.owner==null);
            boolean shownMsg=(this.getComponentCount()!=0)?(this.getComponent(0)==this.messageLabel):false;
            if (desiredMsg==shownMsg){
                return;
            }
            this.removeAll();
            if (desiredMsg){
                this.add(this.messageLabel,BorderLayout.CENTER);
            }else{
                this.add(owner.getPanel(),BorderLayout.CENTER);
            }
            this.revalidate();
        }catch(Throwable e){
            ErrorReporter.report(e,this.getClass());
        }
    }
    /**
     * Show provided string as a plain message.
     */
    public void showMessage(String text){
        showStyledMessage(text,java.awt.Color.BLACK,false);
    }
    /**
     * Show provided string in the given color, optionally bold.
     */
    public void showStyledMessage(String s,java.awt.Color c,boolean b){
        // getMessageText can show the new text before the label does.
        pendingText=s;
        SwingUtils.invokeLater(new MessageUpdateTask(this,s,c,b));
    }
    /**
     * Set the error text.
     */
    public void setErrorText(String s){
        currentText=s;
    }
    /**
     * Get the error text.
     */
    public String getErrorText(){
        return currentText;
    }
    public String getMessageText(){
        return pendingText;
    }
    /**
     * Clears both the shown message and the stored error text.
     */
    public void clearMessage(){
        showMessage("");
        currentText=null;
    }
}
