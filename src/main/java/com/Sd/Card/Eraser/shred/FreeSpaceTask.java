/*
 * Runs FileShredder.shredFreeSpace on a background thread for DeleteFreeSpaceActivity.
 * FileShredder receives this task and calls reportProgress, which publishes values that return on
 * the UI thread through onProgressUpdate and showProgress to onWipeProgress. The final outcome
 * goes to onWipeResult.
 */
package com.Sd.Card.Eraser.shred;

import android.os.AsyncTask;

import com.Sd.Card.Eraser.activity.DeleteFreeSpaceActivity;
import com.Sd.Card.Eraser.exception.DetailedException;
import com.Sd.Card.Eraser.shred2.FileShredder;

public class FreeSpaceTask extends AsyncTask<Object, Long, Object> {
	
	DeleteFreeSpaceActivity activity;
	
	
	public FreeSpaceTask(DeleteFreeSpaceActivity activity) {
		this.activity = activity;
	}

	protected void showProgress(Long[] progress) {
		activity.onWipeProgress(progress);
	}
	
	
	public void reportProgress(Long[] values){
		publishProgress(values);
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		DetailedException ex = null; 
		FileShredder fileshredder = new FileShredder(activity, this, args[0].toString(),
				   args[1]);
		try {
			fileshredder.shredFreeSpace();
		} catch (DetailedException e) {
			ex = e;
			
		}
		// Null means success; otherwise the result is the DetailedException raised by
		// shredFreeSpace.
		return ex;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		activity.onWipeResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Long... progress) {
		showProgress(progress);
	}
}
