/*
 * Checks Config, read from the shipped config through ConfigParser.parseLocalConfig or built from
 * a JSON string. Mid-roll times given in seconds come out in whole minutes and missing fields fall
 * back to defaults. Text that is not JSON leaves the times at zero while autoplay stays on.
 */
package tordarel.westernmania.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tordarel.westernmania.Helpers.ConfigParser;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void shippedConfigFillsTheVastUrl() {
        Config config = ConfigParser.parseLocalConfig(context);
        assertEquals(7, config.getFirstMidRollTimeStamp());
        assertEquals(15, config.getNextMidRollTimeStamp());
        assertEquals(3, config.getMidRollFrequency());
        assertTrue(config.isAutoPlay());

        // Fire TV's model AFTN sends its advertising id
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "ad-7");
        // AMAZON_MODEL is a public field, so assigning it here makes the model check pass without
        // a real device.
        config.AMAZON_MODEL = "AFTN";
        assertEquals("https://ads.moviefeed.example/vast/schedule?env=debug&movie=w1&device=ad-7",
                config.getDebugVastURL(context, "w1"));
    }

    @Test
    public void missingAndOddValues() {
        // An empty object yields the defaults 7, 15 and 3.
        Config defaults = new Config("{}");
        assertEquals(7, defaults.getFirstMidRollTimeStamp());
        assertEquals(15, defaults.getNextMidRollTimeStamp());
        assertEquals(3, defaults.getMidRollFrequency());

        // Seconds are divided and truncated, so x 479 gives 7 and y 59 gives 0. z, 5, is a count
        // and stays 5.
        Config truncated = new Config("{\"x\": 479, \"y\": 59, \"z\": 5, \"autoPlay\": false}");
        assertEquals(7, truncated.getFirstMidRollTimeStamp());
        assertEquals(0, truncated.getNextMidRollTimeStamp());
        assertEquals(5, truncated.getMidRollFrequency());
        assertFalse(truncated.isAutoPlay());

        // Unparseable text does not get the defaults: the first time reads 0, yet autoplay is
        // still true.
        Config broken = new Config("not json");
        assertEquals(0, broken.getFirstMidRollTimeStamp());
        assertTrue(broken.isAutoPlay());
    }
}
