/*
 * Draws a 'UAT' watermark inside an embedded browser page by running JavaScript in its main frame,
 * and removes it the same way. injectWatermark searches a Swing component tree depth-first for the
 * first BrowserView; if that view's browser is open and has a main frame, it runs a script built
 * from three fixed helper functions plus a wrapper. removeWatermark finds the view the same way
 * and runs a cleanup script. The two scripts share page-side state through the __wm_canvas element
 * id and the window.__wm_active and window.__wm_wd globals. dispose only sets a flag that canClose
 * reports.
 */
package CVS.M.overlay;

import CVS.WindowLifecycle;
import CVS.util.ErrorReporter;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Component;
import java.awt.Container;

/**
 * Handles watermark injection for JxBrowser components.
 *
 * The watermark is injected into the DOM itself via a JavaScript canvas overlay.
 */

public class JxBrowserWatermarkHandler implements WindowLifecycle {
    private boolean disposed;

    public JxBrowserWatermarkHandler() {
    }


    /**
     * A null component, a tree without a BrowserView, a closed browser and a missing main frame
     * all do nothing, and errors from lookup or script execution are reported rather than thrown.
     */
    public void injectWatermark(Component component) {
        try {
            if (component != null) {
                BrowserView browserView = findBrowserView(component);
                if (browserView != null) {
                    Browser browser = browserView.getBrowser();
                    if (!browser.isClosed()) {
                        browser.mainFrame().ifPresent(frame -> injectScript(frame));
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "JXBrowserUATWatermarkHandler - injectFromComponent() - " +
                    "error when triggering JavaScript injection");
        }
    }

    /**
     * Returns the component itself if it is a BrowserView; otherwise it recurses into the children
     * in order and returns the first match, or null if none is found.
     */
    private BrowserView findBrowserView(Component component) {
        if (component instanceof BrowserView)
            return (BrowserView)component;

        if (component instanceof Container container) {
            for (Component c : container.getComponents()) {
                BrowserView found = findBrowserView(c);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private void injectScript(Frame frame) {
        String script = buildScript();
        frame.executeJavaScript(script);
    }

    /**
     * The label is escaped because it is placed inside a double-quoted JavaScript string in the
     * template.
     */
    private String buildScript() {
        String label = escapeJs("UAT");

        String canvasSetup = setupCanvasScript();
        String watermark = drawWatermarkScript();
        String watchdog = watchdogScript();

        // The wrapper returns early when window.__wm_active is already set, so a second injection
        // into the same page does nothing. If the document is still loading it waits for
        // DOMContentLoaded; otherwise it runs apply at once. apply creates or reuses the canvas,
        // draws the watermark, redraws on every resize and starts the watchdog. The three %s after
        // apply insert the helper function declarations into the same wrapper, where apply can
        // call them.
        return String.format("""
                (function() {
                    if (window.__wm_active) return;
                    window.__wm_active = true;
                
                    const root = document.documentElement;
                    if (!root) return;
                
                    function apply() {
                        let canvas = setupCanvas(root);
                        const ctx = canvas.getContext('2d');
                
                        const render = () => drawWatermark(canvas, ctx, "%s");
                
                        window.addEventListener('resize', render);
                        render();
                
                        setupWatchdog(root, canvas, render);
                    }
                
                    %s
                    %s
                    %s
                
                    if (document.readyState === 'loading') {
                        window.addEventListener('DOMContentLoaded', apply);
                    } else {
                        apply();
                    }
                })();
                """,
                label,
                canvasSetup,
                watermark,
                watchdog);
    }

    /**
     * Backslashes are doubled first so that the backslashes added before quotes are not doubled
     * again; for example a'b becomes a\'b.
     */
    private String escapeJs(String s) {
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"");
    }

    /**
     * Reuses an existing __wm_canvas if there is one. Otherwise it creates a fixed, full-viewport
     * canvas at the highest 32-bit z-index, with pointer events off so it covers the page without
     * catching clicks, and appends it to the document element.
     */
    private String setupCanvasScript() {
        return """
                function setupCanvas(root) {
                    let canvas = document.getElementById('__wm_canvas');
                    if (!canvas) {
                        canvas = document.createElement('canvas');
                        canvas.id = '__wm_canvas';
                        canvas.style.cssText = 'all:initial; position:fixed !important; top:0 !important; left:0 !important; ' +
                                             'width:100vw !important; height:100vh !important; z-index:2147483647 !important; ' +
                                             'pointer-events:none !important; display:block !important; background:transparent !important;';
                        root.appendChild(canvas);
                    }
                    return canvas;
                }
                """;
    }

    /**
     * Setting the canvas size to the window also clears it. The text is 30% of the shorter side
     * (240 px on a 1000x800 window), drawn in faint translucent grey, centred and rotated 30
     * degrees counter-clockwise; save and restore undo the translate and rotate.
     */
    private String drawWatermarkScript() {
        return """
                function drawWatermark(canvas, ctx, text) {
                    canvas.width = window.innerWidth;
                    canvas.height = window.innerHeight;
                    ctx.clearRect(0, 0, canvas.width, canvas.height);
                    const size = Math.min(canvas.width, canvas.height) * 0.30;
                    ctx.font = 'bold ' + size + 'px Tahoma, Arial, sans-serif';
                    ctx.fillStyle = 'rgba(120, 120, 120, 0.18)';
                    ctx.textAlign = 'center';
                    ctx.textBaseline = 'middle';
                    ctx.save();
                    ctx.translate(canvas.width / 2, canvas.height / 2);
                    ctx.rotate(-30 * Math.PI / 180);
                    ctx.fillText(text, 0, 0);
                    ctx.restore();
                }
                """;
    }

    /**
     * Any earlier interval is cleared first. Then, once a second, the same canvas is re-appended
     * and redrawn if it has been removed from the page.
     */
    private String watchdogScript() {
        return """
                function setupWatchdog(root, canvas, render) {
                    if (window.__wm_wd) clearInterval(window.__wm_wd);
                    window.__wm_wd = setInterval(() => {
                        if (!document.getElementById('__wm_canvas')) {
                            root.appendChild(canvas);
                            render();
                        }
                    }, 1000);
                }
                """;
    }

    /**
     * Uses the same lookup and error handling as injectWatermark and does nothing when no open
     * browser view with a main frame is found.
     */
    public void removeWatermark(Component component) {
        try {
            if (component != null) {
                BrowserView browserView = findBrowserView(component);
                if (browserView != null) {
                    Browser browser = browserView.getBrowser();
                    if (!browser.isClosed()) {
                        browser.mainFrame().ifPresent(frame -> executeRemoveScript(frame));
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "JXBrowserUATWatermarkHandler - removeWatermark() - " +
                    "error when removing watermark");
        }
    }

    /**
     * Removes the canvas and stops the watchdog so it cannot re-append it, then clears __wm_active
     * so a later injection can apply again.
     */
    private void executeRemoveScript(Frame frame) {
        frame.executeJavaScript("""
                    (function() {
                        const canvas = document.getElementById('__wm_canvas');
                        if (canvas) {
                            canvas.remove();
                        }
                
                        if (window.__wm_wd) {
                            clearInterval(window.__wm_wd);
                            window.__wm_wd = null;
                        }
                
                        window.__wm_active = false;
                    })();
                """);
    }

    /**
     * Only records disposal; it does not remove a watermark already placed in a page.
     */
    @Override
    public void dispose() {
        this.disposed = true;
    }

    @Override
    public boolean canClose() {
        return this.disposed;
    }
}
