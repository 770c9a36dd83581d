/*
 * Control surface over a component: show, hide, status text, enabling, preview visibility, title
 * and refresh.
 */
package CVS.order.cxlr;

import java.awt.Component;

public interface OrderControls {

    Component getComponent();

    void show4();

    void hide4();

    void setStatus(String message);

    void setEnabled(boolean enable);

    void setPreviewVisible(boolean visible);

    void setTitle3(String title);

    void refresh();
}
