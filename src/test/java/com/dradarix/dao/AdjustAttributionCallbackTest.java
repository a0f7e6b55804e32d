/*
 * Checks that an attribution change given to AdjustAttributionCallback reaches the engine as one
 * call carrying the attribution's string form.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.AdjustAttribution;

import org.junit.Test;

public class AdjustAttributionCallbackTest extends StartedGame
{
    @Test
    public void AttributionChangeReachesTheEngine()
    {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        new AdjustAttributionCallback().onAttributionChanged(attribution);

        // Entry 0 is the start-up call, so the forwarded call is entry 1.
        assertEquals("AdjustAttributionCallback.AttributionChanged(" + attribution + ")", Engine().get(1));
    }
}
