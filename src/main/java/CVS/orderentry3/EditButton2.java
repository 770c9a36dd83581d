package CVS.orderentry3;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentButton;

import java.util.Objects;

/**
 * Button of an order row that opens the preview of the row's order for editing.
 */
class EditButton2 extends ComponentButton {
    final OrderReviewDialog dialog;

    public EditButton2 (OrderReviewDialog dialog1, String command, OrderRow3 orderRow) {
        // The command string becomes the button's command, which the dialog compares in findRow.
        super(command);
        Objects.requireNonNull(dialog1);
        dialog = dialog1;
        setIcon(IconLoader.loadIconPixels("Override", 20, 20));
        // A 20x20 icon in a fixed 25x25 button.
        setFixedSize(25, 25);
    }
}
