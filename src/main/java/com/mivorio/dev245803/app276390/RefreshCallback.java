/*
 * Relays a refresh request to the RSS screen, always asking for refresh(true).
 */
package com.mivorio.dev245803.app276390;

final class RefreshCallback implements RefreshListener {
	final Rss40069 rss;

	RefreshCallback(final Rss40069 rss) {
		this.rss = rss;
	}

	@Override
	public final void onRefresh() {
		rss.refresh(true);
	}
}
