/*
 * Builds ThreadFactory objects that get threads from a backing factory
 * (Executors.defaultThreadFactory when none is set). Each thread then gets the optional name
 * format, daemon flag, priority and uncaught-exception handler; settings left null are not
 * applied, keeping the backing factory's values. build() copies the settings into finals, so
 * changing the builder later doesn't affect factories already built.
 */
package com.meizu.media.music.util;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadFactoryBuilder{
    private String nameFormat = null;
    private Boolean daemon = null;
    private Integer priority = null;
    private UncaughtExceptionHandler uncaughtExceptionHandler = null;
    private ThreadFactory threadFactory = null;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        // Formatting with argument 0 throws on a bad pattern, or on null, before it is stored, so
        // the error shows up here rather than when a thread is made; "worker-%d" gives "worker-0".
        format(nameFormat, 0); // fail fast if the format is bad or null
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactory build() {
        return buildFactory(this);
    }

    // Split out so that the anonymous ThreadFactory can't contain a reference
    // to the builder
    private static ThreadFactory buildFactory(ThreadFactoryBuilder builder) {
        // Split out into a separate variable so that the mutable builder fields
        // aren't captured
        // by the closure
        final String nameFormat = builder.nameFormat;
        final Boolean daemon = builder.daemon;
        final Integer priority = builder.priority;
        final UncaughtExceptionHandler uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
        final ThreadFactory backingThreadFactory =
                (builder.threadFactory != null) ? builder.threadFactory
                        : Executors.defaultThreadFactory();

        // Each build() gets its own counter, so every factory numbers its threads from 0:
        // worker-0, worker-1 and so on. It is left null when no name format is set.
        final AtomicLong count = (nameFormat != null) ? new AtomicLong(0) : null;
        return new ThreadFactory(){
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = backingThreadFactory.newThread(runnable);
                if (nameFormat != null) {
                    thread.setName(format(nameFormat, count.getAndIncrement()));
                }
                if (daemon != null) {
                    thread.setDaemon(daemon);
                }
                if (priority != null) {
                    thread.setPriority(priority);
                }
                if (uncaughtExceptionHandler != null) {
                    thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
                }
                return thread;
            }
        };
    }

    private static String format(String format, Object... args) {
        // Locale.ROOT keeps the formatted numbers the same whatever the device locale is.
        return String.format(Locale.ROOT, format, args);
    }
}
