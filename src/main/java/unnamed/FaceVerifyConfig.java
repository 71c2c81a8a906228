/*
 * Holds process-wide settings and per-session state for a face verification flow in one lazily
 * created singleton: the application context, fragment classes, UI listeners, callbacks, frame
 * limits, tokens and the server-supplied Protocol. Most server-driven getters walk protocol, then
 * protocolContent, then androidClientConfig or docConfig, and fall back to fixed defaults when any
 * link is null, so they only reflect the server once setProtocol has run. setProtocol also pushes
 * a token into FaceDataFrameInfo's static cache and a simple-flags switch into SgomInfoManager.
 * Errors go through sendErrorResult, which logs, may flush records and hands the code to the
 * verify callback on the main thread, and reset clears session values so the singleton can be
 * reused.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dtf.face.api.IDTFragment;
import com.dtf.face.api.IDTLoadingFragment;
import com.dtf.face.api.IDTUIListener;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.AndroidDocConfig;
import com.dtf.face.config.Coll;
import com.dtf.face.config.CustomUIConfig;
import com.dtf.face.config.NavigatePage;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.config.Protocol;
import com.dtf.face.config.ProtocolContent;
import com.dtf.face.config.SDKAction;
import com.dtf.face.config.SceneEnv;
import com.dtf.face.config.SolutionConfig;
import com.dtf.face.config.WishConfig;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.model.NetworkEnv;
import com.dtf.face.utils.ClientConfigUtil;
import com.dtf.face.verify.IFlowCheck;
import com.dtf.face.verify.IOcrResultCallback;
import com.dtf.face.verify.IVerifyResultCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All fields are public, so code that writes them directly bypasses setter rules such as the
 * positive-only frame limits and the first-context-wins rule of setAppContext.
 */
public class FaceVerifyConfig {
   /**
    * Created by the first getInstance call and never replaced, so any value reset does not clear
    * lives on into the next session.
    */
   public static FaceVerifyConfig instance;
   public Context appContext;
   public Class activityClass;
   public String ossPath;
   public String bucketName;
   public NetworkEnv networkEnv;
   /**
    * Built once in the constructor and not touched by reset, so getDefaultUiListener stays
    * non-null even when uiListener has been cleared.
    */
   public DefaultUIListener defaultUiListener;
   public IDTUIListener uiListener;
   public IFlowCheck flowCheck;
   public IOcrResultCallback ocrCallback;
   public WishConfig wishConfig;
   public Class<? extends IDTFragment> livenessFragmentClass;
   public Class<? extends IDTLoadingFragment> loadingFragmentClass;
   public Class<? extends IDTFragment> verifyFragmentClass;
   public Class<? extends IDTFragment> faceFragmentClass;
   public Protocol protocol;
   public OSSConfig ossConfig;
   public JSONObject extraData;
   /**
    * Both frame bounds start at 20 and only accept positive values through their setters; nothing
    * checks that minFrames is not above maxFrames.
    */
   public int maxFrames;
   public int minFrames;
   public boolean encryptEnabled;
   public String requestId;
   /**
    * Guards the Z1045 report in getAppContext so it is sent at most once per instance.
    */
   public AtomicBoolean contextInitFlag;
   public boolean testMode;
   public boolean silentMode;
   public String livenessToken;
   public boolean forceVerify;
   public boolean cloudVerify;
   public String deviceId;
   public String bizSessionId;
   public String bizType;
   public Map<String, String> customParams;
   public boolean loadingEnabled;
   public boolean backgroundMode;
   public boolean featureEnabled;
   public int nearFarState;
   /**
    * Held weakly so a stored Activity or other context is not kept alive by this singleton.
    */
   public WeakReference<Context> contextRef;
   public String actionToken;
   /**
    * -1 means not yet computed; getExpireTime caches its result here, and setProtocol and reset
    * put it back to -1.
    */
   public long expireTime;
   public String metaInfo;
   public String apdidToken;
   public String extParams;

