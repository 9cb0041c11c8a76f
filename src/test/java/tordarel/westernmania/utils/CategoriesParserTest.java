/*
 * Robolectric tests of CategoriesParser.parse against the stub server's answers. The first test
 * checks the rows it builds: a menu row of four category cards plus Search, category rows whose
 * items take their menu card's background, a series row mixing a MovieItem flagged as a TV show
 * with a TVShowItem, and a "More from" channel row. The second checks failures: a failed more-info
 * answer drops only that row, and a failed catalog makes parse return null.
 */
package tordarel.westernmania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.ChannelItem;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesParserTest {

    private static final String CATALOG_URL = "http://serv.moviecatalog.example/apis/api_classic.php";

    @Test
    public void buildsTheMenuRowCategoryRowsAndMoreInfo() {
        ArrayList<Category> rows = CategoriesParser.parse(CATALOG_URL);

        Category menu = rows.get(0);
        assertEquals("Categories", menu.getTitle());
        assertEquals(5, menu.count());
        // Cards 0 to 3 have ids "0" to "3" and backgrounds hero_1 to hero_4.
        for (int i = 0; i < 4; i++) {
            Item card = menu.getVideoAtIndex(i);
            assertEquals(String.valueOf(i), card.getId());
            assertEquals("hero_" + (i + 1), card.getBackground());
        }
        Item search = menu.getVideoAtIndex(4);
        assertEquals("Search", search.getTitle());
        assertEquals("4", search.getId());
        // The Search card takes id "4" but reuses hero_1.
        assertEquals("hero_1", search.getBackground());

        // row i takes the background of its menu card, hero_<i + 1>
        assertEquals("Classics", rows.get(2).getTitle());
        MovieItem movie = (MovieItem) rows.get(2).getVideoAtIndex(0);
        assertEquals("hero_2", movie.getBackground());
        // The length stays a string, "4320", the same value the ad schedule request sends.
        assertEquals("4320", movie.getLength());
        assertEquals("https://serv.moviefeed.example/media/c1.mp4", movie.getStreamUrls()[0]);

        // Row 4 holds a MovieItem flagged as a TV show, with its series name and hero URL,
        // followed by a TVShowItem of two episodes that share its background.
        MovieItem series = (MovieItem) rows.get(4).getVideoAtIndex(0);
        assertTrue(series.isTVShow());
        assertEquals("Rawhide Trail", series.getSeriesName());
        assertEquals("https://serv.moviefeed.example/posters/s1-hero.png", series.getTvHeroUrl());
        TVShowItem show = (TVShowItem) rows.get(4).getVideoAtIndex(1);
        assertEquals(2, show.getEpisodeCount());
        assertEquals(show.getBackground(), show.getMovieItems().get(0).getBackground());

        // Row 5 is a channel category, and its item at index 1 is a ChannelItem with its own
        // channel id and background.
        Category moreInfo = rows.get(5);
        assertEquals("More from Stormcast Cinema", moreInfo.getTitle());
        assertTrue(moreInfo.isChannelCategory());
        ChannelItem channel = (ChannelItem) moreInfo.getVideoAtIndex(1);
        assertEquals("tordarel.stormcastclassics", channel.getChannelId());
        assertEquals("more_stormcast", channel.getBackground());
    }

    @Test
    public void failedAnswersGiveNoRows() throws Exception {
        StubServer.answer("/feed/apis/acfiredroid-moreinfo.php", 200, "{\"status\": false}");
        // With more-info answering status false, only that row is dropped, leaving five rows
        // instead of six.
        assertEquals(5, CategoriesParser.parse(CATALOG_URL).size());

        StubServer.answer("/apis/api_classic.php", 200, "{\"status\": false}");
        // With the catalog answering status false, parse returns null rather than an empty list.
        assertNull(CategoriesParser.parse(CATALOG_URL));
    }
}
