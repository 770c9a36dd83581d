package CVS.account.tree;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.SymbolKey;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Popup for choosing accounts from a checkable tree,
 * with Ok and Cancel buttons.
 */
public class AccountPickerDialog extends PopupContent 
{
  private JLabel titleLabel;
  private JScrollPane scrollPane;
  private boolean confirmed;
  private CheckTree tree;
  private CheckedTreeNode rootNode;
  private JCheckBox subscribeCheckBox;
  private volatile boolean subscribeAtLogin;

  /* Constructor for account picker 
   * @param title: the title of the picker
   * @param symbolKeys: all the available keys get displayed. 
   * @param selectedKeys: keys to show checked; if null, pending keys are checked.
   * @param selectAll: checks the whole tree.
   * @param subscribeAtLogin: initial state of the subscribe check box.
   */  
  public AccountPickerDialog(String title, ObjectListView symbolKeys, Vector selectedKeys, boolean selectAll, boolean subscribeAtLogin)
  {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    // Set before buildTree, which reads getFont() for the row height.
    this.setFont(font);
    confirmed = false;
    titleLabel=new JLabel(title);
	titleLabel.setFont(font);
	// Assigned before buildContent, which seeds the check box from it.
	this.subscribeAtLogin = subscribeAtLogin;
    buildTree(symbolKeys,selectedKeys, selectAll);
    buildContent();
    setTitle(Messages.getMessage("OrderEntry", "Chooser"));
    // Width is the title's pixel width plus 30. Height is the font size times 15 but at least 300,
    // e.g. size 12 gives 180, so 300; size 24 gives 360.
    int width = this.getFontMetrics(font).stringWidth(title) + 30;
    this.setPreferredSize(new Dimension(width, Math.max(font.getSize() * 15, 300)));
  }
  
  @Override
  public void destroy() 
  {
    if (!canClose()) 
      super.destroy();
  }

  /**
   * Same grouping as in AccountPicker: one node per symbol matched case-insensitively, and one
   * leaf per key. With selectedKeys null, pending keys start checked; otherwise keys found by
   * indexOf are checked.
   */
  private void buildTree(ObjectListView symbolKeys, Vector selectedKeys, boolean selectAll)
  {  
    rootNode = new AllAccountsNode();

    for (int i = 0; i < symbolKeys.size(); i++) 
    {
      SymbolKey key = (SymbolKey)symbolKeys.get(i);
      boolean keyNotFound = true;
      Enumeration children = rootNode.children();
      if (children != null) 
      {
        while (children.hasMoreElements()) 
        {
          CheckedTreeNode child = (CheckedTreeNode)children.nextElement();
          if (child.toString().equalsIgnoreCase( key.getSymbol())) 
          {
            CheckedTreeNode leaf = new CheckedTreeNode(key);
            child.add(leaf);

            if(selectedKeys==null)
            {
              if(key.isPending())
              {
                leaf.setState(2);
              }
              else
              {
                leaf.setState(0);
              }
            }
            else if (selectedKeys.indexOf(key) >= 0)
              leaf.setState(2);
            else
              leaf.setState(0);
            
            keyNotFound = false;
            break; 
          }
        }
      }//for each child of root

      if (keyNotFound) 
      {
        CheckedTreeNode node = new CheckedTreeNode(key.getSymbol());
         
        // By default is unchecked
        CheckedTreeNode leaf = new CheckedTreeNode(key);
        node.add(leaf);
        
    	// The new group is not yet under the root, so this state reaches the group but not the
    	// root.
    	if(selectedKeys==null)
    	{
      	  if(key.isPending())
  		  {
            leaf.setState(2);
      	  }
  		  else
  		  {
            leaf.setState(0);
  		  }
    	}
    	else if (selectedKeys.indexOf(key) >= 0)
    	  leaf.setState(2);           
    	else
      	  leaf.setState(0);
    	
        
        // A symbol equal to the root's label, compared case-sensitively, gets no group; its leaf
        // moves directly under the root.
        if (rootNode.toString().equals(node.toString())) 
        {
          rootNode.add(node.getFirstLeaf());
        } 
        else
          rootNode.add(node);          
      }    

    }
    // This is the bold default font set in the constructor, so rows are its size plus 5.
    int fontHeight = this.getFont().getSize();
 
    tree = new CheckTree(rootNode);
    tree.setRowHeight(fontHeight+5);
    tree.revalidate();
    tree.repaint();
    							
    // Runs last, so it overrides the per-leaf states.
    if (selectAll)
    {
      rootNode.setState(2);    
    }  
  }

