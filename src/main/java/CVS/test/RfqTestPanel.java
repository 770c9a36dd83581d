/*
 * Lets a user write or import RFQ XML nodes in an editor, place each one through the server RFQ
 * API and read back a text log of the outcomes. Request Quotes hands a new RfqTestTask to
 * SwingUtils.runLargeOperation; that task disables the package-visible editor and buttons, calls
 * runTests, then re-enables them. runTests cuts the editor text into chunks with TextChunkReader,
 * parses nodes with XmlParser, passes each to placeRfq and replaces the editor text with every
 * node followed by its result. A right click on the editor goes through PopupMouseListener to
 * showPopupMenu, whose items send their commands back into onCommand through
 * ActionCommandListener.
 */
package CVS.test;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.HtmlEditorPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.RfqApi;
import CVS.quotes.RfqResult;
import CVS.quotes.RfqType;
import CVS.quotes.ServerAPI;
import CVS.quotes.Side;
import CVS.quotes.UdsRequest;
import zennevio.UdsResponse;
import zennevio.UdsUtils;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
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

/**
 * Panel that will take a raw string and test all the rfqs that are contained inside it
 *
 */
public class RfqTestPanel extends PopupContent
{

    //main buttons in the edit space
    HtmlEditorPane rfqEditor;
    /**
     * Package-visible so RfqTestTask can disable these buttons while a run is in progress and
     * enable them again afterwards.
     */
    BevelButton importButton;
    BevelButton requestQuotesButton;
    BevelButton endTestButton;

    //status label
    private AutoSizeLabel statusLabel;
    /**
     * Kept in a field so destroy can remove the same listener instance that the constructor
     * attached to the editor.
     */
    private PopupMouseListener popupListener;

    /**
     * The editor and buttons are created before buildLayout runs, because buildLayout adds them to
     * panels and reads their preferred widths.
     */
    public RfqTestPanel()
    {
        setTitle("Test RFQS");
        setWindowType(2);

        //make all components
        rfqEditor = new HtmlEditorPane();
        importButton = new BevelButton("Import From Logs");
        requestQuotesButton = new BevelButton("Request Quotes");
        endTestButton = new BevelButton("End Test");
        statusLabel = new AutoSizeLabel("");

        //register listeners
        importButton.addCommandListener(getActionListener());
        // All three buttons report to the panel's shared action listener; onCommand branches on
        // the same strings as the button texts.
        requestQuotesButton.addCommandListener(getActionListener());
        endTestButton.addCommandListener(getActionListener());

        //build & set size
        buildLayout();
        setPopupSize(500,600);
        setResizable(true);

        //add popup menu listener
        popupListener=new PopupMouseListener(this);
        // The listener is attached only to the editor, and PopupMouseListener also checks that the
        // click source is rfqEditor before showing the menu.
        rfqEditor.addMouseListener(popupListener);
    }

    /**
     * Teardown order: the editor mouse listener and the button command listeners are removed
     * first, then the buttons are disposed, and super.destroy runs last.
     */
    @Override
    public void destroy()
    {
        if (canClose())
            return;

        //remove listeners related to popup menu
        rfqEditor.removeMouseListener(popupListener);
        popupListener=null;

        //remove main button listeners
        importButton.removeCommandListener(getActionListener());
        requestQuotesButton.removeCommandListener(getActionListener());
        endTestButton.removeCommandListener(getActionListener());

        //release main buttons
        importButton.dispose();
        requestQuotesButton.dispose();
        endTestButton.dispose();

        //release super
        super.destroy();
    }

