/*
 * Editor pane that hands HTML content to a custom editor kit class and reports read failures
 * through the application error reporter instead of throwing them to the caller.
 */
package CVS.ComponentsV2;

import java.io.InputStream;
import java.io.Reader;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

public class HtmlEditorPane extends JEditorPane{

    public HtmlEditorPane(){
        // The registration is static on JEditorPane, so text/html content in other panes also gets
        // this kit.
        registerEditorKitForContentType("text/html", "CVS.ComponentsV2.CVSHTMLEditorKit");
    }
    
    @Override
    public void read(InputStream in, Object desc){
        try{
        super.read(in, desc);
        }catch(Throwable ee){
        	CVS.AppContext.ErrorReporter.report(ee, this.getClass(), "exception on read");
        }
    }    
    
    @Override
    public void read(Reader in, Object desc){
        try{
        super.read(in, desc);
        }catch(Throwable ee){
        	CVS.AppContext.ErrorReporter.report(ee, this.getClass(), "exception on read");
	}
    }   
    
    @Override
    public void fireHyperlinkUpdate(HyperlinkEvent e){
        super.fireHyperlinkUpdate(e);
    }    
}
