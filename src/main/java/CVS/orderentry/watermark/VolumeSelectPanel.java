/*
 * Panel with a caption and three radio buttons that keeps the VolumeModel mode and the button
 * selection in step both ways. A user click reaches actionPerformed, which writes the selected
 * button's kind into the model. A model change reaches onModeChanged, which selects the matching
 * button. Both directions compare before setting, so a change made on one side does not bounce
 * back again.
 */
package CVS.orderentry.watermark;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.awt.GridLayout;

class VolumeSelectPanel extends ComponentPanel implements StringActionListener, ModeListener
{
	private VolumeModel model;

	private RadioButton settlementsButton;
	private RadioButton lastsButton;
	private RadioButton bidsAsksButton;

	public VolumeSelectPanel(final VolumeModel p_model)
	{
		super();
		model = p_model;
		model.addListener(this);

		settlementsButton = new RadioButton("st", Messages.getMessage("General", "id_wi_vol_st"));
		lastsButton = new RadioButton("ls", Messages.getMessage("General", "id_wi_vol_ls"));
		bidsAsksButton = new RadioButton("ba", Messages.getMessage("General", "id_wi_vol_ba"));

		RadioGroup group = new RadioGroup();
		group.addRadio(settlementsButton);
		group.addRadio(lastsButton);
		group.addRadio(bidsAsksButton);

		// VolumeModel starts at BIDS_ASKS and its setMode ignores null, so the mode read here is
		// not null and the switch cannot throw.
		SeriesKind mode = model.getMode();
		switch (mode)
		{
		case SETTLEMENTS:
			settlementsButton.setSelected(true);
			break;

		case LASTS:
			lastsButton.setSelected(true);
			break;

		case BIDS_ASKS:
			bidsAsksButton.setSelected(true);
			break;
		}

		// Action listeners are added only after the initial selection, so setting that selection
		// cannot reach actionPerformed.
		settlementsButton.addActionListener(this);
		lastsButton.addActionListener(this);
		bidsAsksButton.addActionListener(this);

		buildLayout();
	}

	/** Disposes the panel and detaches it from the model. */
	@Override
	public void destroy()
	{
		// The rest runs only when canClose() returns false. It detaches the buttons and the model
		// listener, so the model no longer calls this panel.
		if (canClose()) return;

		settlementsButton.removeActionListener(this);
		lastsButton.removeActionListener(this);
		bidsAsksButton.removeActionListener(this);

		if (model != null)
		{
			model.removeListener(this);
			model = null;
		}

		super.destroy();
	}

	/** Builds the panel UI. */
	private void buildLayout()
	{
		AutoSizeLabel lab = new AutoSizeLabel(Messages.getMessage("General", "id_wi_for_vol_use") + ":");

		// Four rows in one column: the caption, then the three buttons in the order they were
		// created.
		setLayout(new GridLayout(4, 1));
		add(lab);
		add(settlementsButton);
		add(lastsButton);
		add(bidsAsksButton);
	}

	@Override
	public void onModeChanged()
	{
		// destroy clears model, so a null copy means the panel is gone and the call is ignored.
		VolumeModel temp = model;
		if (temp == null) return;

		SeriesKind mode = temp.getMode();

		switch (mode)
		{
		case SETTLEMENTS:
			if (!settlementsButton.isSelected()) settlementsButton.setSelected(true);
			break;

		case LASTS:
			if (!lastsButton.isSelected()) lastsButton.setSelected(true);
			break;

		case BIDS_ASKS:
			if (!bidsAsksButton.isSelected()) bidsAsksButton.setSelected(true);
			break;
		}
	}

	@Override
	public void actionPerformed(String p_command)
	{
		VolumeModel temp = model;
		if (temp == null) return;

		if (settlementsButton.isSelected())
		{
			if (temp.getMode() != SeriesKind.SETTLEMENTS) temp.setMode(SeriesKind.SETTLEMENTS);
		}
		else if (lastsButton.isSelected())
		{
			if (temp.getMode() != SeriesKind.LASTS) temp.setMode(SeriesKind.LASTS);
		}
		else if (bidsAsksButton.isSelected())
		{
			if (temp.getMode() != SeriesKind.BIDS_ASKS) temp.setMode(SeriesKind.BIDS_ASKS);
		}
	}

	@Override
	public void setEnabled(boolean p_enabled)
	{
		super.setEnabled(p_enabled);
		// The null checks let this override run while the buttons are still unset.
		if (settlementsButton != null) settlementsButton.setEnabled(p_enabled);
		if (lastsButton != null) lastsButton.setEnabled(p_enabled);
		if (bidsAsksButton != null) bidsAsksButton.setEnabled(p_enabled);
	}
}
