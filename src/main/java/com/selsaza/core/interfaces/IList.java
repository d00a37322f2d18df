/*
 * Contract for objects that hand out their contents as a list of T.
 */
package com.selsaza.core.interfaces;

import java.util.List;

public interface IList<T> {

    List<T> getListData();
}
