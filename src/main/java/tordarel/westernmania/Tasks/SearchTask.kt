/*
 * Runs the query through the parser's search on a background thread and passes the resulting
 * Category to the callback on the UI thread.
 */
package tordarel.westernmania.Tasks

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import tordarel.westernmania.Models.Category
import tordarel.westernmania.utils.CategoriesParser

class SearchTask(val query: String, val callback:(Category?) -> Unit)
{

    fun execute(){
        doAsync {
            // If search throws, this stays null and the callback still receives null.
            var result: Category? = null
            try {
                result = CategoriesParser.search(query)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                callback(result)
            }
        }
    }
}
