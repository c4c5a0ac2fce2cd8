/*
 * An observer that, on each update, takes the mobile and wireless entities from the DataContext of
 * the application context and hands them to the storage handler's mobileHandler and
 * wirelessHandler, each with false. It uses the context given at construction and ignores update's
 * arguments, while shutdownObserver does nothing.
 */
package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.DataContext;
import com.zaldeRia.database.IStorageHandler;
import com.zaldeRia.database.StorageHandlerProxy;
import com.zaldeRia.interfaces.IObserver;

public class RefreshTraffic implements IObserver {

    Context m_context;

    public RefreshTraffic(Context ctx) {
        m_context = ctx;
    }

    @Override
    public void update(Context... contexts) {
        IStorageHandler handler = StorageHandlerProxy.getStorageHandler(m_context);
        handler.mobileHandler(false, DataContext.getInstance(m_context.getApplicationContext()).getMobileEntity());
        handler.wirelessHandler(false, DataContext.getInstance(m_context.getApplicationContext()).getWirelessEntity());
    }

    @Override
    public void shutdownObserver() {
    }

}
