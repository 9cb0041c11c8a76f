/*
 * Fetches JSON from the feed endpoints and turns it into Category and Item models. parse builds a
 * "Categories" navigation list first, then one category per listed title, then the optional
 * more-info category. parseItemList sorts each item into a channel, a movie or a TV show, and each
 * TV show costs one more request through parseTVItems. Every method fetches synchronously through
 * NetworkUtils.fetchContent and returns only after parsing. parse and parseMoreInfo catch errors
 * and return null; the other public methods pass exceptions on to the caller.
 */
package tordarel.westernmania.utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.ChannelItem;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.MyApplication;

public final class CategoriesParser {

	/**
	 * Any exception, including a missing "status", "title" or "items" field, ends in null.
	 */
	public static Category parseMoreInfo(String url) {
		// Return a {@link Category} object holding the "more info" items,
		// or null if the response could not be used.
		Category category = null;

		String jsonString = NetworkUtils.fetchContent(url);
		try {
			JSONObject result = new JSONObject(jsonString);
			boolean status = result.getBoolean("status");
			if (!status) {
				return null;
			}

			String title = result.getString("title");
			JSONArray items = result.getJSONArray("items");
			// Index -1 gives movie items in this category the background "hero_-1".
			category = parseItemList(-1, items);
			if (category != null) {
				category.setTitle(title);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			category = null;
		}

		return category;
	}

	/**
	 * Return a list of {@link Category} objects built from the JSON response,
	 * or null on failure.
	 */

	public static ArrayList<Category> parse(String url) {
		// One bad category or item throws and makes the whole result null, while a failed
		// more-info request only leaves that category out.
		Category category;
		try {
			String jsonString = NetworkUtils.fetchContent(url);

			ArrayList<Category> categories = new ArrayList<>();

			// build up a list of Category objects with the corresponding data.
			JSONObject result = new JSONObject(jsonString);
			boolean status = result.getBoolean("status");
			if (!status) {
				return null;
			}

			// Each name in this array is also the key under which its items are stored in the same
			// object.
			JSONArray categoryTitleList = result.getJSONArray("categories");

			// Parse Categories
			category = parseCategories(categoryTitleList);
			// The navigation category sits at position 0, so category i from the loop is built
			// with index i + 1, matching the "hero_{i+1}" backgrounds from parseCategories.
			categories.add(category);

			// The loop stops before the last title; with 4 titles it builds 3 item categories,
			// indices 1 to 3, so the list holds 1 + 3 entries plus the more-info one if it loads.
			for (int i = 0; i < categoryTitleList.length() - 1; i++) {
				String categoryName = categoryTitleList.getString(i);
				JSONArray items = result.getJSONArray(categoryName);

				Category cat = parseItemList(i + 1, items);
				cat.setTitle(categoryName);
				categories.add(cat);
			}

			// The flag is "true" unless Utils.isFireTVDevices reports true, in which case the URL
			// ends in "?isAndroidTV=false".
			Category moreInfoCategory = parseMoreInfo(String.format("%s?isAndroidTV=%s", Constants.MORE_INFO_URL,
					String.valueOf(!Utils.isFireTVDevices(MyApplication.shared()))));

			if (moreInfoCategory != null) {
				categories.add(moreInfoCategory);
			}

			return categories;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each item must have "title" and "Description", since getString throws when a key is absent.
	 * The optional poster, trivia and hero URLs default to "". A true "isChannel" wins first;
	 * otherwise the presence of "ContentType" makes a movie, and anything else becomes a TV show.
	 */
	private static Category parseItemList(int categoryIndex, JSONArray items) throws Exception {
		Category category = new Category();
		ArrayList<Item> itemList = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			boolean isChannel = item.has("isChannel") && item.getBoolean("isChannel");
			boolean hasContentTypeField = item.has("ContentType");

			String itemTitle = item.getString("title");
			String itemDescription = item.getString("Description");
			String itemHDPosterUrl = item.has("HDPosterUrl") ? item.getString("HDPosterUrl") : "";
			String itemSDPosterUrl = item.has("SDPosterUrl") ? item.getString("SDPosterUrl") : "";
			String trivia = item.has("Trivia") ? item.getString("Trivia") : "";
			String TvHeroUrl = item.has("TvHeroUrl") ? item.getString("TvHeroUrl") : "";
			if (isChannel) {
				ChannelItem channel = new ChannelItem();
				channel.setBackground("more_stormcast");
				channel.setTitle(itemTitle);
				channel.setDescription(itemDescription);
				channel.setTrivia(trivia);
				channel.setHDPosterUrl(itemHDPosterUrl);
				channel.setSDPosterUrl(itemSDPosterUrl);

				// Channels must carry "channelId".
				String channelID = item.getString("channelId");
				channel.setChannelId(channelID);

				itemList.add(channel);
			}
			else if (hasContentTypeField) {
				MovieItem movie = new MovieItem();
				// For example, categoryIndex 2 gives "hero_2".
				movie.setBackground(String.format("hero_%s", String.valueOf(categoryIndex)));
				movie.setTitle(itemTitle);
				movie.setDescription(itemDescription);
				movie.setTrivia(trivia);
				movie.setHDPosterUrl(itemHDPosterUrl);
				movie.setSDPosterUrl(itemSDPosterUrl);
				movie.setTvHeroUrl(TvHeroUrl);
				String id = item.getString("id");
				String ContentType = item.getString("ContentType");
				movie.setId(id);
				movie.setContentType(ContentType);
				// Types are compared ignoring case. A type other than movie or series keeps only
				// the shared fields, id and type.
				if (ContentType.equalsIgnoreCase("movie")) {
					String releaseDate;
					if (item.has("releaseDate")) {
						releaseDate = item.getString("releaseDate");
					}
					else {
						releaseDate = "";
					}
					// Unlike release date and director, "length" is required for movies.
					String length = item.getString("length");
					String Director;
					if (item.has("Director")) {
						Director = item.getString("Director");
					}
					else {
						Director = "";
					}
					if (item.has("StreamQualities")) {
						JSONArray StreamQualities = item.getJSONArray("StreamQualities");
						String[] streamQualities = new String[StreamQualities.length()];
						for (int j = 0; j < StreamQualities.length(); j++) {
							streamQualities[j] = StreamQualities.getString(j);
						}
						movie.setStreamQualities(streamQualities);
					}
					if (item.has("StreamBitrates")) {
						JSONArray StreamBitrates = item.getJSONArray("StreamBitrates");
						// getInt throws on a value that can't be read as an integer, which fails
						// the whole item list.
						Integer[] streamBitrates = new Integer[StreamBitrates.length()];
						for (int j = 0; j < StreamBitrates.length(); j++) {
							streamBitrates[j] = StreamBitrates.getInt(j);
						}
						movie.setStreamBitrates(streamBitrates);
					}

					if (item.has("StreamUrls")) {
						JSONArray StreamUrls = item.getJSONArray("StreamUrls");
						String[] streamUrls = new String[StreamUrls.length()];
						for (int j = 0; j < StreamUrls.length(); j++) {
							streamUrls[j] = StreamUrls.getString(j);
						}
						movie.setStreamUrls(streamUrls);
					}

					movie.setReleaseDate(releaseDate);
					movie.setLength(length);
					movie.setDirector(Director);

				}
				else if (ContentType.equalsIgnoreCase("series")) {
					// Series items must have both "series_name" and "episodes".
					String seriesName = item.getString("series_name");
					String episodes = item.getString("episodes");
					movie.setSeriesName(seriesName);
					movie.setEpisodes(episodes);
				}
				itemList.add(movie);
			}
			else {
				TVShowItem tvShowItem = new TVShowItem();

				tvShowItem.setTitle(itemTitle);
				tvShowItem.setDescription(itemDescription);
				tvShowItem.setTrivia(trivia);
				tvShowItem.setHDPosterUrl(itemHDPosterUrl);
				tvShowItem.setSDPosterUrl(itemSDPosterUrl);

				// A TV show needs "hero_url" and "id". The hero URL becomes the background of
				// every episode that parseTVItems fetches, and an error in that request propagates
				// out of this method.
				String heroImage = item.getString("hero_url");
				tvShowItem.setBackground(heroImage);
				tvShowItem.setMovieItems(parseTVItems(itemTitle, heroImage));

				String id = item.getString("id");

				tvShowItem.setId(id);

				itemList.add(tvShowItem);
			}
		}
		category.setItemList(itemList);
		return category;
	}

	/**
	 * Both query values are URL-encoded as UTF-8. The method returns null when status is false and
	 * an empty array when the actor list is empty.
	 */
	public static String[] parseActorListForSpecifiedTVShowEpisode(MovieItem tvEpisode) throws Exception {
		String queryString = String.format("action=seriesactors&id=%s&series=%s",
				URLEncoder.encode(tvEpisode.getId(), "UTF-8"),
				URLEncoder.encode(tvEpisode.getSeriesName(), "UTF-8"));
		String url = String.format("%s?%s", Constants.FEED_URL, queryString);
		String jsonString = NetworkUtils.fetchContent(url);

		JSONObject actorsJson = new JSONObject(jsonString);
		boolean status = actorsJson.getBoolean("status");
		String[] actors = null;

		if (status) {
			JSONArray actorsJsonArray = actorsJson.getJSONArray("actors");
			int actorsCount = actorsJsonArray.length();

			actors = new String[actorsCount];
			for (int i = 0; i < actorsCount; i++) {
				actors[i] = actorsJsonArray.getString(i);
			}
		}
		return actors;
	}

	/**
	 * Index 0 gives movie results the background "hero_0". A status of false returns null; when
	 * status is true, 3 results for "west" get the title "3 results found for west".
	 */
	public static Category search(String query) throws Exception {
		Category category = null;
		String url = String.format("%s?search=%s", Constants.SEARCH_API,
				URLEncoder.encode(query));
		String jsonString = NetworkUtils.fetchContent(url);

		JSONObject searchJson = new JSONObject(jsonString);
		boolean status = searchJson.getBoolean("status");

		if (status) {
			JSONArray searchResults = searchJson.getJSONArray("Search Results");
			category = parseItemList(0, searchResults);
		}

		if (category != null) {
			String title = String.format("%d results found for %s", category.count(), query);
			category.setTitle(title);
		}

		return category;
	}

	public static String[] parseActorListForSpecifiedMovie(MovieItem movie) throws Exception {
		String url = String.format("%s?action=movieactors&id=%s",
				Constants.FEED_URL,
				movie.getId()
		);
		String jsonString = NetworkUtils.fetchContent(url);

		JSONObject actorsJson = new JSONObject(jsonString);
		boolean status = actorsJson.getBoolean("status");
		// Stays null when status is false, so callers must handle null as well as an empty array.
		String[] actors = null;

		if (status) {
			JSONArray actorsJsonArray = actorsJson.getJSONArray("actors");
			int actorsCount = actorsJsonArray.length();

			actors = new String[actorsCount];
			for (int i = 0; i < actorsCount; i++) {
				actors[i] = actorsJsonArray.getString(i);
			}
		}

		return actors;
	}

	/**
	 * The episodes sit under a key equal to the show title. A status of false yields an empty list
	 * rather than null. Here the posters, release date, length and director are all required
	 * fields.
	 */
	public static ArrayList<MovieItem> parseTVItems(String itemTitle, String background) throws Exception {
		ArrayList<MovieItem> movieItems = new ArrayList<>();
		String url = String.format("%s?action=tvseries&title=%s", Constants.FEED_URL, URLEncoder.encode(itemTitle, "utf-8"));
		String jsonString = NetworkUtils.fetchContent(url);

		JSONObject result = new JSONObject(jsonString);
		boolean status = result.getBoolean("status");
		if (status) {
			JSONArray movies = result.getJSONArray(itemTitle);
			for (int i = 0; i < movies.length(); i++) {
				JSONObject movieJson = movies.getJSONObject(i);

				String movieTitle = movieJson.getString("title");
				String description = movieJson.getString("Description");
				String itemHDPosterUrl = movieJson.getString("HDPosterUrl");
				String itemSDPosterUrl = movieJson.getString("SDPosterUrl");
				String trivia = movieJson.has("Trivia") ? movieJson.getString("Trivia") : "";

				MovieItem movie = new MovieItem();
				movie.setBackground(background);
				movie.setTitle(movieTitle);
				movie.setDescription(description);
				movie.setHDPosterUrl(itemHDPosterUrl);
				movie.setSDPosterUrl(itemSDPosterUrl);
				movie.setTrivia(trivia);

				String id = movieJson.getString("id");
				String ContentType = movieJson.getString("ContentType");
				String releaseDate = movieJson.getString("releaseDate");
				String length = movieJson.getString("length");
				String Director = movieJson.getString("Director");

				if (movieJson.has("StreamQualities")) {
					JSONArray StreamQualities = movieJson.getJSONArray("StreamQualities");
					String[] streamQualities = new String[StreamQualities.length()];
					for (int j = 0; j < StreamQualities.length(); j++) {
						streamQualities[j] = StreamQualities.getString(j);
					}
					movie.setStreamQualities(streamQualities);
				}

				if (movieJson.has("StreamBitrates")) {
					JSONArray StreamBitrates = movieJson.getJSONArray("StreamBitrates");
					Integer[] streamBitrates = new Integer[StreamBitrates.length()];
					for (int j = 0; j < StreamBitrates.length(); j++) {
						streamBitrates[j] = StreamBitrates.getInt(j);
					}
					movie.setStreamBitrates(streamBitrates);
				}

				if (movieJson.has("StreamUrls")) {
					JSONArray StreamUrls = movieJson.getJSONArray("StreamUrls");
					String[] streamUrls = new String[StreamUrls.length()];
					for (int j = 0; j < StreamUrls.length(); j++) {
						streamUrls[j] = StreamUrls.getString(j);
					}
					movie.setStreamUrls(streamUrls);
				}

				// "series_name" is the only optional scalar field here;
				// parseActorListForSpecifiedTVShowEpisode later reads it from the item.
				if (movieJson.has("series_name")) {
					String seriesName = movieJson.getString("series_name");
					movie.setSeriesName(seriesName);
				}

				movie.setId(id);
				movie.setContentType(ContentType);
				movie.setReleaseDate(releaseDate);
				movie.setLength(length);
				movie.setDirector(Director);

				movieItems.add(movie);

			}
		}
		return movieItems;
	}

	/**
	 * Titles equal to the fixed excluded name, ignoring case, are skipped. Each kept title gets
	 * its position in the full list as its id and "hero_{position+1}" as its background. A Search
	 * entry is always appended, with the count of kept titles as its id; for [A, B, excluded] this
	 * gives A id 0 "hero_1", B id 1 "hero_2", and Search id 2 "hero_1".
	 */
	private static Category parseCategories(JSONArray categoryTitleList) throws Exception {
		Category category = new Category();
		category.setTitle("Categories");
		ArrayList<Item> items = new ArrayList<>();
		for (int i = 0; i < categoryTitleList.length(); i++) {
			String categoryTitle = categoryTitleList.getString(i);
			if (!categoryTitle.equalsIgnoreCase("More from Stormcast Cinema")) {
				Item item = new Item();
				item.setId(String.valueOf(i));
				item.setTitle(categoryTitle);
				item.setBackground(String.format("hero_%s", String.valueOf(i + 1)));
				items.add(item);
			}

		}
		Item item = new Item();
		item.setId(String.valueOf(items.size()));
		item.setTitle("Search");
		item.setBackground("hero_1");
		items.add(item);

		category.setItemList(items);
		return category;
	}

}
