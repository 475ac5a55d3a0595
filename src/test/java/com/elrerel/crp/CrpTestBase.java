package com.elrerel.crp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elrerel.crp.standin.CrpApiStandIn;
import com.elrerel.crp.util.sharedpreference.SharedPreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the API stand-in for each test, points the app at it, and drives the splash timer with a
 * TestScheduler.
 */
public abstract class CrpTestBase {
    protected final TestScheduler timer = new TestScheduler();
    protected CrpApiStandIn api;
    protected Context context;
    protected ActivityController<CrpMainActivity> controller;
    private HttpServer bareServer;
    private final BlockingQueue<Runnable> heldAnswers = new LinkedBlockingQueue<>();

    @Before
    public void startApi() throws Exception {
        context = RuntimeEnvironment.getApplication();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
        api = new CrpApiStandIn();
        System.setProperty("crp.api.port", String.valueOf(api.start(0)));
    }

    @After
    public void stopApi() {
        api.stop();
        if (bareServer != null) bareServer.stop(0);
        System.clearProperty("crp.api.port");
        RxJavaPlugins.reset();
    }

    protected CrpMainActivity launch() {
        controller = Robolectric.buildActivity(CrpMainActivity.class).setup();
        return controller.get();
    }

    protected void passSplash() {
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    /** A later launch, past the welcome slides, with no stored login: the login screen. */
    protected CrpMainActivity launchToLogin() {
        SharedPreferenceUtil.put(context, "show_welcome", false);
        CrpMainActivity activity = launch();
        passSplash();
        return activity;
    }

    /**
     * Points screens made from now on at a bare HTTP server, whose every answer is an HTML 404 page.
     * With hold, each answer waits until leaveBeforeAnswer lets it go.
     */
    protected void pointAtBareServer(boolean hold) throws IOException {
        bareServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        if (hold) bareServer.setExecutor(heldAnswers::add);
        bareServer.start();
        System.setProperty("crp.api.port", String.valueOf(bareServer.getAddress().getPort()));
    }

    /** Closes the app while the bare server holds its answer, then lets the answer go. */
    protected void leaveBeforeAnswer() throws InterruptedException {
        controller.pause().stop().destroy();
        heldAnswers.poll(5, TimeUnit.SECONDS).run();
        runLateAnswer();
    }

    /** Runs the main looper until an answer from the network thread has come and run, or 5 s pass. */
    protected static void runLateAnswer() throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        shadowOf(getMainLooper()).idle();
    }

    protected static Fragment shown(CrpMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void type(CrpMainActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(CrpMainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void logIn(CrpMainActivity activity, String email, String password) {
        type(activity, R.id.login_edittext_email, email);
        type(activity, R.id.login_edittext_password, password);
        click(activity, R.id.login_image_login);
    }

    /** Runs the main looper until the condition holds, while the stand-in answers on its thread. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
