/*
 * Shows a multi-line text tooltip next to a component and removes it again. showTooltip hides any
 * current tooltip and then hands a TooltipTask to ThreadSupport.runLargeOperationNamed, and the
 * task's prepare, doWork and complete callbacks call createTooltip, updateTooltip and
 * displayTooltip. The tooltip field is shared by all of these steps and cleared by hideTooltip,
 * which release also calls.
 */
package CVS.contractdetails.dialog;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class TooltipController
extends LifecycleObject {
    /**
     * The current window, or null when none is shown; updateTooltip and displayTooltip do nothing
     * while it is null.
     */
    private TooltipWindow tooltip;
    private Font font;
    private int rowHeight;

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.hideTooltip();
        super.release();
    }

    /**
     * Synchronized on this controller. The content panel is disposed before the window is hidden
     * and disposed, and the field is cleared even when no window existed.
     */
    public synchronized void hideTooltip() {
        try {
            if (this.tooltip != null) {
                ComponentPanel component = this.tooltip.getContent();
                if (component != null) {
                    component.dispose();
                }
                this.tooltip.hide();
                this.tooltip.dispose();
            }
            this.tooltip = null;
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Contract Details - Contract Details Tooltip Controller - hide tooltip");
        }
    }

    public void showTooltip(Component component, String string2, int n, int n2) {
        if (this.tooltip != null) {
            this.hideTooltip();
        }
        // Null or empty text only hides the current tooltip.
        if (string2 == null || string2.length() == 0) {
            return;
        }
        ThreadSupport.runLargeOperationNamed(new TooltipTask(this, false, string2, component, n, n2), "ContractDetails - create contract formula tooltip");
    }

    final void displayTooltip(Component component, int n, int n2) {
        try {
            if (this.tooltip != null) {
                Rectangle rectangle = component.getBounds(null);
                Point point = component.getLocationOnScreen();
                // Screen position: the component's right edge, 2 pixels below its top.
                this.tooltip.showAtXY(component, point.x + rectangle.width, point.y + 2);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Contract Details - Contract Details Tooltip Controller - display tooltip");
        }
    }

    final void createTooltip() {
        this.tooltip = new TooltipWindow(this);
        this.tooltip.setBackground(Color.ORANGE);
        this.tooltip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    final void updateTooltip(String string2) {
        if (this.tooltip == null) {
            return;
        }
        try {
            this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // The font is capped at 20 points, and each row is at least 20 pixels tall, or the
            // font's line height when that is larger.
            if (this.font.getSize() > 20) {
                this.font = this.font.deriveFont(20.0f);
            }
            this.rowHeight = Math.max(FallbackFont.getMetrics(this.font).getHeight(), 20);
            // For example, "a\nb\nc" gives a three-row grid with 5-pixel gaps and one label per
            // line, each label as wide as its own text.
            String[] stringArray = string2.split("\n");
            TransparentPanel basePanel = new TransparentPanel();
            basePanel.setLayout(new GridLayout(stringArray.length, 1, 5, 5));
            for (String string3 : stringArray) {
                JLabel jLabel = new JLabel(string3);
                jLabel.setFont(this.font);
                jLabel.setPreferredSize(new Dimension(jLabel.getPreferredSize().width, this.rowHeight));
                basePanel.add(jLabel);
            }
            if (this.tooltip != null) {
                this.tooltip.setContent(basePanel);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Contract Details - Contract Details Tooltip Controller - update tooltip");
        }
    }
}
