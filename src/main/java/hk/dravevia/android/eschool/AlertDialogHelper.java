/*
 * Shows a titled message dialog, with an OK button that does nothing beyond closing the dialog.
 */
package hk.dravevia.android.eschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogHelper {

	public void showAlert(Context context, String title, String message, Boolean reset) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Only whether reset is null matters here, not its true or false value; with null the
		// dialog has no button.
		if (reset != null) {
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		alertDialog.show();
	}

}
