/*
 * Stand-in for the phone, for the start command (not part of the app): under Robolectric it
 * launches the app's launcher activity against the board's stand-in server, waits for the first
 * rows of the activity stream, and prints the texts that the screen shows. Run it with
 * `mvn test -Dtest=Phone` (see README.md); the normal test run leaves it out.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.activity.ActivityStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void start() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(ActivityStream.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		long deadline = System.currentTimeMillis() + 20000;
		while (list.getCount() <= list.getHeaderViewsCount() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("---- the screen of " + activity.getClass().getSimpleName() + " ----");
		print(activity.getWindow().getDecorView(), "");
		System.out.println("---- end of screen ----");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), view instanceof ListView ? indent + "| " : indent);
			}
		}
	}
}
