package CVS.workspace;

import CVS.ComponentsV2.PopupContent;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * The splash page published on the remote storage, shown over the desktop by SplashScreenManager
 * at startup and once a day; any click or typed key (ActivityListener) dismisses it.
 */
class ActivityWindow extends PopupContent {

    private final RemoteStorage storage;
    private final JEditorPane page;
    private final ActivityListener inputListener;
    private volatile boolean ready;

    ActivityWindow(RemoteStorage storage) {
        this.storage = storage;
        setLayout(new BorderLayout());
        page = new JEditorPane("text/html", "");
        page.setEditable(false);
        JScrollPane scroll = new JScrollPane(page);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.setPreferredSize(new Dimension(640, 480));
        add(scroll, BorderLayout.CENTER);
        inputListener = new ActivityListener(this);
        page.addMouseListener(inputListener);
        page.addKeyListener(inputListener);
        addMouseListener(inputListener);
        addKeyListener(inputListener);
        setFocusable(true);
    }

    /** True while the page is shown; the splash manager then leaves it alone. */
    boolean isReady() {
        return ready;
    }

    /**
     * Loads the published page and shows it centred over the given component. Nothing is shown
     * when the storage holds no page.
     */
    void showOver(final Component anchor, final boolean modal) {
        final String html = storage.loadPage();
        if (html == null) {
            return;
        }
        ready = true;
        SwingUtils.invokeLater(() -> {
            page.setText(html);
            page.setCaretPosition(0);
            showPopupOnTop(anchor, modal);
        });
    }

    /** Hides the page; the next scheduled display shows it again. */
    void dismiss() {
        hidePopup();
        ready = false;
    }

    @Override
    public void dispose() {
        page.removeMouseListener(inputListener);
        page.removeKeyListener(inputListener);
        removeMouseListener(inputListener);
        removeKeyListener(inputListener);
        super.dispose();
    }
}
