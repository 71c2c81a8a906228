/*
 * Runs a face-verification session. Camera preview frames go to a ToygerFaceService, with depth
 * data when the camera has it, and the service's callbacks become Handler messages for the UI
 * layer. init must run first: it resets state, stores the Handler and CameraSource, creates the
 * service, and gathers upload settings and model files into toygerConfig. That config reaches the
 * service only on the first unpaused frame. Frames also feed a rolling buffer that can be
 * snapshotted for video upload, a Photinus encoder while state is PHOTINUS, and a one-shot
 * chameleon photo. Results collect in resultData until completeFace or sendResultAndExit, and
 * release tears it all down.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.DeviceSetting;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.config.Upload;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.APICallback;
import com.dtf.face.network.model.FaceInfo;
import com.dtf.face.utils.ClientConfigUtil;
import com.dtf.face.verify.IVerifyResultCallBack;
import com.dtf.toyger.base.ToygerAttr;
import com.dtf.toyger.base.ToygerBiometricInfo;
import com.dtf.toyger.base.algorithm.TGDepthFrame;
import com.dtf.toyger.base.algorithm.TGFrame;
import com.dtf.toyger.base.algorithm.ToygerCameraConfig;
import com.dtf.toyger.base.face.ToygerFaceAttr;
import com.dtf.toyger.base.face.ToygerFaceCallback;
import com.dtf.toyger.base.face.ToygerFaceInfo;
import com.dtf.toyger.base.face.ToygerFaceService;
import com.dtf.toyger.base.face.ToygerFaceState;
import com.dtf.toyger.base.face.ToygerPairFaceInfo;

import faceverify.StringUtils;
import faceverify.VerifyResultCallback;
import faceverify.VerifyStartTask;
import faceverify.ResultData;
import faceverify.FaceUtils;
import faceverify.FaceInfoItem;
import faceverify.FaceVerifyData;
import faceverify.FaceInfoDetail;
import faceverify.FaceUploader;
import faceverify.ChameleonHelper;
import faceverify.FaceStateBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Service callbacks arrive through handleFaceState and the overloaded a methods. Camera callbacks
 * arrive through onPreviewFrame, onStop, onStart, onError and onLocationChanged. Several methods
 * act on the shared getInstance() object rather than on this, so a second instance would still
 * route state checks and callbacks through the shared one.
 */
public class FaceVerifyController implements ToygerFaceCallback, CameraCallback {
    /**
     * Created in init and set to null by release, so most uses below check for null first.
     */
    public ToygerFaceService faceService;
    /**
     * Set by init and cleared by release; onStop, startPhotinus and resolvePhotinusPath read it
     * without a null check, so it must be set when they run.
     */
    public CameraSource cameraSource;
    public IVerifyResultCallBack resultCallback;
    /**
     * onPreviewFrame hands frames to the service only while this is FACE_CAPTURING,
     * FACE_CAPTURING_DARK or PHOTINUS.
     */
    public VerifyState state;
    /**
     * Saved by handleFaceState on entering PHOTINUS and written back when that phase ends.
     */
    public VerifyState previousState;
    /**
     * Target of every outgoing message and posted task; once clearHandler sets it to null, sends
     * and posts through the wrappers below do nothing.
     */
    public Handler handler;
    public ResultData resultData;
    /**
     * Entry gate of onPreviewFrame's processing section: a frame that arrives while the flag is
     * set is dropped, not queued. resetState replaces the object.
     */
    public AtomicBoolean processing;
    /**
     * Makes configureCamera run once, on the first unpaused preview frame after init or
     * resetState.
     */
    public boolean cameraConfigured;
    public FaceVerifyData faceVerifyData;
    public LightSensorHelper lightSensorHelper;
    public boolean usePhotinus;
    public PhotinusEncoder photinusEncoder;
    public ChameleonHelper chameleonHelper;
    /**
     * While true, onPreviewFrame only records lastFrame. init sets it for the legacy UI and
     * updateConfig clears it.
     */
    public boolean paused;
    public boolean collecting;
    /**
     * Rolling buffer of recent processed frames, grown in onPreviewFrame while collecting and no
     * snapshot exists yet.
     */
    public CopyOnWriteArrayList<PreviewFrame> previewFrames;
    /**
     * Snapshot copied from previewFrames by moveToVideoFrames and handed to FaceUploader in
     * completeFace. While it holds frames, onPreviewFrame stops buffering.
     */
    public CopyOnWriteArrayList<PreviewFrame> videoFrames;
    /**
     * Starts at 30 and is replaced in init by the configured frame limit; it bounds videoFrames
     * and, plus one, previewFrames.
     */
    public int maxPreviewFrames;
    /**
     * Frames left before the buffer is snapshotted. handleMessage arms it at 5 and onPreviewFrame
     * decrements it per processed frame while countdownActive.
     */
    public int countdown;
    public boolean countdownActive;
    public static FaceVerifyController instance = new FaceVerifyController();
    /**
     * Option map given to faceService.config. It is filled by init, merged by updateConfig and
     * completed with mirror and camera settings in configureCamera.
     */
    public Map<String, Object> toygerConfig;
    /**
     * Set by release and cleared by init; waitForVideoRelease needs it true.
     */
    public boolean videoReleased;
    /**
     * Number of FrameUploadTask runs still pending: raised before each task is queued and lowered
     * by the task when it finishes.
     */
    public AtomicInteger badCaseCount;
    /**
     * Colour strings reported by event -44 during one Photinus sequence. Event -45 clears the
     * list, and event -48 logs it.
     */
    public List<String> photinusColors;
    public boolean smoothTransition;
    public int photinusType;
    /**
     * Passed into each TGFrame; a(int, Map) sets it to 0 in FACE_CAPTURING and 1 otherwise.
     */
    public int frameMode;
    /**
     * Most recent preview frame, kept even while paused; a(List, APICallback) reads camera facing
     * and orientation from it.
     */
    public PreviewFrame lastFrame;
    /**
     * Set when the encoder starts; onPhotinusFilesReady subtracts it to log elapsed time.
     */
    public Long startTime;
    public boolean photinusActive;
    /**
     * True until encodeFrame has started the encoder with the first Photinus frame's size;
     * re-armed when a Photinus phase ends and by resetState.
     */
    public boolean firstFrame;
    /**
     * Last colour from event -44; it is added to frame metadata while staticMessage is 6.
     */
    public String lastColor;
    public int cameraRotation;
    /**
     * Lets message code 24 trigger the cache clear and error only once until release resets it.
     */
    public boolean qualityErrorSeen;
    /**
     * Last stage sent by sendNativeState; it is passed to the encoder and copied into
     * faceVerifyData.
     */
    public int nativeState;
    /**
     * Last staticMessage from handleFaceState; 6 turns on the Photinus phase and light-sensor
     * frame metadata.
     */
    public int staticMessage;

    public static FaceVerifyController getInstance() {
        return instance;
    }

