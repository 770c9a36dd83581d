/*
 * Lays out one row: the title on the left, then glue, then a countdown label pushed to the right
 * edge. setOpenTime restarts that countdown toward a new time, and dispose stops its timer.
 */
package CVS.q.k.session;

import CVS.ComponentsV2.TransparentPanel;
import CVS.util.DateTime;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class CountdownPanel extends TransparentPanel {

    private final CountdownLabel countdown;
    private final JLabel titleLabel;

    public CountdownPanel(String title) {
        super();
        countdown = new CountdownLabel();
        titleLabel = new JLabel(title);
        layoutRow();
    }

    @Override
    public void dispose() {
        // When canClose() is true the method returns early, so the countdown timer is stopped only
        // on the false path.
        if (canClose()) {
            return;
        }
        countdown.stop();
        super.dispose();
    }

    private void layoutRow() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(titleLabel);
        add(Box.createHorizontalGlue());
        add(countdown);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // The superclass constructor can call setFont before this constructor assigns the labels.
        // The null check skips the child labels in that case.
        if (titleLabel == null) {
            return;
        }

        titleLabel.setFont(font);
        countdown.setFont(font);
    }

    public void setOpenTime(DateTime openTime) {
        this.countdown.start(openTime);
    }

}
