/*
 * Drives TextDialogAction with JSON requests against a started NewMapActivity. Type 1 must show a
 * TextDialog with the given text on the current activity, or only change the text of the one
 * already showing. Any other or missing type dismisses it and clears action.dialog. After the
 * activity finishes, the next type-1 request must build a new dialog on the new activity; without
 * a JavaScriptMethods bridge nothing is shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.bailongma.activity.NewMapActivity;
import com.bailongma.jsaction.JavaScriptMethods;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextDialogActionTest {

    private static void doAction(TextDialogAction action, String params) throws Exception {
        // Each call gets a fresh empty JsActionRequest, so only the parameters steer the action.
        action.doAction(new JSONObject(params), new JsActionRequest());
    }

    private static Context activityOf(Dialog dialog) {
        Context context = dialog.getContext();
        // The dialog's context can be a wrapper around the activity, so base contexts are followed
        // until an Activity is reached.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @Test
    public void showUpdateDismissAndShowAgain() throws Exception {
        NewMapActivity first = Robolectric.buildActivity(NewMapActivity.class).setup().get();
        TextDialogAction action = new TextDialogAction();
        action.setJsMethods(new JavaScriptMethods(new JsActionContext()));

        doAction(action, "{\"type\":1,\"text\":\"Pick up at gate 3\"}");
        TextDialog dialog = action.dialog;
        // getLatestDialog proves the dialog was really shown, not just stored in the field.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertSame(first, activityOf(dialog));
        assertEquals("Pick up at gate 3", dialog.textView.getText().toString());

        doAction(action, "{\"type\":1,\"text\":\"Gate 5\"}");
        assertSame(dialog, action.dialog);
        assertEquals("Gate 5", dialog.textView.getText().toString());

        doAction(action, "{\"text\":\"no type\"}");
        assertFalse(dialog.isShowing());
        assertNull(action.dialog);

        first.finish();
        // The action must follow the activity started later rather than keep the one it used
        // before.
        NewMapActivity second = Robolectric.buildActivity(NewMapActivity.class).setup().get();
        doAction(action, "{\"type\":1,\"text\":\"Again\"}");
        assertNotSame(dialog, action.dialog);
        assertSame(second, activityOf(action.dialog));
        assertTrue(action.dialog.isShowing());
        assertEquals("Again", action.dialog.textView.getText().toString());
        doAction(action, "{\"type\":0}");
        assertNull(action.dialog);
        second.finish();
    }

    @Test
    public void withoutBridgeNothingShows() throws Exception {
        Robolectric.buildActivity(NewMapActivity.class).setup();
        TextDialogAction action = new TextDialogAction();
        doAction(action, "{\"type\":1,\"text\":\"hidden\"}");
        assertNull(action.dialog);
        // No dialog was shown in this test at all; the field being unset is not enough.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
