/*
 * Lays out one table header cell: a strip of ascending arrows on top, a middle row with the header
 * text or filter character and an icon on the right, and a strip of descending arrows below. Both
 * strips read one HeaderState, so setSortOrder and setSortPriority together decide which strip
 * paints which marker. A CardLayout switches the middle row between the character label and the
 * text label, and the child labels read labelSize, defaultSize and characterMode when asked for
 * their minimum sizes.
 */
package ui.sortheader;

import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.approximation.ApproximatedLabel;
import ui.table.header.TableStyles;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HeaderContentPanel extends TransparentPanel {

    private final CardLayout cardLayout = new CardLayout();
    
    /**
     * The symbol shows only while the "character" card is active.
     */
    public void setCharacter( char c ) {
        characterButton.getValue().setSymbol(c);
    }

    public static final Dimension ZERO_SIZE = new Dimension(0,0);
    
    private final SortArrowPanel ascendingArrows;
    private final SortArrowPanel descendingArrows;
    private final JLabel defaultLabel;
    private final JLabel iconLabel;
    private final HeaderState sortModel;
    /**
     * Built in a field initializer with this; the button only stores the reference, so the panel's
     * other fields need not be ready yet.
     */
    private final ApproximatedLabel characterButton = new CharacterHeaderButton(this, ApproximatedLabel.EMPTY_VALUE );
    private final TransparentPanel cardPanel;
    private final TransparentPanel spacer;
    
    /**
     * Icon-sized box from TableStyles for the current font; null until setFont has run with the
     * fields in place.
     */
    Dimension labelSize;
    /**
     * Zero width with the text label's preferred height; DefaultHeaderLabel reports it as its
     * minimum size.
     */
    Dimension defaultSize;
    /**
     * When true, the character and icon labels use labelSize as their minimum, and
     * DefaultHeaderLabel falls back to its default minimum.
     */
    boolean characterMode;

    public HeaderContentPanel() {
        characterButton.setHorizontalAlignment( JLabel.CENTER );
        
        cardPanel = new TransparentPanel();
        
        defaultLabel = new DefaultHeaderLabel(this);
        defaultLabel.setHorizontalAlignment( JLabel.CENTER );
        iconLabel = new IconHeaderLabel(this);
        iconLabel.setHorizontalAlignment( JLabel.CENTER );
        
        sortModel = new HeaderState();
        // Both arrow panels share sortModel, and each takes its three shapes in priority order
        // one, two, three.
        descendingArrows = new SortArrowPanel(sortModel, new DescendingArrowIcon(), new DescendingDoubleArrowIcon(), new DescendingMultiArrowIcon());
        ascendingArrows = new SortArrowPanel(sortModel, new AscendingArrowIcon(), new AscendingDoubleArrowIcon(), new AscendingMultiArrowIcon());
        spacer = new TransparentPanel();
        layoutComponents();
    }

    private void layoutComponents() {
        cardPanel.setLayout( cardLayout );
        cardPanel.add( characterButton, "character" );
        cardPanel.add( defaultLabel, "default" );
        
        this.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1d;        
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        
        // row 1: ascending sort arrows 
        add( ascendingArrows, c);
        
        
        // row 2: text label with sort marker
        c.gridwidth = 1;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        // The spacer mirrors the icon label's width on the left, so the middle card stays centred
        // between them.
        add(spacer, c);
        
        c.weightx = 1d;
        c.weighty = 1d;
        c.fill = GridBagConstraints.BOTH;
        c.gridx++;
        add(cardPanel, c);
        
        // row 3: desc sort arrows
        c.gridx = 0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0d;
        add(descendingArrows, c);
        
        // row 2, col 3: filter arrow
        c.gridwidth = 1;
        c.weightx = 0d;
        c.gridx = 2;
        c.gridy = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets = new Insets(0, 1, 0, 1);
        add(iconLabel, c);
    }
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // may be called by the superclass constructor before the fields are set
        if (iconLabel == null) {
            return;
        }
        iconLabel.setFont( font );
        defaultLabel.setFont(font);
        characterButton.setFont( font );
        
        // Sizes are recomputed for each font, so the icon column, the spacer and the minimum sizes
        // follow the text height.
        labelSize = TableStyles.getIconSize(font);
        this.defaultSize = new Dimension(0, defaultLabel.getPreferredSize().height);
        iconLabel.setPreferredSize(labelSize);
        iconLabel.setMaximumSize(labelSize);
        spacer.setPreferredSize(labelSize);
        spacer.setMinimumSize(ZERO_SIZE);
        spacer.setMaximumSize(labelSize);
    }

    public void showCard( String cardName ) {
        cardLayout.show( cardPanel, cardName );
    }

    public void setLabelText( String text ) {
        characterButton.setText( text );
        defaultLabel.setText(text);
    }

    public void setSortIcon( ImageIcon icon ) {
        iconLabel.setIcon(icon);
    }
    
    public Dimension getLabelSize() {
        return labelSize;
    }
    
    /**
     * Current size of the ascending strip; the renderer uses its height as the top offset of the
     * filter hit box.
     */
    public Dimension getArrowSize() {
        return ascendingArrows.getSize();
    }

    public void setSortOrder(SortOrder3 order) {
        sortModel.setStyle(order);
    }

    /**
     * Values 0 and 1 pick the single arrow, 2 the double and 3 the triple; any other value draws
     * no marker.
     */
    public void setSortPriority(short column) {
        sortModel.setColumn(column);
    }
    
    public void setCharacterMode( boolean characterMode ) {
        this.characterMode = characterMode;
    }
    
    @Override
    public void setForeground( Color fg ) {
        super.setForeground( fg );
        // may be called by the superclass constructor before the fields are set
        if (defaultLabel == null) {
            return;
        }
        defaultLabel.setForeground( fg );
        characterButton.setForeground( fg );
    }
}
