/*
 * Holds the arguments and paging state of one paged HTTP request.
 */
package com.selsaza.core.network;

public class HttpRequest {
    public int currentPage = -1;//请求第一页进行修改

    public Object[] requestParam;//请求参数
    public Object[] extras;//额外的参数，可在请求时传入，在返回时可见到
    public boolean isRefresh;// 是否刷新

    /**
     * Returns page 1 before any load (-1) or on refresh, and otherwise the next page, e.g. 3 gives
     * 4.
     */
    public int getNextPage() {
        if (currentPage == -1){
            return 1;
        }else if(isRefresh){
            return 1;
        }else {
            return currentPage + 1;
        }
    }
}