   /**
    * Encryption starts on until updateEncryptEnabled reads the server upload config, and a fresh
    * request id is generated at construction.
    */
   public FaceVerifyConfig() {
      this.defaultUiListener = new DefaultUIListener();

      this.maxFrames = 20;
      this.minFrames = 20;
      this.encryptEnabled = true;
      this.contextInitFlag = new AtomicBoolean(false);
      this.forceVerify = false;
      this.cloudVerify = false;
      this.customParams = new HashMap<String, String>();
      this.backgroundMode = false;
      // Tri-state cache for isNearFarLiveness: -1 unresolved, 0 off, 1 on.
      this.nearFarState = -1;
      this.actionToken = "";
      this.expireTime = -1L;
      this.testMode = false;
      this.requestId = RequestIdUtils.newRequestId();
   }

   /**
    * Double-checked locking: the outer null test avoids taking the class lock once the instance
    * exists, and the inner test stops two threads that both saw null from creating two instances.
    */
   public static FaceVerifyConfig getInstance() {
      if (instance == null) {
         synchronized (FaceVerifyConfig.class) {
            if (instance == null) {
               instance = new FaceVerifyConfig();
            }
         }
      }
      return instance;
   }

   /**
    * Falls back to the context held by ContextProvider when none was set; a later non-null
    * provider context is still picked up because the lookup repeats while appContext is null.
    */
   public Context getAppContext() {
      if (this.appContext == null) {
         this.setAppContext(ContextProvider.getInstance().getContext());
         // The Z1045 error goes out only if the provider gave no context either; getAndSet makes
         // it go out at most once per instance, even if the app context stays null across calls.
         if (this.appContext == null && !this.contextInitFlag.getAndSet(true)) {
            this.sendErrorResult("Z1045", null);
         }
      }
      return this.appContext;
   }

   /**
    * Only the first non-null context is kept, and it is stored as its application context so an
    * Activity passed in is not retained; reset does not clear it, so later calls have no effect.
    */
   public FaceVerifyConfig setAppContext(Context context) {
      if (this.appContext == null && context != null) {
         this.appContext = context.getApplicationContext();
      }
      return this;
   }

   public void setActivityClass(Class activityClass) {
      this.activityClass = activityClass;
   }

   public Class getActivityClass() {
      return this.activityClass;
   }

   public String getOssPath() {
      return this.ossPath;
   }

   public void setOssPath(String ossPath) {
      this.ossPath = ossPath;
   }

   /**
    * ossConfig must be non-null since its bucket name is read first; copying the bucket name keeps
    * getOssBucketName in step with the explicit config.
    */
   public void setOssConfig(OSSConfig ossConfig) {
      this.bucketName = ossConfig.BucketName;
      this.ossConfig = ossConfig;
   }

   public NetworkEnv getNetworkEnv() {
      return this.networkEnv;
   }

   public void setNetworkEnv(NetworkEnv networkEnv) {
      this.networkEnv = networkEnv;
   }

   public FaceVerifyConfig setFlowCheck(IFlowCheck flowCheck) {
      this.flowCheck = flowCheck;
      return this;
   }

   /**
    * Returns false when no IFlowCheck is set, otherwise whatever the checker's gotoNextFlow
    * returns.
    */
   public boolean delegateNextFlow(Context context, String flow, String action, Map<String, Object> params) {
      return this.flowCheck != null ? this.flowCheck.gotoNextFlow(context, flow, action, params) : false;
   }

   public FaceVerifyConfig setOcrCallback(IOcrResultCallback ocrCallback) {
      this.ocrCallback = ocrCallback;
      return this;
   }

   public IOcrResultCallback getOcrCallback() {
      return this.ocrCallback;
   }

   public FaceVerifyConfig setVerifyCallback(IVerifyResultCallBack verifyCallback) {
      this.verifyCallback = verifyCallback;
      return this;
   }

   /**
    * Records that custom UI content was requested, parses it, and calls isValid before reading the
    * message; isValid's boolean is discarded and only getErrMsg's result is returned.
    */
   public String getCustomUiErrorMsg(int paramType, String paramValue) {
      RecordService.getInstance().recordEvent(2, "customContent", "type", "ui", "paramType", String.valueOf(paramType));
      CustomUIConfig config = CustomUIManager.parseConfig(paramType, paramValue);
      config.isValid();
      return config.getErrMsg();
   }

