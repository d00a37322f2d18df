/*
 * Callback for staged progress events, tagged by a KEY value with two untyped payloads.
 */
package com.selsaza.core.interfaces;

public interface IPrepareBroadcastListener {

    enum KEY {DOWNLOAD_START, DOWNLOAD_ING, DOWNLOAD_ERROR, DOWNLOAD_COMPLETE}

    void onPrepareBroadcast(KEY key, Object data, Object extra);
}
