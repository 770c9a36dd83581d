package app.ui.exchange.chooser;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupContent;
import CVS.instruments.InstrumentLabels;

import java.awt.Color;
import java.awt.Font;

/**
 * Dialog where the user may choose an exchange. Each exchange is shown as a
 * separate row.
 */
public class ExchangeChooserDialog extends PopupContent
    {
    //
    // FIELDS (private)
    //

    private final ExchangeList content;
    /**
     * Set only by "Ok". Callers should check isOkPressed before trusting getSelectedKey.
     */
    private boolean okPressed;

    //
    // PUBLIC PROPERTY METHODS
    //

    public String getSelectedKey()
        {
        return content.getSelectedKey();
        }

    //
    // CONSTRUCTORS
    //

    /**
     * Creates a new dialog.
     * @param currentKey Code of exchange currently selected in the "chooser"
     *                   control. <c>null</c> if no exchange is selected.
     */
    public ExchangeChooserDialog(final String currentKey)
        {
        // double click does Ok if not empty

        DoubleClickOkListener dialogListener = new DoubleClickOkListener(this);

        setTitle(InstrumentLabels.translateLabel("choose exchange"));

        setBackground(Color.WHITE);

        // displays content

        content = new ExchangeList(currentKey, getActionListener(), dialogListener);
        add(content);

        // getFont is overridden, so this pushes the default plain font into the content. content
        // is already assigned, so the guard in setFont passes.
        setFont(getFont());
        }

    @Override
    public void release()
        {
        if (canClose())
            return;

        content.release();

        super.release();
        }

    //
    // OVERRIDDEN (public)
    //

    /**
     * Handles the "Ok" and "Cancel" commands; "Ok" marks the dialog as
     * confirmed. Both close the dialog.
     */
    @Override
    protected void onCommand(String command)
        {
        if (command.equals("Ok"))
            {
            okPressed = true;
            requestClose();
            }

        else if (command.equals("Cancel"))
            requestClose();

        // Runs for every command, after the dialog has been asked to close.
        super.onCommand(command);
        }

    //
    // PUBLIC METHODS
    //

    public boolean isOkPressed()
        {
        return okPressed;
        }

    final boolean hasSelection()
        {
        return content.hasSelection();
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public Font getFont()
        {
        // Always the default plain font, whatever setFont was given.
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        }

    @Override
    public void setFont(Font font)
        {
        super.setFont(font);

        // The superclass constructor may call setFont before content is assigned.
        if (content == null)
            return;

        content.setFont(font);
        }
    }
