/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the handler it
 * replaced. On a crash it turns the stack trace into text and sends it as a system report from a
 * separate thread. It waits at most WAIT milliseconds for that report, then passes the same thread
 * and exception on to the kept handler.
 */
package beldalor.android.app;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiReport;
import beldalor.android.util.Util;

/**
 * 未捕获异常处理：向服务器报告错误，再交给原来的处理器。
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    // 等待报告的最长时间（毫秒）
    private static final int WAIT = 3000;

    // 原来的处理器
    private Thread.UncaughtExceptionHandler previous;

    /**
     * 创建并设为默认处理器
     * @param context 上下文
     */
    public AppCrashHandler(Context context) {
        // When the current default is already an AppCrashHandler, its kept handler is taken over
        // instead. A second instance therefore never chains two reporters, and a crash is reported
        // once.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // 首页重建时不重复报告
        if (previous instanceof AppCrashHandler) {
            previous = ((AppCrashHandler)previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 处理未捕获异常
     * @param thread 出错线程
     * @param ex 异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter text = new StringWriter();
        ex.printStackTrace(new PrintWriter(text));
        final String content = text.toString();

        // 在其他线程发送报告，短暂等待
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultInvoker api = new DefaultInvoker();
                ApiReport.setParams(api, ApiReport.TYPE_SYS, Util.VERSION, content);
                api.get(new ApiReport());
            }
        });
        sender.start();
        try {
            // join returns when the sender ends or after 3000 ms, whichever comes first. An
            // interrupt ends the wait early and is ignored, so the kept handler still runs.
            sender.join(WAIT);
        } catch (InterruptedException e) {}

        // previous is null when no default handler existed before, and then nothing follows the
        // report.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
