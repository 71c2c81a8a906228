/*
 * Drives the startup gate that requires privacy consent and a fixed set of location, storage and
 * phone permissions before the app continues. requestBasePermission builds the list of required
 * permission models and either shows the consent screen on the splash activity or goes straight to
 * the runtime permission check. The list in mRequiredPermissions is shared state that shrinks as
 * grants are found or reported, and the success callback fires once it is empty. The host activity
 * must forward onRequestPermissionsResult and onActivityDestroy here so results are applied and
 * the agreement web dialog is dismissed.
 */
package com.autonavi.business.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.activity.SplashActivity;
import com.autonavi.business.app.XingPanAppStartRecordLog;
import com.autonavi.business.views.immersionbar.ImmersionBar;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.utils.CommonUtils;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.Utils;
import com.autonavi.foundation.widgets.AlertDialogCompat;
import com.autonavi.foundation.widgets.AlertDialogCompatInterface;
import com.autonavi.minimap.common.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances are only built through requestBasePermission, and each one is tied to a single
 * activity for its whole life.
 */
public class PermissionManager {
    private final boolean DEBUG = false;

    /**
     * Both request codes are matched in isPermissionManagerRequest, so results carrying any other
     * code are ignored.
     */
    private static final int REQUEST_ALL_PERMISSION_CODE = 100001;
    private static final int REQUEST_SIGNAL_PERMISSION_CODE = 100002;
    private static final String TAG = "PermissionManager";

    private Activity mActivity;
    /**
     * Mutable list that starts with three models, one each for location, storage and phone state,
     * and loses a model whenever its primary permission is found granted.
     */
    private List<PermissionModel> mRequiredPermissions;


    private GrantSuccessCallback mSuccessCallback;
    /**
     * Holds the agreement web dialog so repeated taps reuse the showing one and onActivityDestroy
     * can dismiss it.
     */
    private WebViewDialog mDialog;


    private PermissionManager(Activity activity, List<PermissionModel> requiredPermissions, GrantSuccessCallback successCallback) {
        this.mActivity = activity;
        this.mRequiredPermissions = requiredPermissions;
        this.mSuccessCallback = successCallback;
    }

    /**
     * Static check that needs no instance; it reads the stored consent flag and then the five
     * permissions directly, without using the permission models.
     */
    public static boolean isBasePermissionAndPrivacyGranted(Activity activity) {
        // 1.check whether privacy policy is agreed or not
        boolean isPrivacyAgreed = isPrivacyAgreed();
        if (!isPrivacyAgreed) {
            return false;
        }

        // 2. android 6.0 bellow has all permissions
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below Android 6.0 permissions are granted at install, so consent alone is enough.
        if (sdkVersion < Build.VERSION_CODES.M) {
            return true;
        }

        boolean hasGranted = true;

        // location
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            hasGranted = false;
        }

