package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.LoggingNumberEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.contract.ProductContract;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

/**
    The OrderEditorPanel lets users type a size for an order.  It shows
    a simple number editor, or an {@link OrderQuantityPanel} when the
    contract of the order has a quantity factor above one.
*/
public class OrderEditorPanel extends TransparentPanel
{
		private LoggingNumberEditor simpleEditor;
		private OrderQuantityPanel completeEditor;
		/**
		 * This is always either simpleEditor or completeEditor. It is the only child added to the
		 * panel, and the getters read from it.
		 */
		private ComponentPanel activeEditor;
		private Contract order;
			///
			/// Creates the editor with the complete layout.
			///
			/// @param label the key passed to both editors
			/// @param item the contract of the order, may be {@code null}
			/// @param mode whether an order is placed or replaced
			///
		public OrderEditorPanel (String label, final int x, final int y, final int w, final int h, final Contract item, final OrderMode mode)
				{ this(label, x, y, w, h, item, mode, CompletionMode.COMPLETE); }
			///
			/// Creates both editors and shows the complete one when the
			/// contract has a quantity factor above one.
			///
			/// @param key the key passed to both editors
			/// @param order the contract of the order, may be {@code null}
			/// @param mode whether an order is placed or replaced
			/// @param style the layout of the complete editor
			///
		public OrderEditorPanel (String key, final int x, final int y, final int w, final int h, Contract order, final OrderMode mode, final CompletionMode style)
				{
				simpleEditor = new LoggingNumberEditor(key, x, y, w, h);
				
				// A null or non-product contract gives a null product. The complete editor is
				// still built, but the simple one is shown.
				final ProductContract product = (order != null && order instanceof ProductContract) ? (ProductContract)order : null;
				final OrderMode2 panelMode = (mode == OrderMode.PLACE_ORDER) ? OrderMode2.PLACE_ORDER : OrderMode2.REPLACE_ORDER;
				final LayoutStyle layout = (style == CompletionMode.SIMPLIFIED) ? LayoutStyle.SIMPLIFIED : LayoutStyle.COMPLETE;
				
				// Both editors are built up front, so rebuildEditor only switches between them;
				// destroy releases both.
				completeEditor = new OrderQuantityPanel(key, x, y, w, h, product, panelMode, layout);
				
				// determine if the element represents a complex product
				activeEditor = simpleEditor;
				
				if (product != null)
					{
					// A factor above one selects the complete editor. A factor of one or less
					// keeps the simple one.
					final int factor = OrderEntryUtilities.getQuantityFactor(product);
					
					if (factor > 1)
						activeEditor = completeEditor;
					}

				setLayout(new BorderLayout());
				add(activeEditor, BorderLayout.CENTER);
				}
			@Override
			public void destroy() // DESTRUCTOR
				{
				// This guard stops a second call from destroying the editors again.
				if (canClose()) return;
				
				completeEditor.destroy();
				simpleEditor.destroy();
				
				super.destroy();
				}
			///
			/// @return the key of the simple editor
			///
		public String getLogPrefix()
				{ return simpleEditor.getEditorName(); }
			///
			/// Stores the order and schedules a rebuild of the editor.
			///
			/// @param order the order to edit
			///
		public void setOrder (Contract order)
				{ this.order = order; CVS.util.SwingUtils.invokeNowOrLater(new EditorRebuildTask(this)); }
			/**
			 * Runs through EditorRebuildTask. A null or non-product order selects the simple
			 * editor. The complete editor's instrument changes only for a product order; otherwise
			 * it keeps the previous one.
			 */
			final void rebuildEditor ()
				{
				try {
				// determine if the incoming value represents a complex product
				TransparentPanel qty = simpleEditor;
				
				if (order != null && order instanceof ProductContract)
					{
					final ProductContract product = (ProductContract)order;
					final int factor = OrderEntryUtilities.getQuantityFactor(product);
					
					// a factor above one needs the complete editor
					if (factor > 1)
						qty = completeEditor;
				
					completeEditor.setInstrument(product);
					}

				// make sure that the quantity editor has actually changed
				if (qty == activeEditor) return;
				
				// Replaces the single child, so only one editor is ever inside the panel.
				removeAll(); activeEditor = qty;
				setLayout(new BorderLayout());
				add(qty, BorderLayout.CENTER);
				}
			catch (Throwable e) { ErrorReporter.report(e, getClass(), "QTY - rebuild editor for: " + order); }
			}
		/**
		 * The editors may still be null if this runs before the constructor has assigned them.
		 */
		@Override
		public void setFont (final Font font)
				{ super.setFont(font); if (simpleEditor != null) simpleEditor.setFont(font); if (completeEditor != null) completeEditor.setFont(font); }
			/// returns the height to use for laying out this component, as
			/// supplied by the currently active editor component
			///
			/// @return the appropriate height for the panel
			///
		public int getPreferredHeight()
				{
				// Each editor reports height its own way: preferred size for the simple one, field
				// height for the complete one.
				if (activeEditor == simpleEditor)
					return simpleEditor.getPreferredSize().height;
				else
					return completeEditor.getFieldHeight();
				}
			///
			/// Sets the label width of both editors.
			///
			/// @param width the label width
			///
		public void setLabelWidth (final int width)
				{
				simpleEditor.setWidth2(width);
				// The complete editor takes this width as its field width, not a label width.
				completeEditor.setFieldWidth(width);
				}
			/// returns the width to use for laying out this component, as
			/// supplied by the currently active editor component
			///
			/// @return the appropriate width for the panel
			///
		public int getPreferredWidth()
				{
				if (activeEditor == simpleEditor)
					return simpleEditor.getPreferredSize().width;
				else
					return completeEditor.getPreferredWidth();
				}
			///
			/// Passes the field size to both editors.
			///
			/// @param size the field size
			///
		public void setFieldWidth (final int size)
				{
				simpleEditor.setHeight2(size);
				// The complete editor takes this size as its field height.
				completeEditor.setFieldHeight(size);
				}
			///
			/// Returns the quantity shown by the active editor.
			///
			/// @return the quantity of the editor
			///
		public int getRowHeight()
				{
				// The complete editor reports its scaled quantity; the simple one reports its
				// plain value.
				if (activeEditor == completeEditor)
					return completeEditor.getScaledQuantity();
				else
					return simpleEditor.getValue();
				}
			///
			/// Sets the quantity on each editor that does not show it yet.
			///
			/// @param value the quantity
			///
		public void setRowHeight (final int value)
				{
				// Both editors are kept in step, whichever is active, so a later switch shows the
				// same quantity. An editor that already matches is not written.
				if (simpleEditor.getValue() != value) simpleEditor.setValue(value);
				if (completeEditor.getScaledQuantity() != value) completeEditor.setQuantity(value);
				}
			///
			/// Sets the range of both editors.
			///
			/// @param r the first range value
			/// @param c the second range value
			///
		public void setPadding (final int r, final int c)
				{
				// Both editors get the same range, so switching editors keeps the limits.
				simpleEditor.setRange(r, c);
				completeEditor.setRange(r, c);
				}
			///
			/// Sets the increment of both editors.
			///
			/// @param value the increment
			///
		public void setIndent (final int value)
				{
				simpleEditor.setStep(value);
				// The increment becomes the lot size on the complete editor.
				completeEditor.setLotSize(value);
				}
			///
			/// Returns the increment of the active editor.
			///
			/// @return the increment
			///
		public int getIndent ()
				{
				if (activeEditor == completeEditor)
					return completeEditor.getLotSize();
				else
					return simpleEditor.getStep();
				}
			///
			/// Registers the listener with both editors.
			///
			/// @param style the listener
			///
		public void setBorderStyle (final StringActionListener style)
				{
				// Listeners go on both editors so they keep firing after rebuildEditor switches
				// the active one.
				simpleEditor.addListener(style);
				completeEditor.addListener(style);
				}
			///
			/// Unregisters the listener from both editors.
			///
			/// @param title the listener
			///
		public void setTitleStyle (final StringActionListener title)
				{
				simpleEditor.removeListener(title);
				completeEditor.removeListener(title);
				}
			///
			/// Registers the listener with both editors.
			///
			/// @param style the listener
			///
		public void setTextStyle (final StartStopListener style)
				{
				simpleEditor.addEnterEscapeListener(style);
				completeEditor.addFieldListener(style);
				}
			///
			/// Unregisters the listener from both editors.
			///
			/// @param style the listener
			///
		public void setLabelStyle (final StartStopListener style)
				{
				simpleEditor.removeEnterEscapeListener(style);
				completeEditor.removeFieldListener(style);
				}
		/// Listener registration under the names the panels call; the bodies stand above.
		public void addActionListener (final StringActionListener l) { setBorderStyle(l); }
		public void removeActionListener (final StringActionListener l) { setTitleStyle(l); }
		public void addStartStopListener (final StartStopListener l) { setTextStyle(l); }
		public void removeStartStopListener (final StartStopListener l) { setLabelStyle(l); }
		/// The quantity and the contract under the names the panels call.
		public int getQuantity () { return getRowHeight(); }
		public void setQuantity (final int value) { setRowHeight(value); }
		public void setContract (final Contract contract) { setOrder(contract); }
		/// Sizes, quantity and logging under the names the cancel/replace previews call.
		public int getRequiredWidth () { return getPreferredWidth(); }
		public int getEditorHeight () { return getPreferredHeight(); }
		public int getFieldHeight () { return getPreferredHeight(); }
		public void setEditorHeight (final int height) { setFieldWidth(height); }
		public void setFieldHeight (final int height) { setFieldWidth(height); }
		public void setEditorWidth (final int width) { setLabelWidth(width); }
		public void updateQuantity (final int value) { setRowHeight(value); }
		public void attachLogger (String key, final LogManager log, String keyword) { setValue(key, log, keyword); }
		/// Width and height in one call (setLabelWidth sizes the width, setFieldWidth the height).
		public void setFieldSize (final int width, final int height) { setLabelWidth(width); setFieldWidth(height); }
			///
			/// Shows or hides the step buttons of the simple editor; the complete editor keeps its
			/// own.
			///
			/// @param visible whether the buttons show
			///
		public void setIncrementButtonsVisible (final boolean visible)
				{
				simpleEditor.getIncreaseButton().setVisible(visible);
				simpleEditor.getDecreaseButton().setVisible(visible);
				simpleEditor.revalidate();
				}
			///
			/// Sets whether both editors accept input.
			///
			/// @param enab whether the editors are editable
			///
		public void setEditable (final boolean enab)
				{
				simpleEditor.setFieldEditable(enab);
				completeEditor.setEditable(enab);
				}
			///
			/// Enables logging on both editors.
			///
			/// @param key the logging key
			/// @param log the log manager
			/// @param keyword the logging keyword
			///
		public void setValue (String key, final LogManager log, String keyword)
				{
				simpleEditor.enableLogging(key, log, keyword, (byte)(0), (byte)(1));
				completeEditor.onMessage(key, log, keyword);
				}
			///
			/// Sets the text color of both editors.
			///
			/// @param color the text color
			///
		public void setTextColor (final Color color)
				{
				simpleEditor.getFieldComponent().setForeground(color);
				completeEditor.setFieldForeground(color);
				}
			///
			/// Returns the field background color of the active editor.
			///
			/// @return the background color
			///
		public Color getTextColor()
				{
				// This reads the field background, while setTextColor writes the foreground.
				if (activeEditor == completeEditor)
					return completeEditor.getFieldBackground();
				else
					return simpleEditor.getFieldComponent().getBackground();
				}

			//** Component
			///
			/// Enables or disables this panel and both editors.
			///
		@Override
		public void setEnabled (final boolean v)
			{
			// The editors may still be null if this runs before the constructor has assigned them.
			super.setEnabled(v);

			if (simpleEditor != null)
				simpleEditor.setEnabled(v);
			if (completeEditor != null)
				completeEditor.setEnabled(v);
			}
		@Override
		public boolean isEnabled ()
			{ return super.isEnabled(); }
			
			///
			/// Gives the focus to the active editor, if any.
			///
		@Override
		public void requestFocus()
				{
				// Copies the field once so the null check and the call use the same editor.
				final ComponentPanel post = activeEditor;
				
				if (post != null)
					post.requestFocus();
				else super.requestFocus();
				}
		@Override
		public boolean hasFocus ()
				{
				final ComponentPanel post = activeEditor;

				if (post != null)
					return post.hasFocus();
				else return super.hasFocus();
				}
}
