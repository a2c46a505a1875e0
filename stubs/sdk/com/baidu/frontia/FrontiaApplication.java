package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the Baidu Frontia SDK's application base class (com.baidu.frontia.FrontiaApplication),
 * which set up the SDK when the process started. Nothing here needs setting up: it is a plain
 * Application.
 */
public class FrontiaApplication extends Application {
}
