package com.didi.nikimanager.Utils;

import android.app.Application;
import android.content.Intent;

public class App extends Application {
    private static App app;
    private static String parentKey;

    public static App getApp() {
        return app;
    }

    public static String getParentKey(){
        return parentKey;
    }

    public static void setParentKey(String pk){
        parentKey = pk;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApp() returns null until this line has run.
        app = this;
        SharedPref.init(this);
        // This local shadows the static field, which this method leaves unset. The service is
        // started only when a key is stored, because it builds its database path from it.
        String parentKey = SharedPref.getString("parentKey",null);
        if(parentKey != null){
            this.startService(new Intent(this, missionsListenerService.class));
        }
    }
}