   /**
    * Clears per-session callbacks, listeners, extras and flags; the protocol, app context, frame
    * limits, encryption flag, tokens, bizType, forceVerify, extParams and the verify and face
    * fragment classes are kept.
    */
   public void reset() {
      this.flowCheck = null;
      this.ocrCallback = null;
      this.verifyCallback = null;
      this.uiListener = null;
      this.requestId = RequestIdUtils.newRequestId();
      this.extraData = null;
      this.loadingFragmentClass = null;
      this.livenessFragmentClass = null;
      this.wishConfig = null;
      CustomUIManager.reset();
      this.customParams.clear();
      try {
         // The weak reference is cleared but not nulled, so getContextRef returns null afterwards
         // until setContextRef installs a new one.
         if (this.contextRef != null) {
            this.contextRef.clear();
         }
      } catch (Throwable ignored) {
      }
      ClientConfigUtil.o00o0();
      this.cloudVerify = false;
      this.backgroundMode = false;
      this.deviceId = "";
      // Setting -1 here and in expireTime forces isNearFarLiveness and getExpireTime to re-read
      // the server config on their next call.
      this.nearFarState = -1;
      this.expireTime = -1L;
      this.bizSessionId = null;
   }

   public IDTUIListener getUiListener() {
      return this.uiListener;
   }

   public void setUiListener(IDTUIListener uiListener) {
      this.uiListener = uiListener;
   }

   public IDTUIListener getDefaultUiListener() {
      return this.defaultUiListener;
   }

   public FaceVerifyConfig setRequestId(String requestId) {
      this.requestId = requestId;
      return this;
   }

   /**
    * A null set through setRequestId is replaced with a new id on the next read, so callers never
    * get null here.
    */
   public String getRequestId() {
      if (this.requestId == null) {
         this.requestId = RequestIdUtils.newRequestId();
      }
      return this.requestId;
   }

   /**
    * Zero and negative values are ignored and keep the previous limit.
    */
   public void setMaxFrames(int maxFrames) {
      if (maxFrames > 0) {
         this.maxFrames = maxFrames;
      }
   }

   public int getMaxFrames() {
      return this.maxFrames;
   }

   public void setMinFrames(int minFrames) {
      if (minFrames > 0) {
         this.minFrames = minFrames;
      }
   }

   public int getMinFrames() {
      return this.minFrames;
   }

   /**
    * Reads the server capture frame limit, independent of maxFrames and minFrames; for example a
    * limit of 5 gives 10 because of the floor, 25 gives 25, and 0, a missing Coll or no client
    * config gives 30.
    */
   public int getFrameLimit() {
      AndroidClientConfig androidClientConfig = this.getAndroidClientConfig();
      if (androidClientConfig != null) {
         Coll coll = androidClientConfig.getColl();
         if (coll != null) {
            int captureFrameLimit = coll.getCaptureFrameLimit();
            if (captureFrameLimit > 0) {
               return Math.max(captureFrameLimit, 10);
            }
         }
      }
      return 30;
   }

   public boolean isEncryptEnabled() {
      return this.encryptEnabled;
   }

   /**
    * True only when the client config's ui value is exactly 993; false whenever no client config
    * is loaded.
    */
   public boolean isLegacyUi() {
      AndroidClientConfig androidClientConfig = this.getAndroidClientConfig();
      if (androidClientConfig != null && androidClientConfig.getUi() == 993) {
         return true;
      }
      return false;
   }

   public void updateEncryptEnabled() {
      AndroidClientConfig androidClientConfig = this.getAndroidClientConfig();
      if (androidClientConfig != null && androidClientConfig.getUpload() != null) {
         // Encryption is on unless the server asks for degrade. Without an upload config the
         // current value stays.
         this.encryptEnabled = !androidClientConfig.getUpload().encryptionDegrade;
      }
   }

