/*
 * Status strip for the terminal, showing the command now running next to a kill button. onStart
 * stores the Process, shows its command and enables the button. onExit clears them and disables
 * it. The button's KillButtonListener calls killProcess, which writes a notice to the
 * TerminalOutput and destroys the stored process.
 */
package CVS.terminal;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

class ProcessStatusPanel extends ComponentPanel {

    // controls
    private IconButton killButton;
    private JLabel statusLabel;
    private JLabel captionLabel;

    private KillButtonListener killListener;

    /**
     * Set by onStart and cleared by onExit. Null means there is nothing to kill.
     */
    private Process runningProcess;

    private TerminalOutput output;

    public ProcessStatusPanel(TerminalOutput out){
        this.output=out;

        // "..." is the idle text that onExit restores.
        this.statusLabel=new JLabel("...");
        this.statusLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        this.captionLabel=new JLabel("Running process:");
        this.captionLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        String buttonTitle="kill";
        this.killButton =new IconButton(buttonTitle,IconLoader.loadIcon("Desktop Terminal Small"));
        // The button stays disabled until onStart supplies a process.
        this.killButton.setEnabled(false);
        this.killListener=new KillButtonListener(this);
        this.killButton.addFireListener(this.killListener);

        this.setLayout(new BorderLayout(5, 0));
        this.add(captionLabel,BorderLayout.WEST);
        this.add(statusLabel,BorderLayout.CENTER);
        this.add(killButton,BorderLayout.EAST);
    }//ProcessStatusPanel

    @Override
    public void destroy() {
        if(canClose()){
            return;
        }
        killProcess();
        // The listener is removed before the button is disposed, so the button no longer refers
        // back to this panel.
        this.killButton.removeFireListener(this.killListener);
        this.killButton.dispose();
        this.output=null;
        this.captionLabel=null;

        super.destroy();
    }

    public void onStart(String command, Process process) {
        this.runningProcess=process;
        this.statusLabel.setText(command);
        this.killButton.setEnabled(true);

    }

    public void onExit(String command, Process process) {
        this.runningProcess=null;
        this.statusLabel.setText("...");
        this.killButton.setEnabled(false);
    }

    /**
     * Does nothing when no process is stored. The logged command text is read from statusLabel,
     * which onStart set. Any failure is reported rather than thrown.
     */
    final void killProcess(){
        try{
            Process p=runningProcess;
            if(p==null){
                return;
            }
            this.output.appendLine("Process killed by user: " + this.statusLabel.getText());
            p.destroy();
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"Terminal - kill process");
        }
    }//killProcess

    @Override
    public void setFont(Font f1) {
        // setFont can be called during superclass construction, before these fields are assigned.
        // The null check skips such calls.
        if (killButton==null || this.statusLabel==null || this.captionLabel==null){
            return;
        }
        this.killButton.setFont(f1);
        this.statusLabel.setFont(f1);
        this.captionLabel.setFont(f1);
    }
}//ProcessStatusPanel
