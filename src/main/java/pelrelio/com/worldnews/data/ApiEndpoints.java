/*
 * Request URLs for a wp-json REST API, derived from baseUrl at class load, so reassigning baseUrl
 * later leaves the others unchanged.
 */
package pelrelio.com.worldnews.data;

public class ApiEndpoints {
    public static String baseUrl = "http://content-host.example/wp-json/wp/v2/";
    public static String categoriesUrl = baseUrl + "categories?per_page=15&orderby=count&order=desc";
    public static String postsUrl = baseUrl + "posts?";
    public static String singlePostUrl = baseUrl + "posts/";
    public static String searchUrl = "http://content-host.example/wp-json/swp_api/search?s=";
}