   public Class<? extends IDTFragment> getLivenessFragmentClass() {
      return this.livenessFragmentClass;
   }

   public void setLivenessFragmentClass(Class<? extends IDTFragment> livenessFragmentClass) {
      this.livenessFragmentClass = livenessFragmentClass;
      if (livenessFragmentClass != null) {
         RecordService.getInstance().recordEvent(2, "customContent", "type", "liveness", "msg",
                 livenessFragmentClass.getName());
      }
   }

   public String getLivenessToken() {
      return this.livenessToken;
   }

   public void setLivenessToken(String livenessToken) {
      this.livenessToken = livenessToken;
   }

   public FaceVerifyConfig setExtParams(String extParams) {
      this.extParams = extParams;
      return this;
   }

   /**
    * Each read first calls refreshSecurityToken, which may rewrite extParams with a new token, so
    * the returned JSON can differ between calls.
    */
   public String getExtParams() {
      this.refreshSecurityToken();
      return this.extParams;
   }

   public void setMetaInfo(String metaInfo) {
      this.metaInfo = metaInfo;
   }

   public WishConfig getWishConfig() {
      return this.wishConfig;
   }

   public void setWishConfig(WishConfig wishConfig) {
      if (wishConfig != null) {
         CustomUIManager.reset();
      }
      this.wishConfig = wishConfig;
   }

   /**
    * Merges into one lazily created object; keys already present are overwritten by the new data.
    */
   public void addExtraData(JSONObject data) {
      if (this.extraData == null) {
         this.extraData = new JSONObject();
      }
      this.extraData.putAll(data);
   }

   public JSONObject getExtraData() {
      return this.extraData;
   }

   /**
    * Clears the cached expire time so getExpireTime recomputes from the new protocol's scene env;
    * with a null protocol the frame-info token cache is left as it was and syncSimpleFlags turns
    * detection on.
    */
   public void setProtocol(Protocol protocol) {
      this.expireTime = -1L;
      this.protocol = protocol;
      if (protocol != null && protocol.protocolContent != null) {
         AndroidClientConfig androidClientConfig = protocol.protocolContent.androidClientConfig;
         // prefer the client config token, fall back to the protocol token
         if (androidClientConfig != null && !TextUtils.isEmpty(androidClientConfig.token)) {
            FaceDataFrameInfo.info_cache = this.protocol.protocolContent.androidClientConfig.token;
         } else {
            FaceDataFrameInfo.info_cache = this.protocol.protocolContent.token;
         }
      }
      this.syncSimpleFlags();
   }

   public OSSConfig getOssConfigField() {
      return this.ossConfig;
   }

   /**
    * Returns the OSS config that came with the protocol, or null when no protocol content is
    * loaded.
    */
   public OSSConfig getProtocolOssConfig() {
      Protocol protocol = this.protocol;
      if (protocol != null && protocol.protocolContent != null) {
         return this.protocol.protocolContent.dtOSSConfig;
      }
      return null;
   }

   /**
    * An explicit config from setOssConfig wins; otherwise the protocol's config is used and its
    * bucket name copied so getOssBucketName agrees with the config returned.
    */
   public OSSConfig getOssConfigResolved() {
      OSSConfig outField = this.ossConfig;
      if (outField != null) {
         return outField;
      }
      OSSConfig protocolOss = this.getProtocolOssConfig();
      if (protocolOss != null) {
         this.bucketName = protocolOss.BucketName;
      }
      return protocolOss;
   }

   public void setSilentMode(boolean silentMode) {
      this.silentMode = silentMode;
   }

   /**
    * Target of sendErrorResult; cleared by reset, after which error results are dropped until a
    * new callback is set.
    */
   public IVerifyResultCallBack verifyCallback;

