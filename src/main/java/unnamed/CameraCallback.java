/*
 * Callback contract for a camera session: start, preview frames, errors, stop and location
 * updates.
 */
package unnamed;

public interface CameraCallback {
    void onStart();

    void onPreviewFrame(PreviewFrame frame);

    void onError(int code, Throwable error);

    void onStop();

    void onLocationChanged(double latitude, double longitude);
}
