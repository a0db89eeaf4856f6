/*
 * Hands the application instance to FjdSdk on process start, after the base Application setup has
 * run.
 */
package com.cs.mellevia;

import android.app.Application;

import com.mellevia.sdk.api.FjdSdk;

public class MelleViaApplication extends Application {
     @Override
     public void onCreate() {
          super.onCreate();
          /*
          初始化范金斗SDK
           */
          FjdSdk.onApplicationCreate(this);
     }

}
