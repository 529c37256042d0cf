package com.ixvetec;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tabs as on a phone. Robolectric's own shadows give TabActivity a detached TabHost that keeps tab
 * specs without showing them: the empty shadows here, named in robolectric.properties, let the
 * framework's tab code run instead. LocalActivityManager's real launch needs a device's
 * ActivityThread, so its shadow starts each tab's activity through Robolectric, with the tab
 * activity as its parent.
 */
public final class RealTabs {

	private RealTabs() {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {

		@RealObject
		private LocalActivityManager real;

		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		private Activity current;

		/** Like the real one, keeps a tab's running activity while its intent stays the same. */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			current = activities.get(id);
			if (current == null || !current.getIntent().filterEquals(intent)) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
				Shadows.shadowOf(child.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent"));
				current = child.create().start().postCreate(null).resume().get();
				activities.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected void removeAllActivities(boolean finishing) {
			activities.clear();
			current = null;
		}
	}
}
