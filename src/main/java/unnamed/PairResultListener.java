/*
 * Returns FaceUploader's outcome to FrameUploadTask: a produced file path is uploaded with the
 * first frame's rotation, and an empty result uploads metadata only.
 */
package unnamed;

import faceverify.PairFaceCallback;

public class PairResultListener implements PairFaceCallback {
    public final FrameUploadTask uploadTask;

    public PairResultListener(FrameUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void onPairResult(String filePath, String uploadId) {
        uploadTask.uploadCollected(filePath,
                uploadTask.pairInfos.get(0).faceInfos.get(0).frame.rotation);
    }

    @Override
    public void onPairEmpty() {
        uploadTask.uploadCollected(null, 0);
    }
}
