/*
 * Lets the user view, create, edit and delete account groups in a popup, working on its own lists
 * built from an AccountGroupManager rather than on the manager itself. isListed sorts each group
 * into either groups or hiddenGroups. groups is then sorted, passed through a composite AND filter
 * driven by two settings, and shown in the list. The add, edit and delete commands change only
 * groups, which getGroups exposes, and isConfirmed reports whether Ok closed the popup. The
 * constructor must run buildUI before updateButtons and loadFilters, because both read the list
 * and buttons it creates, and destroy undoes the listener registrations the constructor makes.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.orderentry2.AccountGroup;
import CVS.orderentry2.AccountGroupManager;
import CVS.properties.PropertyContainer;
import CVS.util.CollectionFilter;
import CVS.util.ColorUtil;
import CVS.util.CompositeFilter;
import CVS.util.CompositeMode;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Account Groups window
 * 
 */
public class AccountGroupsPanel extends PopupContent implements NamedValueSource {
	private IconButton addButton, editButton, deleteButton;
	private OkCancelPane buttonPanel;
	/**
	 * Set to true only by the Ok command; Cancel leaves it false.
	 */
	private boolean confirmed = false;

	private ActionValueList groupList;
	/**
	 * Groups that isListed accepts, changed in place by the add, edit and delete commands; the
	 * list shows a sorted, filtered subset of it.
	 */
	private Vector groups;
	
	/**
	 * Groups that isListed rejects; they are never shown in the list or returned by getGroups.
	 */
	private Vector hiddenGroups;
	
	/**
	 * Combines the two view filters in AND mode, so a group must pass each enabled filter to be
	 * shown.
	 */
	private CompositeFilter groupFilter;
	private AccountGroupManager groupModel;

	Font listFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	
	// filters
	private EnabledFilter hideDisabledFilter;
	private CustomFilter customOnlyFilter;

	// private listeners
	private DoubleClickListener mouseHandler;
	private GroupSelectionListener selectionHandler;
	private ViewFilterListener stateListener; 	
	private AccountGroupsRefresher preferencesListener;

	public AccountGroupsPanel( AccountGroupManager groupModel ) {
		confirmed = false;

		stateListener = new ViewFilterListener(this);

		hideDisabledFilter = new EnabledFilter(this);
		customOnlyFilter = new CustomFilter(this);

		// Both filters start off; loadFilters then switches them to the values stored in the
		// settings.
		groupFilter = new CompositeFilter(CompositeMode.AND, true);
		groupFilter.putState(hideDisabledFilter, false);
		groupFilter.putState(customOnlyFilter, false);

		// create listener
		selectionHandler = new GroupSelectionListener(this);
		mouseHandler = new DoubleClickListener(this);
		preferencesListener = new AccountGroupsRefresher(this);
		// Registered on the shared OrderEntryAPI instance; destroy removes it so that instance
		// stops holding and calling this panel.
		OrderEntryAPI.getInstance().addEventListener(preferencesListener);
		
		// create the groups list
		groups = new Vector();
		hiddenGroups = new Vector();
		this.groupModel = groupModel;
		
		// add listeners
		OrderEntrySettings.getInstance().getSettings().addChangeListener(stateListener);

		// window title and type
		setTitle(Messages.getMessage("OrderEntry", "Account Groups"));
		setWindowType(2);

		// create GUI
		buildUI();
		updateButtons();
		loadFilters();
	}

	@Override
	public void destroy() {
		// When canClose() reports true the method returns before any teardown; otherwise it
		// removes each listener the constructor and buildUI registered, then destroys the button
		// pane and the superclass.
		if (canClose()) return;
		OrderEntrySettings.getInstance().getSettings().removeChangeListener(stateListener);
		groupList.removeListSelectionListener(selectionHandler);
		groupList.removeMouseListener(mouseHandler);
		OrderEntryAPI.getInstance().removeEventListener(preferencesListener);

		buttonPanel.destroy();
		super.destroy();
	}
	
