/*
 * Text field base for editors that turns key and focus events into calls on two listener lists,
 * change and enter, each given the field's name. Releasing a printable key, or losing focus while
 * commit on focus lost is on, fires the change listeners, and a typed newline fires the enter
 * listeners. A font or text set off the event thread is kept as a pending value, which getFont and
 * getText return while a task queued through ThreadSupport applies it. The document comes from the
 * overridable createDocument, and dispose detaches everything once, guarded by a flag.
 */
package CVS.ComponentsV2.editors;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.workspace.KeyStrokes;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class EditorField extends JTextField implements FocusListener, KeyListener
{

	/**
	 * Name
	 */
	private String name;
	/**
	 * Document
	 */
	private EditorDocument document;
	/**
	 * Listeners
	 */
	private ObjectList changeListeners;
	/**
	 * Listeners
	 */
	private ObjectList enterListeners;
	/**
	 * Flag
	 */
	private boolean disposed;
	/**
	 * Fire change on focus lost
	 */
	private boolean commitOnFocusLost;

	/**
	 * Flag, default true
	 */
	private boolean userEditable;

	/**
	 * Decoration
	 */
	private Overlay painter;

	/**
	 * Means there was a pending set font
	 */
	private Font pendingFont;

	/**
	 * Track where last setFont was called off the EDT
	 */
	private StackTraceElement[] fontStackTrace;


	/**
	 * CTOR
	 *
	 * @param name
	 */
	public EditorField(String name)
	{
		this.name = name;

		// With the feature gate on, Shift+Delete is bound to the action key "none", so that stroke
		// no longer triggers the field's default binding.
		if (FeatureGate.isBuildAllowedAT())
			getInputMap().put(KeyStrokes.shiftDelete, "none");

		commitOnFocusLost = true;

		userEditable = true;

		// skipSelectAll is declared further down; it starts false so the first focus gain selects
		// all text.
		skipSelectAll = false;

		disposed = false;

		changeListeners = new ObjectList(1);
		enterListeners = new ObjectList(1);

		// The field listens to itself: keyReleased, keyTyped, focusGained and focusLost below
		// drive every notification.
		addKeyListener(this);
		addFocusListener(this);

		// Preferred, minimum and maximum sizes are all set to 100x20, so layouts keep the field at
		// that size.
		setFixedSize(100, 20);
	}

	public void dispose()
	{
		// Makes dispose idempotent; a second call does nothing.
		if (disposed)
			return;

		disposed = true;

		removeFocusListener(this);
		removeKeyListener(this);

		enterListeners.release();
		changeListeners.release();

		// After this, getFieldDocument returns null.
		if (document != null)
		{
			document.dispose();
			document = null;
		}
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * Name
	 */
	public String getFieldName()
	{
		return name;
	}

	/**
	 * The JTextField constructor calls this before this class's constructor body runs; document
	 * has no field initializer, so the value stored here survives. A subclass createDocument also
	 * runs before that subclass's own fields are set.
	 */
	@Override
	protected Document createDefaultModel()
	{
		// keep the created document and hand it to JTextField
		document = createDocument();
		return document;
	}

	protected EditorDocument createDocument()
	{
		return new EditorDocument();
	}

	protected EditorDocument getFieldDocument()
	{
		return document;
	}

	public void setFixedSize(Dimension d)
	{
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}

	public void setFixedSize(int width, int height)
	{
		setFixedSize(new Dimension(width, height));
	}

	public Dimension getPreferredDimension()
	{
		return getPreferredSize();
	}

	/**
	 * Changes only the width of all three size hints and keeps each height; after the
	 * constructor's 100x20, setWidth(80) makes all three 80x20.
	 */
	public void setWidth(int width)
	{
		setMaximumSize(new Dimension(width, getMaximumSize().height));
		setMinimumSize(new Dimension(width, getMinimumSize().height));
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}

	public void setHeight(int height)
	{
		setMaximumSize(new Dimension(getMaximumSize().width, height));
		setMinimumSize(new Dimension(getMinimumSize().width, height));
		setPreferredSize(new Dimension(getPreferredSize().width, height));
	}

	public void addChangeListener(StringActionListener listener)
	{
		changeListeners.add(listener);
	}

	public void removeChangeListener(StringActionListener listener)
	{
		changeListeners.removeIdentity(listener);
	}

	/**
	 * Each listener receives the field name; an exception from one is reported and the loop goes
	 * on, so later listeners still run.
	 */
	protected void fireChange()
	{
		for (int i = 0; i < changeListeners.size(); i++)
		{
			StringActionListener target = (StringActionListener) changeListeners.get(i);
			try
			{
				target.actionPerformed(name);
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, getClass(), "ComponentsV2/Editors/CVSField - actionPerformed" + name);
			}
		}
	}

	public void addEnterListener(StringActionListener listener)
	{
		enterListeners.add(listener);
	}

	public void removeEnterListener(StringActionListener listener)
	{
		enterListeners.removeIdentity(listener);
	}

	/**
	 * Same pattern as fireChange over the enter list, triggered by a typed newline in keyTyped.
	 */
	protected void fireEnter()
	{
		for (int i = 0; i < enterListeners.size(); i++)
		{
			StringActionListener target = (StringActionListener) enterListeners.get(i);
			try
			{
				target.actionPerformed(name);
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, getClass(), "ComponentsV2/Editors/CVSField - actionPerformed" + name);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent ke)
	{
	}

	@Override
	public void keyReleased(KeyEvent ke)
	{
		try
		{
			// Any key with a real character except newline and tab counts as an edit; newline goes
			// to the enter listeners instead, and keys with no character, such as arrows, fire
			// nothing.
			if (ke.getKeyChar() != java.awt.event.KeyEvent.CHAR_UNDEFINED &&
					ke.getKeyChar() != '\n' &&
					ke.getKeyChar() != '\t')
			{
				// changing is true only while change listeners run from a key release, so
				// isChanging lets them tell typing apart from a focus-loss commit.
				changing = true;
				fireChange();
				changing = false;
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	/** Handle direct key typed */
	@Override
	public void keyTyped(KeyEvent ke)
	{
		try
		{
			if (ke.getKeyChar() == '\n')
			{
				fireEnter();
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	/**
	 * When we want no select all
	 *
	 * @see #reselect()
	 */
	private boolean skipSelectAll;

	/**
	 * Place curser in box and select text
	 */
	@Override
	public void focusGained(FocusEvent fe)
	{
		try
		{
			// skipSelectAll is one-shot: set by reselect while the field is unfocused, it
			// suppresses one select-all and is then cleared.
			if (!skipSelectAll)
			{
				selectAll();
			}
			else
			{
				skipSelectAll = false;
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	@Override
	public void focusLost(FocusEvent fe)
	{
		try
		{
			if (isCommitOnFocusLost())
			{
				fireChange();
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	/**
	 * Commit on focus lost
	 */
	public void setCommitOnFocusLost(boolean commit)
	{
		commitOnFocusLost = commit;
	}

	/**
	 * Getter
	 *
	 * @return
	 *
	 * @see #setCommitOnFocusLost(boolean)
	 */
	public boolean isCommitOnFocusLost()
	{
		return commitOnFocusLost;
	}

	/**
	 * Setter
	 *
	 * @see #isUserEditable()
	 */
	public void setUserEditable(boolean editable)
	{
		this.userEditable = editable;
	}

	/**
	 * Getter
	 *
	 * @see #setUserEditable(boolean)
	 */
	public boolean isUserEditable()
	{
		return userEditable;
	}

	/**
	 * Reset
	 */
	public void reselect()
	{
		if (hasFocus())
		{
			// With focus, the selection collapses to the caret; without it, the next focusGained
			// is told to skip its select-all.
			setSelectionEnd(getCaretPosition());
			setSelectionStart(getCaretPosition());
		}
		else
		{
			skipSelectAll = true;
		}
	}

	/**
	 * A <code>null</code> value will hide the border.
	 *
	 * @param decor The hinder to apply.
	 */
	public void setPainter(Overlay decor)
	{
		painter = decor;
	}

	public Overlay getPainter()
	{
		return painter;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// The painter is drawn over the text and sized to the field in its own coordinates, origin
		// 0,0 rather than the bounds' x and y.
		if (painter != null)
		{
			Rectangle bounds = getBounds();
			painter.setBounds(0, 0, bounds.width, bounds.height);
			painter.paint(g);
		}
	}

	@Override
	public void setFont(Font font)
	{
		// ignoring application console or servlet application
		if (font == null)
			return;
		if (AppVersion.isConsoleOrServlet())
			return;

		// On the event thread the font is applied now, and the pending state is cleared even when
		// applying failed.
		if (ThreadSupport.isOnEventThread())
				{
			try
					{
				super.setFont(font);
					}
					catch (Throwable fallthru)
					{
						// A failure is reported once as caught and, when an earlier off-thread
						// call recorded its stack, again with that stack so the queuing caller
						// shows.
						ErrorReporter.report(fallthru, getClass(), "set this font in field [current stack trace]: " + font);
						if (fontStackTrace != null)
						{
							fallthru.setStackTrace(fontStackTrace);
							ErrorReporter.report(fallthru, getClass(), "set this font in field [before invokeLater stack trace]): " + font);
						}
					}
					this.pendingFont = null;
					fontStackTrace = null;
		}
		else
		{

			// Off the event thread the font is held as pending and the caller's stack kept;
			// FontApplier calls setFont again through ThreadSupport.invokeLater, and that call
			// applies it if it runs on the event thread.
			this.pendingFont = font;
			fontStackTrace = Thread.currentThread().getStackTrace();
			ThreadSupport.invokeLater(new FontApplier(this, font));
		}
	}

	/**
	 * Returns the pending font if one is set.
	 *
	 * @return Font
	 */
	@Override
	public Font getFont()
	{
		// While a font is pending, callers see it at once instead of the font still installed.
		return pendingFont == null ? super.getFont() : pendingFont;
	}

	/**
	 * Text from an off-thread setText; getText prefers it whenever it is non-null.
	 */
	volatile String pendingText ;
	/**
	 * Number of off-thread setText calls made so far.
	 */
	volatile int pendingTextCount = 0;
	StackTraceElement[] textStackTrace;

	@Override
	public synchronized void setText(String value)
	{
		if (ThreadSupport.isOnEventThread())
		{
			try
			{
				super.setText(value != null ? value : "") ;
			}
			catch (Throwable fallthru)
			{
				ErrorReporter.report(fallthru, getClass(), "set this text in field [current stack trace]: " + value);
				if (textStackTrace != null)
				{
					fallthru.setStackTrace(textStackTrace);
					ErrorReporter.report(fallthru, getClass(), "set this text in field [before invokeLater stack trace]: " + value);
				}

			}
		}
		else
		{
			// a future setText will override this
			this.pendingText = value;
			// Each off-thread call overwrites the pending text and stack, so with several queued
			// updates getText reports the latest; the count rises once per queued TextUpdateTask.
			textStackTrace = Thread.currentThread().getStackTrace();
			pendingTextCount ++;
			// request update on the EDT
			ThreadSupport.invokeLater(new TextUpdateTask(this, value));
		}

	}

	@Override
	public synchronized String getText()
	{
		// Synchronized like setText, so a read sees the pending text either before or after a
		// whole off-thread update.
		return pendingText == null ? super.getText() : pendingText;
	}

	private boolean changing = false;

	public boolean isChanging()
	{
		return changing ;
	}


}
