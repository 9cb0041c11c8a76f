package tordarel.westernmania.Helpers;

import java.util.ArrayList;

import tordarel.westernmania.Models.Category;
import tordarel.westernmania.utils.CategoriesParser;

/**
 * Holds the catalog rows loaded at start for every screen that shows them.
 */
public class DataHelper {

    private static DataHelper sInstance;
    private ArrayList<Category> mCategories;

    public static synchronized DataHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DataHelper();
        }
        return sInstance;
    }

    /**
     * Loads the rows from the catalog at url and keeps them; null when the load failed.
     */
    public ArrayList<Category> loadCategories(String url) {
        mCategories = CategoriesParser.parse(url);
        return mCategories;
    }

    public ArrayList<Category> getCategories() {
        return mCategories;
    }
}
