package com.dorrivia.netter2015;

import com.garvirio.corelib.forgroundManager.ForegroundManager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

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

    /**
     * Work the app left running in the background (a request, a query) ends before the next test:
     * its replies would otherwise reach the next test's main looper and the push library's
     * static flags.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        long start = System.currentTimeMillis();
        while (backgroundBusy() && System.currentTimeMillis() - start < 30000) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }

    /** The packages of the app and of the libraries that work for it on their own threads. */
    private static final String[] APP_PACKAGES = {"com.dorrivia.", "com.garvirio.", "com.melvirex.", "com.puch.",
            "android.os.AsyncTask", "okhttp3.", "retrofit2.", "net.openid.appauth.", "com.squareup.picasso."};

    /** Whether a thread other than the caller is running the app's work. */
    public static boolean backgroundBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                for (String name : APP_PACKAGES) {
                    if (frame.getClassName().startsWith(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .build();
    }
}
