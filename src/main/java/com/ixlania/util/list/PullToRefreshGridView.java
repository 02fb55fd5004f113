package com.ixlania.util.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView of three columns that is refreshed by a pull down and paged by a pull up.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		return grid;
	}
}
