package com.brirolor.phone.u9.gateway.entity;

/**
 * A device and its state inside a scene. It is a TimeSceneDevice without the timer's remote and
 * time, so it shares that class's deviceID and status.
 */
public class SceneDevice extends TimeSceneDevice {
}