    /**
     * Defaults for a fresh controller. init calls resetState, which changes some of these, for
     * example usePhotinus becomes true until upload config overrides it.
     */
    public FaceVerifyController() {
        this.previousState = this.state = VerifyState.INIT;
        this.processing = new AtomicBoolean(false);
        this.cameraConfigured = false;
        this.frameMode = 0;
        this.countdown = 5;
        this.countdownActive = false;
        this.maxPreviewFrames = 30;
        this.nativeState = 0;
        this.paused = false;
        this.collecting = false;
        this.toygerConfig = new HashMap<>();
        this.videoReleased = false;
        this.badCaseCount = new AtomicInteger(0);
        this.photinusColors = new ArrayList<>();
        this.usePhotinus = false;
        this.smoothTransition = true;
        this.photinusType = 0;
        this.photinusActive = false;
        this.firstFrame = true;
        this.lastColor = "";
        this.qualityErrorSeen = false;
        this.staticMessage = 0;
        this.resultData = new ResultData();
    }

    /**
     * Returns the replaced state so a caller can inspect what was there; sendResultAndExit checks
     * for RET before swapping.
     */
    public VerifyState swapState(VerifyState state) {
        VerifyState previous = this.state;
        this.state = state;
        return previous;
    }

    /**
     * The mirror flag comes from upload.isMirror in client config when present. Otherwise the
     * camera source supplies it, and that answer is written back into upload so later readers see
     * the same value. Colour and depth intrinsics, extrinsics, alignment and the ROI are copied
     * only when the camera provides parameters.
     */
    public final void configureCamera() {
        ToygerCameraConfig config = new ToygerCameraConfig();
        AndroidClientConfig androidClientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
        Boolean mirror = null;
        Upload upload = null;
        if (androidClientConfig != null) {
            upload = androidClientConfig.getUpload();
            if (upload != null && upload.isMirror != null) {
                mirror = upload.isMirror;
            }
        }
        if (cameraSource != null) {
            if (mirror == null) {
                mirror = cameraSource.isMirror();
                if (upload != null) {
                    upload.isMirror = mirror;
                }
            }
            toygerConfig.put("is_mirror", Boolean.toString(mirror));
            CameraParams params = cameraSource.getCameraParams();
            if (params != null) {
                config.colorIntrin = params.colorIntrin;
                config.depthIntrin = params.depthIntrin;
                config.color2depthExtrin = params.color2depthExtrin;
                config.isAligned = params.isAligned;
            }
            config.roiRect = cameraSource.getROI();
        }
        toygerConfig.put("camera_config", config);
        if (faceService != null) {
            boolean configured = faceService.config(toygerConfig);
            // A rejected config is logged and reported as message 903; the flip, mirror and device
            // updates are then skipped.
            if (!configured) {
                RecordService.getInstance().recordEvent(4, "faceServiceConfig", "status", "false");
                sendErrorMessage("");
                return;
            }
            // With a wish config the service gets flip false and mirror false; without one it gets
            // device flag false instead.
            if (FaceVerifyConfig.getInstance().getWishConfig() != null) {
                updateFlipState(false);
                updateMirrorState(false);
            } else {
                updateDeviceFlag(false);
            }
        }
    }

    public void clearPreviewFrames() {
        clearList(previewFrames);
    }

    /**
     * Each update helper here forwards one value to faceService.updateNativeState under its own
     * key, 102 through 106, and ignores any exception from the service.
     */
    public void updateErrorCode(String errorCode) {
        if (faceService != null) {
            try {
                faceService.updateNativeState(102, errorCode);
            } catch (Exception ignored) {}
        }
    }

    public void updateMirrorState(boolean mirror) {
        if (faceService != null) {
            try {
                faceService.updateNativeState(104, String.valueOf(mirror));
            } catch (Exception ignored) {}
        }
    }

    public void updateDeviceFlag(boolean deviceFlag) {
        if (faceService != null) {
            try {
                faceService.updateNativeState(105, String.valueOf(deviceFlag));
            } catch (Exception ignored) {}
        }
    }

    public void updateFlipState(boolean flip) {
        if (faceService != null) {
            try {
                faceService.updateNativeState(103, String.valueOf(flip));
            } catch (Exception ignored) {}
        }
    }

    public void updateNativeValue(int value) {
        if (faceService != null) {
            try {
                faceService.updateNativeState(106, String.valueOf(value));
            } catch (Exception ignored) {}
        }
    }

    public void enableMirror() {
        updateMirrorState(true);
    }

    /**
     * Sends key 109 with no value; unlike the helpers above, an exception here propagates to the
     * caller.
     */
    public void notifyCaptureEnd() {
        if (faceService != null) {
            faceService.updateNativeState(109, "");
        }
    }

    /**
     * Static bridge used by PhotinusCallback. It posts message 912 with the rotation in arg1, the
     * same code a(int, Map) uses for a parsed colour.
     */
    public static void applyEncoderRotation(FaceVerifyController controller, int rotation) {
        controller.sendArgMessage(rotation);
    }

    /**
     * Returns the value it stored so a caller can use the assignment inline.
     */
    public static boolean setPhotinusActive(FaceVerifyController controller, boolean active) {
        controller.photinusActive = active;
        return active;
    }

    /**
     * Logs the map as JSON, merges it over toygerConfig, where entries in the new map replace
     * same-named keys, and un-pauses frame processing. It does not re-run configureCamera, so
     * merged keys reach the service only when configuration has not yet happened.
     */
    public void updateConfig(Map<String, Object> config) {
        if (config != null) {
            RecordService.getInstance().recordEvent(2, "toygerConfigUpdate", "msg", JSON.toJSONString(config));
            toygerConfig.putAll(config);
            paused = false;
        }
    }

    /**
     * Listener given to the encoder in startPhotinus; each callback either logs or reaches into
     * the owning controller's fields.
     */
    public static final class PhotinusCallback implements PhotinusListener {
        public FaceVerifyController owner;

        public PhotinusCallback(FaceVerifyController owner) {
            this.owner = owner;
        }

        /**
         * Fixes white balance and exposure on the camera source, if one is still attached.
         */
        @Override
        public void lockCamera() {
            CameraSource camera = owner.cameraSource;
            if (camera != null) {
                camera.lockCameraWhiteBalanceAndExposure();
            }
        }

        /**
         * Tells the service key 99 when the encoder begins recording.
         */
        @Override
        public void onRecordStart() {
            if (owner.faceService != null) {
                owner.faceService.updateNativeState(99, "");
            }
        }

        @Override
        public void onEncoderRotation(int rotation) {
            applyEncoderRotation(owner, rotation);
        }

        @Override
        public void onTakePictureError(String reason) {
            RecordService.getInstance().recordEvent(4, "photinusTakePicture", "reason", reason);
        }

        @Override
        public void onEncoderError(String reason) {
            RecordService.getInstance().recordEvent(4, "photinusEncoderError", "reason", reason);
        }

        @Override
        public void onException(Throwable throwable) {
            RecordService.getInstance().recordException(throwable);
        }

