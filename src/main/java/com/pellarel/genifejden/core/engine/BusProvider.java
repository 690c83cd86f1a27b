package com.pellarel.genifejden.core.engine;

import com.squareup.otto.Bus;

/**
 * The one event bus that every screen, CheatPolice and GameService share.
 */
public final class BusProvider {
    private static Bus bus = new Bus();

    public static Bus getInstance() {
        return bus;
    }

    private BusProvider() {
    }
}
