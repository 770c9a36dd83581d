package CVS.terminal;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The Terminal module: a command line whose commands run as processes in a working folder. Output
 * goes to the text area, lines typed while a process runs go to its input.
 */
public class Account extends AbstractContentPane implements ProcessListener {

    private TerminalOutput output;
    private ProcessStatusPanel statusPanel;
    private JTextField commandField;
    private JLabel promptLabel;
    private CommandListener commandListener;

    private File workingDir;
    private CommandRunner runner;

    public Account(ResourceDescriptor descriptor, SettingsStore store){
        super(descriptor, store);
        this.workingDir=new File(System.getProperty("user.home"));
        updatePrompt();
        this.setDefaultSize(700, 400);
    }

    @Override
    protected JComponent createContentPanel() {
        this.output=new TerminalOutput();
        this.statusPanel=new ProcessStatusPanel(this.output);
        this.commandField=new JTextField();
        this.commandField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.commandListener=new CommandListener(this);
        this.commandField.addActionListener(this.commandListener);
        this.promptLabel=new JLabel();
        this.promptLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        ComponentPanel inputRow=new ComponentPanel();
        inputRow.setLayout(new BorderLayout(5, 0));
        inputRow.add(this.promptLabel, BorderLayout.WEST);
        inputRow.add(this.commandField, BorderLayout.CENTER);

        ComponentPanel content=new ComponentPanel();
        content.setLayout(new BorderLayout(0, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(this.statusPanel, BorderLayout.NORTH);
        content.add(this.output, BorderLayout.CENTER);
        content.add(inputRow, BorderLayout.SOUTH);
        return content;
    }

    @Override
    public void destroy() {
        if(canClose()){
            return;
        }
        super.destroy();
        try{
            if(this.commandField!=null){
                this.commandField.removeActionListener(this.commandListener);
            }
            if(this.statusPanel!=null){
                this.statusPanel.destroy();
                this.statusPanel=null;
            }
            CommandRunner r=this.runner;
            if(r!=null){
                r.release();
                this.runner=null;
            }
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"Terminal - destroy");
        }
    }

    /**
     * A line typed while a process runs goes to that process; otherwise it starts a new command.
     */
    void onCommandEntered(){
        String line=this.commandField.getText();
        this.commandField.setText("");
        CommandRunner r=this.runner;
        if(r!=null){
            r.sendInput(line);
            return;
        }
        this.output.appendLine(this.workingDir.getPath()+"> "+line);
        this.runner=new CommandRunner(line, this.workingDir, this);
        this.runner.launch();
    }

    private void updatePrompt(){
        if(this.promptLabel!=null){
            this.promptLabel.setText(this.workingDir.getPath()+">");
        }
    }

    //-------------------------------------------------------------------------------------------------
    //	process events, arriving on the launch thread
    //-------------------------------------------------------------------------------------------------

    @Override
    public void onError(String command, String msg) {
        this.output.appendLine("Cannot run \""+command+"\": "+msg);
        this.runner=null;
    }

    @Override
    public void onStart(String command, Process process) {
        SwingUtils.invokeLater(() -> {
            if(this.statusPanel!=null){
                this.statusPanel.onStart(command, process);
            }
        });
    }

    @Override
    public void onExit(String command, Process process) {
        this.runner=null;
        SwingUtils.invokeLater(() -> {
            if(this.statusPanel!=null){
                this.statusPanel.onExit(command, process);
            }
        });
    }

    @Override
    public void onChangeDirectory(File newWorkingDir) {
        this.workingDir=newWorkingDir;
        SwingUtils.invokeLater(this::updatePrompt);
    }

    @Override
    public void onStdout(String text) {
        this.output.appendText(text);
    }

    @Override
    public void onStderr(String text) {
        this.output.appendText(text);
    }

    @Override
    public void onStdin(String text) {
        this.output.appendText(text);
    }

    //-------------------------------------------------------------------------------------------------
    //	content pane hooks: the working folder is the only state kept
    //-------------------------------------------------------------------------------------------------

    @Override
    protected void setupContent() {
        updatePrompt();
    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected void saveContent() {
    }

    @Override
    protected void updateContent() {
    }

    @Override
    protected void refreshContent() {
        updatePrompt();
    }

    @Override
    protected XmlNode createPublishData() {
        XmlNode node=new XmlNode("terminal");
        node.setAttribute("dir", this.workingDir.getPath());
        return node;
    }

    @Override
    protected void onActiveEvent(XmlNode subject) {
        String dir=(subject!=null) ? subject.getAttribute("dir") : null;
        if(dir!=null && new File(dir).isDirectory()){
            onChangeDirectory(new File(dir));
        }
    }

    @Override
    protected void onInactiveEvent(ModuleConfig config) {
    }

    @Override
    protected void onActiveEvent(ModuleConfig config) {
    }

    static class CommandListener implements ActionListener {
        final Account owner;

        CommandListener(Account owner){
            this.owner=owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.onCommandEntered();
        }
    }
}//Account
