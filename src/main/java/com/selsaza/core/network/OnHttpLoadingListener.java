package com.selsaza.core.network;

public interface OnHttpLoadingListener<Id, Result> {

    void onLoadStart(Id id, HttpRequest request);

    /**
     * @param result  null when no result arrived (network or parse failure)
     * @param isServerError true when the server answered with a failed result
     */
    void onLoadError(Id id, HttpRequest request, Result result, boolean isServerError, String message);

    void onLoadComplete(Id id, HttpRequest request, Result result);
}
