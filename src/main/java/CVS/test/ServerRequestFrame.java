/*
 * A popup for typing an XML request and reading the server's reply: an editable request area sits
 * above a read-only response area in a vertical split, with Send Request and End Test buttons.
 * Button presses and context menu items all arrive as command strings at onCommand, which copies
 * or pastes through the system clipboard, starts a SendRequestTask, or closes the window. Right
 * clicks on either area reach FrameMouseListener, which calls back into showRequestMenu or
 * showResponseMenu. The areas and buttons are package-private because the listener and task
 * classes read and change them directly.
 */
package CVS.test;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.HtmlEditorPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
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

public class ServerRequestFrame extends PopupContent
{
    /**
     * Its text is parsed on each send and then replaced by the request actually sent.
     */
    HtmlEditorPane requestArea;
    /**
     * Cleared when a send starts and filled with the reply when it finishes.
     */
    HtmlEditorPane responseArea;
    
    private JSplitPane splitPane;
    
    /**
     * Disabled by SendRequestTask, together with endTestButton, while a request is in flight, and
     * re-enabled in its complete step.
     */
    BevelButton sendButton;
    BevelButton endTestButton;

    /**
     * Kept so destroy can remove the same instance from both areas.
     */
    private FrameMouseListener mouseListener;

    public ServerRequestFrame()
    {
        setTitle("Server Request");

        requestArea = new HtmlEditorPane();
        responseArea = new HtmlEditorPane();
        // The user only reads and copies the reply; showResponseMenu therefore offers no paste.
        responseArea.setEditable(false);
        
        sendButton = new BevelButton("Send Request");
        endTestButton = new BevelButton("End Test");
        
        sendButton.addCommandListener(getActionListener());
        endTestButton.addCommandListener(getActionListener());
        
        buildLayout();
        moveBy(300, 300);
        setResizable(true);
        
        // One listener serves both areas; it tells them apart by the event source.
        mouseListener = new FrameMouseListener(this);
        requestArea.addMouseListener(mouseListener);
        responseArea.addMouseListener(mouseListener);
    }
    
    @Override
    public void destroy()
    {
        if (canClose()) return;
        
        requestArea.removeMouseListener(mouseListener);
        responseArea.removeMouseListener(mouseListener);
        mouseListener = null;
        
        sendButton.removeCommandListener(getActionListener());
        endTestButton.removeCommandListener(getActionListener());
        
        sendButton.cleanup();
        endTestButton.cleanup();
        
        super.destroy();
    }
    
    /**
     * Builds the request half (label, scrolled area, centred Send button) and the response half
     * (label, scrolled area), stacks them in a vertical split pane, and puts the centred End Test
     * button underneath. Glue on both sides of each button keeps it centred in its BoxLayout row.
     */
    private void buildLayout()
    {
        // request panel
        ComponentPanel requestPanel = new ComponentPanel();
        
        ComponentPanel requestTextPanel = new ComponentPanel();
        requestTextPanel.setLayout(new BorderLayout(5, 5));
        requestTextPanel.add(new JLabel("Write the request here:"), "West");
        requestTextPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        ComponentPanel sendButtonPanel = new ComponentPanel();
        sendButton.setText("Send Request");
        sendButton.setButtonWidth(200);
        sendButtonPanel.setLayout(new BoxLayout(sendButtonPanel, BoxLayout.X_AXIS));
        sendButtonPanel.add(Box.createHorizontalGlue());
        sendButtonPanel.add(sendButton);
        sendButtonPanel.add(Box.createHorizontalGlue());
        sendButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        
        requestPanel.setLayout(new BorderLayout(5, 5));
        requestPanel.add(requestTextPanel, "North");
        requestPanel.add(new JScrollPane(requestArea), "Center");
        requestPanel.add(sendButtonPanel, "South");
        requestPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // response panel
        ComponentPanel responsePanel = new ComponentPanel();

        ComponentPanel responseTextPanel = new ComponentPanel();
        responseTextPanel.setLayout(new BorderLayout(5, 5));
        responseTextPanel.add(new JLabel("Server response:"), "West");
        responseTextPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        responsePanel.setLayout(new BorderLayout(5, 5));
        responsePanel.add(responseTextPanel, "North");
        responsePanel.add(new JScrollPane(responseArea), "Center");
        responsePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        
        // split pane panel
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, requestPanel, responsePanel);
        // Starts the divider half-way, giving request and response equal space.
        splitPane.setDividerLocation(0.5);

