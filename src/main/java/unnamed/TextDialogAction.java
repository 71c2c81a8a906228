/*
 * Handles a script call: type 1 shows a text dialog, reusing one instance and updating its text.
 * Any other type dismisses that dialog and drops it.
 */
package unnamed;

import com.bailongma.global.AMapAppGlobal;
import com.bailongma.jsaction.JavaScriptMethods;

import org.json.JSONObject;

public class TextDialogAction extends JsAction {
	public TextDialog dialog = null;

	@Override
	public void doAction(final JSONObject paramsObj, JsActionRequest request) {
		JavaScriptMethods jsm = getJsMethods();
		if (jsm == null) return;

		String text = paramsObj.optString("text");
		int type = paramsObj.optInt("type");
		if (type == 1) {
			if (dialog == null) {
				dialog = new TextDialog(AMapAppGlobal.getNewMapActivity());
			}
			dialog.setText(text);
			dialog.show();
		} else {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

}
