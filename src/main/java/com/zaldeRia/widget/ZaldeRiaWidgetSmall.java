package com.zaldeRia.widget;

import com.zaldeRia.interfaces.IObserver;

/**
 * Adds nothing; all update and receive logic comes from ZaldeRiaWidgetBase.
 */
public class ZaldeRiaWidgetSmall extends ZaldeRiaWidgetBase
        implements IObserver {

}
