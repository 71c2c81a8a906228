/*
 * Holds the state of one verification exchange as a mutable bean: identifiers, tokens, several
 * image byte arrays, scores, liveness codes, OCR info, extra name/value pairs and a protocol
 * object. Callers fill it through setters, most of which return this so that calls can be chained,
 * and read it back through plain getters. No method validates, converts or combines values. Every
 * field is also public, so any holder can change it directly without going through a setter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.dtf.face.config.ProtocolContent;
import com.dtf.face.network.model.OCRInfo;

import java.util.List;

public class FaceVerifyRequest {
    /**
     * Starts at 0 and changes only through setStatus or a direct field write; getStatus returns
     * whatever was last stored, with no range check.
     */
    public int status = 0;
    public String sessionId;
    public String requestId;
    public String traceId;
    public String message;
    public String deviceId;
    public String appVersion;
    public String sceneCode;
    /**
     * scale and qualityScore default to 0.0f until set, so a reader cannot tell an unset value
     * from a real zero.
     */
    public float scale;
    public Context context;
    public String faceId;
    public String userId;
    /**
     * faceImage, imageBytes and thumbnail are three independent arrays; setting one never touches
     * the others.
     */
    public byte[] faceImage;
    public float qualityScore;
    public List<String> tokens;
    public OCRInfo ocrInfo;
    public String livenessType;
    public byte[] imageBytes;
    /**
     * livenessCodesList and livenessCodes are separate lists with their own setters and getters;
     * writing one leaves the other as it was, which is null by default.
     */
    public List<String> livenessCodesList;
    public String bizToken;
    public byte[] thumbnail;
    public List<String> livenessCodes;
    /**
     * This class stores the list exactly as given, so duplicate names and their order are kept
     * unchanged.
     */
    public List<Pair<String, String>> extras;
    public Rect faceRect;
    public ProtocolContent protocol;

    public FaceVerifyRequest() {
    }

    /**
     * Stores the array by reference rather than copying it, so later writes to the caller's array
     * show through getImageBytes. Every array and list setter here behaves the same way.
     */
    public FaceVerifyRequest setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
        return this;
    }

    public FaceVerifyRequest setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public FaceVerifyRequest setFaceImage(byte[] faceImage) {
        this.faceImage = faceImage;
        return this;
    }

    public FaceVerifyRequest setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public FaceVerifyRequest setFaceId(String faceId) {
        this.faceId = faceId;
        return this;
    }

    public FaceVerifyRequest setOcrInfo(OCRInfo ocrInfo) {
        this.ocrInfo = ocrInfo;
        return this;
    }

    public FaceVerifyRequest setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public FaceVerifyRequest acceptRect(RectF rect) {
        return this;
    }

    public FaceVerifyRequest acceptString(String s) {
        return this;
    }

    public FaceVerifyRequest acceptFlag(boolean flag) {
        return this;
    }

    public FaceVerifyRequest acceptBytes(byte[] bytes) {
        return this;
    }

    public FaceVerifyRequest setProtocol(ProtocolContent protocol) {
        this.protocol = protocol;
        return this;
    }

    public FaceVerifyRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public OCRInfo getOcrInfo() {
        return this.ocrInfo;
    }

    /**
     * Returns null until setExtras has run or the field has been assigned, so callers must check
     * before iterating; getTokens and the liveness list getters behave the same.
     */
    public List<Pair<String, String>> getExtras() {
        return this.extras;
    }

    public ProtocolContent getProtocol() {
        return this.protocol;
    }

    public byte[] getFaceImage() {
        return this.faceImage;
    }

    public String getMessage() {
        return this.message;
    }

    public int getStatus() {
        return this.status;
    }

    public String getFaceId() {
        return this.faceId;
    }

    public float getQualityScore() {
        return this.qualityScore;
    }

    public byte[] getImageBytes() {
        return this.imageBytes;
    }

    public float getScale() {
        return this.scale;
    }

    public List<String> getTokens() {
        return this.tokens;
    }

    public List<String> getLivenessCodesList() {
        return this.livenessCodesList;
    }

    public List<String> getLivenessCodes() {
        return this.livenessCodes;
    }

    public byte[] getThumbnail() {
        return this.thumbnail;
    }

    public String getBizToken() {
        return this.bizToken;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public FaceVerifyRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public FaceVerifyRequest setTokens(List<String> tokens) {
        this.tokens = tokens;
        return this;
    }

    public FaceVerifyRequest setQualityScore(float qualityScore) {
        this.qualityScore = qualityScore;
        return this;
    }

    public FaceVerifyRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it must end a chain of calls; setExtras behaves
     * the same.
     */
    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }

    public FaceVerifyRequest setLivenessCodes(List<String> livenessCodes) {
        this.livenessCodes = livenessCodes;
        return this;
    }

    public FaceVerifyRequest setLivenessCodesList(List<String> livenessCodesList) {
        this.livenessCodesList = livenessCodesList;
        return this;
    }

    public FaceVerifyRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getLivenessType() {
        return this.livenessType;
    }

    public String getUserId() {
        return this.userId;
    }

    public FaceVerifyRequest setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getSceneCode() {
        return this.sceneCode;
    }

    public Context getContext() {
        return this.context;
    }

    public FaceVerifyRequest setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public Rect getFaceRect() {
        return this.faceRect;
    }

    public FaceVerifyRequest setLivenessType(String livenessType) {
        this.livenessType = livenessType;
        return this;
    }

    /**
     * Stores the code as given, with no mapping or check, and stays chainable like the other
     * setters.
     */
    public FaceVerifyRequest setStatus(int status) {
        this.status = status;
        return this;
    }

    public FaceVerifyRequest setBizToken(String bizToken) {
        this.bizToken = bizToken;
        return this;
    }

    public void setExtras(List<Pair<String, String>> extras) {
        this.extras = extras;
    }

    public FaceVerifyRequest setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
        return this;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public FaceVerifyRequest setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }
}
