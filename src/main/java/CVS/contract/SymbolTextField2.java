/*
 * Text field that owns a SymbolCompletion popup for entering symbols. The constructor wires up a
 * key handler, a FocusLossHandler, a SymbolPopupListener on the completion, and a context menu.
 * Submitted text or contracts go to SymbolListeners, and Enter or Escape key events go to
 * StartStopListeners through dispatchKey. dispose undoes this wiring and does nothing on later
 * calls.
 */
package CVS.contract;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.TextFieldContextMenu;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

public class SymbolTextField2
        extends JTextField {
    private boolean disposed;
    /**
     * Package-visible so that FocusLossHandler can query and hide the popup.
     */
    SymbolCompletion completer;
    private ObjectList quoteListeners;
    private TextFieldContextMenu quoteSubscription;
    private ObjectList symbolListeners;
    private SymbolFieldKeyHandler keyHandler;
    private FocusLossHandler focusHandler;
    private SymbolPopupListener popupListener;

    public SymbolTextField2(int selectionMode,
                           Alignment2 alignment) {
        super();
        setHorizontalAlignment(alignment.getValue());
        completer = new SymbolCompletion(this,
                                           selectionMode,
                                           alignment);

        keyHandler = new SymbolFieldKeyHandler(this);
        addKeyListener(keyHandler);
        focusHandler = new FocusLossHandler(this);
        addFocusListener(focusHandler);

        popupListener = new SymbolPopupListener(this);
        completer.addPopupListener(popupListener);
        symbolListeners = new ObjectList(1);
        quoteListeners = new ObjectList(1);
        quoteSubscription = new TextFieldContextMenu(this);
    }

    /**
     * The popup listener is removed before requestHide, so any popupHidden fired from then on
     * skips this field. The completion is released after the hide request. The disposed flag is
     * set last and stops repeat calls from releasing twice.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        quoteListeners.release();
        symbolListeners.release();
        completer.removePopupListener(popupListener);
        popupListener = null;

        removeFocusListener(focusHandler);
        focusHandler = null;

        removeKeyListener(keyHandler);
        keyHandler = null;
        completer.requestHide();
        completer.release();
        quoteSubscription.release();
        quoteSubscription = null;
        disposed = true;
    }

    public void addSymbolListener(SymbolListener listener) {
        symbolListeners.add(listener);
    }

    public void removeSymbolListener(SymbolListener listener) {
        symbolListeners.removeIdentity(listener);
    }

    /**
     * Each listener is called in its own try; a Throwable from one is reported and the others are
     * still notified. fireContractsSubmitted does the same.
     */
    final void fireTextSubmitted(String text) {
        for (int i = 0; i < symbolListeners.size(); i++) {
            try {
                ( ( SymbolListener) symbolListeners.get(i))
                        .submitText(text);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                                     "SymbolTextField - submit text: " +
                                     text);
            }
        }
    }

    final void fireContractsSubmitted(ObjectListView contracts) {
        for (int i = 0; i < symbolListeners.size(); i++) {
            try {
                ( ( SymbolListener) symbolListeners.get(i))
                        .submitContracts(contracts);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                                     "SymbolTextField - submit contracts");
            }
        }
    }

    public boolean isPopupShowing() {
        return completer.isPopupShowing();
    }

    public void addQuoteListener(StartStopListener listener) {
        quoteListeners.add(listener);
    }

    public void removeQuoteListener(StartStopListener listener) {
        quoteListeners.removeIdentity(listener);
    }

    /**
     * Enter calls onStart and Escape calls onStop on each non-null quote listener; other keys do
     * nothing. Exceptions are reported per listener, so the remaining listeners still run.
     */
    final void dispatchKey(KeyEvent event) {
        for (int i = 0; i < quoteListeners.size(); i++) {
            StartStopListener qsl = (StartStopListener)
                                  quoteListeners.get(i);
            if (qsl == null) {
                continue;
            }
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                try {
                    qsl.onStart();
                } catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(),
                                         "Quotes / CVSSymbolTextField - enterPerformed");
                }
            } else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                try {
                    qsl.onStop();
                } catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(),
                                         "Quotes / CVSSymbolTextField - escapePerformed");
                }
            }
        }
    }

    /**
     * Equal preferred, minimum and maximum sizes stop layouts that honour them from resizing the
     * field.
     */
    public void setFixedSize(Dimension size) {
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }

    public void setFixedSize(int width, int height) {
        setFixedSize(new Dimension(width, height));
    }
}
