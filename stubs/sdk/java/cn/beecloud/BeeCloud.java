// Stand-in for the BeeCloud payment SDK: app id, secret and sandbox switch.
package cn.beecloud;

public class BeeCloud {
    private static boolean sandbox;
    private static String appId;
    private static String appSecret;

    public static void setSandbox(boolean sandbox) {
        BeeCloud.sandbox = sandbox;
    }

    public static void setAppIdAndSecret(String appId, String appSecret) {
        BeeCloud.appId = appId;
        BeeCloud.appSecret = appSecret;
    }
}
