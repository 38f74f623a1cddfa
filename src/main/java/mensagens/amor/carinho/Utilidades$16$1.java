/*
 * Background task run after a template download succeeds. It immediately posts finishDownload to
 * the main thread, which opens the template editor on the saved file's absolute path. It then
 * dismisses the dialog only if the dialog is non-null and still showing and the activity is
 * non-null and not finishing.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;

class Utilidades$16$1 implements Runnable {
	 ApplicationExecutors executors;
	 Utilidades$16 parent;
	 Utilidades$16$1(Utilidades$16 parent,ApplicationExecutors executors)
	 {
		 this.executors = executors;
		 this.parent = parent;
	 }
	private static void finishDownload(File savedFile,int id,boolean flag,Dialog dialog,Activity activity)
	{
		Utilidades.startTemplateEditor(savedFile.getAbsolutePath(), id,flag);
		if(dialog!=null)
		{
			if(activity!=null)
				{
					if (!activity.isFinishing())
					{ 
						if (dialog.isShowing()) { 
							dialog.dismiss(); 
						} 
					}
				}
		}
	}

    @Override
    public void run() {

        executors.getMainThreadExecutor().execute(()->Utilidades$16$1.finishDownload(parent.savedFile,parent.id,parent.flag,parent.dialog,parent.activity));
    }
}
