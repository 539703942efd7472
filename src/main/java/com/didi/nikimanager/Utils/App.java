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
        // The stored key is restored here too, so a screen opened without the splash (the
        // missions notification) has it. The service is started only when a key is stored,
        // because it builds its database path from it.
        parentKey = SharedPref.getString("parentKey",null);
        if(parentKey != null){
            this.startService(new Intent(this, missionsListenerService.class));
        }
    }
}
