/*
 * Returns the IService for the running API level: on API 23 and above, a cached
 * ZaldeRiaServiceNewApi; below that, the instance from ZaldeRiaService.getZaldeRiaService(), or a
 * new ZaldeRiaService.
 */
package com.zaldeRia.service;

import android.content.Context;
import android.os.Build;

import com.zaldeRia.interfaces.IService;

public class ServiceHandlerProxy {

    private static IService service;

    public static IService getServiceHandler(Context context) {

        if ( Build.VERSION.SDK_INT >= 23 ) {
           if ( service == null )
               service = new ZaldeRiaServiceNewApi(context);
        }
        else {
            // Below API 23 the cached field is overwritten on each call.
            service = ZaldeRiaService.getZaldeRiaService();

            if ( service == null ) {
                service = new ZaldeRiaService();
            }
        }
        return service;
    }

    public static void clearServiceHandler() {
        service = null;
    }
}
