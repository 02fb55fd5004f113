/*
 * Shows a title and a description taken from the launching intent's "title" and "info" extras;
 * nothing is loaded or saved.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ChannelInfoActivity extends AbstractActivity {
 
	private TextView tvTitle;
	private TextView tvInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_channel_info_layout);
		
		tvTitle = (TextView)findViewById(R.id.channel_title);
		tvInfo = (TextView)findViewById(R.id.channel_info);
		Intent i = getIntent();
		if(i!=null){
			tvTitle.setText(i.getStringExtra("title"));
			tvInfo.setText(i.getStringExtra("info"));
		}
	}
}
