/*
 * Same flow as ServerRequestFrame's send task, but for AddressRequestPanel, whose own session does
 * the sending. The request text is parsed and, unless its root is "request", wrapped by the panel.
 * It is sent under an id, and complete writes back the request and any reply. Buttons are disabled
 * in prepare and re-enabled in complete even when parsing or sending fails.
 */
package CVS.test;

import CVS.util.LargeOperation;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.util.Objects;

class SendXmlRequestTask extends LargeOperation
{
    private XmlNode requestNode;
    private XmlNode responseNode;
    
    final AddressRequestPanel owner;
    
    SendXmlRequestTask(AddressRequestPanel owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void prepare()
    {
        owner.responseArea.setText(""); // clean up response now
        owner.sendButton.setEnabled(false);
        owner.endButton.setEnabled(false);
    }
    
    @Override
    public void doWork()
    {
        String requestStr = owner.requestArea.getText();
        XmlParser2 xmlParser = new XmlParser2();
        XmlNode node = xmlParser.parse(requestStr);
        xmlParser.release();

        // An unparsable text leaves both nodes null, so complete changes no text and only restores
        // the buttons and focus.
        if (node == null)
        {
            MessageWindow mw = new MessageWindow("The text does not represent an XML request, please correct and try again.", true, MessageWindow.errorLevel);
            mw.buildContent(owner, true);
            mw.destroy();
            return;
        }
        else
        {
            requestNode = node.getCode().equals("request") ? node : owner.buildRequestMessage(node);
            
            // The request's own id attribute is reused when present. Otherwise the session
            // supplies a new id string, and the request is sent under that id.
            String requestId = requestNode.getAttribute("id");
            if (requestId == null)
            {
                requestId = owner.session.requestIdString();
            }
            responseNode = owner.session.request(requestId, requestNode);

            // A null reply is reported as a lost connection. The wrapped request is still kept and
            // shown by complete.
            if (responseNode == null)
            {
                MessageWindow mw = new MessageWindow("The connection to server was lost", true, MessageWindow.errorLevel);
                mw.buildContent(owner, true);
                mw.destroy();
            }
        }
    }
    
    @Override
    public void complete()
    {
        if (requestNode != null)
        {
            owner.requestArea.setText(requestNode.toString());
        }
        if (responseNode != null)
        {
            owner.responseArea.setText(responseNode.toString());
        }
        owner.sendButton.setEnabled(true);
        owner.endButton.setEnabled(true);
        owner.requestArea.requestFocus();
    }
}