        // storage
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            hasGranted = false;
        }

        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            hasGranted = false;
        }

        // storage
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            hasGranted = false;
        }
        // phone
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            hasGranted = false;
        }

        if (hasGranted) {
            // On MIUI a granted location permission is not sufficient; the GPS app-op must also be
            // open, so its result decides the outcome.
            if (Utils.isMIUIROM()) { //miui need open ops gps
                return Utils.isOpenGPSOPS(activity);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each model pairs a primary permission with an explanation string and optional companion
     * permissions. For example, the location model pairs coarse with fine location, so both are
     * asked for together.
     */
    public static PermissionManager requestBasePermission(Activity activity, boolean showPrivacyFirst, GrantSuccessCallback successCallback) {
        List<PermissionModel> coreRequiredPermissions = new ArrayList<>();
        // location
        coreRequiredPermissions.add(new PermissionModel(
                Manifest.permission.ACCESS_COARSE_LOCATION
                , activity.getString(R.string.permission_explain_location)
                , Manifest.permission.ACCESS_FINE_LOCATION)
        );
        // storage
        coreRequiredPermissions.add(new PermissionModel(
                Manifest.permission.READ_EXTERNAL_STORAGE
                , activity.getString(R.string.permission_explain_storage)
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)
        );
        // phone state
        coreRequiredPermissions.add(new PermissionModel(
                Manifest.permission.READ_PHONE_STATE
                , activity.getString(R.string.permission_explain_phone_state)));

        PermissionManager permissionManager = new PermissionManager(activity, coreRequiredPermissions, successCallback);
        // Consent is shown first only when the caller asks for it and it has not been stored yet;
        // otherwise the permission check starts at once.
        if (showPrivacyFirst && !isPrivacyAgreed()) {
            XingPanAppStartRecordLog.setType("1");
            permissionManager.requestPrivacy();
        } else {
            permissionManager.tryCheckPermission();
        }

        return permissionManager;
    }

    /**
     * Dismissing here keeps the dialog from outliving its activity, which would leak its window.
     */
    public void onActivityDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both branches end in the success callback when nothing is missing; on Android 6.0 and above
     * the callback may instead come later through onRequestPermissionsResult.
     */
    private void tryCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAllPermission();
        } else {
            if (mSuccessCallback != null) {
                mSuccessCallback.onGrantSuccess();
            }
        }
    }

    private static boolean isPrivacyAgreed() {
        // Reads the flag that updatePrivacyAgreeVersion writes; a missing key counts as not
        // agreed.
        SharedPreferences sharedPreferences = new MapSharePreference("SharedPreferences").sharedPrefs();
        return sharedPreferences.getBoolean("privacy_agreed_flag", false);
    }

    /**
     * Stores the main version alongside the flag; apply writes asynchronously, but the in-memory
     * preferences already show the new values to a later isPrivacyAgreed call.
     */
    private void updatePrivacyAgreeVersion() {
        MapSharePreference mapSharedPreference = new MapSharePreference("SharedPreferences");
        SharedPreferences share = mapSharedPreference.sharedPrefs();
        SharedPreferences.Editor localEditor = share.edit();
        localEditor.putString("privacy_agreed_versioncode", getAppMainVersion(CommonUtils.getAppVersionName()));
        localEditor.putBoolean("privacy_agreed_flag", true);
        localEditor.apply();
    }

    /**
     * Keeps only the first two dot-separated parts, e.g. "5.2.1" gives "5.2". A string with no
     * dot, such as "5", is returned unchanged, and null becomes an empty string.
     */
    private static String getAppMainVersion(String appVersion) {
        if (appVersion == null) {
            return "";
        }
        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // any character.
        String[] split = appVersion.split("\\.");
        if (split == null || split.length < 2) {
            return appVersion;
        }

        return split[0] + "." + split[1];
    }

    private void requestPrivacy() {
        // The consent screen replaces the activity's layout, so it is only built on the splash
        // activity; on any other activity nothing happens and the permission check does not start.
        if (mActivity != null && mActivity instanceof SplashActivity) {
            loadPermissionDescView();
        }
    }

    private void peekPrivacyAgreement() {
        peekWithWebViewDialog(true);
    }

    private void peekUserAgreement() {
        peekWithWebViewDialog(false);
    }

    private void peekWithWebViewDialog(boolean isPrivacyAgreement) {
        // Returning early while a dialog is showing prevents stacking a second one from a double
        // tap.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        mDialog = new WebViewDialog(mActivity, true, getUrl(isPrivacyAgreement));
        ImmersionBar.with(mActivity, mDialog)
                .navigationBarDarkIcon(true)
                .init();

        // Immersion styling is released on every dismiss, whether it comes from the user or from
        // onActivityDestroy.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ImmersionBar.destroy(mActivity, mDialog);
            }
        });

        mDialog.show();
    }

    private String getUrl(boolean isPrivacyAgreement) {
        String clientType;
        // The code parameter joins client type and agreement type; for example, type 1 with the
        // privacy flag gives "driverPrivacyAgreement", and any other type with the user flag gives
        // "passengerAgreement".
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            // driver
            clientType = "driver";
        } else {
            // passenger
            clientType = "passenger";
        }
        String agreementType = (isPrivacyAgreement ? "PrivacyAgreement" : "Agreement");
        return "https://h5.ride-service.example/xiehua/comtext/index.html?tenantId=800044&code=" + clientType + agreementType;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAllPermission() {
        // An empty or null list means nothing is required, so success is reported without asking
        // the system.
        if (mRequiredPermissions == null || mRequiredPermissions.size() == 0) {
            if (mSuccessCallback != null) {
                mSuccessCallback.onGrantSuccess();
            }
            return;
        }

        Iterator<PermissionModel> iterator = mRequiredPermissions.iterator();
        while (iterator.hasNext()) {
            PermissionModel model = iterator.next();
            // Only each model's primary permission is checked here; companion permissions are
            // checked only through the request that follows.
            if (mActivity.checkSelfPermission(model.permission) == PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(model.permission)) {
                    // 小米需要判断是否开启了gps ops权限
                    if (Utils.isMIUIROM()) { // miui need open ops gps
                        boolean isOpenGPSOPS = Utils.isOpenGPSOPS(mActivity);
                        // Skipping the removal keeps the location model in the list, so on MIUI
                        // with the GPS app-op closed location is requested again.
                        if (!isOpenGPSOPS) {
                            continue;
                        }
                    }
                }
                // Removing through the iterator is what allows the list to shrink while it is
                // walked without a concurrent modification error.
                iterator.remove();
            }
        }

        if (mRequiredPermissions.size() == 0) {
            if (mSuccessCallback != null) {
                mSuccessCallback.onGrantSuccess();
            }
        } else {
            // dont has permission for mApp
            List<String> permissionsList = new ArrayList<>();
            for (PermissionModel model : mRequiredPermissions) {
                // Each remaining model expands to all its permissions, so for example a missing
                // storage model asks for both read and write storage in one system dialog.
                permissionsList.addAll(model.getAllPermissions());
            }

            mActivity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_ALL_PERMISSION_CODE);
        }
    }

    /**
     * Called only when the list is non-empty after a result, so the fallback branch can rely on
     * element zero existing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionWithExplain() {
        // find the first permission whose rationale should be shown to the user
        PermissionModel requirePermission = null;
        for (PermissionModel model : mRequiredPermissions) {
            // The system returns true here only when the user has denied the permission before
            // without choosing not to be asked again, so the loop picks the first such model.
            if (mActivity.shouldShowRequestPermissionRationale(model.permission)) {
                requirePermission = model;
                break;
            }
        }

        if (requirePermission != null) {
            final PermissionModel requestPermission = requirePermission;
            AlertDialogCompat dialogCompat = new AlertDialogCompat(mActivity);
            dialogCompat.setTitle(requirePermission.explain);

            // The dialog cannot be cancelled, so the positive button that opens this app's
            // settings page is its only way out.
            dialogCompat.setPositiveButton(R.string.allow_this_permission, new AlertDialogCompatInterface.OnClickListener() {
                @Override
                public void onClick(AlertDialogCompat dialog, int which) {
                    dialog.dismiss();

                    requestPermission.getAllPermissions();
                    Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    mActivity.startActivityForResult(intent, 1705);
                }
            });
            dialogCompat.setCancelable(false);
            dialogCompat.create();
            dialogCompat.show();

        } else {
            AlertDialogCompat dialogCompat = new AlertDialogCompat(mActivity);
            // When no rationale applies, the first remaining model's explanation is shown instead.
            dialogCompat.setTitle(mRequiredPermissions.get(0).explain);

            dialogCompat.setPositiveButton(R.string.allow_this_permission, new AlertDialogCompatInterface.OnClickListener() {
                @Override
                public void onClick(AlertDialogCompat dialog, int which) {
                    dialog.dismiss();
                    goAppSetting();
                    // The activity is finished after opening settings, so the user returns to a
                    // fresh start once permissions have been changed there.
                    mActivity.finish();
                }
            });
            dialogCompat.setCancelable(false);
            dialogCompat.create();
            dialogCompat.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results with other request codes belong to other callers and leave the list unchanged.
        if (!isPermissionManagerRequest(requestCode)) {
            return;
        }

        // update required permissions
        if (requestCode == REQUEST_ALL_PERMISSION_CODE) {
            // The permissions and grantResults arrays are parallel, so one index reads a name and
            // its grant state together.
            for (int index = 0; index < permissions.length; ++index) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {

                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission)) {
                        // 小米需要判断是否开启了gps ops权限
                        if (Utils.isMIUIROM()) { // miui need open ops gps
                            boolean isOpenGPSOPS = Utils.isOpenGPSOPS(mActivity);
                            if (!isOpenGPSOPS) {
                                // As in checkAllPermission, on MIUI a granted coarse location with
                                // the GPS app-op closed keeps its model pending.
                                continue;
                            }
                        }
                    }
                    // Lookup is by permission name; the model is removed from the shared list that
                    // checkAllPermission left behind.
                    PermissionModel model = PermissionModel.findByPermission(mRequiredPermissions, permission);
                    mRequiredPermissions.remove(model);
                }
            }

        } else if (requestCode == REQUEST_SIGNAL_PERMISSION_CODE) {
            // This branch reads only the first entry of each array, after checking that both are
            // non-empty.
            if (permissions.length > 0 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                PermissionModel model = PermissionModel.findByPermission(mRequiredPermissions, permissions[0]);
                mRequiredPermissions.remove(model);
            }
        }

        // An empty list means every model was satisfied either before or during this request, so
        // startup can continue.
        if (mRequiredPermissions.size() == 0) {
            // user grant all permissions, continue
            if (mSuccessCallback != null) {
                mSuccessCallback.onGrantSuccess();
            }
        } else {
            // show info dialog and set listener for go apppermission
            requestPermissionWithExplain();
        }
    }

    /**
     * Builds the same app details settings intent as the rationale dialog, but starts it without
     * asking for a result.
     */
    private void goAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    private static boolean isPermissionManagerRequest(int requestCode) {
        return requestCode == REQUEST_ALL_PERMISSION_CODE || requestCode == REQUEST_SIGNAL_PERMISSION_CODE;
    }

    // ui op
    private void loadPermissionDescView() {
        // Swaps the splash layout in place, so the consent UI lives in the splash activity itself
        // rather than in a dialog.
        mActivity.setContentView(R.layout.activity_splash);
        ImmersionBar.with(mActivity)
                .statusBarDarkFont(true)
                .init();

        initViews();
        initListeners();
    }

    private void initViews() {
        {
            // The accept button gets a filled background with rounded corners built in code.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#CA001D"));
            gradientDrawable.setCornerRadius(20);
            mActivity.findViewById(R.id.tv_accept).setBackground(gradientDrawable);
        }

        mActivity.findViewById(R.id.iv_icon).setBackground(mActivity.getDrawable(R.drawable.v3_icon));
        ((AppCompatTextView) mActivity.findViewById(R.id.tv_app_name)).setText(
                mActivity.getResources().getString(R.string.app_name)
        );

        ((AppCompatTextView) mActivity.findViewById(R.id.tv_top_desc)).setText(
                "为了给您提供优质、准确的服务，\n"
                        + mActivity.getResources().getString(R.string.app_name) + "将向您申请以下权限和信息:"
        );

        // Runs after the header views are filled because it also writes into views of the newly
        // set layout.
        highLightKeyWords();
    }

    private void initListeners() {
        // Accepting is the only path from the consent screen to the permission check.
        mActivity.findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before the check so any later call to isPrivacyAgreed or
                // isBasePermissionAndPrivacyGranted sees the agreement.
                updatePrivacyAgreeVersion();
                tryCheckPermission();

            }
        });
    }

    private void highLightKeyWords() {
        AppCompatTextView messageNotifyTV = mActivity.findViewById(R.id.tv_message_notify);
        messageNotifyTV.setText(RemotePackageConfig.getType(AMapAppGlobal.getApplication())
                == 1 ? "有新订单、奖励等重要消息我们会第一时间通知到您" : "建议您开启消息通知，被接单、司机到达等重要消息我们会第一时间通知您");

        AppCompatTextView agreementTV = mActivity.findViewById(R.id.tv_agreement);
        // A fully transparent highlight hides the tap background that link text would otherwise
        // flash.
        agreementTV.setHighlightColor(Color.parseColor("#00000000"));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                "您可以在系统设置中关闭授权，但可能影响部分功能使用，"
                        + "请在使用前查看并同意完整的《用户协议》和《隐私协议》");


        ForegroundColorSpan responsibilityColorSpan = new ForegroundColorSpan(Color.parseColor("#CA001D"));
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(Color.parseColor("#CA001D"));
        // The text ends with the 13 characters 《用户协议》和《隐私协议》. Offsets are counted back from the
        // end: length-13 to length-7 colours the six characters of the first bracketed title.
        spannableStringBuilder.setSpan(responsibilityColorSpan, spannableStringBuilder.length() - 7 - 6, spannableStringBuilder.length() - 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // From length-6 to the end colours the second bracketed title, brackets included.
        spannableStringBuilder.setSpan(privacyColorSpan, spannableStringBuilder.length() - 1 - 5, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The empty updateDrawState keeps the link's default colour and underline from being
        // drawn, so only the colour spans style the text. This span runs from length-12 to
        // length-8, covering the four characters inside the first title's brackets.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(@NonNull TextPaint ds) { }

            @Override
            public void onClick(@NonNull View widget) {
                peekUserAgreement();
            }
        }, spannableStringBuilder.length() - 8 - 4, spannableStringBuilder.length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This span runs from length-5 to length-1, covering the four characters inside the second
        // title's brackets, so the closing bracket is not clickable.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(@NonNull TextPaint ds) { }

            @Override
            public void onClick(View widget) {
                peekPrivacyAgreement();
            }
        }, spannableStringBuilder.length() - 1 - 4, spannableStringBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // show text in textview
        agreementTV.setText(spannableStringBuilder);
        // ClickableSpan taps are only delivered when the view uses a link movement method.
        agreementTV.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
