/*
 * A dialog whose whole content is a single TextView built in code, with no layout resource.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A dialog that shows one text.
 */
public class TextDialog extends Dialog {
    public final TextView textView;

    public TextDialog(Context context) {
        super(context);
        textView = new TextView(context);
        setContentView(textView);
    }

    /**
     * Works before or after show; the view updates in place.
     */
    public void setText(String text) {
        textView.setText(text);
    }
}
