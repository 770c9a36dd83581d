/*
 * A small pressable overlay labelled "C" that lets the user pick a custom intraday resolution. A
 * press opens a dialog and turns the chosen resolution into a series descriptor through the view
 * reached via the handle. It then passes that descriptor to the view's controller as the new
 * selection. Its tooltip is placed according to the view's orientation.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.Graphics;
import java.util.Objects;

class CustomResolutionItem extends LabelOverlay {

    final ResizableHandle owner;


    public CustomResolutionItem(ResizableHandle handle, ChartControlAdapter controller) {
        super(controller);

        Objects.requireNonNull(handle);


        this.owner = handle;
    }


    @Override
    protected ObjectList createLabels(Graphics g) {
        // The label is inset 2 pixels on each side, so a 20 by 20 item at (1, 1) gets a label at
        // (3, 3) sized 16 by 16.
        ChartLabel custom =
                new ChartLabel(this, "C", this.getX() + 2, this.getY() + 2,
                        this.getWidth() - 4, this.getHeight() - 4);

        ObjectList currentChildren = new ObjectList(1);
        currentChildren.add(custom);

        return currentChildren;
    }


    @Override
    protected void onPressed() {
        CustomResolutionDialog selector = new CustomResolutionDialog();
        selector.showPopupOnTop(this.owner.owner.getController().getComponent(), true);

        if (selector.isConfirmed()) {
            NamedItem selection = selector.getIntradayResolution();

            // A cancelled dialog, a null resolution or a null descriptor each leave the current
            // selection unchanged.
            if (selection != null) {
                SeriesDescriptor descriptor = this.owner.owner.buildRequest(selection);

                if (descriptor != null) {
                    this.owner.owner.getController().setSelection(descriptor);
                }
            }
        }

        // This runs after every outcome of the confirmation checks, so the dialog is destroyed
        // whether or not a selection was made.
        selector.destroy();
    }


    /**
     * Creates the view tooltip fitted for this component
     * 
     * @param labelText The text to display in the tooltip
     * 
     * @return The popup tooltip instance
     */
    @Override
    protected ChartTooltip2 createTooltip(String labelText) {
        Orientation tipOrientation = this.owner.owner.getOrientation();

        LabelPosition tipPlacement;

        // Horizontal layouts put the tip below the item; any other orientation, including null,
        // places it to the right.
        if (tipOrientation == Orientation.LEFT_TO_RIGHT
                || tipOrientation == Orientation.RIGHT_TO_LEFT) {
            tipPlacement = LabelPosition.BELLOW_OWNER;
        } else {
            tipPlacement = LabelPosition.RIGHT_OF_OWNER;
        }

        ChartTooltip2 baseTip = super.createTooltip(labelText);
        baseTip.setPlacement(tipPlacement);

        return baseTip;
    }


    @Override
    protected String createTooltipText() {
        return Messages.getMessage("Charts", "id_custom_resolution");
    }

}
