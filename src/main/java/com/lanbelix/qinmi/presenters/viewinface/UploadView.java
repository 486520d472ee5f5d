/*
 * Upload callbacks: a result code with a path, and a progress value.
 */
package com.lanbelix.qinmi.presenters.viewinface;

public interface UploadView {
    void onUploadResult(int code, String path);
    void onUploadProcess(int persent);
}
