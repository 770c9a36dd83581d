package CVS.terminal;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only text area of the terminal. Text may be appended from any thread; it is added on the
 * event thread and the view follows the end.
 */
class TerminalOutput extends ComponentPanel {

    private final JTextArea textArea;

    public TerminalOutput(){
        this.textArea=new JTextArea();
        this.textArea.setEditable(false);
        this.textArea.setLineWrap(true);
        this.textArea.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.textArea),BorderLayout.CENTER);
    }

    public void appendText(String text){
        if(text==null){
            return;
        }
        if(!SwingUtils.isOnEventThread()){
            SwingUtils.invokeLater(() -> appendText(text));
            return;
        }
        this.textArea.append(text);
        this.textArea.setCaretPosition(this.textArea.getDocument().getLength());
    }

    public void appendLine(String line){
        appendText(line+"\n");
    }

    public void clear(){
        if(!SwingUtils.isOnEventThread()){
            SwingUtils.invokeLater(this::clear);
            return;
        }
        this.textArea.setText("");
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        // Called by the panel's constructor before the text area exists.
        if(this.textArea!=null){
            this.textArea.setFont(f);
        }
    }
}//TerminalOutput
