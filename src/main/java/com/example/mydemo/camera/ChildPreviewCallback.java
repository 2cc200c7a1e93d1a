/*
 * Subclass of PreviewCallback that only passes the configuration manager and one-shot flag to its
 * parent constructor.
 */
package com.example.mydemo.camera;

/*
 * 实现预览图像的回调接口
 */
public class ChildPreviewCallback extends PreviewCallback {

    public ChildPreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
        super(configManager, useOneShotPreviewCallback);
    }
}
