/*
 * Builds a two-part declaration form: an owner section and a strategy section. Each is a block of
 * fixed text lines above an indented pair of grouped radio buttons. All four buttons share one
 * SelectionListener, which is given the panel. selectOption maps a button's text to an
 * AccountControlType or StrategyType, and callers read these through the getters.
 * LayoutOrientation decides whether the sections are stacked or placed side by side in scroll
 * panes. close unhooks and disposes the buttons and sections once.
 */
package CVS.q.u.orderpreview.disclaimer;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.TransparentPanel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.EmptyBorder;

public class DisclaimerPanel extends TransparentPanel {

    // Account Control options
    private AccountControlType accountType;

    // Strategy options
    private StrategyType strategyType;

    // Data fields
    private RadioButton differentOwnersBox;
    private RadioButton separateControlBox;
    private RadioButton strategyBox;
    private RadioButton notStrategyBox;
    
    // Edit panels
    private ComponentPanel ownerPanel;
    private ComponentPanel strategyPanel;
    
    /**
     * Created in init before either section is built, because both build methods register it on
     * their buttons; close removes it again.
     */
    private SelectionListener selectionListener;

    public DisclaimerPanel() {
        this(LayoutOrientation.VERTICAL);
    }

    /**
     * Any failure while building is reported and swallowed, so the panel still gets constructed
     * but may be partly filled. The no-argument constructor uses VERTICAL.
     */
    public DisclaimerPanel(LayoutOrientation orientation) {
        super();
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            init(font);
            applyLayout(orientation);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Disclaimer Panel");
        }
    }
    
	@Override
	public void close()
    {
		// Guards against repeat closes, so the fields are cleared and the buttons disposed only on
		// the first pass.
		if(isClosed())
			return;

		// Clearing the choices makes getAccountType and getStrategyType return null after close.
		accountType = null;
		strategyType = null;
		
		differentOwnersBox.removeActionListener(selectionListener);
		separateControlBox.removeActionListener(selectionListener);
		strategyBox.removeActionListener(selectionListener);
		notStrategyBox.removeActionListener(selectionListener);
		
		differentOwnersBox.dispose();
		separateControlBox.dispose();
		strategyBox.dispose();
		notStrategyBox.dispose();
		
		ownerPanel.close();
		strategyPanel.close();
		
		selectionListener = null;

		super.close();
    }

    private void init(Font font) {
        selectionListener = new SelectionListener(this);
    	buildOwnerSection(font);
        buildStrategySection(font);
    }

    private void applyLayout(LayoutOrientation orientation) {
        // A null orientation matches neither branch, so no layout is applied and the sections are
        // never added.
        if (orientation == LayoutOrientation.VERTICAL) {
            layoutVertical();
        } else if (orientation == LayoutOrientation.HORIZONTAL) {
            layoutHorizontal();
        }
    }

    /**
     * Stacks the owner section above the strategy section; trailing glue keeps the stack at the
     * left edge.
     */
    private void layoutVertical() {
        ComponentPanel dataPanel = new TransparentPanel();
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
        dataPanel.add(ownerPanel);
        dataPanel.add(strategyPanel);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(dataPanel);
        add(Box.createHorizontalGlue());
    }

    private void layoutHorizontal() {
        ComponentPanel dataPanel = new TransparentPanel();

        StyledScrollPane ownerScrollPane = new StyledScrollPane(ownerPanel);
        ownerScrollPane.setOpaque(false);
        ownerScrollPane.setBorder(new EmptyBorder(0,0,0,5));

        StyledScrollPane strategyScrollPane = new StyledScrollPane(strategyPanel);
        strategyScrollPane.setOpaque(false);
        strategyScrollPane.setBorder(new EmptyBorder(0,5,0,0));
        
        // Each section gets half the width in its own scroll pane, with a 5 pixel gap on the inner
        // side.
        dataPanel.setLayout(new GridLayout(1, 2));
        dataPanel.add(ownerScrollPane);
        dataPanel.add(strategyScrollPane);

        int scrollBarWidth = ownerScrollPane.getVerticalScrollBar().getPreferredSize().width;
		// The preferred height is the taller section plus 10 plus the vertical scroll bar's width.
		// Sections of 120 and 150 pixels with a 17 pixel bar give 150 + 10 + 17 = 177. Only the
		// height is forced; the width stays at the grid's preferred width.
		int panelPreferredHeight = Math.max(ownerPanel.getPreferredSize().height, strategyPanel.getPreferredSize().height) + (10 + scrollBarWidth);

		dataPanel.setPreferredSize(new Dimension(dataPanel.getPreferredSize().width, panelPreferredHeight));
		
        setLayout(new BorderLayout());
        add(dataPanel);
    }

    private void buildOwnerSection(Font font) {
		
		// The three labels hold consecutive lines of one declaration, stacked top to bottom.
		AutoSizeLabel ownersLabel = new AutoSizeLabel("We declare that we have obtained written confirmation from the clients stating that the account requirements");
		AutoSizeLabel ownersLabel2 = new AutoSizeLabel("set out in section 16.2.2 of the Trading Manual have been complied with and the above transaction is made");
		AutoSizeLabel ownersLabel3 = new AutoSizeLabel("between (please mark one below):");
		
        ownersLabel.setFont(font);
        ownersLabel2.setFont(font);
        ownersLabel3.setFont(font);
		
		ComponentPanel ownersPanel = new TransparentPanel();
    	ownersPanel.setLayout(new BoxLayout(ownersPanel, BoxLayout.Y_AXIS));
        ownersPanel.add(ownersLabel);
        ownersPanel.add(ownersLabel2);
        ownersPanel.add(ownersLabel3);

        differentOwnersBox = new RadioButton("Account which belong to different beneficial owners", "Account which belong to different beneficial owners");
        separateControlBox = new RadioButton("Account which are under separate control", "Account which are under separate control");

        differentOwnersBox.setFont(font);
        separateControlBox.setFont(font);

        differentOwnersBox.setOpaque(false);
        separateControlBox.setOpaque(false);
        
        differentOwnersBox.addActionListener(selectionListener);
        separateControlBox.addActionListener(selectionListener);

        // Grouping joins the two owner buttons into one choice, kept apart from the strategy pair.
        RadioGroup ownerButtons = new RadioGroup();
        ownerButtons.addRadio(differentOwnersBox);
        ownerButtons.addRadio(separateControlBox);
        
        ComponentPanel radioPanel = new TransparentPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
        
        radioPanel.add(differentOwnersBox);
        radioPanel.add(separateControlBox);
        
        // A 20 pixel strut indents the buttons beneath the text.
        ComponentPanel radioIndent = new TransparentPanel();
        radioIndent.setLayout(new BoxLayout(radioIndent, BoxLayout.X_AXIS));
        radioIndent.add(Box.createHorizontalStrut(20));
        radioIndent.add(radioPanel);
        
        // BorderLayout puts the text at the top and the buttons at the bottom, with a 10 pixel
        // left margin and 5 pixels above and below.
        ownerPanel = new TransparentPanel();
        ownerPanel.setLayout(new BorderLayout());
        ownerPanel.add(ownersPanel, BorderLayout.NORTH);
        ownerPanel.add(radioIndent, BorderLayout.SOUTH);
        ownerPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));
    }

    private void buildStrategySection(Font font) {

    	AutoSizeLabel strategyLabel = new AutoSizeLabel("We declare further that the above transaction was arranged in accordance with the Rules of the Bursa Malaysia");
		AutoSizeLabel strategyLabel2 = new AutoSizeLabel("Derivatives Bhd and acknowledge that registration of the futures/options contract is subject to the Rules of");
		AutoSizeLabel strategyLabel3 = new AutoSizeLabel("Bursa Malaysia Derivatives Clearing Bhd. We declare (please mark one below):");
		// An empty label adds a fourth row to the text block.
		AutoSizeLabel strategyLabel4 = new AutoSizeLabel("");
    	
		strategyLabel.setFont(font);
		strategyLabel2.setFont(font);
        strategyLabel3.setFont(font);
        strategyLabel4.setFont(font);
    	
    	ComponentPanel strategyLabelPanel = new TransparentPanel();
    	strategyLabelPanel.setLayout(new BoxLayout(strategyLabelPanel, BoxLayout.Y_AXIS));
        strategyLabelPanel.add(strategyLabel);
        strategyLabelPanel.add(strategyLabel2);
        strategyLabelPanel.add(strategyLabel3);
        strategyLabelPanel.add(strategyLabel4);
        
        strategyBox = new RadioButton("This is a strategy combination", "This is a strategy combination");
        notStrategyBox = new RadioButton("This is not a strategy combination", "This is not a strategy combination");

        strategyBox.setFont(font);
        notStrategyBox.setFont(font);

        strategyBox.setOpaque(false);
        notStrategyBox.setOpaque(false);

        strategyBox.addActionListener(selectionListener);
        notStrategyBox.addActionListener(selectionListener);

        // Follows the owner section's pattern: a grouped pair, indented 20 pixels, below the text.
        RadioGroup strategyButtons = new RadioGroup();
        strategyButtons.addRadio(strategyBox);
        strategyButtons.addRadio(notStrategyBox);
        
        ComponentPanel radioPanel = new TransparentPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));

        radioPanel.add(strategyBox);
        radioPanel.add(notStrategyBox);
        
        ComponentPanel radioIndent = new TransparentPanel();
        radioIndent.setLayout(new BoxLayout(radioIndent, BoxLayout.X_AXIS));
        radioIndent.add(Box.createHorizontalStrut(20));
        radioIndent.add(radioPanel);
        
        strategyPanel = new TransparentPanel();
        strategyPanel.setLayout(new BorderLayout());
        strategyPanel.add(strategyLabelPanel, BorderLayout.NORTH);
        strategyPanel.add(radioIndent, BorderLayout.SOUTH);
        strategyPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));
    }

    /**
     * Null until an owner option has been passed to selectOption, and again after close.
     */
    public AccountControlType getAccountType() {
        return accountType;
    }
    
    /**
     * Null until a strategy option has been passed to selectOption, and again after close.
     */
    public StrategyType getStrategyType() {
        return strategyType;
    }
    
	/**
	 * Package-private. The two owner texts set accountType and the two strategy texts set
	 * strategyType, so each section is tracked on its own; any other string changes nothing.
	 */
	void selectOption(String option) {
        if (option == "Account which belong to different beneficial owners") {
            accountType = AccountControlType.ACCOUNT_DIFFERENT_OWNERS;
        }
        else if (option == "Account which are under separate control") {
            accountType = AccountControlType.ACCOUNT_UNDER_SEPARATE_CONTROL;
        }
        else if (option == "This is a strategy combination") {
            strategyType = StrategyType.A_STRATEGY_COMBINATION;
        }
        else if (option == "This is not a strategy combination") {
            strategyType = StrategyType.NOT_A_STRATEGY_COMBINATION;
        }
    }
}
