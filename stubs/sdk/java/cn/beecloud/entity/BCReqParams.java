// Stand-in for the BeeCloud payment SDK: payment channel names.
package cn.beecloud.entity;

public class BCReqParams {

    public enum BCChannelTypes {
        WX("微信"),
        WX_APP("微信APP支付"),
        ALI("支付宝"),
        ALI_APP("支付宝APP支付");

        private final String translatedName;

        BCChannelTypes(String translatedName) {
            this.translatedName = translatedName;
        }

        public static String getTranslatedChannelName(String channel) {
            for (BCChannelTypes type : values()) {
                if (type.name().equals(channel)) {
                    return type.translatedName;
                }
            }
            // Only four channels are listed here, so other SDK channels give this fallback.
            return "未知渠道";
        }
    }
}
