/*
 * Routes requests from the tab selection window to activate, close or rename a tab back to the
 * owning PageTabs, and reports whether anything changed.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.tabs.TabListener;

import java.util.Objects;

class PageTabListener implements TabListener{
		    
		    final PageTabs owner;
		    
		    PageTabListener(PageTabs owner){
		      Objects.requireNonNull(owner);
			  this.owner = owner;
			}
			
		    @Override
		    public void activateTab(int index){
		       owner.setSelectedIndexSafely(index);
		    }
			
			
			@Override
			public boolean closeTabs(int[] tabIndexes){
			   // True if at least one index was removed; removeTabSafely returns false for an
			   // out-of-range index.
			   boolean changed = false;
			   for (int i = 0; i < tabIndexes.length; i++)
				    changed |= owner.removeTabSafely(tabIndexes[i]);
			   return changed;
			}
			
			
			@Override
			public boolean renameTab(int tabIndex){
			  // A change is detected by comparing the title before and after the rename dialog, so
			  // a cancelled or rejected rename returns false.
			  String prevName = owner.getTitleAt(tabIndex);
			  owner.renameTabAt(tabIndex);
			  String newName = owner.getTitleAt(tabIndex);
			
			  return !prevName.equals(newName);
			}

		}