        /**
         * Stores the video and metadata paths, clears photinusActive, then builds the collect-info
         * signature from faceVerifyData, so faceVerifyData must already exist. It adds the colour
         * list, metadata id, a file id computed from the video's full contents and the reason
         * text, and hands the result to the service as a string.
         */
        @Override
        public void onPhotinusFilesReady(Uri videoFile, Uri metaFile, String colours, String metaId, String metaReason) {
            RecordService.getInstance().recordEvent(2, "photinusFileReady",
                    "elapsedTime", Long.toString(System.currentTimeMillis() - owner.startTime));
            if (videoFile != null) {
                owner.resultData.videoFilePath = videoFile.getPath();
            }
            if (metaFile != null) {
                owner.resultData.metaFilePath = metaFile.getPath();
            }
            setPhotinusActive(owner, false);
            JSONObject collectInfoSig = owner.faceVerifyData.buildCollectInfo();
            collectInfoSig.put("photinus_colours", colours);
            collectInfoSig.put("photinusMetadataFileId", metaId);
            // The whole video file is read into memory to compute its id; an empty or null path
            // leaves the video id out.
            if (videoFile != null && !TextUtils.isEmpty(videoFile.getPath())) {
                byte[] videoBytes = FileNameUtils.readFileBytes(videoFile.getPath());
                String fileId = FileNameUtils.computeFileId(videoBytes);
                collectInfoSig.put("photinusVideoFileId", fileId);
            }
            collectInfoSig.put("photinusVideoFileId_info", metaReason);
            if (owner.faceService != null) {
                owner.faceService.updateCollectInfoSig(collectInfoSig.toString());
            }
        }
    }

    // Only acts while video frames are being collected: 11/14/15 start the countdown, 1 resets it.
    public final void handleMessage(int action) {
        // With no handler, collection off or no videoFrames list, every action is ignored.
        if (handler == null || !collecting || videoFrames == null) {
            return;
        }
        switch (action) {
            case 11:
            case 14:
            case 15:
                countdown = 5;
                countdownActive = true;
                return;
            // Action 1 drops any snapshot and clears FaceDataFrameInfo's cached info, so
            // onPreviewFrame, which buffers only while videoFrames is empty, resumes buffering.
            case 1:
                countdown = 0;
                countdownActive = false;
                clearList(videoFrames);
                FaceDataFrameInfo.info_cache_bak = "";
                return;
            // 902 snapshots the preview buffer; completeFace uses it before dispatching the
            // upload.
            case 902:
                moveToVideoFrames();
                return;
            default:
                return;
        }
    }

