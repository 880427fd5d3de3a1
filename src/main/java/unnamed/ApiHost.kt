/*
 * Joins the base and path as plain text with no separator added, so path must bring its own
 * leading slash.
 */
package unnamed

/** The app's API host: the system property `api.base_url`, by default https://api.example. */
object ApiHost {
    @JvmStatic
    fun url(path: String): String = System.getProperty("api.base_url", "https://api.example") + path
}
