/*
 * Mutable holder for app key, device ids and server host addresses.
 */
package unnamed;

public final class AppConfig {
    public String appKey;
    public String deviceId;
    public String extraId;
    public String longLinkHost;
    public String fileUploadHost;
    public String mediaHost;
}
