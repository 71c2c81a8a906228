/*
 * Builds a permission explanation view: it inflates a layout, pushes its content below the status
 * bar, fills in a title and a description, and widens the side padding in landscape. The
 * constructor inflates everything, so getView and bindData work as soon as an instance exists.
 * onConfigurationChanged must be called on each orientation change for the padding to follow it.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bailongma.permission.core.R;

public class PermissionDescView implements PermissionContent {
    public final Activity activity;
    public View rootView;
    public TextView tvPermissionName;
    public TextView tvPermissionDesc;

    public PermissionDescView(Activity activity) {
        this.activity = activity;
        this.initViews();
    }

    public View getView() {
        return this.rootView;
    }

    public final void initViews() {
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.permission_desc_layout, null);
        this.tvPermissionName = this.rootView.findViewById(R.id.tvPermissionName);
        this.tvPermissionDesc = this.rootView.findViewById(R.id.tvPermissionDesc);
        View layoutIncludePermission = this.rootView.findViewById(R.id.llIncludePermission);
        // The cast requires the parent of llIncludePermission to be a LinearLayout; otherwise a
        // ClassCastException is thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutIncludePermission.getLayoutParams();
        // Edited in place before the first layout pass, so the margin takes effect without a
        // setLayoutParams call.
        params.topMargin = StatusBarUtil.getStatusBarHeight(this.activity);
    }

    /**
     * Reads the "title" and "desc" entries of data; data must not be null.
     */
    public void bindData(PermissionInfo data) {
        this.tvPermissionName.setText(data.getString("title"));
        this.tvPermissionDesc.setText(data.getString("desc"));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            // 50dp side padding in landscape, 10dp otherwise; a null config leaves padding
            // unchanged.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.rootView.setPadding(DisplayUtil.dp2px(this.activity, 50.0F), 0, DisplayUtil.dp2px(this.activity, 50.0F), 0);
            } else {
                this.rootView.setPadding(DisplayUtil.dp2px(this.activity, 10.0F), 0, DisplayUtil.dp2px(this.activity, 10.0F), 0);
            }

        }
    }

    @Override
    public void onShowChanged(boolean show) {
    }

    public boolean onBackPressed() {
        return false;
    }
}
