/*
 * A list view owned by a pull-to-refresh wrapper that redirects empty-view handling. setEmptyView
 * forwards to the parent, while setListEmptyView reaches the list's own empty view through the
 * superclass.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class PullListView extends ListView implements EmptyViewHost {
	final PullToRefreshListView parent;
	
	public PullListView(final PullToRefreshListView parent, final Context context, final AttributeSet attributeset) {
		super(context, attributeset);

		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView#getContextMenuInfo()
	 */
	@Override
	public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return super.getContextMenuInfo();
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev245803.app276390.EmptyViewHost#setListEmptyView(android.view.View)
	 */
	@Override
	public final void setListEmptyView(final View view) {
		super.setEmptyView(view);		
	}

	/* (non-Javadoc)
	 * @see android.widget.ListView#setEmptyView(android.view.View)
	 */
	@Override
	public final void setEmptyView(final View view) {
		// Because this override forwards to the wrapper, setListEmptyView is the only path here to
		// ListView's own setEmptyView.
		parent.setEmptyView(view);
	}
}
