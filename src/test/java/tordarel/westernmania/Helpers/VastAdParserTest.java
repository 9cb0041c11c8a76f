/*
 * Tests ad parsing against the stub server. firstAnswer hands a URL list to
 * VastAdParser.Companion.parseVastUrl and idles the main looper through TestSupport.waitFor until
 * the callback fires, then returns what the callback got. The schedule test builds Vast objects
 * directly and checks how the fourth JSON array is read: its entries are seconds turned into whole
 * minutes, except the third, which is a count kept as it is.
 */
package tordarel.westernmania.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordarel.westernmania.Models.Vast;
import tordarel.westernmania.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VastAdParserTest {

    /**
     * Prefix to which each test appends a slot name.
     */
    private static final String AD = "https://ads.moviefeed.example/vast/ad?slot=";

    private static String firstAnswer(List<String> urls) throws InterruptedException {
        // One-element arrays let the lambda write its results, since locals captured by a lambda
        // must be effectively final.
        String[] answer = new String[1];
        boolean[] done = new boolean[1];
        VastAdParser.Companion.parseVastUrl(urls, response -> {
            answer[0] = response;
            done[0] = true;
        });
        // waitFor idles the main looper repeatedly until done is set and fails after about ten
        // seconds, so a callback that never fires ends the test instead of hanging it.
        TestSupport.waitFor(() -> done[0]);
        return answer[0];
    }

    @Test
    public void noLongAnswerGivesNullAndEachChainStartsAgain() throws Exception {
        // Neither URL gives an answer, so the callback receives null.
        assertNull(firstAnswer(List.of(AD + "none", "https://ads.moviefeed.example/missing")));
        // each chain starts again at the first URL
        assertTrue(firstAnswer(List.of(AD + "post", AD + "none")).contains("ad-post.mp4"));
    }

    @Test
    public void scheduleIntervalsAreMinutesButTheCount() throws Exception {
        JSONArray rolls = new JSONArray().put("https://ads.moviefeed.example/a");
        // 900 s becomes 15 and 1859 s becomes 30, so the division truncates rather than rounds.
        // The third entry, 2, is kept as a count. A null third roll array leaves no post-roll ads.
        Vast vast = new Vast(rolls, rolls, null, new JSONArray("[900, 1859, 2]"));
        assertEquals(15, vast.getFirstMidRollTimeStamp());
        assertEquals(30, vast.getNextMidRollTimeStamp());
        assertEquals(2, vast.getMidRollFrequency());
        assertEquals(0, vast.getVastMapUrl().getPosRollAds().size());

        // With a single entry only the first timestamp is set, 120 s giving 2. The missing second
        // entry reads as 0, and a null schedule gives a frequency of 0.
        Vast partial = new Vast(rolls, rolls, rolls, new JSONArray("[120]"));
        assertEquals(2, partial.getFirstMidRollTimeStamp());
        assertEquals(0, partial.getNextMidRollTimeStamp());
        assertEquals(0, new Vast(rolls, rolls, rolls, null).getMidRollFrequency());
    }
}
