/*
 * Runs a subclass's beforeProcess and then process on one scheduled thread at a fixed rate, with
 * the period clamped by DeviceUtils.getValidValue. start does nothing when already running, may
 * register this controller with ScreenStateReceiver, and schedules nothing while the screen is
 * off. stop cancels the task and shuts down the executor. The running flag is shared by start,
 * stop and isRunning, and subclasses set it as well.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.util.DeviceUtils;
import com.tallano.location.toolkit.util.ThreadExceptionHandlers;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class BaseController implements Controller {

    protected LocationOptions options;
    protected ClientConfig clientConfig;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> scheduledTask;
    /**
     * Volatile so the scheduler thread and callers of isRunning see what start and stop write; it
     * stays false whenever start returns early.
     */
    volatile boolean running = false;
    private volatile Timer timer = new Timer();



    @Override
    public void init(ClientConfig config) {
        this.clientConfig = config;
    }

    public abstract void beforeProcess();

    @Override
    public void start(int interval, int firstDelay, LocationOptions options) {

        // The period is kept between 2000 ms and Integer.MAX_VALUE, so an interval of 500 becomes
        // 2000 through getValidValue.
        int period = DeviceUtils.getValidValue(interval, LocationOptions.MIN_SCAN_INTERVAL, LocationOptions.MAX_SCAN_INTERVAL);
        // This check comes before any registration, so a repeated start neither registers again
        // nor creates a second executor.
        if (running) {
            return;
        }

        // Registration with the screen receiver is skipped for a one-shot BaseServiceController and
        // whenever options is null or isCanLockLocation is set.
        if ((!(this instanceof BaseServiceController) || options == null || !options.isLocateOnce)
                && options != null && !options.isCanLockLocation) {
            ScreenStateReceiver.getInstance().addController(BaseController.this, period, firstDelay);
        }


        // With the screen off, start returns with no executor and running stays false, so
        // isRunning reports false.
        if (!ScreenStateReceiver.getInstance().isScreenOn()) {
            running = false;
            return;
        }

        executor = Executors.newSingleThreadScheduledExecutor();
        // Delays are in milliseconds: an interval of 5000 with a firstDelay of 5000 first runs
        // after 5 s and then every 5 s. Every Throwable is caught below because an exception
        // escaping a scheduleAtFixedRate task stops all later runs.
        scheduledTask = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 设置未捕获异常处理器
                Thread.currentThread().setUncaughtExceptionHandler(ThreadExceptionHandlers.EXCEPTION_HANDLER);
                try {
                    beforeProcess();
                    process();
                } catch (Throwable throwable) {
                    // 忽略单次处理中的异常
                }
            }
        }, firstDelay, period, TimeUnit.MILLISECONDS);
        running = true;

    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        if (null != scheduledTask) {
            // cancel(true) interrupts a run that is in progress.
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        // Shut down so its thread ends once the cancelled task has returned.
        if (null != executor) {
            executor.shutdown();
        }
        // Cleared so the next start builds a fresh executor instead of reusing a shut-down one.
        executor = null;
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }


}