    /**
     * These three wrappers share the object lock with clearHandler, so each sees either the live
     * handler or null, and null makes the call a no-op.
     */
    public final synchronized void sendEmptyMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public final synchronized void sendMessage(Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public final synchronized void postToHandler(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }

    /**
     * Drops every pending callback and message before nulling the field, so nothing queued earlier
     * still runs.
     */
    public final synchronized void clearHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(0);
            handler = null;
        }
    }

    /**
     * Accepts null; only a non-empty list is cleared.
     */
    public final void clearList(List<PreviewFrame> frames) {
        if (frames == null || frames.size() <= 0) {
            return;
        }
        frames.clear();
    }

    public void clearFrames() {
        if (videoFrames != null) {
            videoFrames.clear();
        }
        if (previewFrames != null) {
            previewFrames.clear();
        }
    }

    /**
     * The UI's error path: message 903 with the text in obj.
     */
    public final void sendErrorMessage(String msg) {
        Message message = Message.obtain();
        message.what = 903;
        message.obj = msg;
        sendMessage(message);
    }

    /**
     * Message 912 carrying a single int in arg1.
     */
    public final void sendArgMessage(int arg1) {
        Message message = Message.obtain();
        message.what = 912;
        message.arg1 = arg1;
        sendMessage(message);
    }

    /**
     * The stage is remembered in nativeState, for startPhotinus and faceVerifyData, before it is
     * sent as key 107. Without a service nothing is stored.
     */
    public void sendNativeState(int stage) {
        if (faceService != null) {
            try {
                nativeState = stage;
                faceService.updateNativeState(107, String.valueOf(stage));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Sends key 108 with no value; exceptions propagate.
     */
    public void notifyNativeUpdate() {
        if (faceService != null) {
            faceService.updateNativeState(108, "");
        }
    }

    /**
     * Logs the code and flushes the log when NEED_FILE_LOG is off. It then ends the session once:
     * if the shared instance is already in RET it returns, otherwise it switches that instance to
     * RET and forwards both strings to its result callback.
     */
    public void sendResultAndExit(String message, String desc) {
        RecordService.getInstance().recordEvent(2, "sendErrorCode", "errCode", message);
        if (!RecordService.NEED_FILE_LOG) {
            RecordService.getInstance().flush(true);
        }
        if (VerifyState.RET == getInstance().getState()) {
            return;
        }
        getInstance().swapState(VerifyState.RET);
        IVerifyResultCallBack callback = getInstance().getResultCallback();
        if (callback != null) {
            callback.sendResAndExit(message, desc);
        }
    }

    public void setResultCallback(IVerifyResultCallBack callback) {
        resultCallback = callback;
    }

    public IVerifyResultCallBack getResultCallback() {
        return resultCallback;
    }

    public boolean isCollecting() {
        return collecting;
    }

    /**
     * Disabling only clears the flag and leaves the buffers as they are. Enabling creates or
     * empties both lists and disarms the countdown, so buffering restarts from nothing.
     */
    synchronized public void setCollecting(boolean enabled) {
        collecting = enabled;
        if (!enabled) {
            return;
        }
        if (previewFrames == null) {
            previewFrames = new CopyOnWriteArrayList<>();
        } else {
            clearList(previewFrames);
        }
        if (videoFrames == null) {
            videoFrames = new CopyOnWriteArrayList<>();
        } else {
            clearList(videoFrames);
        }
        countdown = 0;
        countdownActive = false;
        clearList(videoFrames);
    }

    /**
     * Runs later on the handler. It appends the whole preview buffer to videoFrames, then removes
     * the oldest entries until at most maxPreviewFrames remain. For example, 31 buffered frames
     * with a cap of 30 leave frames 2 to 31. previewFrames itself is left intact.
     */
    public void moveToVideoFrames() {
        postToHandler(new Runnable() {
            public void run() {
                if (videoFrames == null) {
                    videoFrames = new CopyOnWriteArrayList<>();
                }
                videoFrames.addAll(previewFrames);
                while (videoFrames.size() > maxPreviewFrames) {
                    videoFrames.remove(0);
                }
            }
        });
    }

    /**
     * Hands the camera to the chameleon helper; onPreviewFrame later uses it to read white balance
     * and zoom and to set the helper's chosen parameters.
     */
    @Override
    public void onStop() {
        Camera camera = cameraSource.getCamera();
        if (camera == null || chameleonHelper == null) {
            return;
        }
        chameleonHelper.camera = camera;
    }

    /**
     * True only when the first device setting pins the camera id to 0 instead of choosing
     * automatically; without config or settings it answers false.
     */
    public final boolean isFrontCamera() {
        AndroidClientConfig clientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
        if (clientConfig == null) {
            return false;
        }
        DeviceSetting[] settings = clientConfig.getDeviceSettings();
        if (settings != null && settings.length > 0) {
            DeviceSetting setting = settings[0];
            return setting != null && !setting.isCameraAuto() && setting.getCameraID() == 0;
        }
        return false;
    }

    /**
     * Starts from the view rotation and, unless isFrontCamera, mirrors it as (360 − r) % 360, so
     * 90 becomes 270 and 0 stays 0. When a device setting exists, algorithm-auto recomputes the
     * same value, while a fixed setting replaces it with getAlgorithmAngle.
     */
    public final int computeRotation() {
        int rotation = cameraSource != null
                ? cameraSource.getCameraViewRotation() : 0;
        if (!isFrontCamera()) {
            rotation = (360 - rotation) % 360;
        }
        AndroidClientConfig clientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
        if (clientConfig != null
                && clientConfig.getDeviceSettings() != null
                && clientConfig.getDeviceSettings().length > 0) {
            DeviceSetting setting = clientConfig.getDeviceSettings()[0];
            if (setting.isAlgorithmAuto()) {
                if (cameraSource != null) {
                    rotation = cameraSource.getCameraViewRotation();
                    if (!isFrontCamera()) {
                        rotation = (360 - rotation) % 360;
                    }
                }
            } else {
                rotation = setting.getAlgorithmAngle();
            }
        }
        return rotation;
    }

    /**
     * Called for each camera frame. The frame goes through several stages in order: one-time
     * setup, Photinus encoding, the state and busy gates, video buffering, the data collector, the
     * face service, and finally any pending chameleon capture.
     */
    @Override
    public void onPreviewFrame(PreviewFrame frame) {
        // Message 923 is sent once, for the first frame seen; only release clears lastFrame, so a
        // new init alone does not resend it.
        if (lastFrame == null) {
            Message message = Message.obtain();
            message.what = 923;
            sendMessage(message);
        }
        lastFrame = frame;
        if (paused) {
            return;
        }
        // Configuration waits for the first unpaused frame and runs once; configureCamera reads
        // mirror, intrinsics and ROI from the camera source at that point.
        if (!cameraConfigured) {
            configureCamera();
            cameraConfigured = true;
        }
        // Photinus frames reach the encoder on every frame, before the state and busy gates below.
        if (VerifyState.PHOTINUS == state && photinusActive) {
            encodeFrame(frame);
        }
        if (state != VerifyState.FACE_CAPTURING
                && state != VerifyState.FACE_CAPTURING_DARK
                && state != VerifyState.PHOTINUS) {
            return;
        }
        // getAndSet both tests and sets the flag, so concurrent frames cannot both pass; the flag
        // is cleared only after processImage returns.
        if (processing.getAndSet(true)) {
            return;
        }
        int rotation = computeRotation();
        frame.setRotation(rotation);
        // Buffering happens only while collecting, oooo00o0o is false and no snapshot exists yet.
        // Once armed at 5, the countdown drops to 4, 3, 2, 1, 0 on the next five frames, which are
        // still buffered, and reaches −1 on the sixth, which triggers the snapshot instead.
        if (getInstance().isCollecting()
                && !ClientConfigUtil.oooo00o0o()
                && (videoFrames == null || videoFrames.size() <= 0)) {
            if (countdownActive && --countdown < 0) {
                moveToVideoFrames();
            } else {
                if (previewFrames == null) {
                    previewFrames = new CopyOnWriteArrayList<>();
                }
                // At most one entry is removed, and only when the size already exceeds the cap, so
                // with a cap of 30 the list levels off at 31 frames.
                if (previewFrames.size() > maxPreviewFrames) {
                    previewFrames.remove(0);
                }
                previewFrames.add(frame);
            }
        }
        byte[] previewBytes;
        // array() fails on read-only or non-array buffers; then the collector is skipped for this
        // frame without any log.
        try {
            previewBytes = frame.getBuffer().array();
            FaceDataCollector.getInstance().collectFrame(previewBytes, frame.getWidth(),
                    frame.getHeight(), rotation);
        } catch (Exception ignored) {}
        ArrayList<TGFrame> rgbFrames = null;
        ByteBuffer rgbBuffer = frame.getBuffer();
        if (rgbBuffer != null) {
            rgbFrames = new ArrayList<>();
            TGFrame tgFrame = new TGFrame(rgbBuffer, frame.getWidth(),
                    frame.getHeight(), rotation, frame.getRotation(), frameMode);
            // Metadata is attached only while staticMessage is 6 and a light-sensor helper exists.
            // It holds the last Photinus colour with a normal status when one is set, and the
            // sensor's light value and accuracy when a sensor is available.
            if (lightSensorHelper != null && staticMessage == 6) {
                JSONObject meta = new JSONObject();
                if (!StringHelper.isBlank(lastColor)) {
                    meta.put("color", lastColor);
                    meta.put("status", "normal");
                }
                if (lightSensorHelper.isSensorAvailable()) {
                    meta.put("light-sensor", lightSensorHelper.getLightValue());
                    meta.put("accuracy", lightSensorHelper.getAccuracy());
                }
                tgFrame.meta = meta.toJSONString();
            }
            rgbFrames.add(tgFrame);
        }
        TGDepthFrame depthFrame = null;
        ByteBuffer depthBuffer = frame.getDepthBuffer();
        if (depthBuffer != null) {
            depthFrame = new TGDepthFrame(depthBuffer, frame.getDepthWidth(),
                    frame.getDepthHeight(), rotation);
        }
        // rgbFrames is null for a frame without a colour buffer and depthFrame is null without
        // depth data; both are passed as they are.
        if (faceService != null) {
            faceService.processImage(rgbFrames, depthFrame);
        }
        // The gate reopens before the chameleon work, so the next frame can enter processing while
        // this call is still capturing.
        processing.set(false);
        boolean chameleonReady = false;
        if (chameleonHelper != null) {
            // A requested capture records an upload path (bucket/file) and file name, starts the
            // helper's upload, encodes this frame as JPEG into photoBytes, clears the request and
            // then applies the helper's white-balance mode and zoom level to the camera. The white
            // balance is skipped for the mode whiteBalanceFormer, and zoom for level −1.
            if (chameleonHelper.captureRequested) {
                HashMap<String, String> metadata = new HashMap<>();
                if (chameleonHelper.camera != null) {
                    metadata.put("whiteBalance", chameleonHelper.whiteBalance);
                    metadata.put("zoom", chameleonHelper.zoom);
                }
                OSSConfig ossConfig = FaceVerifyConfig.getInstance().getOssConfig();
                if (ossConfig != null) {
                    String fileName = FileNameUtils.generateFileName(
                            ossConfig.chameleonFileNamePrefix, "chameleon", "jpeg");
                    String uploadPath = StringUtils.newBuilder("").append(ossConfig.BucketName).append("/")
                            .append(fileName).toString();
                    chameleonHelper.uploadedPaths.add(uploadPath);
                    chameleonHelper.uploadedNames.add(fileName);
                    chameleonHelper.upload(metadata, "");
                    try {
                        Bitmap bitmap = BitmapConverter.toBitmap(frame);
                        if (bitmap != null) {
                            // The target width starts at 480 and is replaced by
                            // upload.desiredWidth when configured; the bitmap is scaled only when
                            // wider than a positive target.
                            int desiredWidth = 480;
                            AndroidClientConfig clientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
                            if (clientConfig != null) {
                                Upload upload = clientConfig.getUpload();
                                if (upload != null) {
                                    desiredWidth = upload.desiredWidth;
                                }
                            }
                            if (bitmap.getWidth() > desiredWidth && desiredWidth > 0) {
                                bitmap = FaceUtils.scaleBitmap(bitmap, desiredWidth);
                            }
                            float quality = chameleonHelper.quality;
                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            int compressQuality;
                            // A quality in (0, 1] is read as a fraction and values above 1 as a
                            // percentage, so 0.5 gives 50 and 90 stays 90; zero or negative falls
                            // back to 70.
                            if (quality <= 1.0f && quality > 0.0f) {
                                compressQuality = (int) (quality * 100.0f);
                            } else if (quality <= 0.0f) {
                                compressQuality = 70;
                            } else {
                                compressQuality = (int) quality;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, byteStream);
                            try {
                                byteStream.flush();
                                byteStream.close();
                            } catch (IOException e) {
                                RecordService.getInstance().recordException(e);
                            }
                            byte[] jpegBytes = byteStream.toByteArray();
                            bitmap.recycle();
                            chameleonHelper.photoBytes.add(jpegBytes);
                        } else {
                            RecordService.getInstance().recordEvent(4,
                                    "Chameleon", "errMsg", "bitmap is null");
                            // A missing bitmap still adds one entry, as a successful capture does.
                            chameleonHelper.photoBytes.add(null);
                        }
                    } catch (Throwable t) {
                        RecordService.getInstance().recordException(t);
                    }
                    // Cleared even after an encoding failure, so a failed capture is not retried
                    // on later frames.
                    chameleonHelper.captureRequested = false;
                    if (chameleonHelper.camera != null) {
                        Camera cameraHandle = chameleonHelper.camera;
                        Camera.Parameters params = chameleonHelper.getCameraParameters(cameraHandle);
                        if (params != null) {
                            if (!"whiteBalanceFormer".equals(chameleonHelper.whiteBalanceMode)) {
                                params.setWhiteBalance(chameleonHelper.whiteBalanceMode);
                            }
                            if (chameleonHelper.zoomLevel != -1) {
                                params.setZoom(chameleonHelper.zoomLevel);
                            }
                            // A rejected parameter set is logged with its stack trace and
                            // otherwise ignored.
                            try {
                                chameleonHelper.camera.setParameters(params);
                            } catch (Throwable t) {
                                RecordService.getInstance().recordEvent(4,
                                        "cameraError", "errMsg", RecordService.getStackTraceString(t));
                            }
                        }
                    }
                    // Only a capture that had an OSS config counts. Without one, captureRequested
                    // stays set and the next frame tries again.
                    chameleonReady = true;
                } else {
                    RecordService.getInstance().recordEvent(4,
                            "Chameleon", "errMsg", "ossConfig is null");
                }
            }
        }
        // A finished capture ends the face phase. With a Photinus encoder this goes through
        // VerifyStartTask on the handler, otherwise through completeFace. a(int, byte[], byte[],
        // boolean) skips its own completion when chameleonHelper.isReady(4), leaving it to this
        // branch.
        if (chameleonReady) {
            if (usePhotinus && photinusEncoder != null) {
                postToHandler(new VerifyStartTask(this));
            } else {
                completeFace();
            }
        }
    }

    /**
     * Queues a private copy of the frame's bytes with the encoder; the first Photinus frame also
     * prepares and starts the encoder at that frame's size.
     */
    public final void encodeFrame(PreviewFrame frame) {
        if (photinusEncoder == null) {
            return;
        }
        // firstFrame is cleared even when startPhotinus fails, so a failed start is not retried
        // until handleFaceState ends the phase.
        if (firstFrame) {
            startPhotinus(frame.getWidth(), frame.getHeight());
            firstFrame = false;
        }
        byte[] frameBytes = null;
        ByteBuffer buffer = frame.getBuffer();
        // array() works only for writable array-backed buffers. Read-only or non-array buffers
        // fall back to a relative get of the remaining bytes, which also advances the buffer's
        // position.
        try {
            byte[] source = buffer.array();
            frameBytes = new byte[source.length];
            System.arraycopy(source, 0, frameBytes, 0, source.length);
        } catch (ReadOnlyBufferException ignored) {
            if (frameBytes == null) {
                frameBytes = new byte[buffer.remaining()];
                buffer.get(frameBytes);
            }
        } catch (UnsupportedOperationException ignored) {
            if (frameBytes == null) {
                frameBytes = new byte[buffer.remaining()];
                buffer.get(frameBytes);
            }
        } finally {
            if (frameBytes == null) {
                buffer.get(new byte[buffer.remaining()]);
            }
        }
        FrameData data = new FrameData(frameBytes);
        photinusEncoder.pushFrame(data);
    }

    /**
     * Posts 911, then prepares the encoder with the app context, frame size, computed rotation,
     * photinusType, two fixed values, the smooth-transition flag and the last native stage. Only a
     * successful prepare records the view rotation and start time, attaches a PhotinusCallback and
     * starts encoding; false means nothing was started.
     */
    public final boolean startPhotinus(int width, int height) {
        if (photinusEncoder == null) {
            return false;
        }
        sendEmptyMessage(911);
        boolean ready = photinusEncoder.prepare(
                FaceVerifyConfig.getInstance().getAppContext(),
                width,
                height,
                FaceVerifyController.getInstance().computeRotation(),
                photinusType,
                5,
                2,
                smoothTransition,
                nativeState);
        if (!ready) {
            return false;
        }
        cameraRotation = cameraSource.getCameraViewRotation();
        startTime = System.currentTimeMillis();
        photinusEncoder.setListener(new PhotinusCallback(this));
        photinusEncoder.startEncoding();
        RecordService.getInstance().recordEvent(2,
                "photinusStart", "usePhotinus", String.valueOf(usePhotinus));
        return true;
    }

    public boolean isUsePhotinus() {
        return usePhotinus;
    }

    public boolean isEncoderRunning() {
        if (photinusEncoder != null) {
            return photinusEncoder.isRunning();
        }
        return false;
    }

    public ChameleonHelper getChameleonHelper() {
        return chameleonHelper;
    }

    public ResultData getResultData() {
        return resultData;
    }

    /**
     * Asks the encoder for an output path from the current video path, the colour size and the
     * rotation; a non-empty answer replaces resultData.videoFilePath. Without an encoder it
     * returns an empty string and leaves resultData alone.
     */
    public String resolvePhotinusPath() {
        String path = "";
        if (photinusEncoder != null) {
            path = photinusEncoder.resolveOutputPath(resultData.videoFilePath,
                    cameraSource.getColorWidth(),
                    cameraSource.getColorHeight(),
                    computeRotation());
            if (!TextUtils.isEmpty(path)) {
                resultData.videoFilePath = path;
            }
        }
        return path;
    }

    /**
     * Per-state callback from the service. The first message code 24 clears the local cache, logs
     * and posts error 903, and skips everything else. Other states are recorded with their current
     * action, can switch the Photinus phase, and are forwarded to the UI.
     */
    public boolean handleFaceState(ToygerFaceState faceState, ToygerFaceAttr attr) {
        int messageCode = faceState.messageCode;
        int staticMessage = faceState.staticMessage;
        this.staticMessage = staticMessage;
        if (!qualityErrorSeen && messageCode == 24) {
            qualityErrorSeen = true;
            LocalFileUtils.clearCache(FaceVerifyConfig.getInstance().getAppContext());
            RecordService.getInstance().recordEvent(4, "faceServiceConfig", "msg", "QUALITY_ERROR");
            sendErrorMessage("");
            return true;
        }
        attr.setCurrentAction(FaceUtils.toAction(staticMessage));
        FaceDataCollector.getInstance().addAttr(attr);
        FaceDataCollector.getInstance().recordAttr(attr);
        if (photinusEncoder != null) {
            // The phase starts on staticMessage 6 with a face present, saving the state to return
            // to. It ends on any other non-zero staticMessage, or 6 without a face: posts 917,
            // restores the saved state, re-arms firstFrame and finishes the encoder. staticMessage
            // 0 leaves the phase running.
            if (this.staticMessage == 6 && attr.hasFace) {
                if (!photinusActive) {
                    previousState = state;
                    this.state = VerifyState.PHOTINUS;
                    photinusActive = true;
                }
            } else if (photinusActive && this.staticMessage != 0) {
                Message message = Message.obtain();
                message.what = 917;
                sendMessage(message);
                photinusActive = false;
                this.state = previousState;
                firstFrame = true;
                photinusEncoder.finish();
            }
        }
        // resultData is updated only when a handler exists. Message 904 carries the message code
        // in arg1, the static message in arg2 and, when present, the state bundle as data.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 904;
            message.arg1 = messageCode;
            message.arg2 = this.staticMessage;
            resultData.update(faceState, attr);
            Bundle data = resultData.stateBundle;
            if (data != null) {
                message.setData(data);
            }
            sendMessage(message);
        }
        return true;
    }

    /**
     * Interface entry point; it casts to the face types, which must match, and ignores the map.
     */
    @Override
    public boolean a(FaceStateBase faceState, ToygerAttr faceAttr, Map map) {
        return handleFaceState((ToygerFaceState) faceState, (ToygerFaceAttr) faceAttr);
    }

    public void reset() {
        if (faceService != null) {
            try {
                faceService.reset();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Ends capture. handleMessage(902) and the task below are both posted to the handler, so the
     * snapshot runs before the worker is dispatched. While collecting with no faceVerifyData, the
     * worker uploads videoFrames as toyger_verify_video with a VerifyResultCallback. Otherwise, or
     * if the upload cannot start, it posts 902. The state becomes FACE_COMPLETED at once, even
     * without a handler, which stops frame processing.
     */
    public void completeFace() {
        if (handler != null) {
            handleMessage(902);
            postToHandler(new Runnable() {
                public void run() {
                    ThreadManager.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            // Skips all work if release has cleared the handler by the time the
                            // worker runs.
                            if (handler == null) {
                                return;
                            }
                            if (getInstance().isCollecting() && faceVerifyData == null) {
                                try {
                                    new FaceUploader(videoFrames, "toyger_verify_video",
                                            new VerifyResultCallback(FaceVerifyController.this)).start();
                                } catch (Throwable t) {
                                    sendEmptyMessage(902);
                                }
                            } else {
                                sendEmptyMessage(902);
                            }
                        }
                    });
                }
            });
        }
        state = VerifyState.FACE_COMPLETED;
    }

    /**
     * Runs on the control thread: the release wait starts only once release has run and no
     * FrameUploadTask is pending, and otherwise both values are logged. release and every finished
     * upload task call this, so whichever comes last starts the wait.
     */
    public void waitForVideoRelease() {
        ThreadManager.postOnControlThread(new Runnable() {
            public void run() {
                if (videoReleased && badCaseCount.get() == 0) {
                    ReleaseWaiter.waitForRelease(ReleaseWaiter.waiter);
                } else {
                    RecordService.getInstance().recordEvent(2,
                            "videoReleaseWait", "hasRelease", String.valueOf(videoReleased),
                            "badCaseCount", String.valueOf(badCaseCount.get()));
                }
            }
        });
    }

    /**
     * Shuts down the service, empties buffers, clears the handler so later sends are dropped,
     * recycles the face bitmap and clears result fields. It then stops the chameleon, sensor and
     * encoder helpers and swaps in a new ResultData. videoReleased is set before
     * waitForVideoRelease so the wait can start when no uploads are pending.
     */
    public void release() {
        if (faceService != null) {
            try {
                faceService.release();
            } catch (Exception ignored) {}
        }
        clearList(previewFrames);
        clearList(videoFrames);
        clearHandler();
        cameraSource = null;
        faceService = null;
        qualityErrorSeen = false;
        videoReleased = true;
        if (resultData.faceBitmap != null && !resultData.faceBitmap.isRecycled()) {
            resultData.faceBitmap.recycle();
            resultData.faceBitmap = null;
        }
        resultData.clear();
        resultData.rgbData = null;
        resultData.depthData = null;
        resultData.contentAttr = null;
        resultData.elementContent = null;
        resultData.pendingData = null;
        resultData.outputData = null;
        resultData.contentBitmap = null;
        resultData.faceData = null;

        if (chameleonHelper != null) {
            chameleonHelper.release();
            chameleonHelper = null;
        }
        // Failures while stopping the sensor or encoder are logged, not propagated.
        try {
            if (lightSensorHelper != null) {
                lightSensorHelper.stop();
            }
            if (photinusEncoder != null) {
                photinusEncoder.stop();
                photinusEncoder = null;
            }
        } catch (Throwable t) {
            RecordService.getInstance().recordException(t);
        }
        resultData = new ResultData();
        if (faceVerifyData != null) {
            faceVerifyData.release();
            faceVerifyData = null;
        }
        lastFrame = null;
        waitForVideoRelease();
    }

    /**
     * Called from init. It returns per-session fields to their starting values, stops any encoder
     * and empties both buffers; lastFrame and the handler are left for init and release to manage.
     */
    public final void resetState() {
        resultData.clear();
        state = VerifyState.INIT;
        processing = new AtomicBoolean(false);
        cameraConfigured = false;
        // init overwrites this with upload.photinusVideo whenever upload config exists.
        usePhotinus = true;
        smoothTransition = true;
        photinusActive = false;
        firstFrame = true;
        try {
            if (photinusEncoder != null) {
                photinusEncoder.stop();
                photinusEncoder = null;
            }
        } catch (Throwable t) {
            RecordService.getInstance().recordException(t);
        }
        cameraRotation = 0;
        startTime = null;
        nativeState = 0;
        clearList(previewFrames);
        clearList(videoFrames);
    }

    public VerifyState getState() {
        return state;
    }

    /**
     * Reads the key text from app assets; init passes it to the service as the pubkey option.
     */
    public String getLogPublicKey() {
        return FileNameUtils.readAssetText(
                FaceVerifyConfig.getInstance().getAppContext(),
                "bid-log-key-public.key");
    }

    public List<FaceInfoItem> getCollectedFaces() {
        return faceVerifyData != null ? faceVerifyData.collectedFaces : null;
    }

    /**
     * Null without faceVerifyData; otherwise its verifyMetaInfo extra, or an empty string when the
     * extra is absent.
     */
    public String getVerifyMetaInfo() {
        String meta;
        if (faceVerifyData != null) {
            ToygerBiometricInfo info = faceVerifyData.faceInfo;
            if (info != null && info.extras != null && info.extras.containsKey("verifyMetaInfo")) {
                return faceVerifyData.faceInfo.extras.get("verifyMetaInfo");
            }
            meta = "";
        } else {
            meta = null;
        }
        return meta;
    }

    public List<FaceInfoItem> getFaceInfoList() {
        return faceVerifyData != null ? faceVerifyData.getFaceInfoList() : null;
    }

    public List<FaceInfoItem> getFaceInfoSnapshot() {
        return faceVerifyData != null ? faceVerifyData.getFaceInfoSnapshot() : null;
    }

    /**
     * The casts truncate toward zero, so 30.7 becomes 30 and −120.9 becomes −120 in arg1 and arg2
     * of message 901.
     */
    @Override
    public void onLocationChanged(double latitude, double longitude) {
        Message message = Message.obtain();
        message.what = 901;
        message.arg1 = (int) latitude;
        message.arg2 = (int) longitude;
        sendMessage(message);
    }

    /**
     * Must run before frames arrive. It returns false when the service fails to initialise, when
     * the encoder cannot be created (after ending the session through sendResultAndExit) or when
     * client config is missing. Only a full run ends in FACE_CAPTURING with toygerConfig ready for
     * configureCamera.
     */
    public boolean init(Context context, Handler handler, CameraSource cameraSource) {
        // The application context is what reaches the service and light-sensor helper; a null
        // context is passed on unchanged.
        if (context != null) {
            context = context.getApplicationContext();
        }
        resetState();
        this.handler = handler;
        this.cameraSource = cameraSource;
        this.videoReleased = false;

        faceService = new ToygerFaceService();
        if (!faceService.init(context, false, this)) {
            return false;
        }

        AndroidClientConfig clientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
        if (clientConfig != null) {
            Upload upload = clientConfig.getUpload();
            if (upload != null) {
                usePhotinus = upload.photinusVideo;
                photinusType = upload.photinusType;
                smoothTransition = upload.enableSmoothTransition;
                FaceVerifyConfig.getInstance().setLoadingEnabled(upload.chameleonFrameEnable);
            }
            // In the legacy UI, frames are ignored until updateConfig clears paused.
            if (FaceVerifyConfig.getInstance().isLegacyUi()) {
                paused = true;
            }
        }

        // With Photinus on, ooo00ooooo picks a light-sensor helper; otherwise an encoder is
        // created, and failing to create one aborts the session.
        if (usePhotinus) {
            if (ClientConfigUtil.ooo00ooooo()) {
                lightSensorHelper = new LightSensorHelper(context);
            } else {
                try {
                    photinusEncoder = new PhotinusEncoder();
                } catch (Throwable t) {
                    sendResultAndExit("", null);
                    return false;
                }
            }
        }

        if (FaceVerifyConfig.getInstance().isChameleonEnabled()) {
            chameleonHelper = new ChameleonHelper();
        }

        if (clientConfig == null) {
            RecordService.getInstance().recordEvent(4, "ClientConfigError", "status", "ClientCfg null");
            return false;
        }

        // setCollecting creates or empties both buffers; the configured frame limit then replaces
        // the default cap.
        setCollecting(FaceVerifyConfig.getInstance().isVideoCaptureEnabled());
        maxPreviewFrames = FaceVerifyConfig.getInstance().getFrameLimit();

        // Each model file found is read and stored under its own key; a file that is absent or
        // yields null bytes is simply left out of the config.
        File highDat = LocalFileUtils.getHighDatFile(FaceVerifyConfig.getInstance().getAppContext());
        if (highDat != null) {
            byte[] datBytes = FileNameUtils.readFileBytes(highDat.getAbsolutePath());
            if (datBytes != null) {
                toygerConfig.put("toyger.face.high.dat", datBytes);
            }
        }
        File datFile = LocalFileUtils.getDatFile(FaceVerifyConfig.getInstance().getAppContext());
        if (datFile != null) {
            byte[] datBytes = FileNameUtils.readFileBytes(datFile.getAbsolutePath());
            if (datBytes != null) {
                toygerConfig.put("toyger.face.dat", datBytes);
            }
        }
        File qualityFile = LocalFileUtils.getQualityFile(FaceVerifyConfig.getInstance().getAppContext());
        if (qualityFile != null) {
            byte[] qualityBytes = FileNameUtils.readFileBytes(qualityFile.getAbsolutePath());
            if (qualityBytes != null) {
                toygerConfig.put("toyger.quality.dat", qualityBytes);
            }
        }

        // These fixed options and flags are sent to the service only when configureCamera runs on
        // the first frame.
        toygerConfig.put("porting", "JRCloud");
        toygerConfig.put("pubkey", getLogPublicKey());
        toygerConfig.put("meta_serializer", Integer.toString(1));
        toygerConfig.put("photinus", usePhotinus);
        toygerConfig.put("enableVideoCapture", FaceVerifyConfig.getInstance().isVideoCaptureEnabled());

        // Missing algorithm or upload entries are stored as empty strings so both keys are
        // present.
        if (clientConfig != null) {
            toygerConfig.put("LocalMatchingCommand", clientConfig.getVerifyMode());
            toygerConfig.put("algorithm", clientConfig.getAlgorithm() == null ? "" : clientConfig.getAlgorithm());
            toygerConfig.put("upload", clientConfig.getUpload() == null ? "" : clientConfig.getUpload());
        }

        state = VerifyState.FACE_CAPTURING;
        return true;
    }

    /**
     * Maps a normalised colour-image point to normalised depth coordinates: scale by the colour
     * size, convert with colorToDepth, divide by the depth size. On a 640×480 colour image, (0.5,
     * 0.5) becomes (320, 240) before conversion. Without a camera source a copy of the input is
     * returned.
     */
    @Override
    public PointF a(PointF point) {
        PointF mapped = new PointF(point.x, point.y);
        if (cameraSource != null) {
            int colorWidth = cameraSource.getColorWidth();
            int colorHeight = cameraSource.getColorHeight();
            int depthWidth = cameraSource.getDepthWidth();
            int depthHeight = cameraSource.getDepthHeight();
            PointF colorPoint = new PointF();
            colorPoint.x = point.x * colorWidth;
            colorPoint.y = point.y * colorHeight;
            PointF depthPoint = cameraSource.colorToDepth(colorPoint);
            mapped.x = depthPoint.x / depthWidth;
            mapped.y = depthPoint.y / depthHeight;
        }
        return mapped;
    }

    /**
     * Stores the final RGB and depth bytes, notifies SgomInfoManager and posts 913. It completes
     * here unless chameleonHelper.isReady(4), when onPreviewFrame's capture branch completes
     * instead. With a Photinus encoder completion goes through VerifyStartTask, otherwise
     * completeFace.
     */
    @Override
    public boolean a(int errorCode, byte[] rgbBytes, byte[] depthBytes, boolean isFinal) {
        resultData.rgbData = rgbBytes;
        resultData.depthData = depthBytes;
        SgomInfoManager.updateSgomInfo(-129750822, null);
        sendEmptyMessage(913);
        if (usePhotinus && photinusEncoder != null) {
            if (chameleonHelper == null || !chameleonHelper.isReady(4)) {
                postToHandler(new VerifyStartTask(this));
            }
        } else if (chameleonHelper == null || !chameleonHelper.isReady(4)) {
            completeFace();
        }
        return true;
    }

    /**
     * Event dispatcher for the service. frameMode is recomputed per event, 0 in FACE_CAPTURING and
     * 1 otherwise, with −1 forcing 1. Codes −48 to −42 drive the Photinus sequence and the video
     * countdown, and 1001 stores the collect-info signature and completes.
     */
    @Override
    public boolean a(int errorCode, Map<String, Object> args) {
        frameMode = state == VerifyState.FACE_CAPTURING ? 0 : 1;
        String errorMessage = "";
        switch (errorCode) {
            // A PhotinusLiveness message posts 924. With sensor helper, camera and handler all
            // present, it logs the colours used and, on the handler, captures with the sensor
            // helper, reporting its value (or an empty value on error) as key 111. Otherwise key
            // 111 is sent empty right away.
            case -48:
                if ("PhotinusLiveness".equals(args.get("message"))) {
                    sendEmptyMessage(924);
                }
                Handler currentHandler = handler;
                if (lightSensorHelper != null && cameraSource != null && currentHandler != null) {
                    // Arrays.toString gives "[a, b]"; stripping the brackets logs "a, b", and an
                    // empty list logs an empty string.
                    String colors = Arrays.toString(photinusColors.toArray());
                    if (!TextUtils.isEmpty(colors)) {
                        colors = colors.replace("[", "").replace("]", "");
                    }
                    RecordService.getInstance().recordEvent(2, "nativePhotinus", "usedPhotinus", colors);
                    currentHandler.post(new Runnable() {
                        public void run() {
                            lightSensorHelper.captureWithCallback(
                                    cameraSource.getCamera(),
                                    new APICallback<String>() {
                                        @Override
                                        public void onError(String code, String message, String extra) {
                                            if (faceService != null) {
                                                try {
                                                    faceService.updateNativeState(111, "");
                                                } catch (Exception ignored) {}
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String value) {
                                            if (faceService != null) {
                                                try {
                                                    faceService.updateNativeState(111, value);
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    });
                        }
                    });
                    break;
                }
                if (faceService != null) {
                    try {
                        faceService.updateNativeState(111, "");
                    } catch (Exception ignored) {}
                }
                break;
            case -47:
                if ("PhotinusLiveness".equals(args.get("message"))) {
                    sendEmptyMessage(917);
                }
                break;
            case -46:
                if ("PhotinusLiveness".equals(args.get("message"))) {
                    sendEmptyMessage(924);
                }
                break;
            case -45:
                // Starts a new colour sequence.
                if (photinusColors != null) {
                    photinusColors.clear();
                }
                if ("PhotinusLiveness".equals(args.get("message"))) {
                    sendEmptyMessage(911);
                }
                break;
            case -44:
                // The message is a colour string. It is remembered for frame metadata, added to
                // the sequence and sent in 912 as an ARGB int; for example "#FF0000" becomes
                // 0xFFFF0000. Color.parseColor throws IllegalArgumentException on text it cannot
                // parse.
                lastColor = (String) args.get("message");
                photinusColors.add(lastColor);
                Message message = Message.obtain();
                message.what = 912;
                message.arg1 = Color.parseColor(lastColor);
                sendMessage(message);
                break;
            case -43:
                // −43 and −42 reset and arm the video countdown through handleMessage.
                handleMessage(1);
                break;
            case -42:
                handleMessage(11);
                break;
            case -7:
                errorMessage = "";
                break;
            case -4:
                // Only a String errSubCode is used as the message text.
                if (args != null && args.get("errSubCode") != null && args.get("errSubCode") instanceof String) {
                    errorMessage = (String) args.get("errSubCode");
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "";
                }
                break;
            case -3:
                errorMessage = "";
                break;
            case -2:
                errorMessage = "";
                break;
            case -1:
                frameMode = 1;
                break;
            case 1001:
                // The signature is stored as text before completion so the result carries it.
                Object collectInfoSig = args.get("collectInfoSig");
                if (collectInfoSig != null) {
                    resultData.collectInfoSig = collectInfoSig.toString();
                }
                completeFace();
                break;
            default:
                break;
        }
        // Message 903 is posted only when the collected text is non-empty.
        if (!TextUtils.isEmpty(errorMessage)) {
            sendErrorMessage(errorMessage);
        }
        return true;
    }

    /**
     * Forwards a bare service notification as message 913.
     */
    @Override
    public void a() {
        sendEmptyMessage(913);
    }

    /**
     * Copies each present entry into resultData with a cast to the type it expects, so a value of
     * another type throws ClassCastException. previewTrace becomes the config's biz session id.
     */
    @Override
    public void a(Map<String, Object> payload) {
        if (payload != null) {
            Object value = payload.get("elementContent");
            if (value != null) {
                resultData.elementContent = (byte[]) value;
            }
            value = payload.get("elementContentMd5");
            if (value != null) {
                resultData.contentMd5 = (String) value;
            }
            value = payload.get("elementContentBitmap");
            if (value != null) {
                resultData.contentBitmap = (byte[]) value;
            }
            value = payload.get("elementContentAttr");
            if (value != null) {
                resultData.contentAttr = (ToygerFaceAttr) value;
            }
            value = payload.get("elementFaceAttr");
            if (value != null) {
                resultData.faceInfo = (FaceInfo) value;
            }
            value = payload.get("collectInfoSig");
            if (value != null) {
                resultData.collectInfoSig = (String) value;
            }
            value = payload.get("previewTrace");
            if (value != null) {
                FaceVerifyConfig.getInstance().setBizSessionId(value.toString());
            }
        }
    }

    /**
     * The bitmap is kept until release recycles it.
     */
    @Override
    public boolean a(Bitmap bitmap, ToygerFaceAttr attr) {
        resultData.faceBitmap = bitmap;
        return true;
    }

    /**
     * callback.onSuccess(null) is called on every path that returns normally. When oooo00o0o is
     * true and face infos arrived, faceVerifyData is created on demand. It receives the first
     * info, the current native stage and an empty FaceInfoDetail, and is then processed.
     */
    @Override
    public void a(List<ToygerFaceInfo> faceInfos, APICallback<String> callback) {
        if (!ClientConfigUtil.oooo00o0o()) {
            callback.onSuccess(null);
            return;
        }
        if (faceInfos != null && faceInfos.size() > 0) {
            if (faceVerifyData == null) {
                faceVerifyData = new FaceVerifyData();
            }
            FaceVerifyData data = faceVerifyData;
            ToygerFaceInfo info = faceInfos.get(0);
            PreviewFrame frame = lastFrame;
            int stage = nativeState;
            FaceInfoDetail detail = new FaceInfoDetail() {};
            // Frame properties are only taken from the first frame that arrives.
            if ((data.cameraFacing == -1 || data.cameraOrientation == -1 || data.displayRotation == -1)
                    && frame != null) {
                data.cameraFacing = frame.getCameraFacing();
                data.cameraOrientation = frame.getCameraOrientation();
                data.displayRotation = frame.getDisplayRotation();
            }
            data.nativeState = stage;
            data.faceInfo = info;
            data.infoDetail = detail;
            faceVerifyData.process();
            callback.onSuccess(null);
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onStart() {}

    /**
     * Every camera error ends in message 903; type 101 first logs the throwable and then falls
     * through to 102.
     */
    @Override
    public void onError(int errorType, Throwable throwable) {
        String errorMessage = "";
        switch (errorType) {
            case 100:
                errorMessage = "";
                break;
            case 101:
                if (throwable != null) {
                    RecordService.getInstance().recordException(throwable);
                }
            case 102:
                errorMessage = "";
                break;
            default:
                errorMessage = "";
                break;
        }
        sendErrorMessage(errorMessage);
    }

    /**
     * Only metaID 100 with pair data starts an upload. The pending count rises before the task is
     * queued and falls when the task finishes, which gates waitForVideoRelease.
     */
    @Override
    public void a(int metaID, List<ToygerPairFaceInfo> pairInfos, Map<String, String> extras) {
        if (metaID == 100 && pairInfos != null && pairInfos.size() > 0) {
            badCaseCount.addAndGet(1);
            ThreadManager.executeTask(new FrameUploadTask(this, pairInfos, extras));
        }
    }
}
