package com.garvirio.corelib.model;

import android.app.Application;
import android.content.Context;

import com.garvirio.corelib.controller.CLCoreWsHandler;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app gives the core library: authorization key, web-service URL, app version and
 * context, and the services (check for update, welcome message, push) with their handlers.
 * Built with GarvirioPlusBuilder, then passed to CLMainCoreLManager.initMPlusServices.
 */
public class GarvirioPlusModel {
    private String authKey;
    private String baseUrl;
    private String appVersion;
    private Context appContext;
    private MPLusServices.ServicePriority cfuPriority;
    private MPLusServices.ServicePriority wmPriority;
    private CLCoreWsHandler cfuListener;
    private CLCoreWsHandler wmListener;
    private CLCoreWsHandler pushListener;

    private GarvirioPlusModel() {
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** @return whether the check for update has a priority and a handler */
    public boolean hasCFUService() {
        return cfuPriority != null && cfuListener != null;
    }

    /** @return whether the welcome message has a priority and a handler */
    public boolean hasWMService() {
        return wmPriority != null && wmListener != null;
    }

    public CLCoreWsHandler getCFUListener() {
        return cfuListener;
    }

    public CLCoreWsHandler getWMListener() {
        return wmListener;
    }

    public CLCoreWsHandler getPushListener() {
        return pushListener;
    }

    /**
     * configure() must come before setServicesPriority() and excludeActivities(): it starts
     * ForegroundManager, which they configure.
     */
    public static class GarvirioPlusBuilder {
        private final GarvirioPlusModel model = new GarvirioPlusModel();

        /**
         * @param authKey authorization key, part of every request hash
         * @param baseUrl base URL of the push-services web service, ending with "/"
         */
        public GarvirioPlusBuilder init(String authKey, String baseUrl) {
            model.authKey = authKey;
            model.baseUrl = baseUrl;
            return this;
        }

        /** Keeps the app version and context and starts ForegroundManager on the application. */
        public GarvirioPlusBuilder configure(String appVersion, Application application) {
            model.appVersion = appVersion;
            model.appContext = application;
            ForegroundManager.init(application);
            return this;
        }

        /**
         * Hands the services with a priority (null = service off) to ForegroundManager, which
         * runs them in that order on each return to the foreground.
         */
        public GarvirioPlusBuilder setServicesPriority(MPLusServices.ServicePriority cfu, MPLusServices.ServicePriority wm,
                MPLusServices.ServicePriority push, MPLusServices.ServicePriority custom) {
            model.cfuPriority = cfu;
            model.wmPriority = wm;
            List<MPLusServices> services = new ArrayList<>();
            if (cfu != null) {
                services.add(new MPLusServices(MPLusServices.ServiceType.CFU_Service, cfu));
            }
            if (wm != null) {
                services.add(new MPLusServices(MPLusServices.ServiceType.WM_Service, wm));
            }
            if (push != null) {
                services.add(new MPLusServices(MPLusServices.ServiceType.Push_Service, push));
            }
            if (custom != null) {
                services.add(new MPLusServices(MPLusServices.ServiceType.Custom_Service, custom));
            }
            ForegroundManager.get().mplusServices(services.toArray(new MPLusServices[0]));
            ForegroundManager.get().setPushPriority(push);
            return this;
        }

        /** Activities (class names) on which ForegroundManager runs no service, e.g. the splash. */
        public GarvirioPlusBuilder excludeActivities(String... activityNames) {
            ForegroundManager.get().excludeActivities(activityNames);
            return this;
        }

        public GarvirioPlusBuilder addListeners(CLCoreWsHandler cfuListener, CLCoreWsHandler wmListener,
                CLCoreWsHandler pushListener) {
            model.cfuListener = cfuListener;
            model.wmListener = wmListener;
            model.pushListener = pushListener;
            return this;
        }

        public GarvirioPlusModel build() {
            return model;
        }
    }
}
