package com.ixlania;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity and TabHost shadows record tabs without showing them, and it can't
 * launch an embedded activity through the platform. These shadows (named in robolectric.properties)
 * let the real TabActivity and TabHost run, and have LocalActivityManager start each tab's
 * activity through Robolectric, handing its window to the TabHost as the platform does.
 */
public final class RealTabs {

	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class HostedActivities {
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			current = activities.get(id);
			if (current == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				current = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
						.resume().get();
				activities.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
