package CVS.positions.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.order.columns.OrderColumn;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Box;

/**
 * This Panel contains configurations about the group (by) columns expand (/collapse) behavior.<br>
 * Arranges a row of {@link ExpandLabel}s separated by struts.
 */
class ExpandEditor extends ComponentPanel implements ExpandListener {

   /**
    * List for the components which are observing this class if they are interested in status modifications.
    */
   private ObjectList statusListeners;

   /**
    * The monitor settings providing the grouping configuration.
    */
   private OrdersAndPositionsMonitorSettings model;

   /**
    * List of the {@link ExpandLabel}s which are representating a group on this {@link ExpandEditor}.
    */
   private ObjectList rows;

   /**
    * The observer instance which observes the settings for this panel.
    */
   private PropertyListener propertyListener;

   /**
    * Shared constraints used for every label and strut added to this panel.
    */
   private final GridBagConstraints constraints;

   /**
    * Creates a new configuration editor.
    * 
    * @param model
    *           the monitor settings
    */
   public ExpandEditor(OrdersAndPositionsMonitorSettings model) {
      this.model = model;

      this.rows = new ObjectList(1);
      this.statusListeners = new ObjectList(1);

      /* Create a new listener for this editor */
      this.propertyListener = new PropertyListener(this);

      /* Add property change listener to the property container */
      model.getSettings().addChangeListener(propertyListener);

      this.setLayout(new GridBagLayout());

      /* The expand labels will be added with a weightx of 1.0 and fill horizontal */
      this.constraints = new GridBagConstraints();
      // GridBagLayout copies the constraints on each add, so this one object can be reused for
      // every label and strut.
      this.constraints.weightx = 1.0;
      this.constraints.fill = GridBagConstraints.HORIZONTAL;

      // Must come after the constraints are set, since buildRows adds every component with them.
      this.buildRows();
   }

   /***************************************************************************
    * Overwrite inherited methods
    **************************************************************************/

   @Override
   public void close() {
      if (this.canClose()) {
         return;
      }

      /* Remove all status labels */
      this.clearRows();

      /* Remove property change listener from the property container */
      model.getSettings().removeChangeListener(propertyListener);

      /* Clear attributes */
      this.statusListeners.release();
      // clearRows has already run above, so every label is detached before the list is released.
      this.rows.release();
      this.model = null;

      super.close();
   }

