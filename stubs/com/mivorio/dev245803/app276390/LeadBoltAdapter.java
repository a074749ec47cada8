package com.mivorio.dev245803.app276390;

import android.view.View;

/**
 * Stand-in for the LeadBolt ad network's panel (an ad SDK that cannot be had): always disabled,
 * with no layout and nothing to bind.
 */
final class LeadBoltAdapter extends AbstractPanel {
    @Override
    protected boolean isEnabled() { return false; }

    @Override
    protected int getLayoutId() { return 0; }

    @Override
    protected int getStubId() { return 0; }

    @Override
    protected boolean bindView(View view) { return false; }
}
