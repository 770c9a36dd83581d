/*
 * Lists algorithm definitions with New, Edit and Remove buttons and forwards user actions to an
 * AlgoActions callback. The algos vector is the backing data. After each change the whole vector
 * is handed to the SelectList again, and selected list indexes map straight back to vector
 * indexes. Button presses arrive here as action command strings. A removal is applied to the
 * vector only after the callback confirms it.
 */
package CVS.algo.ui.manager;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.K.algo.NamedAlgoBlock;
import CVS.tabs.SelectList;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * This class is responsible for listing the algorithms defined in the
 *	connection manager.
 */
public class AlgoListPanel extends ComponentPanel
				implements StringActionListener {
	/////////////////////////////////////////////////////////////
	//// Instance Members
	/////////////////////////////////////////////////////////////
  SelectList algoList;
	/**
	 * Holds NamedAlgoBlock values in display order, so list index i refers to vector element i.
	 */
	private Vector algos;
	private ComponentButton newButton, editButton, removeButton;
	/**
	 * May be null; every call through it is guarded, and in that case nothing is ever removed.
	 */
	private AlgoActions actions;

	/////////////////////////////////////////////////////////////
	//// Constructors
	/////////////////////////////////////////////////////////////
  public AlgoListPanel(AlgoActions callback){
  	actions = callback;
  	initComponents();
  	layoutComponents();
  }

	/////////////////////////////////////////////////////////////
	//// Life Cycle
	/////////////////////////////////////////////////////////////
  @Override
  public void destroy(){
  	if(canClose())
  		return;

  	newButton.removeFireListener(this);
  	newButton.dispose();
  	editButton.removeFireListener(this);
  	editButton.dispose();
  	removeButton.removeFireListener(this);
  	removeButton.dispose();
  	algoList.dispose();
  	super.destroy();
  }

  private void initComponents(){
  	algos = new Vector(3);
  	algoList = new SelectList("AlgoList");
  	algoList.setCellRenderer(new AlgoCellRenderer(this));
  	algoList.setBorder(BorderFactory.createEtchedBorder());
		algoList.addListSelectionListener(new AlgoListSelectionHandler(this));

		// actionPerformed tests for these same strings, so renaming a button's command needs the
		// matching change there.
		newButton = new ComponentButton("action_new_algo");
		newButton.setText("New");
		newButton.addFireListener(this);

		editButton = new ComponentButton("action_edit_algo");
		editButton.setText("Edit");
		editButton.addFireListener(this);

		removeButton = new ComponentButton("action_remove_algo");
		removeButton.setText("Remove");
		removeButton.addFireListener(this);
  }

  private void layoutComponents(){
		ComponentPanel buttonPanel = new ComponentPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(newButton);
		buttonPanel.add(editButton);
		buttonPanel.add(removeButton);

		ComponentPanel southPanel = new ComponentPanel();
		southPanel.setLayout(new BorderLayout());
		southPanel.add(buttonPanel, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(algoList, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
		setBorder(BorderFactory.createTitledBorder("Algorithms"));
  }

  /**
  	 * A convenience method used to add algorithms to the list. The parameter
  	 * 	comes from the connection manager.
  	 */
  public void addAlgo(NamedAlgoBlock algo){
    // There is no duplicate check, so the same block added twice is listed twice; entries must be
    // non-null and have a name, as AlgoCellRenderer requires.
    algos.add(algo);
    refreshList();
  }

  private void refreshList(){
    if(algos == null)
      return;
	  algoList.setListData(algos);
  }

  public NamedAlgoBlock getSelectedAlgo(){
    if(algoList == null)
      return null;

		NamedAlgoBlock algo = null;
    int index = algoList.getSelectedIndex();
    // An index of -1 means no selection, so null is returned; otherwise an index of 2, for
    // example, gives algos.elementAt(2).
    if(index != -1){
    	algo = (NamedAlgoBlock)algos.elementAt(index);
    }
    return algo;
  }

	/////////////////////////////////////////////////////////////
	//// StringActionListener
	/////////////////////////////////////////////////////////////
	@Override
	public void actionPerformed(String actionCommand){
		// Null and unrecognised commands are ignored.
		if(actionCommand == null)
			return;

		if(actionCommand.equals("action_new_algo")){
			if(actions != null) actions.onNew();
		}

		else if(actionCommand.equals("action_edit_algo")){
			// onEdit receives null when nothing is selected.
			if(actions != null) actions.onEdit(getSelectedAlgo());
		}

		else if(actionCommand.equals("action_remove_algo")){
			boolean status = false;
			if(actions != null)
				status = actions.onRemove(getSelectedAlgo());

			// The selected index is read again after onRemove returns, so the selection must still
			// mark the confirmed entry; with AlgoManager as the callback, an empty selection
			// yields false, so this branch is not reached with index -1.
			if(status){
				algos.remove(algoList.getSelectedIndex());
				refreshList();
			}
		}
	}

	void onSelectionChanged(int index){
		// An index of -1 is ignored, and the result of isValidAlgo is discarded.
		if(index == -1)
			return;

		if(actions != null)
			actions.isValidAlgo(getSelectedAlgo());
	}
}
