/*
 * Contract a payment plugin implements so that GCPayment can match it by channel id, set its
 * support bit and launch purchases.
 */
package com.dorvivia.gcenter.pay;

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.GCPlugin;

public interface IPayPlugin extends GCPlugin {
    public String getChannelId();
    public int getNativeSupportBitPos();
    public void launch(final GCBuyInfo info,GCCallbackListener listener);
}