   /**
    * Return the current status of this editor as descriptor.<br>
    * This descriptor contains the expanded and collapsed columns.
    * 
    * @return a descriptor representing this editors state
    */
   public ExpandDescriptor getStatus() {
      // Stays null if building fails; callers check for that.
      ExpandDescriptor descriptor = null;
      ObjectList expanded = new ObjectList();
      ObjectList collapsed = new ObjectList();

      try {
         /* Wind up all rows and add them to the expanded/collapsed lists */
         synchronized (this.rows) {
            for (int i = 0; i < this.rows.size(); i++) {
               ExpandLabel component = (ExpandLabel)this.rows.get(i);

               /* Get the column; the default group is presented by a "NULL" column and stands for all group columns */
               OrderColumn column = component.getGroup().getGroup();
               // A null column is the single "all" label. Its state applies to every group-by
               // field, to the order group, list and contingency IDs when their settings are on,
               // and always to CARE_ID.
               if (column == null) {
            	  // After close the model is null, and the "all" label contributes no columns.
            	  if (this.model != null) {
            		// order Groups
            		OrderColumn[] orderColumns = model.getGroupByFields();
            		if (orderColumns != null && orderColumns.length > 0) {
            			for (int j = 0; j < orderColumns.length; j++) {
            				OrderColumn col = orderColumns[j];
            				if (col != null) {
            					if (component.isExpanded()) {
            						expanded.add(col);
            					} else {
            						collapsed.add(col);
            					}
            				}                    		
            			}
            		}
            		
            		// group rows by order group ID
            		boolean groupByGroup = model.getBooleanSetting("Group by Order Group ID");
            		if (groupByGroup) {
            			if (component.isExpanded()) {
            				expanded.add(OrderColumn.ORDER_GROUP_ID);
            			} else {
            				collapsed.add(OrderColumn.ORDER_GROUP_ID);
            			}
            		}
            		
            		// group rows by order list id
            		boolean groupByList = model.getBooleanSetting("Group by Order List ID");
            		if (groupByList) {
            			if (component.isExpanded()) {
            				expanded.add(OrderColumn.ORDER_LIST_ID);
            			} else {
            				collapsed.add(OrderColumn.ORDER_LIST_ID);
            			}
            		}
            		
            		// group rows by order contingency id
            		boolean groupByCtgy = model.getBooleanSetting("Group by Order Contigency ID");
            		if (groupByCtgy) {
            			if (component.isExpanded()) {
            				expanded.add(OrderColumn.ORDER_CONTIGENCY_ID);
            			} else {
            				collapsed.add(OrderColumn.ORDER_CONTIGENCY_ID);
            			}
            		}
            		
            		// CARE_ID follows the "all" label without any setting check.
            		if (component.isExpanded()) {
        				expanded.add(OrderColumn.CARE_ID);
        			} else {
        				collapsed.add(OrderColumn.CARE_ID);
        			}
            	  }
               } else {
                  if (component.isExpanded()) {
                     expanded.add(column);
                  } else {
                     collapsed.add(column);
                  }
               }
            }
         }

         /* Allocate all expanded and collapsed columns */
         OrderColumn[] expandedColumns = null;
         // Empty lists give null arrays rather than empty ones; ExpandController checks for both.
         if (expanded.size() > 0) {
            expandedColumns = new OrderColumn[expanded.size()];
            for (int i = 0; i < expanded.size(); i++) {
               expandedColumns[i] = (OrderColumn)expanded.get(i);
            }
         }

         OrderColumn[] collapsedColumns = null;
         if (collapsed.size() > 0) {
            collapsedColumns = new OrderColumn[collapsed.size()];
            for (int i = 0; i < collapsed.size(); i++) {
               collapsedColumns[i] = (OrderColumn)collapsed.get(i);
            }
         }

         descriptor = new ExpandDescriptor(expandedColumns, collapsedColumns);
      } catch (Throwable t) {
         /* Something unexpected happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - expand editor - get status");
      }

      /* Clear temporary attributes */
      expanded.release();
      // The temporary lists are released outside the try, so this also happens after a failure.
      collapsed.release();

      return descriptor;
   }

   /***************************************************************************
    * Implement the ExpandEditor-specific interface
    **************************************************************************/

   /**
    * Adds the given <code>listener</code> of type of {@link StatusListener} to the list of this panels listeners.<br>
    * Those listeners will be informed as soon as a group has been expanded or collapsed.
    * 
    * @param listener
    *           to be added
    */
   public void addStatusListener(StatusListener listener) {
      this.statusListeners.add(listener);
   }

   /**
    * Removes a previously added <code>StatusListener</code> from the listener list.<br>
    * After this method was called, the listener will obtain no further status change events.
    * 
    * @param listener
    *           the listener to be removed
    */
   public void removeStatusListener(StatusListener listener) {
      this.statusListeners.removeIdentity(listener);
   }

   /**
    * This method notifies all listeners of the changed <code>descriptor</code>.
    * 
    * @param descriptor
    *           to be used for the update and which is represanted by the {@link ExpandDescriptor}
    */
   private void notifyListeners(ExpandDescriptor descriptor) {
      try {
         // The descriptor may be null when getStatus failed. A listener that throws stops delivery
         // to the remaining ones, since the loop is inside the try.
         for (int i = 0; i < this.statusListeners.size(); i++) {
            StatusListener listener = (StatusListener)this.statusListeners.get(i);
            listener.statusChanged(descriptor);
         }
      } catch (Throwable t) {
         /* Something unintended happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - expand editor - notify listeners");
      }
   }

   /***************************************************************************
    * Override inherited methods
    **************************************************************************/

   @Override
   public void setFont(Font font) {
      super.setFont(font);

      try {
         // setFont can run before the constructor has assigned rows, for example from a superclass
         // constructor, so null is checked.
         if (this.rows != null) {
            synchronized (this.rows) {
               Iterator iterator = this.rows.iterator();
               while (iterator.hasNext()) {
                  ExpandLabel component = (ExpandLabel)iterator.next();
                  component.setFont(font);
               }
            }
         }
      } catch (Throwable t) {
         /* Something unintended happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - expand editor - set font");
      }
   }

   /***************************************************************************
    * Set up expand rows
    **************************************************************************/

   /**
    * Builds the {@link ExpandLabel}s and adds them together with a strut to this panel.
    */
   private void buildRows() {
      try {
         /* Determine whether a label is shown for each group or a single one for all groups */
         final boolean showForEachGroup = model.getBooleanSetting("id_opm_show_expand_for_each_group");

         /* Temporary list of the items to create labels for */
         ObjectList items = new ObjectList(1);

         /* Create rows for each expand group or for the whole panel, based on the configuration property */
         if (showForEachGroup) {
        	// With one label per group, each non-null group-by field gets its own label. At most
        	// one order grouping label is appended after them.
        	OrderColumn[] orderColumns = model.getGroupByFields();
            if (orderColumns != null && orderColumns.length > 0) {
            	items.ensureCapacity(orderColumns.length);
            	for (int i = 0; i < orderColumns.length; i++) {
            		OrderColumn col = orderColumns[i];
            		if (col != null) {
            			ExpandItem item = createRow(col);
            	    	items.add(item);                    		
            		}
            	}
            }
            
            addOrderGroups(items);
         } else {
        	// Otherwise a single label with a null column stands for all groups; getStatus expands
        	// it to every grouping.
        	HashMap args = new HashMap(1);
            args.put("group", Messages.getMessage("General", "id_all"));
            String expand = Messages.getMessage("PositionMonitor", "id_opm_expand_group", args);
            String collapse = Messages.getMessage("PositionMonitor", "id_opm_collapse_group", args);
            ExpandItem item = new ExpandItem(null, expand, collapse);
            items.add(item);
         }

         /* Change rows */
         synchronized (this.rows) {
            /* Determine the font for the labels so that we dont need to get it on each iteration */
            final Font font = this.getFont();

            /* Wind up all items */
            for (int i = 0; i < items.size(); i++) {
               /* Add a strut before the label */
               if (i > 0) {
                  // A 10 px strut goes only between labels, never before the first.
                  this.add(Box.createHorizontalStrut(10), constraints);
               }

               /* Create new label and add it to the rows list */
               ExpandItem item = (ExpandItem)items.get(i);
               ExpandLabel component = new ExpandLabel(item, this);
               // Labels get the panel's font here, because setFont only updates labels already in
               // rows.
               component.setFont(font);
               this.rows.add(component);

               /* Add the label to the panel */
               this.add(component, constraints);
            }
         }

         /* Release the temporary item list */
         items.release();
      } catch (Throwable t) {
         /* Something unintended happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - build the expand editor");
      }
   }
   
   /**
    * Adds a row for the first enabled order grouping (list, contingency or group ID) unless the list already has one for it.
    */
   private void addOrderGroups(ObjectList list) {
       // order rows
       PropertyContainer settings = model.getSettings();
       boolean expandByList = settings.getProperty("Group by Order List ID").getValue() == Boolean.TRUE;
       boolean expandByCtgy = settings.getProperty("Group by Order Contigency ID").getValue() == Boolean.TRUE;
       boolean expandByGroup = settings.getProperty("Group by Order Group ID").getValue() == Boolean.TRUE;

       Optional<OrderColumn> group = Optional.empty();
       // Only one order grouping gets a label, in the priority list ID, then contingency ID, then
       // group ID. For example, with list and group both on, only list ID is shown.
       if (expandByList) {
          group = Optional.of(OrderColumn.ORDER_LIST_ID);
       } else if (expandByCtgy) {
          group = Optional.of(OrderColumn.ORDER_CONTIGENCY_ID);
       } else if (expandByGroup) {
          group = Optional.of(OrderColumn.ORDER_GROUP_ID);
       }

       group.ifPresent((Consumer<OrderColumn>) value -> {
          boolean found = false;
          for (ExpandItem i : (Iterable<ExpandItem>) list) {
             // Matching is by identity on the column, so a group-by field that is already the
             // chosen order column does not get a second label.
             if (i.getGroup() == value) {
                found = true;
                break;
             }
          }

          if (!found) {
             list.add(createRow(value));
          }
       });
   }
   
   /**
    * Returns a row for given column grouping.
    * 
    * @param column The column grouping to create row for
    * @return The row for given column grouping.
    */
   private ExpandItem createRow(OrderColumn column) {
   	   HashMap args = new HashMap(1);
	   // The header is wrapped in double quotes before going into the message, so a header Account
	   // is shown as "Account".
	   args.put("group", "\"" + column.getHeader() + "\"");
	   String expand = Messages.getMessage("PositionMonitor", "id_opm_expand_group", args);
	   String collapse = Messages.getMessage("PositionMonitor", "id_opm_collapse_group", args);
	   ExpandItem item = new ExpandItem(column, expand, collapse);
	   
	   return item;
   }
   
   /**
    * Removes all rows from the panel and detaches their labels.
    */
   private void clearRows() {
      try {
         /* Remove all rows at once */
         this.removeAll();

         /* Change rows */
         synchronized (this.rows) {
            // removeAll above drops labels and struts from the panel. Each label is detached here
            // so it ignores further clicks and drops its group and listener.
            for (int i = 0; i < this.rows.size(); i++) {
               ExpandLabel component = (ExpandLabel)this.rows.get(i);
               component.detach();
            }
            this.rows.clear();
         }
      } catch (Throwable t) {
         /* Something unintended happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - clear the expand editor");
      }
   }

   /**
    * Clears and rebuilds the rows from the current settings.
    * <p>
    * If this method is not called on the UI thread it schedules itself to run there.
    */
   final void rebuild() {
      /* Make sure we are running on the UI thread */
      if (!SwingUtils.isOnEventThread()) {
         // Calls from other threads are reposted to the UI thread through RebuildTask, and this
         // call returns without waiting.
         SwingUtils.invokeLater(new RebuildTask(this));
         return;
      }

      try {
         /* Clear all rows and rebuild the rows with the current model settings */
         this.clearRows();
         // Rows are cleared before building, so labels from the old configuration never remain
         // beside the new ones.
         this.buildRows();

         /* Repaint the editor */
         this.repaint();
      } catch (Throwable t) {
         /* Something unintended happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - rebuild the expand editor");
      }
   }

   /**
    * On an expanded label we simply notify all of our listeners about the new {@link ExpandDescriptor}.
    */
   @Override
   public void groupExpanded(ExpandItem group) {
      try {
         // Any toggle sends the full state of all labels, not only the clicked group.
         this.notifyListeners(this.getStatus());
      } catch (Throwable t) {
         /* Something unintended happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - group expanded event");
      }
   }

   /**
    * On a collapsed label we simply notify all of our listeners about the new {@link ExpandDescriptor}.
    */
   @Override
   public void groupCollapsed(ExpandItem group) {
      try {
         this.notifyListeners(this.getStatus());
      } catch (Throwable t) {
         /* Something unintended happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - group collapsed event");
      }
   }

}
