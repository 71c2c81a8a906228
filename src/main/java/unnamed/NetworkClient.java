/*
 * Declares an HTTP client facade over an OkHttpClient: base URL, user agent, interceptors, cookie
 * clearing, cancellation by tag and network type, plus get and post that return a String and take
 * a callback, and callback-only put, upload and fetch.
 */
package unnamed;

import okhttp3.OkHttpClient;

public interface NetworkClient {
   OkHttpClient getHttpClient();

   void setBaseUrl(String url);

   String getUserAgent();

   void cancelRequest(String tag);

   void removeInterceptor(RequestInterceptor interceptor);

   void addInterceptor(RequestInterceptor interceptor);

   void cancel(String tag);

   void fetchAsync(String url, String body, FetchCallback callback);

   void clearCookies(String url);

   void setCallback(String url, DownloadListener listener);

   int getNetworkType();

   String get(String url, RequestCallback callback);

   String post(String url, byte[] body, RequestCallback callback);

   void put(String url, String body, RequestCallback callback);

   void upload(String url, String name, byte[] data, RequestCallback callback);
}
