/*
 * Popup content for managing algorithm definitions, with an EditorPanel in the center and an
 * AlgoListPanel on the east side. On construction it loads every definition from the AlgoEngine
 * connection manager into the list. As the list's AlgoActions, it creates new definitions and
 * removes one after the user confirms. Instances come from the AlgoFactory through getInstance.
 */
package CVS.algo.ui.manager;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.YesNoCancelWindow;
import CVS.K.algo.AlgoEngine;
import CVS.K.algo.NamedAlgoBlock;
import CVS.algo.ui.editor.EditorPanel;
import CVS.collections.ObjectListView;

import java.awt.BorderLayout;

public class AlgoManager extends PopupContent
				implements AlgoActions {
	/**
	 * Use the factory instead of creating an instance directly!
	 */
	private static AlgoFactory factory = new AlgoFactory();

	public static AlgoManager getInstance(){
		// The constructor is package-private, so code outside this package obtains the manager
		// through this factory.
		return (AlgoManager)factory.getOrCreate();
	}
	/////////////////////////////////////////////////////////////
	//// Instance Members
	/////////////////////////////////////////////////////////////
	private AlgoListPanel algoList;
	private EditorPanel editorPanel;
	/////////////////////////////////////////////////////////////
	//// Constructor
	/////////////////////////////////////////////////////////////
	AlgoManager(){
		setTitle("Algo Management");
		// initAlgoList must run first, because layoutPanels adds the two panels it creates.
		initAlgoList();
		layoutPanels();
	}

	private void initAlgoList(){
		AlgoEngine ae = AlgoEngine.getInstance();
		algoList = new AlgoListPanel(this);
		ObjectListView algos = ae.getConnectionManager().getDefinitions();
		// Definitions are added in the connection manager's order, and each addition refreshes the
		// list.
		for (int i = 0; i < algos.size(); i++) {
		  NamedAlgoBlock algo = (NamedAlgoBlock)algos.get(i);
			algoList.addAlgo(algo);

		}

		editorPanel = new EditorPanel();
	}

	private void layoutPanels(){
		setLayout(new BorderLayout());
		add(editorPanel, BorderLayout.CENTER);
		add(algoList, BorderLayout.EAST);
	}

	/////////////////////////////////////////////////////////////
	//// AlgoActions
	/////////////////////////////////////////////////////////////
	@Override
	public void onNew(){
		// Create a new algo definition and display it
		AlgoEngine ae = AlgoEngine.getInstance();
		NamedAlgoBlock algo = ae.getConnectionManager().createDefinition();
		// Nothing is added when the connection manager fails to create the definition.
		if (algo != null) algoList.addAlgo(algo);
	}

	@Override
	public void onEdit(NamedAlgoBlock algo){

	}

	@Override
	public boolean onRemove(NamedAlgoBlock algo){
		boolean status = false;

		// AlgoListPanel passes null when nothing is selected; the user is warned, and returning
		// false leaves the list unchanged.
		if(algo  == null){
			new MessageWindow(
						"Select an algorithm from the list first!",
						true, MessageWindow.warningLevel).buildContent(this, true);
			return status;
		}

		YesNoCancelWindow prompt = new YesNoCancelWindow(
				String.format(
					"Are you sure you want to remove algorithm definition '%s'?", algo.getName()));
		prompt.setTitle("Confirmation");
		prompt.buildContent(this, true);
		// isYes is read as soon as buildContent returns, so the answer must be set by then; true
		// tells AlgoListPanel to drop the entry once the definition has been released.
		if(prompt.isYes()){
			AlgoEngine.getInstance().getConnectionManager().releaseDefinition(algo);
			status = true;
		}
		return status;
	}

	@Override
	public boolean isValidAlgo(NamedAlgoBlock algo){
		if (algo == null) return false;

		return true;
	}
}