   /**
    * For Z1040 local files are cleaned first, and since that goes through getAppContext it can
    * itself send Z1045 once when no context exists; records are flushed at once only when file
    * logging is off.
    */
   public void sendErrorResult(String errorCode, String errorMessage) {
      if ("Z1040".equals(errorCode)) {
         LocalFileUtils.cleanUp(getInstance().getAppContext());
      }
      RecordService.getInstance().recordEvent(2, "sendErrorCode", "errCode", errorCode);
      if (!RecordService.NEED_FILE_LOG) {
         RecordService.getInstance().flush(true);
      }
      // the result callback is always delivered on the main thread
      if (Looper.getMainLooper() != Looper.myLooper()) {
         // The callback is looked up when the posted task runs, not when it is posted, so a
         // callback set or cleared in between is what receives, or misses, the result.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (FaceVerifyConfig.getVerifyCallbackOf(FaceVerifyConfig.this) != null) {
                  FaceVerifyConfig.getVerifyCallbackOf(FaceVerifyConfig.this).sendResAndExit(errorCode, errorMessage);
               }
            }
         });
      } else if (this.verifyCallback != null) {
         this.verifyCallback.sendResAndExit(errorCode, errorMessage);
      }
   }

   public void setVerifyFragmentClass(Class<? extends IDTFragment> verifyFragmentClass) {
      this.verifyFragmentClass = verifyFragmentClass;
   }

   public Class<? extends IDTFragment> getVerifyFragmentClass() {
      return this.verifyFragmentClass;
   }

   public void setFaceFragmentClass(Class<? extends IDTFragment> faceFragmentClass) {
      this.faceFragmentClass = faceFragmentClass;
   }

   public Class<? extends IDTFragment> getFaceFragmentClass() {
      return this.faceFragmentClass;
   }

   public Class<? extends IDTLoadingFragment> getLoadingFragmentClass() {
      return this.loadingFragmentClass;
   }

   /**
    * Logs the custom loading fragment's class name whenever a non-null class is set.
    */
   public FaceVerifyConfig setLoadingFragmentClass(Class<? extends IDTLoadingFragment> loadingFragmentClass) {
      this.loadingFragmentClass = loadingFragmentClass;
      if (loadingFragmentClass != null) {
         RecordService.getInstance().recordEvent(2, "customContent", "type", "guide", "msg",
                 loadingFragmentClass.getName());
      }
      return this;
   }

   public String getActionToken() {
      return this.actionToken;
   }

   public void setActionToken(String actionToken) {
      this.actionToken = actionToken;
   }

   public void setTestMode(boolean testMode) {
      this.testMode = testMode;
   }

   public boolean isDebugEnabled() {
      return this.testMode;
   }

   /**
    * For EKYC the token comes from getApdidToken and is written under apdidToken without updating
    * the apdidToken field; otherwise refreshApdidToken supplies it under guardToken. For example
    * extParams {"a":1} becomes {"a":1,"guardToken":token}.
    */
   public String refreshSecurityToken() {
      String token;
      if (this.isEkyc()) {
         token = TokenUtils.getApdidToken(this.deviceId);
         // An empty extParams gets no token written but the token is still returned; extParams
         // that fail to parse are left unchanged.
         if (!TextUtils.isEmpty(this.extParams)) {
            try {
               JSONObject json = JSON.parseObject(this.extParams);
               json.put("apdidToken", token);
               this.extParams = json.toJSONString();
            } catch (Throwable ignored) {
            }
         }
      } else {
         token = this.refreshApdidToken();
         if (!TextUtils.isEmpty(this.extParams)) {
            try {
               JSONObject json = JSON.parseObject(this.extParams);
               json.put("guardToken", token);
               this.extParams = json.toJSONString();
            } catch (Throwable ignored) {
            }
         }
      }
      return token;
   }

   public boolean isEkyc() {
      return "EKYC".equals(this.bizType);
   }

   public String getMetaInfo() {
      return this.metaInfo;
   }

   /**
    * Stores and returns the resolved token; since resolveApdidToken keeps the previous value on an
    * empty result, this returns the last non-empty token seen.
    */
   public String refreshApdidToken() {
      this.apdidToken = this.resolveApdidToken();
      return this.apdidToken;
   }

   /**
    * Returns "0" when there is no client config, no suitable map or no suitableType entry.
    */
   public String getSuitableType() {
      AndroidClientConfig androidClientConfig = this.getAndroidClientConfig();
      if (androidClientConfig != null) {
         HashMap<String, String> map = androidClientConfig.suitable;
         if (map != null && map.containsKey("suitableType")) {
            return androidClientConfig.suitable.get("suitableType");
         }
      }
      return "0";
   }

   /**
    * Does nothing without a client config; the change is written into the loaded config, so
    * getSuitableType sees it until a new protocol is set.
    */
   public void setSuitableType(String type) {
      AndroidClientConfig androidClientConfig = this.getAndroidClientConfig();
      if (androidClientConfig != null) {
         androidClientConfig.suitable.put("suitableType", type);
      }
   }

   /**
    * The solution config's navigate page takes precedence; the client config's page is used only
    * when the former is absent or null.
    */
   public NavigatePage getNavigatePage() {
      NavigatePage navi = null;
      Protocol protocol = this.protocol;
      if (protocol != null) {
         ProtocolContent protocolContent = protocol.protocolContent;
         if (protocolContent != null) {
            SolutionConfig solutionConfig = protocolContent.solutionConfig;
            if (solutionConfig != null) {
               navi = solutionConfig.navi;
            }
            if (navi == null) {
               AndroidClientConfig androidClientConfig = protocolContent.androidClientConfig;
               if (androidClientConfig != null) {
                  navi = androidClientConfig.getNavi();
               }
            }
         }
      }
      return navi;
   }

   /**
    * A null or empty guard token leaves apdidToken unchanged, so the field only moves to newer
    * non-empty values.
    */
   public String resolveApdidToken() {
      String token = TokenUtils.getGuardToken(this.deviceId);
      if (token != null && !token.isEmpty()) {
         this.apdidToken = token;
      }
      return this.apdidToken;
   }

   /**
    * Null keys are ignored while null values are stored; getErrorReason also looks codes up here,
    * so a param keyed by an error code overrides the bundled message.
    */
   public void putCustomParam(String key, String value) {
      if (key != null) {
         this.customParams.put(key, value);
      }
   }

   public String getCustomParam(String key) {
      return this.customParams.get(key);
   }

   public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
   }

   public String getBizType() {
      return this.bizType;
   }

   public void setBizSessionId(String bizSessionId) {
      this.bizSessionId = bizSessionId;
   }

   public String getBizSessionId() {
      return this.bizSessionId;
   }

   public boolean isSilentMode() {
      return this.silentMode;
   }

   public boolean isBackgroundMode() {
      return this.backgroundMode;
   }

   public void setBackgroundMode(boolean backgroundMode) {
      this.backgroundMode = backgroundMode;
   }

   /**
    * code must be non-null. A VerifyError| prefix is stripped, then a custom param wins, then the
    * bundled JSON asset is tried with the exact code and then code plus -Android. For example
    * VerifyError|X1 mapped to "msg" gives "msg", the escaped bracket, then "X1)".
    */
   public String getErrorReason(String code) {
      if (code.startsWith("VerifyError|")) {
         code = code.replace("VerifyError|", "");
      }
      String customParam = getInstance().getCustomParam(code);
      if (!TextUtils.isEmpty(customParam)) {
         return customParam;
      }
      // Any failure reading or parsing the asset, including a null appContext, is swallowed and
      // the custom lookup value (null or empty) is returned.
      try {
         JSONObject codeConfig =
                 JSON.parseObject(StreamUtils.readToString(this.appContext.getResources().getAssets().open("dtf_code_config.json")));
         if (codeConfig.containsKey(code)) {
            customParam = codeConfig.getString(code) + "\uff08" + code + ")";
         } else if (codeConfig.containsKey(code + "-Android")) {
            customParam =
                    codeConfig.getString(code + "-Android") + "\uff08" + code + ")";
         } else {
            // A code found under neither key is recorded as an event and the custom lookup value
            // is returned unchanged.
            RecordService.getInstance().recordEvent(4, "errConfigParseError", "msg",
                    code + "'s reason is not exist.");
         }
      } catch (Throwable ignored) {
      }
      return customParam;
   }

   /**
    * Same as reportExpired with no error message, which is logged as the text NULL.
    */
   public boolean checkExpired(String certifyId, String actionName, long cost) {
      return this.reportExpired(certifyId, actionName, cost, null);
   }

   public String getOssBucketName() {
      return this.bucketName;
   }

   public Context getContextRef() {
      WeakReference<Context> ref = this.contextRef;
      return ref != null ? ref.get() : null;
   }

   /**
    * The previous weak reference is cleared before being replaced, so an old holder of it also
    * sees null.
    */
   public void setContextRef(Context context) {
      WeakReference<Context> ref = this.contextRef;
      if (ref != null) {
         ref.clear();
      }
      this.contextRef = new WeakReference<Context>(context);
   }

   /**
    * Once computed the value is cached until setProtocol or reset; while it is -1 every call
    * retries. A sysTime of 0, an unparsable value or a missing scene env leaves -1 and, in the
    * first two cases, records an event.
    */
   public long getExpireTime() {
      long sysTime;
      if (this.expireTime != -1L) {
         return this.expireTime;
      }
      AndroidClientConfig config = this.getAndroidClientConfig();
      if (config != null) {
         SceneEnv sceneEnv = config.getSceneEnv();
         if (sceneEnv != null) {
            try {
               sysTime = Long.parseLong(sceneEnv.sysTime);
               if (sysTime != 0L) {
                  // server time in milliseconds, converted to seconds plus 900 seconds
                  this.expireTime = sysTime / 1000L + 900L;
               } else {
                  RecordService.getInstance().recordEvent(3, "ossExpiresException", "errMsg", "sysTime is null");
               }
            } catch (Throwable e) {
               RecordService.getInstance().recordEvent(3, "ossExpiresException", "errMsg",
                       RecordService.getStackTraceString(e));
            }
         }
      }
      return this.expireTime;
   }

   public boolean isLoadingEnabled() {
      return this.loadingEnabled;
   }

   public void setLoadingEnabled(boolean loadingEnabled) {
      this.loadingEnabled = loadingEnabled;
   }

   public boolean isFeatureEnabled() {
      return this.featureEnabled;
   }

   public void setFeatureEnabled(boolean featureEnabled) {
      this.featureEnabled = featureEnabled;
   }

   /**
    * Resolved from the liveness_combination array of the algorithm config; setProtocol does not
    * clear the cache, so only reset makes a new protocol's value take effect. Reads the config
    * through getInstance, which is this object when the singleton is used.
    */
   public boolean isNearFarLiveness() {
      // the state stays unresolved (-1) until an algorithm config is available
      if (this.nearFarState == -1) {
         AndroidClientConfig androidClientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
         if (androidClientConfig != null) {
            JSONObject algorithm = androidClientConfig.getAlgorithm();
            if (algorithm != null) {
               JSONArray combination = algorithm.getJSONArray("liveness_combination");
               if (combination != null && combination.contains("NearFarLiveness")) {
                  this.nearFarState = 1;
               } else {
                  this.nearFarState = 0;
               }
            }
         }
      }
      return this.nearFarState == 1;
   }

   /**
    * Null-safe walk from protocol to its Android client config; returns null when either level is
    * missing.
    */
   public AndroidClientConfig getAndroidClientConfig() {
      Protocol protocol = this.protocol;
      if (protocol != null) {
         ProtocolContent protocolContent = protocol.protocolContent;
         if (protocolContent != null) {
            return protocolContent.androidClientConfig;
         }
      }
      return null;
   }

   public AndroidDocConfig getDocConfig() {
      Protocol protocol = this.protocol;
      if (protocol != null) {
         ProtocolContent protocolContent = protocol.protocolContent;
         if (protocolContent != null) {
            return protocolContent.docConfig;
         }
      }
      return null;
   }

   /**
    * Returns the same value as getDocConfig: the doc config, or null when protocol, content or doc
    * config is missing.
    */
   public AndroidDocConfig getAndroidDocConfig() {
      Protocol protocol = this.protocol;
      if (protocol != null) {
         ProtocolContent protocolContent = protocol.protocolContent;
         if (protocolContent != null) {
            AndroidDocConfig docConfig = protocolContent.docConfig;
            if (docConfig != null) {
               return docConfig;
            }
         }
      }
      return null;
   }

   public ProtocolContent getProtocolContent() {
      Protocol protocol = this.protocol;
      if (protocol != null) {
         return protocol.protocolContent;
      }
      return null;
   }

   /**
    * True only when the doc config's Coll exists and its opType is exactly NFC; every link is
    * null-checked in order.
    */
   public boolean isNfcDoc() {
      Protocol protocol = this.protocol;
      return protocol != null && protocol.protocolContent != null && protocol.protocolContent.docConfig != null &&
              protocol.protocolContent.docConfig.getColl() != null && "NFC".equals(protocol.protocolContent.docConfig.getColl().opType);
   }

   /**
    * Scans the SDK action list for a name equal to ocr ignoring case; false when there is no
    * config or the list is null or empty.
    */
   public boolean hasOcrAction() {
      AndroidClientConfig androidClientConfig = this.getAndroidClientConfig();
      if (androidClientConfig == null) {
         return false;
      }
      ArrayList<SDKAction> actions = androidClientConfig.getSdkActionList();
      if (actions != null && actions.size() > 0) {
         for (SDKAction action : actions) {
            if (!"ocr".equalsIgnoreCase(action.actionName)) continue;
            return true;
         }
      }
      return false;
   }

   public void setForceVerify(boolean forceVerify) {
      this.forceVerify = forceVerify;
   }

   public boolean isForceVerify() {
      return this.forceVerify;
   }

   public FaceVerifyConfig setCloudVerify(boolean cloudVerify) {
      this.cloudVerify = cloudVerify;
      return this;
   }

   public boolean isCloudVerify() {
      return this.cloudVerify;
   }

   public boolean isForceOrCloud() {
      return this.forceVerify || this.isCloudVerify();
   }

   /**
    * Looks only at the config set through setOssConfig, not at the protocol's OSS config.
    */
   public boolean isOssAsPossible() {
      return this.ossConfig != null && this.ossConfig.useOSSAsPossible;
   }

   /**
    * Detection is switched off only when simpleFlags holds an enable key with value false; a
    * missing config, missing flags or missing key all switch it on. For example {"enable":false}
    * turns it off and {} turns it on.
    */
   public void syncSimpleFlags() {
      AndroidClientConfig androidClientConfig = this.getAndroidClientConfig();
      if (androidClientConfig == null) {
         SgomInfoManager.setSimpleFlagsDetect(true);
         return;
      }
      JSONObject simpleFlags = androidClientConfig.getSimpleFlags();
      if (simpleFlags != null && simpleFlags.containsKey("enable")) {
         if (!simpleFlags.getBooleanValue("enable")) {
            SgomInfoManager.setSimpleFlagsDetect(false);
         } else {
            SgomInfoManager.setSimpleFlagsDetect(true);
         }
      } else {
         SgomInfoManager.setSimpleFlagsDetect(true);
      }
   }

   /**
    * Reports expiry when certifyId is non-empty and differs from bizType ignoring case; for
    * example with bizType EKYC, ekyc gives false, abc gives true, and any non-empty id gives true
    * when bizType is null.
    */
   public boolean reportExpired(String certifyId, String actionName, long cost, String errMsg) {
      boolean expired = false;
      if (!TextUtils.isEmpty(certifyId) && !certifyId.equalsIgnoreCase(getBizType())) {
         expired = true;
         RecordService.getInstance().recordEvent(4, "expiredCertification", "certifyId", certifyId, "actionName",
                 actionName, "cost", String.valueOf(cost), "errMsg", TextUtils.isEmpty(errMsg) ? "NULL" : errMsg);
      }
      return expired;
   }

   /**
    * Static accessor used by the Runnable posted in sendErrorResult to read the callback field at
    * run time.
    */
   public static IVerifyResultCallBack getVerifyCallbackOf(FaceVerifyConfig faceVerifyConfig) {
      return faceVerifyConfig.verifyCallback;
   }
}