	/**
	 * Builds the group list with the add, edit and delete buttons beside it, the two filter
	 * checkboxes below, and the Ok/Cancel pane, stacked vertically.
	 */
	private void buildUI() {
		groupList = new ActionValueList("account groups");
		groupList.setSelectionBackground(ThemeColors.SELECTION_BG);
		groupList.setCellRenderer(new GroupCellRenderer(this));
		// Each model group is marked inactive, and then a new AccountGroup built from it goes to
		// groups or hiddenGroups as isListed decides.
		for (AccountGroup group : (Iterable<AccountGroup>) groupModel.getAccountGroups()) {
			group.setActive(false);
			if (isListed(group)) {
				groups.addElement(new AccountGroup(group));
			} else {
				hiddenGroups.addElement(new AccountGroup(group));
			}
		}
		
		// This first display is unsorted and unfiltered; loadFilters in the constructor replaces
		// it with the sorted, filtered view.
		groupList.setListData(groups);

		JScrollPane listPane = new JScrollPane(groupList);
		listPane.setPreferredSize(new Dimension(300,300));
		groupList.addListSelectionListener(selectionHandler);
		groupList.addMouseListener(mouseHandler);
		
		// create buttons
		addButton = new IconButton("create a new group", IconLoader.loadIcon("Account Groups Editor"));
		addButton.setFont(listFont);
		addButton.setToolTipText(Messages.getMessage("OrderEntry", "create a new group"));
		addButton.addFireListener(getActionListener());
		addButton.setAlignmentX(0.5f);


		editButton = new IconButton("edit selected group", IconLoader.loadIcon("ib edit component"));
		editButton.setFont(listFont);
		editButton.setToolTipText(Messages.getMessage("OrderEntry", "edit selected group"));
		editButton.addFireListener(getActionListener());
		editButton.setAlignmentX(0.5f);

		deleteButton = new IconButton("delete selected group", IconLoader.loadIcon("Delete"));
		deleteButton.setFont(listFont);
		deleteButton.setToolTipText(Messages.getMessage("OrderEntry", "delete selected group"));
		deleteButton.addFireListener(getActionListener());
		deleteButton.setAlignmentX(0.5f);
		
		ComponentPanel actionPanel = new ComponentPanel();
		actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.Y_AXIS));
		actionPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		actionPanel.add(Box.createVerticalGlue());
		actionPanel.add(addButton);
		actionPanel.add(Box.createVerticalStrut(5));
		actionPanel.add(editButton);
		actionPanel.add(Box.createVerticalStrut(5));
		actionPanel.add(deleteButton);
		actionPanel.add(Box.createVerticalGlue());

		float mult = 1.4f;
		// Only fonts larger than 20 pin the buttons to a square 1.4 times the font size; for size
		// 25 that is (int) 35.0 = 35 pixels a side.
		if (listFont.getSize()>20) {
        	int size = (int) (listFont.getSize() * mult); 
        	Dimension fixedSize = new Dimension(size, size);
        	addButton.setFixedSize(fixedSize);
        	editButton.setFixedSize(fixedSize);
        	deleteButton.setFixedSize(fixedSize);
		}
		
		ComponentPanel listPanel = new ComponentPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.add(listPane);
		listPanel.add(actionPanel);
		listPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,0));
		
		// create filter checkbox panel
		ComponentPanel filterPanel = new ComponentPanel();
		filterPanel.setLayout(new GridLayout(2,1));

		PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
		JComponent hideDisabled = settings.getProperty("groups window - hide disabled").getOrCreateComponent();
		JComponent showCustom = settings.getProperty("groups window - show custom only").getOrCreateComponent();
		
		FontMetrics fm = getFontMetrics(listFont);
		// Each checkbox gets a fixed width of 14 "W" widths and a height of one font line plus 2;
		// with an 11-pixel "W" and a 15-pixel line that is 154 by 17.
		int width = fm.stringWidth("W")*14;
		int height = fm.getHeight()+2;
		Dimension fixed = new Dimension(width,height);

		// Text, font and size are applied only when the property yields a CVSCheckBox; any other
		// component is added as it is.
		if (hideDisabled instanceof CVSCheckBox) {
			((CVSCheckBox) hideDisabled).setText(Messages.getMessage("Properties", "Hide disabled groups"));
			((CVSCheckBox) hideDisabled).setFont(listFont);
			((CVSCheckBox) hideDisabled).setFixedSize(fixed);
		}
		if (showCustom instanceof CVSCheckBox) {
			((CVSCheckBox) showCustom).setText(Messages.getMessage("Properties", "Show custom groups only"));
			((CVSCheckBox) showCustom).setFont(listFont);
			((CVSCheckBox) showCustom).setFixedSize(fixed);
		}

		filterPanel.add(hideDisabled);
		filterPanel.add(showCustom);
		filterPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// create OK panel
		buttonPanel = new OkCancelPane(0);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		buttonPanel.addListener(getActionListener());

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(listPanel);
		add(filterPanel);
		add(buttonPanel);

	}
	
	/**
	 * RISK groups are never listed; SALES, OFFICE, FIRM and ENTIRE_BOOK groups are listed only
	 * once saved; every other type, CUSTOM included, is always listed.
	 */
	private boolean isListed(AccountGroup group) {
		AccountType type = group.getType();
		if (type == AccountType.RISK) {
			return false;
		} else if (type == AccountType.SALES ||
				type == AccountType.OFFICE ||
				type == AccountType.FIRM ||
				type == AccountType.ENTIRE_BOOK) {
			return group.isSaved();
		}
		return true;
	}
	
	/**
	 * Compares key sets only: true when the sizes differ or an old key is missing from newMap, and
	 * values are ignored. {A=1, B=2} against {A=5, B=9} gives false; against {A=1, C=2} gives
	 * true.
	 */
	private boolean mapsDiffer(HashMap oldMap, HashMap newMap) {
		if (oldMap.size() != newMap.size()) return true;
		Set oldSet = oldMap.entrySet();
		for (Iterator it = oldSet.iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			if (!newMap.containsKey(entry.getKey())) return true;
		}
		return false;
	}
	
	@Override
	protected void onCommand(String cmd) {
		 // Commands arrive as the button labels; any command not handled here goes to the
		 // superclass.
		 if (cmd.equals("Ok")) {
			 confirmed = true;
			 hidePopup();
		 } else if (cmd.equals("Cancel")) {
			 hidePopup();
		 } else if (cmd.equals("create a new group")) {
			 // The result is read as soon as the show call returns, and buildGroup is used only
			 // when the dialog was confirmed.
			 AccountGroupDialog form = new AccountGroupDialog(this);
			 form.showPopupOnTop(getParent(),true);
			 if (form.isConfirmed()) {
				 AccountGroup newGroup = form.buildGroup();
				 // The new group is appended and placed by the sort in refreshGroups; it ends up
				 // selected only if the active filters show it.
				 groups.addElement(newGroup);
				 refreshGroups(false);
				 groupList.setSelectedValue(newGroup,true);
			 }
		 } else if (cmd.equals("edit selected group")) {
			 AccountGroup selected = (AccountGroup)groupList.getSelectedValue();
			 if (selected != null) {
				 // Identifier and weights are taken before the dialog so the edited result can be
				 // compared with them afterwards.
				 MessageView oldDesc = selected.getIdentifier();
				 LinkedHashMap oldWeights = selected.getWeights();
				 
				 AccountGroupDialog form = new AccountGroupDialog(this,selected);
				 form.showPopupOnTop(getParent(),true);
				 if (form.isConfirmed()) {
					 // The group's position in groups, found before the edited group takes its
					 // place.
					 int ref = groups.indexOf(selected);
					 AccountGroup newGroup = form.buildGroup();

					 // Only groups not yet saved are checked; the first weight key with no account
					 // in the current trading mode ends the scan.
					 if (!selected.isSaved()) {
						 LinkedHashMap weights = newGroup.getWeights();

						 // an unsaved group stays unsaved if any of its entries has no account
						 boolean missingAccount = false;
						 for (Iterator iterator = weights.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry entry = (Map.Entry) iterator.next();
							if (OrderEntryAPI.getInstance().getAccountForRefMode((MessageView)entry.getKey(), OrderEntryController.getInstance().getTradingMode()) == null) {
								missingAccount = true;
								break;
							}
						 }

						 if (missingAccount) newGroup.setSaved(false);
					 }

					 // A changed identifier removes the old entry and appends the new one;
					 // otherwise the new one replaces it at the same index. Either way
					 // refreshGroups re-sorts the vector.
					 if (!oldDesc.equals(newGroup.getIdentifier())) {
						 groups.removeElementAt(ref);
						 groups.add(newGroup);
					 } else {
						 groups.setElementAt(newGroup,ref);
					 }
					 refreshGroups(false);
					 groupList.setSelectedValue(newGroup,true);
					 
					 // The group is marked active only when its set of weight keys changed; new
					 // weight values on the same keys leave it inactive.
					 newGroup.setActive(mapsDiffer(oldWeights,newGroup.getWeights()));
				 }
			 }
		 } else if (cmd.equals("delete selected group")) {
			 AccountGroup selected = (AccountGroup)groupList.getSelectedValue();
			 if (selected != null) {
	             // The group's text is passed as the "group" variable of the localized
	             // confirmation message.
	             HashMap vars = new HashMap(1);
				 vars.put("group", selected.toString());
				 String text = Messages.getMessage("OrderEntry", "delete confirmation dialog", vars);

				 ConfirmationDialog confirmationDialog = new ConfirmationDialog(text);
				 confirmationDialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "Confirmation"), true);
				 if (confirmationDialog.wasConfirmed()) {
					 // Removes the group from groups only; the model and hiddenGroups are left as
					 // they are.
					 groups.remove(selected);
					 refreshGroups(false);
				 }
			 }
		 } else super.onCommand(cmd);
	}
	
	/**
	 * Sorts the groups and shows them in the list, filtered with the groupFilter.
	 * The previous selection is restored.
	 * 
	 * @param full if true, the groups are reloaded from the group model first
	 */
	final void refreshGroups(boolean full) {
        // Any error in the refresh is reported through ErrorReporter instead of thrown; reading
        // the selection has its own silent catch, so a failure there leaves selected null and the
        // refresh goes on.
        try {
        	AccountGroup selected = null;
        	try { 
        		selected = (AccountGroup)groupList.getSelectedValue();
        	}
        	catch ( Throwable th ) {
        		// ignore
        	}
      	
        	// A full refresh rebuilds both vectors from the model, so any additions, edits and
        	// deletions made in this panel are dropped.
        	if ( full ) {
				groups.removeAllElements();
				hiddenGroups.removeAllElements();
				
				for (AccountGroup group : (Iterable<AccountGroup>) groupModel.getAccountGroups()) {
					if (isListed(group)) {
						groups.addElement(new AccountGroup(group));
					} else {
						hiddenGroups.addElement(group);
					}
				}
			}

			// sort groups
			Sorter.sort(groups, new PriorityComparator(this));
        	groupList.setListData(CollectionFilter.filterVector(groups, groupFilter));
			
			groupList.invalidate();
			// The selection is restored by value; if the filters now hide that group, the list
			// shows no selection.
			if (selected != null) groupList.setSelectedValue(selected, true);
        	updateButtons();
		} catch (Throwable x) {
			ErrorReporter.report(x, getClass());
		}		
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Edit needs any selection; delete also needs the group to be CUSTOM, so other types can be
	 * edited but not removed here. Add is never disabled.
	 */
	final void updateButtons() {
		AccountGroup selected = (AccountGroup)groupList.getSelectedValue();
		boolean remove = ((selected != null) && selected.getType() == AccountType.CUSTOM);
		
		editButton.setEnabled(selected != null);
		deleteButton.setEnabled(remove);
	}
	
	/**
	 * Casts each stored setting to Boolean, applies it to its filter, then redraws the list
	 * without reloading from the model.
	 */
	final void loadFilters() {
		OrderEntrySettings settings = OrderEntrySettings.getInstance();
		groupFilter.setStateRecursive(hideDisabledFilter, (Boolean)settings.getValue("groups window - hide disabled"));
		groupFilter.setStateRecursive(customOnlyFilter, (Boolean)settings.getValue("groups window - show custom only"));
		refreshGroups(false);
	}
	
	/**
	 * Returns a view of a new list holding every group in groups, including groups the filters
	 * hide, but none from hiddenGroups.
	 */
	public ObjectListView getGroups() {
		ObjectList groupsOut = new ObjectList(groups.size());
		for (AccountGroup group : (Vector<AccountGroup>)groups) {
			groupsOut.add(group);
		}
		return groupsOut.getView();
	}

    /**
     * Shared by nextGroupName and hasGroupName so that names are compared without the custom code
     * in front.
     */
    private static final String customPrefix = AccountType.CUSTOM.getCode();
	/**
	 * Each description, minus the custom prefix, is parsed as an int, and non-numeric ones are
	 * skipped; the lowest positive int not taken is zero-padded to five digits and prefixed. With
	 * 1 and 3 taken, the result is prefix + "00002"; 123456 keeps all six digits.
	 */
	@Override
	public String nextGroupName() {
		IntList usedValues = new IntList(groups.size());
		for (AccountGroup group : (Vector<AccountGroup>)groups) {
			String descr = group.getIdentifier().getDescription();
			if (descr.startsWith(customPrefix)) descr = descr.substring(customPrefix.length());
			try {
				usedValues.add(Integer.parseInt(descr));
			} catch (Exception x) {
				// ignore
			}
		}
		
		// Candidates are tried upward from 1, so the first gap in the used numbers wins.
		int value = 1;
		while (usedValues.indexOf(value) >= 0) value++;
		StringBuffer sb = new StringBuffer(String.valueOf(value));
		// Adds zeros in front until the number has five digits; numbers that already have five or
		// more digits get none.
		for (int i=0; i<(5-String.valueOf(value).length()); i++) {
			sb.insert(0,"0");
		}
		sb.insert(0,customPrefix);
		return sb.toString();
	}
	
	/**
	 * Strips the custom prefix from both name and each description and compares them
	 * case-insensitively, so prefix + "00002" matches a group described as "00002". name must not
	 * be null. Only groups is searched.
	 */
	@Override
	public boolean hasGroupName( String name ) {
		String param1 = (name.startsWith(customPrefix)) ? name.substring(customPrefix.length()) : name;
		for (AccountGroup group : (Vector<AccountGroup>)groups) {
			String descr = group.getIdentifier().getDescription();
			if (descr.startsWith(customPrefix)) descr = descr.substring(customPrefix.length());
			try {
				if (param1.equalsIgnoreCase(descr)) return true;
			} catch (Exception x) {
				// ignore
			}
		}
		return false;
	}
	
	/**
	 * Takes keyboard focus for the panel just before the popup appears.
	 */
	@Override
	protected void beforeShow() {
		requestFocusInWindow();
	}  
}
