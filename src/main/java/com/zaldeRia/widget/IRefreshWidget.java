/*
 * Declares one callback, doRefresh, for code that redraws a widget on request.
 */
package com.zaldeRia.widget;

public interface IRefreshWidget {
    public void doRefresh();
}
