/*
 * Keeps its HtmlPrinter and returns a new ExpiryInfo view factory, built from this kit, each time
 * one is requested.
 */
package CVS.news.ui;

import java.util.Objects;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

class PrintEditorKit extends HTMLEditorKit {
    final HtmlPrinter printer;

    PrintEditorKit(HtmlPrinter printer){
        super();
        this.printer = Objects.requireNonNull(printer);
    }

    @Override
    public ViewFactory getViewFactory() {
        return new ExpiryInfo(this);
    }
}