    /**
     * Builds a BorderLayout with the instructions above the scrolling editor, and below them a
     * bottom area holding the status strip on top of a row of the three buttons, each centred
     * between glue in its own panel.
     */
    private void buildLayout()
    {
        // - main panel
        ComponentPanel mainPanel=new ComponentPanel();
        ComponentPanel instructionPanel=new ComponentPanel();
        instructionPanel.setLayout(new GridLayout(2,1));
        instructionPanel.add(new JLabel("Write the rfqs here:"));
        // Shows the node format that placeRfq reads: the contract, qty, side and type attributes
        // of each node.
        instructionPanel.add(new JLabel("<RFQ contract=\"XXXX\" qty=\"NR\"  side=\"BUY / SELL\"  type=\"TRADABLE / INDICATIVE\"/>"));
        instructionPanel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        mainPanel.setLayout(new BorderLayout(5,5));
        mainPanel.add(instructionPanel,BorderLayout.NORTH);
        mainPanel.add(new JScrollPane(rfqEditor),BorderLayout.CENTER);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        // - button panel
        ComponentPanel importPanel=new ComponentPanel();
        importButton.setText("Import From Logs");
        importPanel.setLayout(new BoxLayout(importPanel,BoxLayout.X_AXIS));
        importPanel.add(Box.createHorizontalGlue());
        importPanel.add(importButton);
        importPanel.add(Box.createHorizontalGlue());
        importPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        ComponentPanel requestPanel=new ComponentPanel();
        requestQuotesButton.setText("Request Quotes");
        requestPanel.setLayout(new BoxLayout(requestPanel,BoxLayout.X_AXIS));
        requestPanel.add(Box.createHorizontalGlue());
        requestPanel.add(requestQuotesButton);
        requestPanel.add(Box.createHorizontalGlue());
        requestPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        ComponentPanel endPanel=new ComponentPanel();
        endTestButton.setText("End Test");
        endPanel.setLayout(new BoxLayout(endPanel,BoxLayout.X_AXIS));
        endPanel.add(Box.createHorizontalGlue());
        endPanel.add(endTestButton);
        endPanel.add(Box.createHorizontalGlue());
        endPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        //make same width
        int w=Math.max(Math.max(requestQuotesButton.getPreferredWidth(),endTestButton.getPreferredWidth()),importButton.getPreferredWidth());
        importButton.setWidth(w);
        requestQuotesButton.setWidth(w);
        endTestButton.setWidth(w);
        ComponentPanel buttonPanel=new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(importPanel);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(requestPanel);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(endPanel);
        buttonPanel.add(Box.createHorizontalGlue());
        // - status label
        ComponentPanel statusPanel=new ComponentPanel();
        statusPanel.setBorder(BorderFactory.createEtchedBorder());
        // The status strip is fixed at 20 high so it keeps its size when the label text is empty.
        statusPanel.setHeight(20);
        statusPanel.setLayout(new BoxLayout(statusPanel,BoxLayout.X_AXIS));
        statusPanel.add(statusLabel);
        statusPanel.add(Box.createHorizontalGlue());
        // - bottom panel
        ComponentPanel bottomPanel=new ComponentPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(statusPanel,BorderLayout.NORTH);
        bottomPanel.add(buttonPanel,BorderLayout.CENTER);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        // - this
        setLayout(new BorderLayout(5,5));
        add(mainPanel,BorderLayout.CENTER);
        add(bottomPanel,BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    }

    /**
     * Handles the two popup menu commands and the three button commands; any other command is
     * passed on to the superclass.
     */
    @Override
    protected void onCommand(String command)
    {
        //check copy
        if (command.equals("Copy RFQS"))
        {
            //copy selection to clipboard
            Clipboard system =  Toolkit.getDefaultToolkit().getSystemClipboard();
            try
            {
                // The popup only offers this command when the editor has a non-empty selection, so
                // the copied text is that selection; the StringSelection serves as both the
                // contents and the clipboard owner.
                StringSelection ss = new StringSelection(rfqEditor.getSelectedText());
                system.setContents(ss, ss);
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t,getClass(),"copy to clipboard");
            }
        }
        else if (command.equals("Paste RFQS"))
        {
            //get contents
            Clipboard system =  Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null clipboard content or one without a string flavour makes the lines below
            // throw, which ends in the catch block and is reported instead of pasting.
            Transferable transfer = system.getContents(this);
            try
            {
                String text=(String)transfer.getTransferData(DataFlavor.stringFlavor);
                // The pasted text is inserted at the caret and replaces any selected text.
                rfqEditor.replaceSelection(text);
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t,getClass(),"paste from clipboard");
            }
        }
        else if (command.equals("Request Quotes"))
        {
            //do it!
            SwingUtils.runLargeOperation(new RfqTestTask(this));
        }
        else if (command.equals("Import From Logs"))
        {
            //open import dialog
            ImportRfqDialog dlg=new ImportRfqDialog();
            // The dialog is destroyed after it returns, whether or not the user chose to proceed.
            dlg.showDialog(this,true);
            if (dlg.isProceeding())
            {
                // Each element is cast to XmlNode and written on its own line; the result replaces
                // the whole editor text rather than adding to it.
                ObjectListView rfqs=dlg.getRfqDocument();
                if (rfqs!=null)
                {
                    //write rfqs out
                    StringBuilder sb= StringBuilderPool.borrow();
                    for (int i=0;i<rfqs.size();i++)
                    {
                        sb.append(((XmlNode)rfqs.get(i)).toString());
                        sb.append('\n');
                    }

                    //set text and release
                    String text=sb.toString();
                    // The builder goes back to the pool only after toString has captured its
                    // contents, so it must not be touched after this call.
                    StringBuilderPool.recycle(sb);
                    rfqEditor.setText(text);
                }
            }
            dlg.destroy();
        }
        else if (command.equals("End Test"))
            requestClose();
        else
            super.onCommand(command);
    }

    /**
     * Shows the popup menu for the x/y inside the component
     */
    final void showPopupMenu(int x, int y)
    {
        //make listener
        ActionCommandListener listener=new ActionCommandListener(this);

        //check if anything is selected
        String s=rfqEditor.getSelectedText();

        //make items
        JMenuItem copyItem=new JMenuItem("Copy RFQS");
        copyItem.addActionListener(listener);
        JMenuItem pasteItem=new JMenuItem("Paste RFQS");
        pasteItem.addActionListener(listener);

        //create popup menu
        JPopupMenu popupMenu=new JPopupMenu("Updates");

        //check if we enable/disable copy
        if (s!=null && s.length()>0)
            popupMenu.add(copyItem);

        //add paste
        popupMenu.add(pasteItem);

        //show
        popupMenu.show(rfqEditor,x,y);
    }

    /**
     * Implement the rfq test
     */
    final void runTests()
    {
        //make list for results
        StringBuilder sb= StringBuilderPool.borrow();
        // Parsing and placing share one try; if anything throws, the log built so far still
        // replaces the editor text below, and nodes not yet handled are skipped.
        try
        {
            //make list of xml nodes
            ObjectList list=new ObjectList();

            //parse xml from text
            String text=rfqEditor.getText();
            // The parser pulls its input from the reader in chunks of at most 1024 characters, and
            // the loop keeps going while the reader still has text; a null node is skipped rather
            // than stored.
            TextChunkReader reader=new TextChunkReader(this,text);
            XmlParser parser=new XmlParser(reader);

            //read chunks
            while (reader.hasMore())
            {
                XmlNode n=parser.readNode();
                if (n==null)
                    continue;

                //set in list
                list.add(n);
            }
            // The parser is released before the reader it reads from, and both are released before
            // any RFQ is placed.
            parser.release();
            reader.release();

            //handle each node
            for (int i=0;i<list.size();i++)
            {
                //get node
                XmlNode n=(XmlNode)list.get(i);

                //update status label
                int p=(i*100)/list.size();
                // The percentage is taken before the node is placed, so with 3 nodes the label
                // shows 0%, 33% and 66% and never 100%.
                statusLabel.setText("Placing ("+p+"%): "+n);

                //place the rfq
                String result=placeRfq(n);

                //write to log
                sb.append(n.toString());

                //write result
                sb.append(result);

                //write 2 newlines
                sb.append("\n");
                // Each entry is the node text directly followed by its result text, and the two
                // newlines leave a blank line between entries.
                sb.append("\n");
            }

            //release list
            list.release();
        }
        catch(Throwable t)
        {
            // Failures are reported and not rethrown, so the log, status label and editor are
            // still updated below.
            ErrorReporter.report(t,getClass(),"Test RFQ exception");
        }

        //done!
        statusLabel.setText("Done!");
        // The log replaces the RFQs that were written in the editor, and the status text "Done!"
        // is cleared again straight after.
        rfqEditor.setText(sb.toString());
        StringBuilderPool.recycle(sb);
        statusLabel.setText("");
    }

    /**
     * Places the rfq represented by this node
     */
    private String placeRfq(XmlNode n)
    {
        //try catch to prevent single rfq exception crashing
        try
        {
            // A separator line and the node text go to the archive log before each placement, so
            // archived entries can be matched to RFQ nodes.
            DebugLogger.archiveLog("------------------------------------------------");
            DebugLogger.archiveLog("test RFQ:"+n.toString());

            //get the rfq api
            ServerAPI api=ServerAPI.getInstance();
            RfqApi rh=api.getRfqHandler();
            // With the RFQ handler disabled, nothing is placed and only this message is logged for
            // the node.
            if (!rh.isEnabled())
                return "Place RFQ: API disabled";

            //parse the attributes from the node
            String stringC=n.getAttribute("contract");
            // A missing contract attribute and a contract the factory cannot find each give their
            // own error line, and nothing is placed.
            if (stringC==null)
                return "ERROR: No contract field";

            //parse fields
            Contract c=ContractFactory.getInstance().findContract(stringC);
            if (c==null)
                return "ERROR: Invalid contract field";
            // A missing qty leaves 0; a value that is not a whole number makes Integer.parseInt
            // throw, which the catch at the bottom turns into an "Exception:" line.
            int qty=0;
            String stringQ=n.getAttribute("qty");
            if (stringQ!=null)
                qty=Integer.parseInt(stringQ);
            // Only the exact text BUY or SELL sets a side; a missing or different value such as
            // lowercase buy leaves null, and that null is passed to placeRfq.
            Side side=null;
            String stringS=n.getAttribute("side");
            if (stringS!=null)
            {
                if (stringS.equals("BUY"))
                    side=Side.BUY;
                else if (stringS.equals("SELL"))
                    side=Side.SELL;
            }
            // Likewise only the exact text TRADEABLE or INDICATIVE sets a type; anything else
            // leaves null.
            RfqType type=null;
            String stringT=n.getAttribute("type");
            if (stringT!=null)
            {
                if (stringT.equals("TRADEABLE"))
                    type=RfqType.TRADEABLE;
                else if (stringT.equals("INDICATIVE"))
                    type=RfqType.INDICATIVE;
            }

            //place the rfq
            long start=System.currentTimeMillis();
            // The same start time is passed again if a strategy is added through UDS and the
            // placement is retried.
            RfqResult rr=rh.placeRfq(c,type,side,qty,start);

            //check if we did not get a rfq
            if (rr==null)
                return "Place RFQ: FAILED: Placement failed with unknown reason";

            //check if accepted
            if (rr.isAccepted())
            {
                //write that we accepted it
                String result="Place RFQ: ACCEPTED";

                //try to snapshot the contract
                QuoteModel q=ServerAPI.getInstance().getQuoteHandler().snapshotQuote(c,BidAskMode.NO_BID_ASK);

                //check if we get a reloaded result
                if (q!=null && q.isReloaded())
                    result+="\nSnapshot: SUCCESS";
                else
                    result+="\nSnapshot: FAILED";
                // An accepted placement gives two lines, for example "Place RFQ: ACCEPTED"
                // followed by "Snapshot: SUCCESS" when the snapshot quote is reloaded, or
                // "Snapshot: FAILED" when it is null or not reloaded.
                return result;
            }

            //write that we failed placing
            String result="Place RFQ: FAILED: "+rr.getReason();

            //if the contract is a strategy, send it through UDS and place again
            ContractFactory cf=ContractFactory.getInstance();
            // Only a rejected strategy contract gets a second chance: it is sent as a UDS request
            // and, if the request is accepted, placed again with the same arguments, each step
            // adding a line, e.g. FAILED, then UDS ACCEPTED, then RFQ ACCEPTED and Snapshot
            // SUCCESS.
            if (cf.isStrategy(c))
            {
                //get uds request
                UdsRequest ur=UdsUtils.fromStrategy(cf.asStrategy(c));
                // When no UDS request can be built from the strategy, the result is just the first
                // failure line.
                if (ur!=null)
                {
                    //send it
                    UdsResponse udsr=api.getUserDataHandler().sendRequest(ur);
                    // A null UDS response and a rejected one are both logged as failures, and no
                    // second placement is tried.
                    if (udsr==null)
                        result+="\nPlace UDS: FAILED: failed with unspecified reason";
                    else if (!udsr.accepted)
                    {
                        result+="\nPlace UDS: FAILED: "+udsr.message;
                    }
                    else
                    {
                        //write that we added it
                        result+="\nPlace UDS: ACCEPTED";

                        //add again
                        rr=rh.placeRfq(c,type,side,qty,start);
                        if (rr==null)
                            result+="\nPlace RFQ: FAILED: Placement failed with unknown reason";
                        else if (rr.isAccepted())
                        {
                            //write that we accepted it
                            result+="\nPlace RFQ: ACCEPTED";

                            //try to snapshot the contract
                            QuoteModel q=ServerAPI.getInstance().getQuoteHandler().snapshotQuote(c,BidAskMode.NO_BID_ASK);

                            //check if we get a reloaded result
                            if (q!=null && q.isReloaded())
                                result+="\nSnapshot: SUCCESS";
                            else
                                result+="\nSnapshot: FAILED";
                        }
                        else
                            result+="\nPlace RFQ: FAILED: "+rr.getReason();
                    }
                }
            }
            // Reached for every rejection that is not followed by an accepted retry, and also
            // after a retry, with all the lines built up so far.
            return result;
        }
        catch(Throwable t)
        {
            // Any exception is reported and returned as this node's result, so runTests goes on to
            // the next node.
            ErrorReporter.report(t,getClass(),"test RFQ: "+n);
            return "Exception: "+t.getMessage();
        }
    }

}
