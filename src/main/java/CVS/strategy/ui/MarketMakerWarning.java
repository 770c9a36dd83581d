/*
 * Shows a warning popup body telling the user that their entitlements do not permit automated
 * trading for one contract, with a single Ok control to dismiss it. The constructor stores the
 * account and contract, creates a ConfirmationPanel and wires this popup's action listener into it
 * before buildLayout runs. As a result the Ok button, Enter and Escape all arrive as the command
 * "Ok" in onCommand, which asks to close. buildLayout resolves the contract to its full form for
 * the header text and titles the popup with the account when one is given.
 */
package CVS.strategy.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Warning that automated market making is not permitted for the market
 */
public class MarketMakerWarning extends PopupContent
{
    //
    // Declarations
    //
    // Account information
    private String account;
    
    // Contract
    private Contract contract;
    
    // Confirmation panel
    private ConfirmationPanel confirmation;
    
    //
    // Implementation
    //
    // Create panel
    public MarketMakerWarning(String account, Contract contract)
    {
        this.account = account;
        this.contract = contract;
        // Created before buildLayout because the layout adds this panel to the south region.
        this.confirmation = new ConfirmationPanel();
        // Enter, Escape and the Ok button each deliver "Ok" through this listener to onCommand.
        this.confirmation.updateQuote(this.getActionListener());
        this.buildLayout();
    }
    
    // Release panel
    @Override
    public void releasePanel()
    {
        if (this.canClose()) { return; }
        // Release panel
        this.confirmation.removeQuote(this.getActionListener());
        this.confirmation.releasePanel();
        this.account = null;
        super.releasePanel();
    }
    
    // Build panel layout
    private void buildLayout()
    {
        try {
            // Resolve contract
            ContractFactory factory = ContractFactory.getInstance();
            // Only a resolvable contract is replaced, and only by a non-null normalized result;
            // otherwise the contract passed in is shown as is.
            if (factory.canResolve(this.contract)) {
                Contract full = factory.normalize(this.contract);
                if (full != null) { this.contract = full; }
            }
            
            // Header
            String text = Messages.getMessage("General", "Market Maker");
            // The contract is joined through its string form, so the header reads the localized
            // "Market Maker" text, then " on ", then whatever Contract's toString returns.
            text += " on " + this.contract;
            AutoSizeLabel title = new AutoSizeLabel(text);
            TransparentPanel header = new TransparentPanel();
            header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
            header.add(Box.createHorizontalGlue());
            header.add(title);
            header.add(Box.createHorizontalGlue());
            header.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            
            // Body
            text = Messages.getMessage("General", "Your current entitlements do not permit automated trading for this market.");
            AutoSizeLabel label = new AutoSizeLabel(text);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            TransparentPanel body = new TransparentPanel();
            body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
            // Glue above and below, with struts of 10 before and 20 after the message, keeps it
            // vertically centred with extra space before the buttons.
            body.add(Box.createVerticalGlue());
            body.add(Box.createVerticalStrut(10));
            body.add(label);
            body.add(Box.createVerticalStrut(20));
            body.add(Box.createVerticalGlue());
            
            // West
            ImageIcon icon = IconLoader.loadIcon("Warning large");
            JLabel warning = new JLabel(icon);
            TransparentPanel west = new TransparentPanel();
            west.setLayout(new BoxLayout(west, BoxLayout.X_AXIS));
            west.add(Box.createHorizontalGlue());
            west.add(warning);
            west.add(Box.createHorizontalGlue());
            // A fixed width of 60 reserves the west column for the warning icon.
            west.setWidth2(60);
            
            // Buttons
            TransparentPanel buttons = new TransparentPanel();
            buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
            buttons.add(Box.createVerticalGlue());
            buttons.add(Box.createVerticalStrut(10));
            buttons.add(this.confirmation);
            buttons.add(Box.createVerticalGlue());
            
            // Compound components
            this.setLayout(new BorderLayout());
            this.add(header, BorderLayout.NORTH);
            this.add(body, BorderLayout.CENTER);
            this.add(west, BorderLayout.WEST);
            this.add(buttons, BorderLayout.SOUTH);
            this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.setBackground(Color.WHITE);
            // Assign panel title
            if (this.account != null) {
                text = Messages.getMessage("OrderEntry", "Account");
                this.setTitle(text + ": " + this.account);
            }
            // Change labels font
            Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            title.setFont(font);
            this.confirmation.setFont(font);
        }
        catch (Throwable err) {
            // A failure here leaves the popup with whatever components were added before it,
            // rather than failing construction.
            ErrorReporter.report(err, this.getClass(), "Strategy confirmation: build");
        }
    }
    
    // On command
    @Override
    protected void onCommand(String command)
    {
        // Only "Ok" is handled here; every other command falls through to the base popup.
        if (command.equals("Ok")) {
            this.requestClose();
            return;
        }
        super.onCommand(command);
    }
    
}
