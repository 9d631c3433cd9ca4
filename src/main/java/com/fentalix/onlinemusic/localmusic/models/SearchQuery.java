/*
 * Pairs a search keyword, fixed once built, with a category that can change afterwards.
 */
package com.fentalix.onlinemusic.localmusic.models;

public class SearchQuery {
    public enum SearchType {
        ALL, RECENTLY_USED, COLLECTION, RECORDINGS, FOLDERS
    }

    private final String keyword;
    private SearchType searchType;

    /**
     * Without a category argument the query starts as ALL.
     */
    public SearchQuery(String keyword) {
        this.keyword = keyword;
        this.searchType = SearchType.ALL;
    }

    /**
     * A null searchType is stored as given; no default is substituted here.
     */
    public SearchQuery(String keyword, SearchType searchType) {
        this.keyword = keyword;
        this.searchType = searchType;
    }


    public String getKeyword() {
        return keyword;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }
}
