package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;

public class AccountTest extends AppTest {
    @Test
    public void loginReachesMainScreenOnPunchTab() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        assertEquals(main.getString(R.string.title_punch),
                ((TextView) main.findViewById(R.id.my_action_bar_title)).getText().toString());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("0"));
    }
}
