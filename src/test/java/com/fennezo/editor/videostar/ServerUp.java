package com.fennezo.editor.videostar;

import com.fennezo.editor.videostar.effects.AppUtils;

import org.junit.rules.ExternalResource;

import standin.AppServer;

/**
 * Test rule: the stand-in of the app's servers runs for the test, and the app's server setting
 * points at it.
 */
public final class ServerUp extends ExternalResource {
    private AppServer server;

    @Override
    protected void before() throws Throwable {
        server = AppServer.start();
        AppUtils.SERVER_BASE = server.baseUrl();
    }

    @Override
    protected void after() {
        AppUtils.SERVER_BASE = null;
        server.stop();
    }

    public AppServer server() {
        return server;
    }
}
