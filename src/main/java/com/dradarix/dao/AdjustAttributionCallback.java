/*
 * Receives Adjust attribution changes and hands each attribution object unchanged to native code
 * through the private AttributionChanged method.
 */
package com.dradarix.dao;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

public class AdjustAttributionCallback implements OnAttributionChangedListener {

	@Override
	public void onAttributionChanged(AdjustAttribution attribution) {
		AttributionChanged(attribution);
	}
	
	private native void AttributionChanged (Object attribution);

}
