package CVS.order.cxlr;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.DoubleStrings;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Applies text, colour and boldness to the message label on the UI thread.
 */
class MessageUpdateTask extends RunnableTask{
    final String text;//plain text which should be displayed in the label
    final java.awt.Color color;//color of foreground of label
    final boolean bold;//true if text should be written in bolded format
    final StatusMessagePanel parent;
    
    MessageUpdateTask(StatusMessagePanel parent,String text,
        java.awt.Color color,boolean bold){
        this.text=text;
        this.color=color;
        this.bold=bold;
        Objects.requireNonNull(parent);
        this.parent=parent;
    }
    @Override
    public void execute(){
        // Text is converted to HTML before it is shown.
        parent.messageLabel.setText(DoubleStrings.toHtml(this.text));
        //set text color
        parent.messageLabel.setForeground(this.color);
        //resolve bold text style for the label
        parent.messageLabel.setFont(FontFactory.deriveFontByStyle(
            parent.messageLabel.getFont(),(this.bold?FontStyle.STYLE_BOLD:FontStyle.STYLE_PLAIN)));
        // Runs last so the layout sees the new label text.
        parent.refreshLayout();
    }
}
