package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A JSON request answered 1013 (the token is no longer known) logs the user out with the notice. */
public class InvalidTokenTest extends AppTest {
    /** The same account logs in manually elsewhere: the server issues a new token, the app's one becomes unknown. */
    private void manualLoginOnAnotherDevice(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password + "&manually=1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void unknownTokenForcesLogoutWithTheNotice() throws Exception {
        MainActivity main = ProfileTest.openProfile(loginAs(WORKER, WORKER_PW));
        manualLoginOnAnotherDevice(WORKER, WORKER_PW);
        type(main, R.id.profile_phone, "0498765432");
        main.findViewById(R.id.profile_update_btn).performClick();

        LoginActivity login = ProfileTest.nextSkipping(ProfileTest.nextSkipping(main, LoadingActivity.class), LoginActivity.class);
        waitUntil("logout notice", () -> ProfileTest.latestMessage().equals(login.getString(R.string.negative_Logout)));
        assertEquals("", UserData.getToken());
        synchronized (server.store) {
            assertEquals("0412345678", server.store.users.get(11).getString("phone"));
        }
    }
}
