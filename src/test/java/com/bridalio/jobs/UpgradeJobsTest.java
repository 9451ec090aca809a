/*
 * Drives the free app from its first screen through each upgrade path in the left menu, and checks
 * that a refusal from the backend or an unpaid billing answer leaves Global.proVersionState at 0.
 * Each test starts the activity with AppHost.start and waits with AppHost.settle. It then opens
 * the drawer and clicks an item by id through tapLeftItem, and works the newest dialog through
 * dialog, message and press. Requests the app sent are copied from Backend.sales, and the last
 * entry is taken as the request just made. freshBackend before each test and unpaid after it keep
 * static state from carrying over between tests.
 */
package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.sample.iap.entitlement.MySKU;
import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Global;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import backend.Backend;

/**
 * Upgrades from the left menu, tried in the free version from the app's start: each
 * reaches the backend or the billing stand-in, which refuse, and the app stays free.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

	/** The Amazon edition: R.string.device_vendor reads "amazon", as that build's resources do. */
	@Implements(Resources.class)
	public static class AmazonEdition extends ShadowResources {
		/**
		 * The shadowed Resources instance, needed so every id other than device_vendor can be
		 * passed on to the real lookup.
		 */
		@RealObject
		Resources resources;

		@Implementation
		protected CharSequence getText(int id) {
			// Only R.string.device_vendor is replaced. Any other id goes through the @Direct
			// reflector call, which runs the framework getText instead of re-entering this shadow
			// and recursing.
			return id == R.string.device_vendor ? "amazon" : reflector(Text.class, resources).getText(id);
		}

		@ForType(Resources.class)
		interface Text {
			@Direct
			CharSequence getText(int id);
		}
	}

	@Before
	public void freshBackend() {
		// Each test begins from a started and reset backend. Assertions read only the tail of
		// sales(), so the entry they check is the request made in that test.
		Backend.start();
		Backend.reset();
	}

	@After
	public void unpaid() {
		// Global and the purchasing test answer are static, so the answer set in the last test and
		// the pro state are put back to free here.
		PurchasingManager.setTestAnswer(null, null);
		Global.proVersionState = 0;
	}

	static ListAdapter leftMenu(MainActivity main) {
		// Locates the ListView by type inside the left drawer container and returns its adapter.
		return AppHost.find(main.findViewById(R.id.left_drawer), ListView.class).getAdapter();
	}

	static List<Integer> leftItems(MainActivity main) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter adapter = leftMenu(main);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only Item entries contribute ids; adapter entries of any other type are skipped.
			if (adapter.getItem(i) instanceof Item) {
				ids.add(((Item) adapter.getItem(i)).getId());
			}
		}
		return ids;
	}

	/** Opens the left drawer and taps the row of the item with this id, as a user does. */
	static void tapLeftItem(MainActivity main, int id) {
		DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Opens the drawer through the activity's left-menu handler, passing null for both
		// arguments. AppHost.slide then moves the drawer before its list is searched.
		main.OnClickLeftMenu(null, null);
		AppHost.slide(drawers);
		ListView list = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof Item && ((Item) o).getId() == id) {
				// Clicks a row view freshly built by the adapter rather than the list's item-click
				// path, so the action must come from the row's own click listener.
				adapter.getView(i, null, list).performClick();
				AppHost.slide(drawers);   // the item closes the drawer
				return;
			}
		}
		// Reached when the current edition does not list the item, for example item 24 under
		// AmazonEdition.
		throw new AssertionError("no left menu item " + id);
	}

	static AlertDialog dialog() {
		// The latest dialog shown anywhere; each step assumes the dialog opened by the last tap or
		// button is the newest.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message() {
		// String.valueOf turns a missing message into "null", so the comparison fails with a
		// message instead of throwing.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	static void press(int which) {
		dialog().getButton(which).performClick();
		// Idles after the click so work the button started can run before the next assertion.
		AppHost.idle(Duration.ZERO);
	}

	static List<Map<String, String>> sales() {
		// Copies the list under Backend.LOCK, so the test reads a fixed snapshot while the backend
		// may still be adding requests.
		synchronized (Backend.LOCK) {
			return new ArrayList<Map<String, String>>(Backend.sales);
		}
	}

	static List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (Map<String, String> r : sales()) {
			// Each recorded request is a map of its fields, with "path" holding the script that
			// was requested.
			paths.add(r.get("path"));
		}
		return paths;
	}

	static String deviceCustomer(MainActivity main) {
		// The customer name the app sends for this device: the md5 of the value from
		// Utils.getImei_AndroidId.
		return Utils.md5(Utils.getImei_AndroidId(main));
	}

	@Test
	public void creditCardOpensThePaymentPageAndOnReturnTheBackendRefusesAKey() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		tapLeftItem(main, 24);
		// Item 24 first asks whether to log in before upgrading; the positive button goes on with
		// the device as the customer.
		assertEquals(main.getString(R.string.txt_login_request_to_upgrade), message());
		press(DialogInterface.BUTTON_POSITIVE);   // continue as this device
		// The payment page opens as an ACTION_VIEW intent whose URL carries the device's hashed
		// name.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().startsWith(
				"https://edge.payments.example/sales/upgrade_livemedia_by_paymall.php?CustomerName="
						+ deviceCustomer(main) + "&CustomerType=3&"));

		// A pause followed by a resume stands for the return from the browser, after which the app
		// asks /sales/get_proversion_key.php for a key.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);   // back from the browser
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		AppHost.settle();
		assertEquals(Backend.REFUSED, message());
		assertEquals("/sales/get_proversion_key.php", sales().get(sales().size() - 1).get("path"));
		assertEquals(0, Global.proVersionState);
		// After the refusal nothing is stored under preference key "27".
		assertNull(Tools.getSharedPreferences(main, "27", null));
	}

	@Test
	public void promoCodeOfTwentyCharactersIsSentHashedAndRefused() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		tapLeftItem(main, 25);
		// Dashes and upper case are dropped before hashing: "ABCDE-FGHIJ-KLMNO-PQRST" leaves 20
		// letters and is sent as the md5 of "abcdefghijklmnopqrst".
		AppHost.find(shadowOf(dialog()).getView(), EditText.class).setText("ABCDE-FGHIJ-KLMNO-PQRST");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.txt_login_request_to_upgrade), message());
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();

		Map<String, String> sent = sales().get(sales().size() - 1);
		assertEquals("/sales/upgrade_livemedia_by_code.php", sent.get("path"));
		assertEquals(Utils.md5("abcdefghijklmnopqrst"), sent.get("Code"));
		assertEquals(deviceCustomer(main), sent.get("CustomerName"));
		assertEquals("3", sent.get("CustomerType"));
		assertEquals(Backend.REFUSED, message());
		assertEquals(0, Global.proVersionState);
	}

	@Test
	public void promoCodeShorterThanTwentyCharactersWithoutDashesIsNotSent() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		tapLeftItem(main, 25);
		// Without its dashes this code is 5+5+5+4 = 19 characters, one short. The app shows
		// error_code in a toast and sends no code request.
		AppHost.find(shadowOf(dialog()).getView(), EditText.class).setText("ABCDE-FGHIJ-KLMNO-PQRS");
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();
		assertEquals(main.getString(R.string.error_code), ShadowToast.getTextOfLatestToast());
		assertFalse(paths().contains("/sales/upgrade_livemedia_by_code.php"));
	}

	@Test
	public void theDefaultEditionOffersCreditCardAndCodeButNotAmazon() {
		MainActivity main = AppHost.start();
		// With the default device_vendor, items 24 and 25 are listed and 26 is not.
		List<Integer> items = leftItems(main);
		assertTrue(items.contains(24));
		assertTrue(items.contains(25));
		assertFalse(items.contains(26));
	}

	@Test
	@Config(shadows = AmazonEdition.class)
	public void amazonEditionBuysThroughTheBillingStandInWhichAnswersUnpaid() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		// With the vendor read as "amazon", item 26 appears and item 24 is gone.
		List<Integer> items = leftItems(main);
		assertTrue(items.contains(26));
		assertFalse(items.contains(24));

		tapLeftItem(main, 26);
		assertEquals(main.getString(R.string.txt_login_request_to_upgrade), message());
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();
		// With no test answer set, the purchase does not complete and no request reaches the
		// upgrade script.
		assertFalse(paths().contains("/sales/upgrade_livemedia_by_amazon.php"));   // unpaid
		assertEquals(0, Global.proVersionState);

		// A store that holds the receipt (only this test's call makes it so): the backend refuses.
		PurchasingManager.setTestAnswer("amzn-user", new Receipt(MySKU.LIVEPRO.getSku(), "token"));
		tapLeftItem(main, 26);
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();
		Map<String, String> sent = sales().get(sales().size() - 1);
		assertEquals("/sales/upgrade_livemedia_by_amazon.php", sent.get("path"));
		// Info joins the store user and the SKU as "user - sku".
		assertEquals("amzn-user - " + MySKU.LIVEPRO.getSku(), sent.get("Info"));
		assertEquals(Backend.REFUSED, message());
		assertEquals(0, Global.proVersionState);
	}
}
