/*
 * Inflates the videoview layout, gives its VideoView the address from the intent's path extra,
 * then starts playback while the screen is being created.
 */
package com.ixlania.activity;

import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the stream at the "path" extra.
 */
public class PlayerActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);

		VideoView videoView = (VideoView) findViewById(R.id.vv);
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}
}
