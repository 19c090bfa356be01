package io.dcloud.uniplugin;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/** The plugin's start: the host calls it in Application.onCreate, before any PlayerModule is made. */
public class PlayerAppHook implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        FileDownloader.setup(application);
    }
}
