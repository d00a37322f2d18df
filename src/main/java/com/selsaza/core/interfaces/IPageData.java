package com.selsaza.core.interfaces;

/** A page of list data that tells whether a page follows the given (just loaded) page. */
public interface IPageData<T> extends IList<T> {

    boolean hasNextPage(int page);
}
