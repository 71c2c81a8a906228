/*
 * Drives the IM SDK for one user from a fresh start through engine start, per-user manager
 * creation and authentication, tracking progress in state using ImState codes guarded by lock.
 * Asynchronous SDK listeners move state forward, and at the end either flush pendingLoginCallbacks
 * with success or fail them through notifyLoginFailure. A failure steps state back to the last
 * completed stage, so the next login resumes from there rather than from scratch. Results are
 * published through AuthStatusManager, and the manager and its services are stored on the owner.
 * appConfig must be set before the first login, and logout is accepted only while logging in or
 * logged in.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.ark.AIMAuthListener;
import com.alibaba.android.ark.AIMAuthService;
import com.alibaba.android.ark.AIMConnectionStatus;
import com.alibaba.android.ark.AIMConnectionType;
import com.alibaba.android.ark.AIMEngine;
import com.alibaba.android.ark.AIMEngineStartListener;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMLogHandler;
import com.alibaba.android.ark.AIMLogoutListener;
import com.alibaba.android.ark.AIMManager;
import com.alibaba.android.ark.AIMManagerCreateListener;
import com.alibaba.android.ark.AIMSettingService;
import com.alibaba.android.ark.AIMUserId;
import com.alibaba.android.ark.AIMUtListener;
import com.alibaba.android.ark.AIMUtService;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class IMAuthHandler {

    /**
     * Built on the first engine setup and then reused; it keeps the AppConfig object that was
     * current then, so assigning a new appConfig later does not reach it.
     */
    private ImTokenCallback tokenCallback;
    /**
     * Callbacks from every login call made while a login is in flight; flushed once, with success
     * in OnConnectionStatusChanged or with failure in notifyLoginFailure, then set to null, so
     * each callback hears at most one result.
     */
    private List<ImCallback> pendingLoginCallbacks;
    /**
     * Must be assigned before the first login, because engine setup dereferences it.
     */
    public AppConfig appConfig;
    private AIMLogoutListener logoutListener;
    /**
     * Guards state and pendingLoginCallbacks; held by login, logout and every SDK listener here
     * that changes state.
     */
    private byte[] lock = new byte[0];
    public int state = ImState.UNINITIALIZED;
    private ServiceHolder owner;

    static {
        // The native libraries load once, when the class is initialized, so they are present
        // before any instance can call into the engine.
        System.loadLibrary("sqlite3");
        System.loadLibrary("GaeaLwp");
        System.loadLibrary("GaeaLwpOverBifrost");
        System.loadLibrary("aim");
    }

    public IMAuthHandler(ServiceHolder owner) {
        this.owner = owner;
    }

    /**
     * Holds both this and lock; the SDK's answer arrives later in LogoutCallback.
     */
    public final synchronized void logout(ImCallback callback) {
        synchronized (this.lock) {
            // Only LOGGING_IN and LOGGED_IN can be logged out; every other state, including an
            // earlier LOGGING_OUT, fails at once with code -3.
            if ((this.state == ImState.LOGGED_IN) || (this.state == ImState.LOGGING_IN)) {
                this.state = ImState.LOGGING_OUT;
                // Logins that are still waiting are failed with -3 before the SDK logout starts.
                notifyLoginFailure(-3, "you are signing out.");
                this.logoutListener = new LogoutCallback(callback);
                // The owner's manager exists in both accepted states, because it is stored before
                // LOGGING_IN is ever entered.
                this.owner.manager.GetAuthService().Logout(logoutListener);
                // Listeners are told immediately, without waiting for the SDK result;
                // AuthStatusManager ignores this if it never saw onLogin, as when logging out from
                // LOGGING_IN.
                AuthStatusManager.getInstance().onLogout();
            } else {
                callback.onFailure(new SendError(-3, "you are not login."));
                Logger.error("IMAuthHandler", String.format("%s, you are not login.", "logout fail"));
            }
        }
    }

    /**
     * Advances the login as far as it can under this and lock; steps that wait on the SDK resume
     * from its listeners, and the caller learns the result through its queued callback.
     */
    public final void login(String userId, ImCallback callback) {
        synchronized (this) {
            synchronized (this.lock) {
                // A logout in progress rejects the call instead of queuing it.
                if (this.state == ImState.LOGGING_OUT) {
                    if (callback != null) {
                        callback.onFailure(new SendError(-3, "Signing out，please retry latter."));
                    }
                    return;
                }
                // Already logged in: success right away, without touching UserInfo or the queue.
                if (this.state == ImState.LOGGED_IN) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                // From here UserInfo is reset and given the new user id on every call, including
                // one that joins a login already in flight.
                UserInfo.reset();
                UserInfo.userId = userId;
                UserInfo.imUserId = new AIMUserId(UserInfo.userId, UserInfo.domain);
                if (this.pendingLoginCallbacks == null) {
                    this.pendingLoginCallbacks = new ArrayList<>();
                }
                // A null callback is accepted and simply not queued.
                if (callback != null) {
                    this.pendingLoginCallbacks.add(callback);
                }
                // Only a fresh handler, or one whose engine start failed, builds and configures
                // the engine.
                if (this.state == ImState.UNINITIALIZED) {
                    if (this.owner.engine == null) {
                        this.owner.engine = AIMEngine.CreateAIMEngine();
                    }
                    AIMSettingService settingService = this.owner.engine.GetSettingService();
                    if (settingService != null) {
                        // Uses the external app files directory when available, otherwise the
                        // internal one; SDK data lives in its im subfolder, e.g. <files>/im.
                        File dataDir = AMapAppGlobal.getApplication().getApplicationContext().getExternalFilesDir(null);
                        if (dataDir == null) {
                            dataDir = AMapAppGlobal.getApplication().getApplicationContext().getFilesDir();
                        }
                        String dataPath = dataDir.getPath() + "/im";
                        File dataFile = new File(dataPath);
                        if (!dataFile.exists()) {
                            dataFile.mkdir();
                        }
                        settingService.SetDataPath(dataPath);
                        settingService.SetAppKey(this.appConfig.appKey);
                        settingService.SetAppName("AMap");
                        settingService.SetAppVersion(getAppVersion());
                        settingService.SetDeviceId(this.appConfig.deviceId);
                        settingService.SetDeviceName(Build.MODEL);
                        settingService.SetDeviceType(Build.MANUFACTURER);
                        settingService.SetOSName("Android");
                        settingService.SetOSVersion(String.valueOf(Build.VERSION.SDK_INT));
                        settingService.SetDeviceLocale(Locale.getDefault().getLanguage());
                        TimeZone timeZone = TimeZone.getDefault();
                        String timeZoneId;
                        // A missing or empty zone id falls back to Asia/Shanghai.
                        if (timeZone == null) {
                            timeZoneId = "";
                        } else {
                            timeZoneId = timeZone.getID();
                        }
                        if (TextUtils.isEmpty(timeZoneId)) {
                            timeZoneId = "Asia/Shanghai";
                        }
                        settingService.SetTimeZone(timeZoneId);
                        if (tokenCallback == null) {
                            synchronized (this) {
                                if (tokenCallback == null) {
                                    tokenCallback = new ImTokenCallback(appConfig);
                                }
                            }
                        }
                        settingService.SetAuthTokenCallback(tokenCallback);
                        settingService.SetLonglinkServerAddress(appConfig.longLinkHost);
                        settingService.SetMediaHost(appConfig.mediaHost);
                        settingService.SetFileUploadServerAddress(appConfig.fileUploadHost);
                        settingService.SetLongLinkConnectionType(AIMConnectionType.CONNECTION_TYPE_BIFROST);
                        // Routes SDK log output by level: 4 goes to fatal and to RemoteLogger, 2
                        // to error, 3 to warn, 1 to info, and anything else to verbose.
                        AIMEngine.SetLogHandler(0, new AIMLogHandler() {
                            @Override
                            public void OnLog(int level, String message) {
                                switch (level) {
                                    case 4:
                                        RemoteLogger.report("paas.im", "AIM_SDK", message);
                                        Logger.fatal("AIM_SDK", message);
                                        break;
                                    case 2:
                                        Logger.error("AIM_SDK", message);
                                        break;
                                    case 3:
                                        Logger.warn("AIM_SDK", message);
                                        break;
                                    case 1:
                                        Logger.info("AIM_SDK", message);
                                        break;
                                    default:
                                        Logger.verbose("AIM_SDK", message);
                                        break;
                                }
                            }
                        });
                        // State is set before Start, so a later login call sees ENGINE_STARTING
                        // and only queues its callback while engineStartListener continues the
                        // chain.
                        state = ImState.ENGINE_STARTING;
                        owner.engine.Start(engineStartListener);
                    } else {
                        // Without a setting service the state stays UNINITIALIZED, so the next
                        // login repeats the whole setup.
                        notifyLoginFailure(-1, "initEngine fail, SettingService is null.");
                    }
                }
                // These checks are separate ifs rather than else branches: a call that finds
                // ENGINE_READY (after a kickout, logout or manager failure) goes straight to
                // manager creation, and one that finds MANAGER_READY (after an auth-code failure)
                // goes straight to Login. A call made during ENGINE_STARTING, MANAGER_CREATING or
                // LOGGING_IN only queues its callback.
                if (state == ImState.ENGINE_READY) {
                    createManager(UserInfo.imUserId);
                }
                if (state == ImState.MANAGER_READY) {
                    startLogin();
                }
            }
        }
    }

    /**
     * On success it continues to manager creation for the user id stored in UserInfo; on failure
     * it drops back to UNINITIALIZED and fails every waiting login.
     */
    private AIMEngineStartListener engineStartListener = new AIMEngineStartListener() {
        @Override
        public void onSuccess() {
            synchronized (IMAuthHandler.this.lock) {
                state = ImState.ENGINE_READY;
                createManager(UserInfo.imUserId);
            }
        }

        @Override
        public void onFailure(AIMError error) {
            synchronized (IMAuthHandler.this.lock) {
                state = ImState.UNINITIALIZED;
                notifyLoginFailure(error.code, "init engine error: " + error.toString());
            }
            Logger.error("IMAuthHandler", "init engine error: " + error.toString());
        }
    };

    /**
     * Called with lock held. If the engine already has a manager for this user, it is reused and
     * the chain continues synchronously; otherwise creation is asynchronous and finishes in
     * managerCreateListener.
     */
    private void createManager(AIMUserId imUserId) {
        this.state = ImState.MANAGER_CREATING;
        if (this.owner.engine.GetIMManager(imUserId) != null) {
            onManagerCreated(this.owner.engine.GetIMManager(imUserId));
            return;
        }
        this.owner.engine.CreateIMManager(imUserId, null, this.managerCreateListener);
    }

    private AIMManagerCreateListener managerCreateListener = new AIMManagerCreateListener() {
        @Override
        public void onSuccess(AIMManager manager) {
            synchronized (IMAuthHandler.this.lock) {
                onManagerCreated(manager);
            }
        }

        @Override
        public void onFailure(AIMError error) {
            synchronized (IMAuthHandler.this.lock) {
                // Returning to ENGINE_READY means the next login retries only the manager step.
                state = ImState.ENGINE_READY;
                notifyLoginFailure(error.code, "create im manager error: " + error.toString());
            }
            Logger.error("IMAuthHandler", "create im manager error: " + error.toString());
        }
    };

    /**
     * Publishes the manager and its conversation and message services on the owner for other code,
     * then starts authentication.
     */
    private void onManagerCreated(AIMManager manager) {
        this.owner.manager = manager;
        this.owner.convService = this.owner.manager.GetConvService();
        this.owner.msgService = this.owner.manager.GetMsgService();
        state = ImState.MANAGER_READY;
        if (manager != null) {
            AIMUtService utService = manager.GetUtService();
            if (utService != null) {
                // Removing before adding keeps a single registration when the same manager is
                // reused across logins.
                utService.RemoveListener(this.utListener);
                utService.AddListener(this.utListener);
            }
        }
        startLogin();
    }

    /**
     * Forwards SDK monitoring events to AppMonitor, serialising each argument map to a JSON
     * string.
     */
    private AIMUtListener utListener = new AIMUtListener() {
        // One flag covers all module and point pairs: before any registration every stat report is
        // dropped, and after any single registration reports for every pair are committed.
        private boolean registered = false;

        @Override
        public void OnSuccessReport(String module, String monitorPoint, HashMap<String, String> args) {
            AppMonitor.Alarm.commitSuccess(module, monitorPoint, MapJsonUtils.toJsonString(args));
        }

        @Override
        public void OnFailReport(String module, String monitorPoint, int errorCode, String errorMessage, HashMap<String, String> args) {
            AppMonitor.Alarm.commitFail(module, monitorPoint, MapJsonUtils.toJsonString(args), String.valueOf(errorCode), errorMessage);
        }

        @Override
        public void OnCountReport(String module, String monitorPoint, double value, HashMap<String, String> args) {
            AppMonitor.Counter.commit(module, monitorPoint, MapJsonUtils.toJsonString(args), value);
        }

        @Override
        public void OnStatRegister(String module, String monitorPoint, ArrayList<String> dimensions, ArrayList<String> measures) {
            MeasureSet measureSet = MeasureSet.create();
            // A null or empty list registers an empty set.
            if ((measures != null) && (!measures.isEmpty())) {
                for (String measure : measures) {
                    measureSet.addMeasure(measure);
                }
            }
            DimensionSet dimensionSet = DimensionSet.create();
            if ((dimensions != null) && (!dimensions.isEmpty())) {
                for (String dimension : dimensions) {
                    dimensionSet.addDimension(dimension);
                }
            }
            this.registered = true;
            AppMonitor.register(module, monitorPoint, measureSet, dimensionSet);
        }

        @Override
        public void OnStatReport(String module, String monitorPoint, HashMap<String, String> dimensionValues, HashMap<String, Double> measureValues) {
            if (!this.registered) {
                return;
            }
            MeasureValueSet measureValueSet = MeasureValueSet.create();
            if ((measureValues != null) && (!measureValues.isEmpty())) {
                for (Map.Entry<String, Double> entry : measureValues.entrySet()) {
                    measureValueSet.setValue(entry.getKey(), entry.getValue().doubleValue());
                }
            }
            DimensionValueSet dimensionValueSet = DimensionValueSet.create();
            if (dimensionValues != null) {
                dimensionValueSet.setMap(dimensionValues);
            }
            AppMonitor.Stat.commit(module, monitorPoint, dimensionValueSet, measureValueSet);
        }
    };

    /**
     * Called with lock held. Remove then add keeps authListener registered once; the outcome of
     * Login arrives through authListener, where CS_AUTHED completes it and OnGetAuthCodeFailed
     * fails it.
     */
    private void startLogin() {
        this.state = ImState.LOGGING_IN;
        AIMAuthService authService = this.owner.manager.GetAuthService();
        authService.RemoveListener(this.authListener);
        authService.AddListener(this.authListener);
        authService.Login();
    }

    private AIMAuthListener authListener = new AIMAuthListener() {
        @Override
        public void OnKickout(String reason) {
            Logger.info("IMAuthHandler", "OnKickout: " + reason);
            synchronized (IMAuthHandler.this.lock) {
                // A kickout before the engine is running leaves state alone; otherwise state steps
                // back to ENGINE_READY, so the next login recreates or reuses the manager. Queued
                // login callbacks are left untouched.
                if ((state != ImState.UNINITIALIZED) && (state != ImState.ENGINE_STARTING)) {
                    state = ImState.ENGINE_READY;
                }
            }
            // Notified outside the lock; a null reason is passed on as an empty string.
            AuthStatusManager.getInstance().onKickout(reason == null ? "" : reason);
        }

        @Override
        public void OnConnectionStatusChanged(AIMConnectionStatus status) {
            synchronized (IMAuthHandler.this.lock) {
                Logger.info("IMAuthHandler", "OnConnectionStatusChanged: " + status.getValue());
                switch (status) {
                    case CS_AUTHED:
                        // A repeated CS_AUTHED report does nothing here beyond the status relay
                        // below.
                        if (state != ImState.LOGGED_IN) {
                            state = ImState.LOGGED_IN;
                            AuthStatusManager.getInstance().onLogin();
                            Logger.info("IMAuthHandler", "login success.");
                            if ((pendingLoginCallbacks != null) && (!pendingLoginCallbacks.isEmpty())) {
                                for (ImCallback callback : pendingLoginCallbacks) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            }
                            pendingLoginCallbacks = null;
                        }
                        break;
                    // Other statuses never change state, so losing the connection leaves LOGGED_IN
                    // in place.
                    default:
                        break;
                }
                // Every status, authed or not, goes to the connection listeners; the SDK's numeric
                // value is mapped through ConnectionStatus.fromCode, so value 4 becomes AUTHED and
                // any unknown value becomes UNCONNECTED.
                AuthStatusManager.getInstance().notifyConnectionStatus(ConnectionStatus.fromCode(status.getValue()));
            }
        }

        @Override
        public void OnMainServerCookieRefresh(String cookie) {
            // the cookie value itself is not logged
            Logger.verbose("IMAuthHandler", "OnMainServerCookieRefresh");
        }

        @Override
        public void OnDeviceStatus(int status1, int status2, int status3, long timestamp) {
            Logger.info("IMAuthHandler", "OnDeviceStatus: " + status1 + "/" + status2 + "/" + status3 + "/" + timestamp);
        }

        @Override
        public void OnGetAuthCodeFailed(int code, String message) {
            synchronized (IMAuthHandler.this.lock) {
                // Back to MANAGER_READY, so the next login reuses the manager and calls Login
                // again.
                state = ImState.MANAGER_READY;
                notifyLoginFailure(code, message);
            }
            Logger.error("IMAuthHandler", "OnGetAuthCodeFailed: " + code + "/" + message);
        }
    };

    /**
     * Called with lock held from each failure path and from logout; it logs, fails every queued
     * callback with the same code and message, and clears the queue.
     */
    private void notifyLoginFailure(int code, String message) {
        Logger.info("IMAuthHandler", "login fail: " + code + "/" + message);
        if ((this.pendingLoginCallbacks != null) && (!this.pendingLoginCallbacks.isEmpty())) {
            Iterator<ImCallback> iterator = this.pendingLoginCallbacks.iterator();
            while (iterator.hasNext()) {
                ImCallback callback = iterator.next();
                if (callback != null) {
                    callback.onFailure(new SendError(code, message));
                }
            }
        }
        this.pendingLoginCallbacks = null;
    }

    /**
     * Integer codes for the handler's lifecycle, ordered as a login advances: engine start,
     * manager creation, authentication, then logout.
     */
    public static final class ImState {
        public final static int UNINITIALIZED = 1;
        public final static int ENGINE_STARTING = 2;
        public final static int ENGINE_READY = 3;
        public final static int MANAGER_CREATING = 4;
        public final static int MANAGER_READY = 5;
        public final static int LOGGING_IN = 6;
        public final static int LOGGED_IN = 7;
        public final static int LOGGING_OUT = 8;
        private final static int[] ALL_STATES = new int[]{UNINITIALIZED, ENGINE_STARTING, ENGINE_READY, MANAGER_CREATING, MANAGER_READY, LOGGING_IN, LOGGED_IN, LOGGING_OUT};

        protected ImState() {
        }
    }

    /**
     * Holds the caller's callback weakly: if nothing else references it, it can be collected
     * before the SDK answers, and then no callback runs.
     */
    final class LogoutCallback extends AIMLogoutListener {
        private WeakReference<ImCallback> listenerRef;

        private LogoutCallback(ImCallback callback) {
            this.listenerRef = new WeakReference<>(callback);
        }

        @Override
        public final void OnSuccess() {
            synchronized (IMAuthHandler.this.lock) {
                // Both outcomes end in ENGINE_READY, which keeps the engine and lets the next
                // login start from manager creation.
                IMAuthHandler.this.state = ImState.ENGINE_READY;
                ImCallback callback = this.listenerRef.get();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            Logger.info("IMAuthHandler", "login success, uid is " + UserInfo.getUid());
        }

        @Override
        public final void OnFailure(AIMError error) {
            synchronized (IMAuthHandler.this.lock) {
                // Listeners already heard of the logout, so the next login repeats the auth step.
                IMAuthHandler.this.state = ImState.ENGINE_READY;
                ImCallback callback = this.listenerRef.get();
                if (callback != null) {
                    callback.onFailure(new SendError(error));
                }
            }
            Logger.error("IMAuthHandler", "login fail, uid is " + UserInfo.getUid());
        }
    }

    /**
     * Reads versionName from the package info; any exception during the lookup yields UNKNOWN.
     */
    private static String getAppVersion() {
        try {
            return AMapAppGlobal.getApplication().getApplicationContext().getPackageManager().getPackageInfo(AMapAppGlobal.getApplication().getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
        }
        return "UNKNOWN";
    }
}
