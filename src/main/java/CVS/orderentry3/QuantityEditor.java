/*
 * Pairs an integer entry field, limited to 0 through Integer.MAX_VALUE, with a quantity pad that a
 * PadController binds to it, and presents only the field in the panel. A single EditorListener is
 * registered with both the field and the pad and routes their events to onEditorAction. When the
 * "editor" command arrives there, a zero entry is cleared and every registered
 * StringActionListener receives this editor's action command. Setup and teardown failures are
 * reported, not thrown.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.orderentry.support.PadController;
import CVS.orderentry.support.QuantityPad;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

public class QuantityEditor extends ComponentPanel{
	
	private String actionCommand;
	
	private IntegerEditor editor;
	
	private EditorListener listener;
	
	private ObjectList listeners;
	
	private QuantityPad listenerHub;
	
	private PadController binder;
	
	public QuantityEditor(String actionCommand){
		//Construct from a IntegerEditor and a QuantityPad.
		//Mediate between the two
		
		this.actionCommand=actionCommand;
		
		try{
			// The name "editor" given here is the same string that onEditorAction compares the
			// incoming command against.
			this.editor=new IntegerEditor("editor",0, 0, Integer.MAX_VALUE);
			this.listenerHub=new QuantityPad();
			
			this.binder=new PadController(editor, listenerHub);
			
			
			buildLayout();
			
			// One listener instance serves both sources; destroy removes it from each before
			// releasing the binder.
			this.listener=new EditorListener(this);
			
			editor.addEnterEscapeListener(listener);
			listenerHub.addListener(listener);
			
			this.listeners=new ObjectList(1);
		}catch(Throwable e){
			ErrorReporter.report(e, this.getClass(), "Quantity Editor - init");
		}
	}
	
	@Override
	public void destroy(){
		if (isDestroyed()) return;
		
		// Listeners are detached before the binder is released and the components destroyed. An
		// error is reported and super.destroy still runs.
		try{
			listeners.release();
			
			listenerHub.removeListener(listener);
			editor.removeEnterEscapeListener(listener);
			listener=null;
			
			binder.release();
			
			listenerHub.destroy();
			editor.destroy();
		}catch(Throwable e){
			ErrorReporter.report(e,this.getClass(), "Quantity Editor - release");
	    }
		
		super.destroy();
	}
	
	
	private void buildLayout(){
		try{
			setLayout(new BorderLayout());		
			
			add(editor, BorderLayout.CENTER);
			
		}catch(Throwable e){
			ErrorReporter.report(e, this.getClass(), "Quantity Editor - build");	
		}
	}
	
	public void setEditorListener(ButtonLayout buttons){
		if (editor!=null)
			editor.setEditorLayout(buttons);
	}

	
	public int getQuantity(){
		return editor.getValue();
	}
	
	
	public void setQuantity(int value){
		// Ignored while the editor is disabled or for negative values; zero also resets the editor
		// through clear.
		if (editor.isEnabled() && value>=0){
			editor.setValue(value);
			if (value== 0)
				editor.clear();
		}
	}
	
	@Override
	public void requestFocus(){
		if (editor!=null)
			editor.requestFocus();
		else
			super.requestFocus();
	}
	

	public void addListener(StringActionListener listener){
		listeners.add(listener);
	}
	
	
	public void removeListener(StringActionListener listener){
		listeners.removeIdentity(listener);
	}
	
	public void notifyListeners(){
		try{
			// Listeners are called in the order they were added, each with the same command
			// string. One that throws stops the rest, and the error is reported.
			for (int k=0; k<listeners.size(); k++){
				StringActionListener listener=(StringActionListener)listeners.get(k);
				listener.actionPerformed(actionCommand);
			}
		}catch(Throwable e){
			ErrorReporter.report(e,this.getClass(), "Quantity Editor - notify listeners");
		}
	}
	
	
	@Override
	public void setFont(Font font){
		super.setFont(font);
		if(editor!=null)
			editor.setFont(font);
	}

	/**
	 * React to EditorListener events from editor or quantity pad.
	 */
    void onEditorAction(String command){
	   try{
		  if (command=="editor")
		 {
	        // As in setQuantity, a zero entry is cleared before listeners are told.
	        if (editor.getValue()==0)
		      editor.clear();

	        notifyListeners();
	      }
		  
	   }
	   catch (Throwable e){
	      ErrorReporter.report(e,this.getClass(), "Quantity Editor - action performed: "+command);
	   }
    }
	
	
	/**
	 * Enablement for (all) contained components.
	 */
	@Override
	public void setEnabled(boolean value){
		super.setEnabled(value);

		if (editor!=null)
			editor.setEnabled(value);
	}
	
	
	/**
	 * If contained components have system focus. 
	 */
	@Override
	public boolean hasFocus(){
		// Only the inner editor's focus is reported, not the panel's own.
		return editor.hasFocus();
	}
	
}
