/*
 * Background operation that sends the XML in ServerRequestFrame's request area to the server and
 * shows the reply. prepare clears the response area and disables both buttons, doWork parses and
 * sends, and complete writes the request that was sent and any response back, then re-enables the
 * buttons. The two node fields carry the results from doWork to complete.
 */
package CVS.test;

import CVS.quotes.ServiceLocator;
import CVS.util.LargeOperation;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.util.Objects;

class SendRequestTask extends LargeOperation
{
    private XmlNode requestNode;
    private XmlNode responseNode;
    
    final ServerRequestFrame owner;
    
    SendRequestTask(ServerRequestFrame owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void prepare()
    {
        owner.responseArea.setText(""); // clean up response now
        owner.sendButton.setEnabled(false);
        owner.endTestButton.setEnabled(false);
    }

    @Override
    public void doWork()
    {
        String requestStr = owner.requestArea.getText();
        XmlParser2 xmlParser = new XmlParser2();
        XmlNode node = xmlParser.parse(requestStr);
        xmlParser.release();
        // A null parse result means the text is not XML. The task stops after the error dialog,
        // leaving both nodes null, so complete only re-enables the buttons.
        if (node == null)
        {
            MessageWindow mw = new MessageWindow("The text does not represent an XML request, please correct and try again.", true, MessageWindow.errorLevel);
            mw.buildContent(owner, true);
            mw.destroy();
            return;
        }
        else
        {
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            // A root element named "request" is sent unchanged, and anything else is first wrapped
            // by the service locator. complete later shows this wrapped form in the request area.
            requestNode = node.getCode().equals("request") ? node : serviceLocator.buildRequestMessage(node);
            responseNode = serviceLocator.sendMessage(requestNode);

            // A null reply is treated as a lost connection. requestNode is still set, so the
            // request area is still rewritten.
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
        owner.endTestButton.setEnabled(true);
        owner.requestArea.requestFocus();
    }
}
