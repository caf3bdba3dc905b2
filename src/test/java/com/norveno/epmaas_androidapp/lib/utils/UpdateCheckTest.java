/*
 * Tests UpdateManager's check for a newer version and its Version ordering. The time of the last
 * check is saved in SharedPreferencesManager as milliseconds in text. In this test setup a check
 * shows no AlertDialog but still saves its time; a restart soon after leaves that time alone,
 * while a time saved 23 days back is replaced by a new check.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveno.epmaas_androidapp.AppTestCase;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;

public class UpdateCheckTest extends AppTestCase {

    private final SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();

    @Test
    public void storeOutOfReachFindsNoUpdateAndTheNextCheckWaitsAbout22Days() throws IOException {
        signIn(USER);
        phone.await(() -> !preferences.getLatestUpdateCheckedTime().isEmpty());
        String checked = preferences.getLatestUpdateCheckedTime();
        // The saved time is the current time in milliseconds, and it must lie within a minute of
        // now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(checked)) < 60_000);
        assertTrue(latestDialog() == null || !(latestDialog() instanceof android.support.v7.app.AlertDialog));

        restart();
        phone.await(() -> phone.current() instanceof MainActivity);
        // The phone runs for a second so that a check would have time to happen; the saved time
        // must not change.
        phone.run(Duration.ofSeconds(1));
        assertEquals(checked, preferences.getLatestUpdateCheckedTime());

        String longAgo = Long.toString(System.currentTimeMillis() - Duration.ofDays(23).toMillis());
        preferences.saveLatestUpdateCheckedTime(longAgo);
        restart();
        phone.await(() -> !preferences.getLatestUpdateCheckedTime().equals(longAgo));
    }

    @Test
    public void versionsOrderByEachNumberInTurn() {
        // Each dot-separated part compares as a number, so 5 is less than 10 and 1.5 comes before
        // 1.10. The first part that differs decides, so 2.0 is greater than 1.99.9.
        assertTrue(new UpdateManager.Version("1.5").compareTo(new UpdateManager.Version("1.10")) < 0);
        assertTrue(new UpdateManager.Version("2.0").compareTo(new UpdateManager.Version("1.99.9")) > 0);
        // Missing trailing parts count as 0, so 1.5 equals 1.5.0; compareTo with null gives
        // exactly 1.
        assertEquals(new UpdateManager.Version("1.5"), new UpdateManager.Version("1.5.0"));
        assertEquals(1, new UpdateManager.Version("1.5").compareTo(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void versionRefusesTextThatIsNotNumbers() {
        // A part that is not a number, here 5-beta, makes the constructor throw
        // IllegalArgumentException.
        new UpdateManager.Version("1.5-beta");
    }
}
