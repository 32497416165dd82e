/*
 * Runs VerifyManager against PositioningStub on a port chosen by the system (port 0); the stub's
 * verify path always answers 403. The test checks that a refused verification is posted again on
 * the next call.
 */
package com.tallano.location.toolkit.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tallano.location.stub.PositioningStub;
import com.tallano.location.toolkit.model.ClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyManagerTest {

    @Test
    public void refusedVerificationIsPostedAgainNextTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PositioningStub stub = PositioningStub.start(0);
        try {
            ClientConfig config = new ClientConfig();
            config.apiKey = "key";
            // Written in full because the unqualified DeviceInfo in this package is another class,
            // the one whose getLastModify is read below.
            config.asset = new com.tallano.location.toolkit.model.DeviceInfo();
            config.verifyUrl = "http://127.0.0.1:" + stub.port() + "/verify";
            VerifyManager manager = new VerifyManager(app);
            manager.verify(config);
            assertEquals(1, stub.verifyCount);
            // After the refusal the stored last-modify time stays 0, and the second verify then
            // posts again.
            assertEquals(0, DeviceInfo.getLastModify(app));
            manager.verify(config);
            assertEquals(2, stub.verifyCount);
        } finally {
            // In finally, so the server socket is closed even when an assertion fails.
            stub.stop();
        }
    }
}
