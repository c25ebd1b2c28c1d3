/*
 * Stand-in for a phone: it runs the app under Robolectric for a user's script (stubs/start).
 * This part fills in where Robolectric's own shadows fall short here: Up, the geocoder, SMS.
 */
package device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PhoneShadows {
	private PhoneShadows() {
	}

	/**
	 * Answers every reverse lookup with the address of the script's last {@code gps} command. The
	 * app makes a new Geocoder for each lookup, so the address is kept here, not per instance.
	 */
	@Implements(Geocoder.class)
	public static class Geocoding {
		public static volatile String address = "";

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (!address.isEmpty() && maxResults > 0) {
				Address a = new Address(Locale.getDefault());
				a.setLatitude(latitude);
				a.setLongitude(longitude);
				a.setAddressLine(0, address);
				found.add(a);
			}
			return found;
		}
	}

	/**
	 * Up by the framework (Activity.onNavigateUp and navigateUpTo), which Robolectric leaves
	 * undone: as Android does for a parent of the standard launch mode, the screens down to the
	 * parent close and the parent is made again with the up intent.
	 */
	@Implements(Activity.class)
	public static class Navigation extends ShadowActivity {
		@Implementation
		protected boolean onNavigateUp() {
			Intent up = realActivity.getParentActivityIntent();
			return up != null && realActivity.navigateUpTo(up);
		}

		@Implementation
		protected boolean navigateUpTo(Intent up) {
			realActivity.startActivity(new Intent(up).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			realActivity.finish();
			return true;
		}
	}

	/** The phone's SMS: each message sent is kept for the next screen print. */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivered) {
			super.sendTextMessage(to, center, text, sentIntent, delivered);
			sent.add("sms to " + to + " " + Screen.q(text));
		}

		@Implementation
		protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts,
				ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> delivered) {
			super.sendMultipartTextMessage(to, center, parts, sentIntents, delivered);
			sent.add("sms to " + to + " " + Screen.q(String.join("", parts)));
		}

		/** Robolectric leaves this to the phone's SMS service, which is missing here. */
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<String>();
			for (int i = 0; i < text.length(); i += 153) {
				parts.add(text.substring(i, Math.min(text.length(), i + 153)));
			}
			return parts;
		}
	}
}
