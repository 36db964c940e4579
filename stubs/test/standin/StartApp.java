package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brirolor.phone.u9.gateway.ui.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start (not part of the tests): runs the stand-ins on this machine, then lets
 * Robolectric launch the manifest's launcher activity as a phone would, twice (a first start, then a
 * later one), follows every activity the app starts by itself and saves a screenshot of each screen
 * under target/screens/. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	private int shot;

	@Test
	public void start() throws Exception {
		WebServiceStandIn ws = new WebServiceStandIn(80);
		ws.start();
		GatewayStandIn gw = new GatewayStandIn().start();
		RelayStandIn relay = new RelayStandIn(gw).start();
		RuntimeEnvironment.getApplication().getSharedPreferences("cfg", 0).edit()
				.putString("searchAddress", "127.0.0.1").commit();
		try {
			for (int run = 0; run < 2; run++) {
				Activity a = Robolectric.buildActivity(SplashScreen.class, new Intent()).setup().get();
				save(a);
				for (Intent next; (next = await(a)) != null;) {
					a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
					save(a);
				}
			}
		} finally {
			relay.close();
			gw.close();
			ws.close();
		}
	}

	/** Runs the app's main looper until the activity starts another (then that intent) or 8 s pass (null). */
	private static Intent await(Activity a) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	private void save(Activity a) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f);
	}
}
