/*
 * Uploads one collected face case in the background. run turns the first pair's frames into a file
 * through FaceUploader, and PairResultListener passes the resulting path, or null, back to
 * uploadCollected. uploadCollected sends the file and the metaInfo JSON to OSS, logs the outcome,
 * lowers the controller's pending count, re-checks waitForVideoRelease and flushes the log. run
 * reaches uploadCollected directly on empty data or through the listener once FaceUploader
 * reports.
 */
package unnamed;

import com.dtf.face.config.OSSConfig;
import com.dtf.face.log.RecordService;
import com.dtf.toyger.base.face.ToygerPairFaceInfo;

import faceverify.StringUtils;
import faceverify.FaceVerifyData;
import faceverify.FaceUploader;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FrameUploadTask implements Runnable {
    public final FaceVerifyController controller;
    public final List<ToygerPairFaceInfo> pairInfos;
    public final Map<String, String> extras;

    public FrameUploadTask(
            FaceVerifyController controller,
            List<ToygerPairFaceInfo> pairInfos,
            Map<String, String> extras
    ) {
        this.controller = controller;
        this.pairInfos = pairInfos;
        this.extras = extras;
    }

    /**
     * Without a resolved OSS config nothing is uploaded and the bucket is logged as NULL. The
     * video goes up only for a non-null fileName, under a generated name built from faceCollect_
     * and the rotation, such as faceCollect_90. The metadata goes up only when extras has
     * metaInfo.
     */
    public void uploadCollected(String fileName, int rotation) {
        OSSConfig ossConfig = FaceVerifyConfig.getInstance().getOssConfigResolved();

        OssUploader.UploadResult videoResult = null;
        String videoName = null;
        String bucket = "NULL";
        if (ossConfig != null) {
            bucket = ossConfig.BucketName;
            if (fileName != null) {
                videoName = FileNameUtils.generateFileName(ossConfig.FileNamePrefix, "faceCollect_" + rotation, "");
                videoResult = OssUploader.upload(
                        ossConfig.OssEndPoint,
                        ossConfig.AccessKeyId,
                        ossConfig.AccessKeySecret,
                        ossConfig.SecurityToken,
                        ossConfig.BucketName,
                        videoName,
                        ByteReader.readBytes(new File(fileName))
                );
            }
        }
        OssUploader.UploadResult metaResult = null;
        String metaName = "NULL";
        if (ossConfig != null) {
            metaName = FileNameUtils.generateFileName(ossConfig.FileNamePrefix, "faceCollect", "json");
            if (extras.get("metaInfo") != null) {
                metaResult = OssUploader.upload(
                        ossConfig.OssEndPoint,
                        ossConfig.AccessKeyId,
                        ossConfig.AccessKeySecret,
                        ossConfig.SecurityToken,
                        ossConfig.BucketName,
                        metaName,
                        extras.get("metaInfo").getBytes()
                );
            }
        }
        // Any part that was not uploaded is logged as Null instead of a name or result.
        RecordService.getInstance().recordEvent(
                2,
                "faceCaseCollect",
                "bucketName",
                bucket,
                "videoFileName",
                (videoName == null ? "Null" : videoName),
                "isVideoSuccess",
                (videoResult == null ? "Null" : String.valueOf(videoResult.success)),
                "metaInfoFileName",
                (metaResult == null ? "Null" : metaName),
                "isMetaInfoSuccess",
                (metaResult == null ? "Null" : String.valueOf(metaResult.success))
        );
        // Lowering the count before waitForVideoRelease lets the last finished task start the
        // release wait once release has run.
        controller.badCaseCount.decrementAndGet();
        controller.waitForVideoRelease();
        RecordService.getInstance().flush(false);
    }

    @Override
    public void run() {
        // A first pair without frame data skips the file step and uploads only metadata. Otherwise
        // the uploader gets the converted frames, the current time in milliseconds as text, and
        // the listener. Its rotation is 0, while the listener later names the file with the
        // frame's own rotation.
        ToygerPairFaceInfo first = pairInfos.get(0);
        if (first.faceInfos == null || first.faceInfos.size() <= 0
                || first.faceInfos.get(0).frame.data == null || first.faceInfos.get(0).frame.data.length <= 0) {
            uploadCollected(null, 0);
            return;
        }

        FaceUploader faceUploader = new FaceUploader(
                FaceVerifyData.convertFaceInfos(first.faceInfos),
                StringUtils.newBuilder("").append(System.currentTimeMillis()).toString(),
                new PairResultListener(this)
        );
        int frameWidth = first.faceInfos.get(0).frame.width;
        int frameHeight = first.faceInfos.get(0).frame.height;

        faceUploader.rotation = 0;
        faceUploader.width = frameWidth;
        faceUploader.height = frameHeight;
        faceUploader.uploadType = ConstantsHolder.S;
        faceUploader.start();
    }
}
