package com.example.mydemo.camera;

/*
 * 实现自动聚焦的回调方法
 */
public class ChildAutoFocusCallback extends AutoFocusCallback {
}
