package com.selsaza.core.interfaces;

import java.util.List;

/** An adapter the refresh layout can fill: a refresh replaces the items, a next page appends. */
public interface IChangeAdapter<T> {

    void _setItemToUpdate(List<T> list);

    void _addItemToUpdate(List<T> list);
}
