/*
 * On a Mac, hooks the application's quit and about menu items through reflection, so the platform
 * handler classes are loaded only when present. A single proxy implementing both handler
 * interfaces forwards each call to invoke. When needed, invoke re-posts the call on the event
 * thread through DeferredProxyCall, then either starts the exit or shows the about dialog.
 */
package CVS;

import CVS.util.SwingUtils;
import CVS.workspace.AboutDialog;
import CVS.workspace.WorkspacesFrame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MacAppleHandler implements InvocationHandler
{

   private static MacAppleHandler instance = new MacAppleHandler();

   private MacAppleHandler(){
   }

   public static void registerMacHandlers(){
      // Other systems get no handlers and no screen menu bar property.
      if (OperatingSystem.detect()==OperatingSystem.MAC){
         System.setProperty("apple.laf.useScreenMenuBar","true");
         Class quitHandlerClass = null;
         Class appUtilsClass = null;
         Class aboutHandlerClass = null;
         try{
            quitHandlerClass = Class.forName("com.apple.mrj.MRJQuitHandler");
            aboutHandlerClass = Class.forName("com.apple.mrj.MRJAboutHandler");
            appUtilsClass = Class.forName("com.apple.mrj.MRJApplicationUtils");
            Object proxy = Proxy.newProxyInstance(quitHandlerClass.getClassLoader(),
                    new Class[]{quitHandlerClass, aboutHandlerClass}, instance);

            Method m = appUtilsClass.getMethod("registerQuitHandler", new Class[]{quitHandlerClass});
            m.invoke(null, new Object[]{proxy});

            m = appUtilsClass.getMethod("registerAboutHandler", new Class[]{aboutHandlerClass});
            // Any missing class or failed registration is ignored without a report.
            m.invoke(null, new Object[]{proxy});
         }catch(Throwable ex){

         }

      }
   }


   @Override
   public Object invoke(Object proxy, Method method, Object[] args){
      if( !SwingUtils.isOnEventThread() ){
         // re-dispatch the call on the event thread
         SwingUtils.invokeLater(new DeferredProxyCall(this,proxy,method,args));
         // The caller gets null at once and does not wait for the deferred handling.
         return null;
      }

      if (method.getName().equals("handleQuit")){
         WorkspacesFrame frame=CVSApplication.getInstance().getWorkspacesFrame();
         // Without a workspaces frame the process exits with status 0 directly; otherwise the
         // frame runs its own "Exit" action.
         if (frame==null)CVSApplication.exitProcess(0);
         else frame.processAction("Exit");
      }else if (method.getName().equals("handleAbout")){
         AboutDialog about = new AboutDialog();
		   about.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(),true);
      }
      return null;
   }

}
