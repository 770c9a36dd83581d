package CVS.news.ui;

import java.util.Objects;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

/**
 * View factory of the print kit: images are loaded before they are laid out, so a page is never
 * printed while its pictures are still loading.
 */
class ExpiryInfo extends HTMLEditorKit.HTMLFactory {
    final PrintEditorKit kit;

    ExpiryInfo(PrintEditorKit kit) {
        super();
        this.kit = Objects.requireNonNull(kit);
    }

    @Override
    public View create(Element elem) {
        View view = super.create(elem);
        if (view instanceof ImageView) {
            ((ImageView) view).setLoadsSynchronously(true);
        }
        return view;
    }
}
