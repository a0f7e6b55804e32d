/*
 * Drives the game's Facebook wrapper against the real SDK inside Robolectric. It checks which
 * activities the wrapper opens, what reaches the engine and what the SDK logs. Login state is
 * faked by setting the SDK's current access token and profile directly. Idle then runs the queued
 * main-thread work that delivers the change callbacks. Before each test the token and profile are
 * cleared, so every test starts logged out, and LogIn installs a token that carries the given
 * permissions.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradarix.dao.Facebook.FBHttpMethod;
import com.dradarix.dao.Facebook.FBShareInfo;
import com.dradarix.dao.Facebook.FBShareType;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Facebook's SDK 4.22.1 for real; its Graph server can't be reached here.
 */
public class FacebookTest extends StartedGame
{
    private Facebook _facebook;

    @Before
    public void LogOut()
    {
        _facebook = _activity.GetFacebook();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Idle();
    }

    private static void LogIn(String... permissions)
    {
        // The user id 42 matches the profile set in the token test, and the given permissions
        // become the token's granted set.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", FacebookSdk.getApplicationId(), "42", Arrays.asList(permissions),
                                                          null, AccessTokenSource.WEB_VIEW, null, null));
        Idle();
    }

    private IntentForResult OpenedFacebook()
    {
        // Takes the next activity started for a result and fails unless that activity is the SDK's
        // FacebookActivity.
        IntentForResult opened = shadowOf(_activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }

    @Test
    public void LoginOpensFacebookAndACancelReachesTheEngine()
    {
        // All three login calls open the SDK's activity, but only the last one is answered.
        _facebook.LoginWithReadPermissions(new String[] { "email" });
        OpenedFacebook();
        _facebook.LoginWithPublishPermissions(new String[] { "publish_actions" });
        OpenedFacebook();
        _facebook.Login();
        IntentForResult login = OpenedFacebook();
        // 0xface is the request code the result must come back with to reach the wrapper.
        assertEquals(0xface, login.requestCode);

        shadowOf(_activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // A cancel reaches the engine as status 2 with an empty second argument.
        assertTrue(Engine().contains("Facebook.OnLogin(2, )"));
    }

    @Test
    public void AccessTokenAndProfileReachTheEngine()
    {
        LogIn("public_profile", "user_friends");
        assertEquals("token-1", _facebook.GetAccessToken());
        // Compared as sets because the permission list's order isn't kept.
        assertEquals(new HashSet<String>(Arrays.asList("public_profile", "user_friends")),
                     new HashSet<String>(Arrays.asList(_facebook.GetPermissionList())));

        Profile.setCurrentProfile(new Profile("42", "Ada", null, "Lovelace", "Ada Lovelace", null));
        // Profile changes are delivered on the main looper, so Idle must run before the wrapper
        // sees the new profile.
        Idle();
        assertEquals("Ada Lovelace", _facebook.GetProfile().name);
        // The image URL is built from the profile id, 42.
        assertEquals("https://graph.facebook.com/42/picture?type=square", _facebook.GetProfile().imageUrl);

        _facebook.Logout();
        Idle();
        assertEquals("", _facebook.GetAccessToken());
        assertEquals(0, _facebook.GetPermissionList().length);
        String engine = Engine().toString();
        // The profile reaches the engine as an object, so only its class-name prefix can be
        // matched.
        assertTrue(engine, engine.contains("Facebook.OnAccessTokenChanged(token-1), Facebook.OnProfileChanged(com.dradarix.dao.Facebook$FBProfile@"));
        // After logout, the engine's last two calls carry an empty token and a null profile.
        assertTrue(engine, engine.endsWith("Facebook.OnAccessTokenChanged(), Facebook.OnProfileChanged(null)]"));
    }

    @Test
    public void ApiNeedsALoginAndReportsWithItsTag() throws InterruptedException
    {
        // While logged out, Api sends nothing and the engine hears nothing.
        _facebook.Api("me", FBHttpMethod.Get, new Bundle(), "whoami");
        Idle();
        assertFalse(Engine().toString().contains("Facebook.OnAPI"));

        LogIn("public_profile");
        _facebook.Api("me", FBHttpMethod.Get, new Bundle(), "whoami");
        String answer = AwaitEngine("Facebook.OnAPI(");
        // The request can't succeed here, yet the engine still gets status 1 together with the
        // caller's tag.
        assertTrue(answer, answer.startsWith("Facebook.OnAPI(1, ") && answer.endsWith(", whoami, null)"));
    }

    @Test
    public void HttpMethodsMapAsWritten() throws Exception
    {
        // HttpMethodToFB is private, so it is reached by reflection.
        Method toFB = Facebook.class.getDeclaredMethod("HttpMethodToFB", int.class);
        toFB.setAccessible(true);

        assertEquals(HttpMethod.GET, toFB.invoke(_facebook, FBHttpMethod.Get));
        assertEquals(HttpMethod.POST, toFB.invoke(_facebook, FBHttpMethod.Post));
        assertEquals(HttpMethod.DELETE, toFB.invoke(_facebook, FBHttpMethod.Delete));
        // An unknown code, 9, falls back to GET.
        assertEquals(HttpMethod.GET, toFB.invoke(_facebook, 9));
        assertEquals("4.22.1", _facebook.GetSDKVersion());
    }

    @Test
    public void ShareReportsThroughOnSharedAndAnUnknownTypeSharesNothing()
    {
        _facebook.Share(FBShareType.Link, "https://example.com/level/3", "Level 3", "I won", "");
        _facebook.Share(FBShareType.Photo, "", "", "", "https://example.com/shot.png");
        // 7 is not a share type, so this call produces no report; only the two calls above reach
        // the engine.
        _facebook.Share(7, "https://example.com/level/3", "Level 3", "I won", "");
        Idle();

        String refused = "Facebook.OnShared(1, Insufficient permissions for sharing content via Api., null)";
        // Both real shares are refused for lack of permission because nobody is logged in. The
        // refusals are the last two engine entries, and the first refusal appears only there.
        assertEquals(Arrays.asList(refused, refused), Engine().subList(Engine().size() - 2, Engine().size()));
        assertEquals(2, Engine().size() - Engine().indexOf(refused));
    }

    @Test
    public void CanShareOnlyWithPublishPermission()
    {
        FBShareInfo info = new FBShareInfo();
        info.type = FBShareType.Link;
        info.link = "https://example.com/level/3";
        info.image = "";
        // While logged out there is no publish permission, so the share can't be presented.
        assertFalse(_facebook.CanPresentWithApp(info));

        LogIn("publish_actions");
        assertTrue(_facebook.CanPresentWithApp(info));
    }

    @Test
    public void DialogAndInviteRequestOpenFacebooksDialog()
    {
        _facebook.Dialog(FBShareType.Link, "https://example.com/level/3", "Level 3", "I won", "");
        OpenedFacebook();

        _facebook.InviteRequest(new String[] { "7", "8" }, "Join me", "Play with me");
        // InviteRequest opens nothing while logged out.
        assertNull(shadowOf(_activity).getNextStartedActivityForResult());
        LogIn("public_profile");
        _facebook.InviteRequest(new String[] { "7", "8" }, "Join me", "Play with me");
        OpenedFacebook();
    }

    @Test
    public void InviteDialogHandsTheAppLinkToFacebookWhichDeclinesHere()
    {
        _facebook.InviteDialog();
        Bundle declined = OpenedFacebook().intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        // Instead of showing the invite, the SDK puts an error description into the method
        // arguments.
        assertTrue(declined.getString("error_description").startsWith("Unable to show the provided content"));
    }

    @Test
    public void PurchaseAndEventsAreLoggedAsGiven()
    {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        _facebook.LogPurchase(0.99f, "not a currency", null);
        _facebook.LogEvent("levelWon", 3, null);
        // Debug logging is switched back off so that later tests in the process run without it.
        FacebookSdk.setIsDebugEnabled(false);

        String logged = Logs("FacebookSDK.AppEvents").toString();
        // The unrecognised currency is logged as USD, and the amount, 0.99, is unchanged.
        assertTrue(logged, logged.contains("{\"_eventName\":\"fb_mobile_purchase\"") && logged.contains("\"_valueToSum\":0.99,\"fb_currency\":\"USD\"}"));
        assertTrue(logged, logged.contains("{\"_eventName\":\"levelWon\""));
    }

    @Test
    public void AppLinkInTheLaunchIntentIsLogged()
    {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://example.com/level/3");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), DaoActivity.class).putExtra("al_applink_data", appLink);
        // A second activity is launched with app link data in its intent. Setup takes it through
        // create, where the target URL is logged.
        ActivityController<DaoActivity> linked = Robolectric.buildActivity(DaoActivity.class, launch).setup();
        linked.pause().stop().destroy();

        assertTrue(Logs("Activity").contains("App Link Target URL: https://example.com/level/3"));
    }
}
