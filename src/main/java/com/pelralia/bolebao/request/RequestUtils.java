/*
 * Supplies thread factories for request queues. Each factory has its own counter starting at 1, so
 * the name "net" gives threads "net-1", "net-2" and so on, and daemon threads do not keep the JVM
 * from exiting.
 */
package com.pelralia.bolebao.request;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求队列的线程工厂：线程按 name-序号 命名，daemon 决定是否为守护线程。
 */
final class RequestUtils {

    private RequestUtils() {
    }

    static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
