/*
 * Builds the pie chart settings editor: a title and type row above a live preview on the left, the
 * slice list with Load and Save buttons in the middle, and the sort panel and slice editor on the
 * right. The child panels are all given the same PieChart settings object and PieChartControl
 * listener. Slice callbacks (added, removed, selected) push that shared model back into the
 * preview and slice editor. The constructor must create children and buttons before laying them
 * out, and commitSettings runs before applyTo or Save so the title field and slice list reach the
 * model first.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.chart.view.ChartType;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.Slice;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.i18n.Messages;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.Border;

class PieSettingsEditor extends ComponentPanel implements StringActionListener {

    /**
     * The model shared with the child panels; setSettings swaps it and hands the new object to the
     * preview, title, slice list and sort panels, but not to the slice editor.
     */
    private PieChart settings;
    private PieTitlePanel titlePanel;
    private PieChartPreview previewPanel;
    private SliceListPanel sliceListPanel;
    private SliceEditorPanel sliceEditorPanel;
	private SortPanel hintPanel;
    private ComponentPanel buttonPanel;

    private ComponentButton loadButton;
    private ComponentButton saveButton;
    private TemplateRegistry templateRepository;
    /**
     * Told when the OK state or the editor size should change.
     */
    private PieChartControl listener;

	public PieSettingsEditor(TemplateRegistry templateRepository, PieChart settings, FeedSource feedSource, PieChartControl listener) {

		this.templateRepository = templateRepository;
		this.settings = settings;
        this.listener = listener;
        initComponents(feedSource, listener);
        layoutComponents();
	}


    @Override
    public void destroy() {

  		// Teardown runs only when canClose() returns false; children are destroyed and nulled, so
  		// the later null-guarded methods return without acting.
  		if (canClose()) {

  			return;
  		}

  		super.destroy();

  		this.settings = null;
  		if (this.titlePanel != null) {

			titlePanel.destroy();
  			this.titlePanel = null;
  		}
  		if (this.previewPanel != null) {

			previewPanel.destroy();
  			this.previewPanel = null;
  		}
  		if (this.sliceListPanel != null) {

  			sliceListPanel.destroy();
  			this.sliceListPanel = null;
  		}
  		if (this.sliceEditorPanel != null) {

  			sliceEditorPanel.destroy();
  			this.sliceEditorPanel = null;
  		}
  		if (this.hintPanel != null) {

  			hintPanel.cleanUp();
  			this.hintPanel = null;
  		}
  		if (this.buttonPanel != null) {

  			buttonPanel.destroy();
  			this.buttonPanel = null;
  		}
  		if (this.loadButton != null) {

  			loadButton.dispose();
  			this.loadButton = null;
  		}
  		if (this.saveButton != null) {

  			saveButton.dispose();
  			this.saveButton = null;
  		}
  		this.templateRepository = null;
  		this.listener = null;
  	}

    private void initComponents(FeedSource feedSource, PieChartControl listener) {

		this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		this.titlePanel = new PieTitlePanel(this.settings, listener);
		this.sliceListPanel = new SliceListPanel(this.settings, feedSource, listener);
		this.previewPanel = new PieChartPreview(this.settings, listener);

		// Slice 0 is selected in the preview before the list, sort panel and editor exist.
		this.previewPanel.selectSlice(0);

		this.hintPanel = new SortPanel(this.settings);

		this.sliceEditorPanel = new SliceEditorPanel(feedSource, listener);
		// The buttons must exist before layoutComponents, whose createButtonRow adds them.
		this.createButtons();

		// Runs last because it may touch saveButton, hintPanel and sliceEditorPanel through
		// updateButtons.
		syncSliceSelection();
	}

	private void syncSliceSelection() {

		// Only the first entry is looked at; a null there counts as no slice, so updateButtons(-1)
		// disables save, sort and editor controls.
		Slice slice = (Slice) settings.getSliceList().get(0);
		if (slice == null) {

			this.updateButtons(-1);
		} else {

			sliceEditorPanel.setSlice(slice);
		}
	}


	private void createButtons() {

		// The constructor string is the literal actionPerformed compares against; setText shows
		// the localized label instead.
		this.loadButton = new ComponentButton("Load");
		this.loadButton.setText(Messages.getMessage("General", "Load"));
		this.loadButton.addFireListener(this);

		this.saveButton = new ComponentButton("Save");
		this.saveButton.setText(Messages.getMessage("General", "Save"));
		this.saveButton.addFireListener(this);

		this.sizeButtons();
	}

	private void sizeButtons() {

		// Both buttons get one width: the wider localized label plus 60 px. For labels of 28 and
		// 32 px the width is 92, and the height is the font height plus 10.
		FontMetrics fm = this.getFontMetrics(this.getFont());
		int labelsWidth = Math.max(
				fm.stringWidth(Messages.getMessage("General", "Load")),
				fm.stringWidth(Messages.getMessage("General", "Save"))
 		);
		int labelWidth = labelsWidth + 60;

		int height = fm.getHeight() + 10;
		this.loadButton.setFixedSize(labelWidth, height);
		this.saveButton.setFixedSize(labelWidth, height);
	}

	private void layoutComponents() {

		// BorderLayout puts the title row on top and lets the preview take the rest of the left
		// column.
		ComponentPanel c = new ComponentPanel();
		c.setLayout(new BorderLayout());
		c.add(titlePanel, BorderLayout.NORTH);
		c.add(previewPanel, BorderLayout.CENTER);

		ComponentPanel rightPanel = new ComponentPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.PAGE_AXIS));

		rightPanel.add(this.hintPanel);
		rightPanel.add(Box.createVerticalStrut(10));
		rightPanel.add(this.sliceEditorPanel);

		ComponentPanel sliceListContainer = new ComponentPanel();
		sliceListContainer.setLayout(new BoxLayout(sliceListContainer, BoxLayout.PAGE_AXIS));

		TitledBorder3 tb = new TitledBorder3(Messages.getMessage("General", "id_slices"));
		sliceListContainer.setBorder(tb);

		sliceListContainer.add(this.sliceListPanel);
		// The glue pushes the button row to the bottom of the slice column.
		sliceListContainer.add(Box.createVerticalGlue());
		this.createButtonRow();
		sliceListContainer.add(buttonPanel);

		// Three columns side by side, split by 10 px gaps.
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		this.add(c);
		this.add(Box.createHorizontalStrut(10));
		this.add(sliceListContainer);
		this.add(Box.createHorizontalStrut(10));
		this.add(rightPanel);
	}

	private void createButtonRow() {

		this.buttonPanel = new ComponentPanel();
		this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, BoxLayout.LINE_AXIS));
		// A 10 px top gap; glue on both sides centres the two buttons.
		Border tb = BorderFactory.createEmptyBorder(10, 0, 0, 0);
		this.buttonPanel.setBorder(tb);

		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(loadButton);
		buttonPanel.add(Box.createHorizontalStrut(10));
		buttonPanel.add(saveButton);
		buttonPanel.add(Box.createHorizontalGlue());
	}

	/**
	 * A null source is ignored and the current settings stay; errors are reported rather than
	 * thrown.
	 */
	public void setSettings(PieChart src) {

		try {

			if (src == null) {

				return;
			}
			this.settings = src;

			this.previewPanel.setChartData(this.settings);
			this.titlePanel.setSettings(this.settings);

			this.sliceListPanel.setSettings(this.settings);
			this.hintPanel.setSortSetting(this.settings);
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pies settings editor - Change settings"
			);
		}
	}

	/**
	 * Copies the title field into the model and has the slice list write its state back, so copies
	 * and saves see the latest edits.
	 */
	private void commitSettings() {

		try {

			String title = this.titlePanel.getTitle();
			this.settings.setTitle(title);

			this.sliceListPanel.syncModel();
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pies settings editor - Update settings"
			);
		}
	}

	/**
	 * Commits pending edits, then copies the edited settings into dst; a null dst does nothing.
	 */
	public void applyTo(PieChart dst) {

		if (dst == null) {

			return;
		}

		this.commitSettings();

		dst.copyFrom(this.settings);
	}

	/**
	 * Hands the editor's full height and the title row's width to the preview's moveSlice.
	 */
	public void refreshPreviewSize() {

		try {

			int previewHeight = this.getHeight();
			int pieWidth = this.titlePanel.getWidth();

			this.previewPanel.moveSlice(pieWidth, previewHeight);
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pies settings editor - Update chart preview size"
			);
		}
	}

	@Override
	public void actionPerformed(String command) {

		// Commands are matched exactly; any other string is ignored.
		if (command.equals("Load")) {

			this.showLoadDialog();
		} else if (command.equals("Save")) {

			this.showSaveDialog();
		}
	}

	private void showLoadDialog() {

		try {

			TemplateLoadDialog dialog = new TemplateLoadDialog(this.templateRepository);
			dialog.setTitle(Messages.getMessage("OrderEntry", "Templates"));
			dialog.showPopupOnTop(this, true);
			// Only a confirmed choice replaces the settings; the dialog is destroyed either way.
			if (dialog.isConfirmed()) {

				PieChart template = dialog.getSelectedTemplate();
				this.setSettings(template);

				// Index 0 enables save, sort buttons and editor controls, and the listener's OK is
				// turned on.
				this.updateButtons(0);
				this.listener.setOkEnabled(true);
			}

			dialog.destroy();
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pies settings editor - Show load template dialog"
			);
		}
	}

	private void showSaveDialog() {

		try {

			// Committed first so the dialog copies the current title and slices.
			this.commitSettings();

			SaveTemplateDialog dialog = new SaveTemplateDialog(settings, templateRepository);
			dialog.setTitle(Messages.getMessage("General", "id_save_as_a_template"));
			dialog.showPopupOnTop(this, true);

			dialog.destroy();
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pies settings editor - Show save template dialog"
			);
		}
	}

	public void enableSave() {

		if (saveButton != null) {

			saveButton.setEnabled(true);
		}
	}

	public void disableSave() {

		if (saveButton != null) {

			saveButton.setEnabled(false);
		}
	}


	/**
	 * i is the index selected after removal; a negative value disables the controls through
	 * updateButtons.
	 */
	public void onSliceRemoved(int i) {

		try {

			this.updateButtons(i);

			previewPanel.setChartData(this.settings);
			previewPanel.selectSlice(i);
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pie SettingsEditor - Slice removed"
			);
		}
	}

	public void onSliceAdded(int i) {

		try {

			this.updateButtons(i);

			previewPanel.setChartData(this.settings);
			previewPanel.selectSlice(i);

			// The slice at the new index is loaded into the editor after the preview is redrawn.
			Slice slice = (Slice) settings.getSliceList().get(i);
			this.sliceEditorPanel.setSlice(slice);
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pie SettingsEditor - Slice added"
			);
		}
	}

	// A negative index means there is no slice to edit.
	private void updateButtons(int i) {

		// After destroy any of these may be null, and the call then does nothing.
		if (saveButton == null || hintPanel == null || sliceEditorPanel == null) {

			return;
		}

		if (i < 0) {

			saveButton.setEnabled(false);
			hintPanel.disableButtons();
			sliceEditorPanel.disableControls();
		} else {

			saveButton.setEnabled(true);
			hintPanel.enableButtons();
			sliceEditorPanel.enableControls();
		}
	}


	public void reloadSlices() {

		if (sliceListPanel == null) {

			return;
		}
		sliceListPanel.refreshSelected();
	}


	/**
	 * Loads the slice into the editor, then redraws the preview and marks the same index there.
	 */
	public void onSliceSelected(int index) {

		try {

			Slice slice = (Slice) settings.getSliceList().get(index);
			this.sliceEditorPanel.setSlice(slice);
			previewPanel.setChartData(this.settings);
			previewPanel.selectSlice(index);
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pie SettingsEditor - Slice selection changed"
			);
		}
	}


	public void onTypeChanged(ChartType type) {

		if (previewPanel == null || sliceListPanel == null || sliceEditorPanel == null) {

			return;
		}
		// The preview switches type first; the list and editor then repaint for it.
		previewPanel.setChartType(type);
		sliceListPanel.repaintList();
		sliceEditorPanel.refresh();
	}


	public void selectSlice(int i) {

		if (sliceListPanel == null || settings == null || sliceEditorPanel == null) {

			return;
		}
		// Selects in the list and loads the editor, but leaves the preview as it is.
		sliceListPanel.selectIndex(i);

		Slice slice = (Slice) settings.getSliceList().get(i);
		this.sliceEditorPanel.setSlice(slice);
	}


	/**
	 * True only when the slice list panel reports an empty list; false after destroy.
	 */
	public boolean canAddSlice() {

		if (sliceListPanel == null) {

			return false;
		}
		return this.sliceListPanel.isListEmpty();
	}


	void removeSelectedSlice() {

		if (sliceEditorPanel == null || sliceListPanel == null) {

			return;
		}
		// Sets the slice list cell size to the slice editor's combo width.
		int width = this.sliceEditorPanel.getComboWidth();
		this.sliceListPanel.setCellSize(width);
	}


	@Override
	protected void onRightClick() {

		// After destroy the listener is null and right clicks are ignored; otherwise the listener
		// is asked to update size.
		if (listener == null) {

			return;
		}
		super.onRightClick();
		listener.updateSize();
	}
}
