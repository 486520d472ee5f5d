// Stand-in for the Tencent IM SDK: a user's profile (identifier, nickname, avatar url).
package com.tencent;

public class TIMUserProfile {
    private final String identifier;
    private String nickName = "";
    private String faceUrl = "";

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    void setNickName(String nickName) {
        this.nickName = nickName == null ? "" : nickName;
    }

    void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl == null ? "" : faceUrl;
    }
}
