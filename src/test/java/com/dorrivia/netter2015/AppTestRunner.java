package com.dorrivia.netter2015;

import com.garvirio.corelib.forgroundManager.ForegroundManager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.PushServices;
import standin.StandInServer;

/**
 * Robolectric plays Android. Before the application is created, the stand-in server runs and the
 * URL settings point at it; the server's classes are shared with the sandbox so that tests and the
 * server see the same state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.start();
    }

    /**
     * Each test is a new start of the app: fresh stand-in records, and no ForegroundManager left
     * by an earlier test (Robolectric keeps static fields from test to test, where Android gives
     * each start a new process; that one would listen to an earlier application).
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        PushServices.reset();
        Field instance = sandbox.getRobolectricClassLoader().loadClass(ForegroundManager.class.getName())
                .getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .build();
    }
}
