/*
 * Swaps the archive window's outer root pane between its normal content and the glass-pane message
 * about the storage patch. It is handed to OrderActivityLog.loadSessions and relies on buildLayout
 * having created preloaderPane.
 */
package CVS.order.log;

import java.util.Objects;

public class PreloaderController {
    
    final ActivityArchiveWindow window;

    public PreloaderController(ActivityArchiveWindow window) {
        super();
        Objects.requireNonNull(window);
        this.window = window;
    }

    public void showPreloader() {
        
        window.preloaderPane.getContentPane().setVisible(false);
        window.preloaderPane.getGlassPane().setVisible(true);
    }

    public void hidePreloader() {
        
        window.preloaderPane.getContentPane().setVisible(true);
        window.preloaderPane.getGlassPane().setVisible(false);
    }

}
