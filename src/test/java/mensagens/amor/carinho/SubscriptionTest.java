/*
 * Tests when the paywall is requested, what a purchase or restore does to ads, and the review and
 * update prompts. A static launch counter on the paywall launcher and the static Confs.adsEnabled
 * flag carry state between tests. Assertions are therefore made relative to earlier values, and an
 * @After step resets the entitlement and the flag. Drawer items are fired through the navigation
 * menu, and the main looper is idled so their posted work finishes before the checks.
 */
package mensagens.amor.carinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The subscription: the paywall after the launch thresholds, restore, and the "Remove ads" check. */
public class SubscriptionTest extends AppTest {

    @After
    public void endEntitlement() {
        // A Date(0) expiry lies in the past, which ends any entitlement a test granted. Setting
        // adsEnabled back to true lets the next test start with ads shown.
        Purchases.grantEntitlementForTest("Remove ads Android", new Date(0));
        Confs.adsEnabled = true;
    }

    /**
     * performIdentifierAction runs the item's handler as a drawer tap would. Idling then runs
     * whatever that handler posted.
     */
    private static void tap(ActivityPrincipal main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paywallIsAskedForOnTheFifthLaunchAndFromTheDrawer() {
        // launchCount is static and keeps growing across tests, so it is compared against the
        // value read here.
        int before = PaywallActivityLauncher.launchCount;
        // Four launches stay below the threshold, so no paywall is requested.
        for (int launch = 1; launch <= 4; launch++) startApp(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, PaywallActivityLauncher.launchCount);
        // The fifth launch is the one that requests the paywall.
        startApp(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, PaywallActivityLauncher.launchCount);
        // A sixth launch does not request it again.
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, PaywallActivityLauncher.launchCount);
        // The drawer's subscribe item requests the paywall no matter how many launches there have
        // been.
        tap(main, R.id.nav_assinar);
        assertEquals(before + 2, PaywallActivityLauncher.launchCount);
        // A Purchased result must turn ads off and hide the banner straight away.
        main.onActivityResult(new PaywallResult.Purchased()); // the paywall's answer: this test's own call
        assertFalse(Confs.adsEnabled);
        assertEquals(View.GONE, main.findViewById(R.id.llAdView).getVisibility());
    }

    @Test
    public void restoreLeavesAdsOnUnpaidAndTurnsThemOffForTheEntitlement() {
        ActivityPrincipal main = startApp(new Intent(Intent.ACTION_MAIN));
        View banner = main.findViewById(R.id.llAdView);
        // With no entitlement granted, restoring changes nothing: ads stay on and the banner stays
        // visible.
        tap(main, R.id.nav_restore_purchases);
        assertTrue(Confs.adsEnabled);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Grants the entitlement with an expiry 86400000 ms, one day, from now.
        Purchases.grantEntitlementForTest("Remove ads Android", new Date(System.currentTimeMillis() + 86400000L));
        tap(main, R.id.nav_restore_purchases);
        assertFalse(Confs.adsEnabled);
        assertEquals(View.GONE, banner.getVisibility());
        // The restore's dialog must be closed once it finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main = startApp(new Intent(Intent.ACTION_MAIN));
        // On a fresh launch with the entitlement active, the drawer no longer holds the subscribe
        // item.
        assertNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_assinar));
    }

    /** Play Core finds no Play Store here: its update and review tasks fail, so neither flow starts. */
    @Test
    public void askReviewDialogAfterAScreenReturnsAndUpdateResultIsKept() {
        ActivityPrincipal main = null;
        // Five launches reach the count at which the review dialog may appear.
        for (int launch = 1; launch <= 5; launch++) main = startApp(new Intent(Intent.ACTION_MAIN));
        tap(main, R.id.nav_frases_favoritas);
        // Returning from the favourites screen, even with a cancelled result, is what brings up
        // the review dialog.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.avaliar_agora).performClick();
        // "Rate now" opens the store listing of the app's own package.
        assertEquals("market://details?id=mensagens.amor.carinho", shadowOf(main).getNextStartedActivity().getDataString());

        assertTrue(Utilidades.shouldShowInAppUpdate());
        // A cancelled result under request code 2001 switches shouldShowInAppUpdate off, so the
        // answer is remembered.
        main.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        assertFalse(Utilidades.shouldShowInAppUpdate());
    }
}
