/*
 * Checks the menu's locked modes and IabHelper's rules for owned items and new purchases. With no
 * store registered, the menu shows the unlock labels, starts no buy screen, and wants Hard
 * unlocked before Insane. PaidStore is an IInAppBillingService.Stub that Robolectric returns from
 * bindService; it signs purchase data with a key pair made per store. Its helper() builds an
 * IabHelper holding that public key. The tests feed owned items and buy-screen results to the
 * helper or the menu, some signed correctly and some altered, and watch which modes unlock.
 */
package com.teltalix.android.balljugglinggame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.teltalix.android.balljugglinggame.util.IabHelper;
import com.teltalix.android.balljugglinggame.util.Inventory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void lockedModesShowUnlockHardGoesToTheStoreAndInsaneWantsHardFirst() throws Exception {
        ActivityController<? extends Activity> controller = AppStart.launch();
        Activity menu = controller.get();
        Button hard = menu.findViewById(R.id.hard_button);
        Button insane = menu.findViewById(R.id.insane_button);
        // The menu's inventory query answers from a background thread, so settle runs the main
        // looper until the label changes.
        AppStart.settle(() -> hard.getText().toString().startsWith("Unlock Hard"));
        assertTrue(insane.getText().toString().startsWith("Unlock Insane"));

        hard.performClick();
        // No PaidStore is bound in this test, and the click ends in the menu's logged error with
        // no buy screen requested.
        assertTrue(ShadowLog.getLogsForTag("MENU_ACTIVITY").get(0).msg.startsWith("Error finishing purchase"));
        assertNull(shadowOf(menu).getLastIntentSenderRequest());

        insane.performClick();
        // Clicking Insane while Hard is locked shows the prerequisite dialog and starts nothing.
        assertEquals(menu.getString(R.string.unlock_insane_prereq),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(menu).getNextStartedActivity());

        controller.destroy();
        // Destroying the menu unbinds the one billing connection it made.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void ownedItemsCountOnlyWithTheStoresSignature() throws Exception {
        PaidStore store = new PaidStore();
        // hard_mode carries a good signature; insane_mode carries one made over different bytes.
        store.own("hard_mode", true);
        store.own("insane_mode", false);
        Activity menu = AppStart.launch().get();
        IabHelper helper = store.helper(menu);
        Inventory[] inventory = new Inventory[1];
        // The listener keeps the inventory only on success, so settle waits for a successful
        // answer.
        helper.queryInventoryAsync(true, Arrays.asList("hard_mode", "insane_mode"),
                (result, inv) -> inventory[0] = result.isFailure() ? null : inv);
        AppStart.settle(() -> inventory[0] != null);

        assertTrue(inventory[0].hasPurchase("hard_mode"));
        // insane_mode is owned in the store, but its signature fails, so it is left out. Its
        // details still arrive.
        assertFalse(inventory[0].hasPurchase("insane_mode"));
        assertEquals("1,00 €", inventory[0].getSkuDetails("insane_mode").getPrice());
        // The menu's own key is a placeholder, which no purchase matches
        Button hard = menu.findViewById(R.id.hard_button);
        // Hard therefore stays locked, and its label shows the price from getSkuDetails.
        AppStart.settle(() -> hard.getText().toString().equals("Unlock Hard (1,00 €)"));
    }

    @Test
    public void aNewPurchaseUnlocksOnlyWithItsSignatureItsPayloadAndItsRequestCode() throws Exception {
        PaidStore store = new PaidStore();
        Activity menu = AppStart.launch().get();
        ShadowActivity shadowMenu = shadowOf(menu);
        // The menu's helper is swapped for one holding the test's key, so results signed by
        // PaidStore verify.
        Field helper = MenuActivity.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(menu, store.helper(menu));
        Button hard = menu.findViewById(R.id.hard_button);
        Button insane = menu.findViewById(R.id.insane_button);

        hard.performClick();
        // The flow for Hard runs under request code 4, and the flow for Insane under 5.
        assertEquals(4, shadowMenu.getLastIntentSenderRequest().requestCode);
        // The result is signed and carries the payload the menu sent to getBuyIntent, captured in
        // store.payload, so Hard unlocks at once.
        shadowMenu.callOnActivityResult(4, Activity.RESULT_OK, store.bought("hard_mode", store.payload, false));
        assertEquals("Hard", hard.getText().toString());
        hard.performClick();
        assertEquals(4, shadowMenu.getNextStartedActivity().getIntExtra(GameView.NUM_BALLS_EXTRA, 0));

        insane.performClick();
        assertEquals(5, shadowMenu.getLastIntentSenderRequest().requestCode);
        // Three results that must not unlock Insane: a signature over other bytes, a foreign
        // payload, and request code 99, which the helper passes back unhandled.
        shadowMenu.callOnActivityResult(5, Activity.RESULT_OK, store.bought("insane_mode", store.payload, true));
        insane.performClick();
        shadowMenu.callOnActivityResult(5, Activity.RESULT_OK, store.bought("insane_mode", "another payload", false));
        insane.performClick();
        shadowMenu.callOnActivityResult(99, Activity.RESULT_OK, store.bought("insane_mode", store.payload, false));
        assertFalse(insane.getText().toString().equals("Insane"));

        // No click comes first here. The result under 99 left the flow from the last click
        // pending, and this result under 5 completes it.
        shadowMenu.callOnActivityResult(5, Activity.RESULT_OK, store.bought("insane_mode", store.payload, false));
        insane.performClick();
        assertEquals(5, shadowMenu.getNextStartedActivity().getIntExtra(GameView.NUM_BALLS_EXTRA, 0));
    }

    /** A store that the test sets to paid: it sells both modes and signs with the test's own key. */
    private static class PaidStore extends IInAppBillingService.Stub {
        private final KeyPair mKeys;
        private final ArrayList<String> mOwned = new ArrayList<>();
        private final ArrayList<String> mSignatures = new ArrayList<>();
        /**
         * Holds the developer payload of the last getBuyIntent call, so a test can answer with the
         * matching one.
         */
        String payload;

        PaidStore() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            mKeys = generator.generateKeyPair();
            // Robolectric then returns this stub from bindService, so IabHelper.startSetup
            // connects to it.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "BillingService"), this);
        }

        /** A helper with the test's key, set up against this store */
        IabHelper helper(Activity activity) {
            IabHelper helper = new IabHelper(activity,
                    Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP));
            helper.startSetup(result -> assertFalse(result.isFailure()));
            // onServiceConnected is delivered through the main looper, so idling it finishes setup
            // before the helper is returned.
            shadowOf(getMainLooper()).idle();
            return helper;
        }

        void own(String sku, boolean signed) throws Exception {
            // Owned items carry an empty developer payload.
            String data = purchase(sku, "");
            mOwned.add(data);
            // The unsigned case signs the data with its closing brace turned into a space and
            // appended again, for example {"a":0} becomes {"a":0 }, so the stored data never
            // matches its signature.
            mSignatures.add(signed ? sign(data) : sign(data.replace('}', ' ') + "}"));
        }

        /** The buy screen's result */
        Intent bought(String sku, String developerPayload, boolean tampered) throws Exception {
            String data = purchase(sku, developerPayload);
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", sign(tampered ? data + " " : data));
        }

        private static String purchase(String sku, String developerPayload) throws Exception {
            return new JSONObject().put("productId", sku).put("developerPayload", developerPayload)
                    .put("purchaseState", 0).toString();
        }

        private String sign(String data) throws Exception {
            // The signer uses the same algorithm and the same getBytes bytes as verifyPurchase, so
            // untouched data verifies.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(mKeys.getPrivate());
            signature.update(data.getBytes());
            // NO_WRAP gives a single line, which the helper's Base64.DEFAULT decoding also reads.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Returning 0, the OK code, makes setup succeed.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"1,00 €\"}");
            }
            // No RESPONSE_CODE is put, and the helper's getInt reads the missing key as 0, which
            // is OK. The same holds for the buy and purchases answers.
            Bundle answer = new Bundle();
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            payload = developerPayload;
            Bundle answer = new Bundle();
            // The PendingIntent only has to exist for the menu to start it; Robolectric records
            // the request instead of showing a screen.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            // The two lists keep the order of own() calls, so each signature stays at its data's
            // index.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", mOwned);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", mSignatures);
            return answer;
        }
    }
}
