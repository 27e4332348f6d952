/*
 * Describes an exception by its root cause, the first stack frame whose class is in the app's
 * package or an added one (else the top frame), and the thread name.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * STAND-IN for Google Analytics' StandardExceptionParser (not served here): describes an exception
 * as "RootCause (@Class:method:line) {thread}", the frame taken from the app's packages when there
 * is one.
 */
public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getPackageName());
        if (additionalPackages != null)
            packages.addAll(additionalPackages);
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null)
            cause = cause.getCause();
        StackTraceElement[] trace = cause.getStackTrace();
        StackTraceElement frame = trace.length > 0 ? trace[0] : null;
        for (StackTraceElement e : trace) {
            if (packages.stream().anyMatch(p -> e.getClassName().startsWith(p))) {
                frame = e;
                break;
            }
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        if (frame != null) {
            String className = frame.getClassName();
            description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(frame.getMethodName()).append(':').append(frame.getLineNumber()).append(')');
        }
        return description.append(" {").append(threadName).append('}').toString();
    }
}