        // south panel
        ComponentPanel endTestButtonPanel = new ComponentPanel();
        
        endTestButton.setText("End Test");
        endTestButton.setButtonWidth(200);
        endTestButtonPanel.setLayout(new BoxLayout(endTestButtonPanel, BoxLayout.X_AXIS));
        endTestButtonPanel.add(Box.createHorizontalGlue());
        endTestButtonPanel.add(endTestButton);
        endTestButtonPanel.add(Box.createHorizontalGlue());
        endTestButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // master panel
        setLayout(new BorderLayout(5, 5));
        add(splitPane, "Center");
        add(endTestButtonPanel, "South");
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    
    @Override
    protected void checkResize()
    {
        super.checkResize();
        
        // A proportional divider location is turned into pixels from the pane's current size once
        // and is not kept, so it is applied again after every resize to keep the two halves equal.
        splitPane.setDividerLocation(0.5);
    }

    @Override
    protected void onCommand(String actionCommand)
    {
        // Copies only the selected part of the request area; the menu offers this item only when
        // something is selected.
        if (actionCommand.equals("Copy Request"))
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            try
            {
                String selectedText = requestArea.getSelectedText();
                StringSelection ss2 = new StringSelection(selectedText);
                clipboard.setContents(ss2, ss2);
            }
            catch (Throwable ex)
            {
                // Clipboard failures are reported rather than thrown, so the window stays usable.
                ErrorReporter.report(ex, getClass(), "copy request to clipboard");
            }
        }
        else if (actionCommand.equals("Paste Request"))
        {
            // The clipboard is read with this frame as requestor. An empty clipboard or non-string
            // content makes the code inside the try throw, and the failure goes to the error
            // reporter.
            Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            try
            {
                String addressUrl = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                // The pasted text replaces the current selection of the request area.
                requestArea.replaceSelection(addressUrl);
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "paste request from clipboard");
            }
        }
        else if (actionCommand.equals("Copy Response"))
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            try
            {
                // Reached only from showResponseMenu, which shows this item only when the response
                // has a non-empty selection.
                String selectedText = responseArea.getSelectedText();
                StringSelection ss2 = new StringSelection(selectedText);
                clipboard.setContents(ss2, ss2);
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "copy response to clipboard");
            }
        }
        else if (actionCommand.equals("Send Request"))
        {
            // A new task is built for each send, so no result carries over from an earlier one;
            // the task locks the buttons until it completes.
            ThreadSupport.runLargeOperation(new SendRequestTask(this));
        }
        else if (actionCommand.equals("End Test"))
        {
            requestClose();
        }
        else
        {
            // Any command not listed here is left to the PopupContent handling.
            super.onCommand(actionCommand);
        }
    }

    /**
     * Builds a fresh listener and menu on each right click. Copy Request is added only when the
     * request area has a non-empty selection, while Paste Request is always offered. For example,
     * clicking with nothing selected shows a menu holding just Paste Request.
     */
    final void showRequestMenu(int x, int y)
    {
        FrameActionListener actionListener = new FrameActionListener(this);

        String selectedRequest = requestArea.getSelectedText();

        JMenuItem copyItem = new JMenuItem("Copy Request");
        copyItem.addActionListener(actionListener);
        JMenuItem pasteItem = new JMenuItem("Paste Request");
        pasteItem.addActionListener(actionListener);

        JPopupMenu popupMenu = new JPopupMenu("Request");
        if ((selectedRequest != null) && (selectedRequest.length() > 0))
        {
            popupMenu.add(copyItem);
        }
        popupMenu.add(pasteItem);
        popupMenu.show(requestArea, x, y);
    }
    /**
     * Shows nothing at all when the response has no selection, since Copy Response is its only
     * item.
     */
    final void showResponseMenu(int x, int y)
    {
        String selectedResponse = responseArea.getSelectedText();
        if ((selectedResponse == null) || (selectedResponse.length() == 0)) return;

        FrameActionListener actionListener = new FrameActionListener(this);
        JMenuItem copyItem = new JMenuItem("Copy Response");
        copyItem.addActionListener(actionListener);
        JPopupMenu popupMenu = new JPopupMenu("Response");
        popupMenu.add(copyItem);
        popupMenu.show(responseArea, x, y);
    }
}
