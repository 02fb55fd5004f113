package com.ixlania.adapter;

import android.widget.BaseAdapter;

/**
 * The adapter type that the lists' getAdapter() methods unwrap to.
 */
public abstract class ChannelSimpleAdapter extends BaseAdapter {
}
