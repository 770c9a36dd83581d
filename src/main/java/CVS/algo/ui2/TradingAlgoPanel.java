/*
 * Hosts the algo tab pane in a transparent border layout and forwards look settings and fonts to
 * it, applying settings events on the event thread.
 */
package CVS.algo.ui2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.q.G.lookSettings.LookSettings;
import CVS.q.G.lookSettings.TradingSettings;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;

class TradingAlgoPanel extends TransparentPanel {

    private final AlgoTabs tabs = new AlgoTabs(3);

    public TradingAlgoPanel() {
        initLayout();
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void destroy() {
        if (canClose()){
            return;
        }
        tabs.dispose();
        super.destroy();
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    public void onEvent(TradingSettings settings) {
        // Settings events can come from any thread, so they are re-posted to the event thread
        // before any styling.
        if ( ! SwingUtils.isOnEventThread()){
            SwingUtils.invokeLater(() -> onEvent(settings));
            return;
        }
        applyStyle(settings.getLookSettings());
    }

    public void onEventRemoved(TradingSettings settings) {
    }

    public void applyStyle(LookSettings style) {
        tabs.propagateUpdate(style);

        FontSettings font = style.getFontSettings().getSizeControl();
        // The font is replaced only when the size control differs from the panel's current font.
        if (FontUtils.isFontModified(font, getFont())){
            setFont(FontUtils.getEffectiveFont(font));
        }

        revalidate();
        repaint();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Field initializers run after the super constructor, so tabs is still null if that
        // constructor calls setFont.
        if (tabs == null){
            return; // setFont during initialization
        }
        tabs.setFont(font);
    }
}