  private void buildContent()
  {
  	// Any failure while building is reported and swallowed; components added before it stay in the
  	// popup.
  	try
  	{
      subscribeCheckBox = new JCheckBox(Messages.getMessage("OrderEntry", "Subscribe at OE login"));
      subscribeCheckBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      subscribeCheckBox.setOpaque(false);
      subscribeCheckBox.setVisible(true);
      subscribeCheckBox.setSelected(subscribeAtLogin);

      // construct the panel for the title of a picker titleLabel
      ComponentPanel checkPanel = new ComponentPanel();
      checkPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      checkPanel.setLayout(new GridLayout(2, 1, 0, 0));     
      checkPanel.add(subscribeCheckBox);
      checkPanel.add(titleLabel);
      // construct the panel of the scroll pane 
      scrollPane = new JScrollPane(tree);
  
      // OK button and Cancel button
      ImageIcon icon = IconLoader.loadIcon("cancel");
	  FontMetrics fontMetrics = this.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
  	  // Both buttons get one size, measured from the "Cancel" label plus 35 and the cancel icon
  	  // width, with at least 50 wide and 25 high.
  	  int buttonWidth = Math.max(fontMetrics.stringWidth("Cancel") + 35 + icon.getIconWidth(), 50);
  	  int buttonHeight = Math.max(fontMetrics.getHeight() + 10, 25);
      
  	  // constrcut the panel with OK button and Cancel button
  	  ControlPane buttonPane = new ControlPane(BoxLayout.X_AXIS);
  	  buttonPane.addLabeledIconButton("Ok", "Ok", IconLoader.loadIcon("ok"));     
  	  buttonPane.addLabeledIconButton("Cancel", "Cancel", icon);
 	  buttonPane.setControlUI("Ok", StyledButtonUI.createConfirmation());
 	  buttonPane.setControlUI("Cancel", StyledButtonUI.createRegular());
  	  buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      buttonPane.addListener(this.getActionListener());
  	  buttonPane.setControlHeight("Ok", buttonHeight);
  	  buttonPane.setControlHeight("Cancel", buttonHeight);
  	  buttonPane.setControlWidth("Ok", buttonWidth);
  	  buttonPane.setControlWidth("Cancel", buttonWidth);

  	  // put all the components together
  	  this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  	  this.add(Box.createVerticalGlue());
  	  this.add(checkPanel);
  	  this.add(Box.createVerticalGlue());
  	  this.add(scrollPane);
  	  this.add(Box.createVerticalGlue());
  	  this.add(buttonPane);
  	  this.add(Box.createVerticalGlue());
  	}
  	catch(Throwable t)
  	{
  	  ErrorReporter.report(t, this.getClass(), "TreeSharedOrderBookPicker - build content pane");
  	}
  }
  
  @Override
  protected void onCommand(String command) 
  {
    // This test is a separate if, so "Select all" also falls through to super.onCommand.
    if (command.equals("Select all"))
      tree.selectAll();
    if (command.equals("Ok")) 
    {
      confirmed = true;
      // The check box is read only on Ok; Cancel leaves subscribeAtLogin at its constructor value.
      subscribeAtLogin = subscribeCheckBox.isSelected();
      hidePopup();
    }
    else if (command.equals("Cancel")) 
    {
      confirmed = false;
      hidePopup();
    } 
    else
      super.onCommand(command);
  }

  /**
   * False until Ok is pressed; Cancel sets it back to false.
   */
  public boolean isConfirmed() 
  {
    return confirmed;
  }
   
  /* Returns the keys whose leaves are checked
   * in the picker
   * @return a view of the selected keys 
   */  
  public ObjectListView getSelectedAccounts() 
  {
    // Same two-level walk as in AccountPicker: first-level leaves and group leaves, keeping
    // SymbolKeys in state 2.
    ObjectList selectedKeys = new ObjectList();

    Enumeration childrens = ((CheckedTreeNode)tree.getModel().getRoot()).children();
    if (childrens != null) 
    {
      while (childrens.hasMoreElements()) 
      {
        CheckedTreeNode child = (CheckedTreeNode)childrens.nextElement();
        Enumeration children = child.children();         
        
        /* A first-level node without children is itself
         * considered to be a "leaf"
         */
        if (child.isLeaf()) 
        {
          CheckedTreeNode leaf = child;
          if (leaf.getUserObject() instanceof SymbolKey) 
          {
            SymbolKey key = (SymbolKey)leaf.getUserObject();
            if (leaf.isChecked()) 
              selectedKeys.add(key);
          }//end if (leaf.getUserObject() instanceof SymbolKey)
        }
        else if (children != null) 
        {
          while (children.hasMoreElements()) 
          {
            CheckedTreeNode leaf = (CheckedTreeNode)children.nextElement();
            
            if (leaf.isLeaf() && leaf.getUserObject() instanceof SymbolKey)
            {
               SymbolKey key = (SymbolKey)leaf.getUserObject();
               if (leaf.isChecked()) 
                  selectedKeys.add(key);
            }
          } 
        }            
      }//end for each children in depth 1
    }//end if children != null
    return selectedKeys.getView();
  }
  
  /** @return true if the root node is checked. The method
    *should be used to verify if all accounts selected by user.
    */
  public boolean isAllSelected()
  {
    return rootNode.isChecked();
  }
   
  public boolean isSubscribeAtLogin()
  {
  	// Holds the check box value from the last Ok, otherwise the constructor argument.
  	return subscribeAtLogin;
  }  
}
