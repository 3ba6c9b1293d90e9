/*
 * Starts a StubServer in SERVER's static initializer the first time the class is loaded, and puts
 * its url() into the system property nfcpaperanys.server. A failing start surfaces as
 * UncheckedIOException, because a static initializer cannot throw checked exceptions.
 */
package com.solvodex.sz.nfcpaperanys;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubserver.StubServer;

/**
 * The server stand-in, one per JVM: Constants reads nfcpaperanys.server once and RetrofitManager keeps
 * one client, so every test that talks to the server uses this one, touched before the app reads Constants.
 */
public final class TestServer {
    public static final StubServer SERVER = start();

    private TestServer() {
    }

    private static StubServer start() {
        try {
            StubServer server = StubServer.start(0);
            System.setProperty("nfcpaperanys.server", server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
