/*
 * Inherits all behaviour from ZaldeRiaWidgetBase; the refresh broadcast sent on a tap is addressed
 * to this class.
 */
package com.zaldeRia.widget;

import com.zaldeRia.interfaces.IObserver;

public class ZaldeRiaWidget extends ZaldeRiaWidgetBase implements
        IObserver {

}
