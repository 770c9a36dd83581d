/*
 * Provides a popup for hand-testing an XML connection. The user enters an address and port,
 * connects, writes a request in the upper editor, sends it, and reads the response in the lower
 * editor. Button presses and popup-menu choices arrive as command strings in onCommand. That
 * method toggles the connection, copies or pastes through the system clipboard, hands sending to
 * SendXmlRequestTask, or ends the test. The request editor and Send button start locked and unlock
 * only after a successful connect, so a request cannot be sent before the shared session is
 * connected.
 */
package CVS.test;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.HtmlEditorPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.connection.XmlConnection;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class AddressRequestPanel extends PopupContent{
    private BevelButton connectButton;
    BevelButton sendButton;
    BevelButton endButton;
    private JSplitPane splitPane;
    private JTextField addressField;
    private IntegerField2 portField;
    HtmlEditorPane requestArea;
    HtmlEditorPane responseArea;
    private RequestMenuMouseListener mouseHandler;
    /**
     * Current connection: null until the first Connect, replaced by a new object on each Connect,
     * and still held after a failed connect or a disconnect.
     */
    XmlConnection session;

    public AddressRequestPanel(){
        this.setTitle("Test Address Request");

        // One listener instance serves both editors; destroy removes it from both and drops the
        // reference.
        mouseHandler = new RequestMenuMouseListener(this);

        connectButton = new BevelButton("Connection");
        sendButton = new BevelButton("Send Request");
        endButton = new BevelButton("End Test");

        // All three buttons share the inherited action listener; destroy detaches it again through
        // the same getActionListener() call.
        connectButton.addFireListener(getActionListener());
        sendButton.addFireListener(getActionListener());
        endButton.addFireListener(getActionListener());

        // Sending stays disabled until a connection succeeds; the Connection branch of onCommand
        // turns it on and off.
        sendButton.setEnabled(false);

        addressField = new JTextField();
        portField = new IntegerField2("");
        requestArea = new HtmlEditorPane();
        responseArea = new HtmlEditorPane();

        requestArea.addMouseListener(mouseHandler);
        responseArea.addMouseListener(mouseHandler);

        // Both editors start read-only; the request editor becomes editable only while connected,
        // and this class never makes the response editor editable.
        requestArea.setEditable(false);
        responseArea.setEditable(false);

        buildLayout();

        this.setResizable(true);
    }

    @Override
    public void destroy(){
        if(this.canClose()){
            return;
        }

        // Mouse and button listeners are detached before the buttons are disposed and the
        // superclass teardown runs.
        requestArea.removeMouseListener(mouseHandler);
        responseArea.removeMouseListener(mouseHandler);

        mouseHandler = null;

        connectButton.removeFireListener(getActionListener());
        sendButton.removeFireListener(getActionListener());
        endButton.removeFireListener(getActionListener());

        connectButton.dispose();
        sendButton.dispose();
        endButton.dispose();

        super.destroy();
    }

    private void buildLayout(){
        // Pins the address field at 300 by 20 pixels so the box layout neither stretches nor
        // squeezes it.
        Dimension d = new Dimension(300, 20);
        addressField.setMinimumSize(d);
        addressField.setPreferredSize(d);
        addressField.setMaximumSize(d);

        // Captions are reset here, and the connect button shows Connect; onCommand compares
        // against exactly that text to decide between connecting and disconnecting.
        sendButton.setText("Send Request");
        sendButton.setFixedWidth(200);
        endButton.setText("End Test");
        endButton.setFixedWidth(200);
        connectButton.setText("Connect");
        connectButton.setFixedWidth(200);

        // Top connection panel
        ComponentPanel topPanel = new ComponentPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.setBorder(BorderFactory.createTitledBorder("Connection Info"));

        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(new JLabel("Address:"));
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(addressField);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(new JLabel("Port:"));
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(portField);
        topPanel.add(Box.createHorizontalStrut(5));
        // Glue pushes the connect button to the right end of the row.
        topPanel.add(Box.createHorizontalGlue());

        topPanel.add(connectButton);

        topPanel.add(Box.createHorizontalStrut(5));

        // Send request button
        ComponentPanel sendPanel = new ComponentPanel();
        sendPanel.setLayout(new BoxLayout(sendPanel, BoxLayout.X_AXIS));
        sendPanel.add(Box.createHorizontalGlue());
        sendPanel.add(sendButton);
        sendPanel.add(Box.createHorizontalStrut(5));

        // Request panel
        ComponentPanel requestPanel = new ComponentPanel();
        requestPanel.setLayout(new BorderLayout(5,5));

        requestPanel.add(new JLabel("Write the request here:"), BorderLayout.NORTH);
        requestPanel.add(new JScrollPane(requestArea), BorderLayout.CENTER);
        requestPanel.add(sendPanel, BorderLayout.SOUTH);

        // End Test Button
        ComponentPanel endTestPanel = new ComponentPanel();
        endTestPanel.setLayout(new BoxLayout(endTestPanel, BoxLayout.X_AXIS));

        endTestPanel.add(Box.createHorizontalGlue());
        endTestPanel.add(endButton);
        endTestPanel.add(Box.createHorizontalStrut(5));

        // Response Panel
        ComponentPanel bottomPanel = new ComponentPanel();
        bottomPanel.setLayout(new BorderLayout(5,5));

        bottomPanel.add(new JLabel("Response:"), BorderLayout.NORTH);
        bottomPanel.add(new JScrollPane(responseArea), BorderLayout.CENTER);
        bottomPanel.add(endTestPanel, BorderLayout.SOUTH);

        // Build Center and Final Layout
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, requestPanel, bottomPanel);
        splitPane.setDividerLocation(0.5);

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
        // A 5-pixel strut keeps a gap under the split pane.
        add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5,5,5,5));
    }

    @Override
    protected void checkResize(){
        super.checkResize();
        // Re-centres the divider after every resize so the request and response halves stay equal.
        splitPane.setDividerLocation(0.5);
    }

    @Override
    protected void onCommand(String action){
        // Copies the request editor's current selection to the system clipboard; any failure is
        // reported through ErrorReporter rather than thrown.
        if (action.equals("Request Copy")){
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            try{
                StringSelection data = new StringSelection(requestArea.getSelectedText());
                clipboard.setContents(data, data);
            }catch(Throwable ex){
                ErrorReporter.report(ex, this.getClass(), "copy request to clipboard");
            }
        }else if(action.equals("Request Paste")){
            // Pastes the clipboard's string content over the request editor's selection. Null
            // contents or a non-string flavor fail inside the try and are reported.
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(this);
            try{
                String text = (String) contents.getTransferData(DataFlavor.stringFlavor);
                requestArea.replaceSelection(text);
            }catch(Throwable ex){
                ErrorReporter.report(ex, this.getClass(), "paste request from clipboard");
            }
        }else if(action.equals("Response Copy")){
            // Same as Request Copy, but takes the selection from the response editor.
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            try{
                StringSelection data = new StringSelection(responseArea.getSelectedText());
                clipboard.setContents(data, data);
            }catch(Throwable ex){
                ErrorReporter.report(ex, this.getClass(), "copy response to clipboard");
            }
        }else if(action.equals("Connection")){
            // The connect button's caption holds the connection state: Connect means not
            // connected, Disconnect means connected.
            if (connectButton.getText().equals("Connect")){
                // Each Connect creates a fresh session logging to the ILINE category, which
                // replaces any earlier one.
                session = new XmlConnection(LogManager2.getInstance().getLog(LogCategory.ILINE));
                session.connect(addressField.getText(), portField.getValue(), false);
                if (session.isConnected()){
                    // On success the session's request monitor is switched off, the request editor
                    // and Send button unlock, and the caption flips to Disconnect.
                    session.getRequestMonitor().setEnabled(false);
                    sendButton.setEnabled(true);
                    requestArea.setEditable(true);
                    connectButton.setText("Disconnect");
                }else{
                    // On failure an error window is built and then destroyed. The return leaves
                    // the controls in their disconnected state, and the unconnected session stays
                    // in the field.
                    MessageWindow mw = new MessageWindow("Address is invalid on local machine,"
                            + " or port is not valid on remote machine", true, MessageWindow.errorLevel);
                    mw.buildContent(this,true);
                    mw.destroy();
                    return;
                }
            }else if(connectButton.getText().equals("Disconnect")){
                // Controls are locked and the caption reset before the session is disconnected.
                sendButton.setEnabled(false);
                requestArea.setEditable(false);
                connectButton.setText("Connect");
                session.disconnect();
            }
        }else if(action.equals("Send Request")){
            // Sending is handed to a SendXmlRequestTask for this panel, run through
            // SwingUtils.runLargeOperation.
            SwingUtils.runLargeOperation(new SendXmlRequestTask(this));
        }else if(action.equals("End Test")){
            // The session is null only if Connect was never pressed; otherwise disconnect is
            // called whether or not it is connected.
            if (session!=null){
                session.disconnect();
            }
            this.requestClose();
        }else{
            // Unrecognised commands fall through to the superclass.
            super.onCommand(action);
        }
    }

    /**
     * Copy is offered only when the request editor has a non-empty selection, while Paste is
     * always offered. Both items post their command through a new ActionCommandListener2 for this
     * panel.
     */
    final void showRequestMenu(int x, int y){
        ActionCommandListener2 listener = new ActionCommandListener2(this);
        String selected = requestArea.getSelectedText();
        JMenuItem item = new JMenuItem("Request Copy");
        item.addActionListener(listener);
        JMenuItem item1 = new JMenuItem("Request Paste");
        item1.addActionListener(listener);
        JPopupMenu pm = new JPopupMenu("Request");
        if(selected != null && selected.length() > 0){
            pm.add(item);
        }
        pm.add(item1);
        pm.show(requestArea, x, y);
    }

    /**
     * No menu appears when the response editor has nothing selected, since Copy is its only item.
     */
    final void showResponseMenu(int x, int y){
        String selected = responseArea.getSelectedText();
        if (selected==null || selected.length()==0){
            return;
        }

        ActionCommandListener2 listener = new ActionCommandListener2(this);
        JMenuItem item = new JMenuItem("Response Copy");
        item.addActionListener(listener);

        JPopupMenu pm = new JPopupMenu("Response");
        pm.add(item);
        pm.show(responseArea, x, y);
    }

    /**
     * Returns a new request root holding the given node as its child; for example, a login node
     * becomes request containing login.
     */
    public XmlNode buildRequestMessage(XmlNode message){
        XmlNode doc = new XmlNode("request");
        doc.addChild(message);
        return doc;
    }
}
