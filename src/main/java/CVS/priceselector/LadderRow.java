package CVS.priceselector;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.order.Side;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * One level of the price ladder: the price text, with a buy pad on the left and a sell pad on the
 * right when the selection places orders. A row without a price ignores clicks.
 */
class LadderRow extends ComponentPanel implements PadButtonListener {

    private static final Color HOVER_COLOR = Color.DARK_GRAY;

    final PriceLadder owner;
    private SelectorConfig config;
    private AutoSizeLabel priceLabel;
    private PadButton buyButton;
    private PadButton sellButton;
    private LadderRowMouseHandler mouseHandler;
    private double price = Double.NaN;
    private boolean highlighted;
    private boolean hovered;

    LadderRow(PriceLadder owner, SelectorConfig config, boolean withBuy, boolean withSell) {
        this.owner = owner;
        this.config = config;
        this.setLayout(new BorderLayout(2, 0));
        this.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));

        this.priceLabel = new AutoSizeLabel("");
        this.priceLabel.setFont(config.getFont());
        this.priceLabel.setForeground(config.getColor());
        int alignment = SwingConstants.CENTER;
        if (config.getAlignment() == LadderAlignment.LEFT) {
            alignment = SwingConstants.LEFT;
        }
        else if (config.getAlignment() == LadderAlignment.RIGHT) {
            alignment = SwingConstants.RIGHT;
        }
        this.priceLabel.setHorizontalAlignment(alignment);
        this.add(this.priceLabel, BorderLayout.CENTER);

        if (withBuy) {
            this.buyButton = new PadButton(Side.BUY, config);
            this.buyButton.addListener(this);
            this.add(this.buyButton, BorderLayout.WEST);
        }
        if (withSell) {
            this.sellButton = new PadButton(Side.SELL, config);
            this.sellButton.addListener(this);
            this.add(this.sellButton, BorderLayout.EAST);
        }

        this.mouseHandler = new LadderRowMouseHandler(this);
        this.addMouseListener(this.mouseHandler);
        this.refreshBackground();
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        this.removeMouseListener(this.mouseHandler);
        if (this.buyButton != null) {
            this.buyButton.removeListener(this);
            this.buyButton.destroy();
        }
        if (this.sellButton != null) {
            this.sellButton.removeListener(this);
            this.sellButton.destroy();
        }
        super.destroy();
    }

    void setLevel(double price, String text, boolean highlighted) {
        this.price = price;
        this.highlighted = highlighted;
        this.priceLabel.setText(text);
        boolean hasPrice = !Double.isNaN(price);
        if (this.buyButton != null) {
            this.buyButton.setVisible(hasPrice);
        }
        if (this.sellButton != null) {
            this.sellButton.setVisible(hasPrice);
        }
        this.refreshBackground();
    }

    double getPrice() {
        return this.price;
    }

    final void setHovered(boolean hovered) {
        this.hovered = hovered && !Double.isNaN(this.price);
        this.refreshBackground();
    }

    private void refreshBackground() {
        Color background = this.config.getBackground();
        if (this.hovered) {
            background = HOVER_COLOR;
        }
        else if (this.highlighted) {
            background = ThemeColors.HEADER_BG;
        }
        this.setBackground(background);
        this.repaint();
    }

    final void fireSelected() {
        if (!Double.isNaN(this.price)) {
            this.owner.fireSelected(this.price);
        }
    }

    @Override
    public void onPadClicked(Side side) {
        if (!Double.isNaN(this.price)) {
            this.owner.firePlaceOrder(side, this.price);
        }
    }
}
