/*
 * Building an HXDialog shows a non-cancelable alert at once, titled with the logoff notification
 * and the connection-conflict message. Its only button dismisses the dialog, finishes the given
 * activity, removes any AbDialogUtil dialog and starts EntryActivity.
 */
package ren.ebang.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ab.util.AbDialogUtil;

import ren.ebang.R;
import ren.ebang.ui.usermanage.EntryActivity;

public class HXDialog{
	
	private AlertDialog.Builder conflictBuilder;			// 对话框
	private DialogInterface dialogs;			//对话框
	
	public HXDialog(final Activity context){
		String title = context.getResources().getString(R.string.Logoff_notification);
		conflictBuilder = new AlertDialog.Builder(context);
		conflictBuilder.setTitle(title);
		conflictBuilder.setMessage(R.string.connect_conflict);
		conflictBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialogs=dialog;
				dismiss (dialog);
				
				conflictBuilder = null;
				context.finish();
				AbDialogUtil.removeDialog(context);
				Intent intent = new Intent(context,EntryActivity.class);
				context.startActivity(intent);
			}
		});

		// Not cancelable, so back and outside taps do nothing and only the OK button closes it.
		conflictBuilder.setCancelable(false);
		conflictBuilder.create().show();
	}

	/**
	 * @return the dialogs
	 */
	@SuppressWarnings("unused")
	private DialogInterface getDialogs(){
		return dialogs;
	}

	private void dismiss(DialogInterface dialog){
		dialog.dismiss();
	}
}
