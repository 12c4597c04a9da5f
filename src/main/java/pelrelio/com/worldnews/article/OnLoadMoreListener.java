/*
 * Callback a paging adapter fires when more rows should be fetched.
 */
package pelrelio.com.worldnews.article;

public interface OnLoadMoreListener {
    void onLoadMore();
}
