/*
 * Share sheet shown as a dialog: SharePresenter supplies the items and options, ShareView renders
 * them, and the view's listener either closes the dialog or shares and then closes it. The
 * presenter is notified after the dialog is shown and after it is dismissed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.bailongma.share.core.R;

public class ShareDialog extends Dialog {
    public Context context;
    public ShareView dialogView;
    public SharePresenter presenter;
    /**
     * Field initializers run before the params constructor's body, so this listener already exists
     * when ShareView is built.
     */
    public ShareView.ShareListener listener = new ShareView.ShareListener() {
        @Override
        public void onClose() {
            ShareDialog.this.dismiss();
        }

        @Override
        public void onShare(ShareTarget shareTarget) {
            // Sharing runs before dismiss, because dismiss also calls presenter.onDismiss.
            ShareDialog.this.presenter.share(ShareDialog.this.dialogView, shareTarget);
            ShareDialog.this.dismiss();
        }
    };

    public ShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        // Creates neither a presenter nor a view; only the params constructor builds them.
        super(context, themeResId);
    }

    public ShareDialog(@NonNull Context context, ArrayMap<String, Object> params) {
        this(context, R.style.MiniAppShareDialog);
        this.context = context;
        // The context must be an Activity, or this cast throws a ClassCastException.
        setOwnerActivity((Activity) context);
        if (this.presenter == null) {
            this.presenter = new SharePresenter(params);
        }
        this.dialogView = new ShareView(this.context, this.presenter.getItems(), this.presenter.getOptions(), this.listener);
        setContentView(this.dialogView.getRootView());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The presenter is notified only after the window has been dismissed.
        this.presenter.onDismiss();
    }

    @Override
    public void show() {
        super.show();
        // Attributes are read after super.show(). The sheet spans the full width at the bottom
        // edge.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Removing the decor view's padding lets the sheet reach the screen edges without a gap.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
        // Called after the bottom layout is applied, so the presenter sees the window already in
        // place.
        this.presenter.onShow();
    }
}
