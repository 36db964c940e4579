package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the push SDK's application base class (not available here). The app's
 * push.PushApplication extends it and only forwards onCreate, so plain Application behaviour is all
 * it needs.
 */
public class FrontiaApplication extends Application {
}
