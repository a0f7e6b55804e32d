/*
 * Bridges native code and the Facebook Android SDK for login, sharing, game requests, app invites,
 * Graph API calls and app event logging. The constructor initializes the SDK and registers every
 * result callback, the token and profile trackers and the dialogs with one shared callback
 * manager. ActivityResult hands activity results to that manager, which routes them to those
 * callbacks. The public methods only start each action. Each outcome arrives later in a callback,
 * which passes an FBResult code, an error message and optional JSON data to a native method. The
 * latest token string and profile are cached in fields and read back through GetAccessToken and
 * GetProfile.
 */
package com.dradarix.dao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.BundleJSONConverter;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.flyingbeaglegames.modularis.R;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook implements DaoActivity.Listener
{
		
	/**
	 * Registering as a listener makes the activity's lifecycle and result events reach this
	 * object. The SDK is initialized before the logger, login manager, trackers and dialogs below
	 * are created.
	 */
	public Facebook( DaoActivity activity )
	{
		_activity = activity;
		_activity.AddListener( this );
		
		FacebookSdk.sdkInitialize( _activity.getApplicationContext() );
		// Login goes through a web page rather than any installed Facebook app.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
		
		_appEventsLogger = AppEventsLogger.newLogger( _activity );
		
		// Setup the callbacks for the various interaction types
		_callbackManager = CallbackManager.Factory.create();
		
		// Register for login callbacks
		LoginManager.getInstance().registerCallback( _callbackManager, new FacebookCallback<LoginResult>() {
		    // Each login outcome maps to one FBResult code, and only a failure carries an error
		    // message; success and cancel pass an empty string.
		    @Override
		    public void onSuccess( LoginResult loginResult ) {
		        Log.d( "Facebook", "FB login success" );
		        OnLogin( FBResult.Succeeded, "" );
		    }

		    @Override
		    public void onCancel() {
		        Log.d( "Facebook", "FB login cancelled" );
		        OnLogin( FBResult.Cancelled, "" );
		    }

		    @Override
		    public void onError( FacebookException exception ) {
		        Log.d( "Facebook", "FB login error: "  );
		        OnLogin( FBResult.Failed, exception.getMessage() );
		        exception.printStackTrace();
		    }
		});
		
		// Setup listener for access token changes
		_accessTokenTracker = new AccessTokenTracker() {
		    @Override
		    protected void onCurrentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken ) {
		        Log.d( "Facebook", "access token changed" );
		    	// A null token after logout becomes an empty string. Before the first change the
		    	// field stays null.
		    	_accessToken = currentAccessToken != null ? currentAccessToken.getToken() : "";
		    	OnAccessTokenChanged( _accessToken );
		    }
		};

		// Setup listener for profile change event.
		_profileTracker = new ProfileTracker() 
		{
		    @Override
		    protected void onCurrentProfileChanged( 
		    		Profile oldProfile, 		/* can be null */
		    		Profile currentProfile		/* can be null */ ) 
		    {
		        Log.d( "Facebook", "profile changed" );
		    	// A null currentProfile, as after logout, is passed to native code as a null
		    	// profile.
		    	FBProfile profile = null;
		        if( currentProfile != null )
		        {
		        	profile = new FBProfile();
		        	profile.userID = currentProfile.getId();
		        	profile.name = currentProfile.getName();
		        	profile.firstName = currentProfile.getFirstName();
		        	profile.middleName = currentProfile.getMiddleName();
		        	profile.lastName = currentProfile.getLastName();
		        	if( currentProfile.getProfilePictureUri( 120, 120 ) != null )
					{
		        		profile.imageUrl = "https://graph.facebook.com/" + profile.userID + "/picture?type=square";
					}
		        }
		        
		        // change profile on java side and notify c side of it
		        _profile = profile;
		        // The field is set before the native call, so GetProfile called from inside that
		        // call already returns the new profile.
		        OnProfileChanged( _profile );
		    }
		};
		
		// Create a shared callback for all share calls
		_shareCallback = new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess( Sharer.Result result )
			{
				Log.d( "Facebook", "share success" );
				// Share results never carry data, so the third argument is always null here.
				OnShared( FBResult.Succeeded, "", null );
			}
			
			@Override
			public void onError( FacebookException error )
			{
				Log.d( "Facebook", "share error" );
				OnShared( FBResult.Failed, error.getMessage(), null );
				error.printStackTrace();
			}
			
			@Override
			public void onCancel()
			{
				Log.d( "Facebook", "share cancel" );
				OnShared( FBResult.Cancelled, "", null );
			}
		};

		// Create the dialog used for sharing
		_shareDialog = new ShareDialog( _activity );
		// Registering with the shared callback manager means dialog results reach _shareCallback
		// only when ActivityResult forwards them.
		_shareDialog.registerCallback( _callbackManager, _shareCallback );

		// Create a shared callback for all game request interactions
		_gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>()
		{
			@Override
			public void onSuccess( GameRequestDialog.Result result )
			{
				Log.d( "Facebook", "gameRequest success" );
				// Builds data such as {"requestId":"r1","recipients":["a","b"]} from the dialog
				// result.
				JSONObject data = new JSONObject();
				try
				{
					data.put( "requestId", result.getRequestId() );
					JSONArray ids = new JSONArray();
					for( String id : result.getRequestRecipients() )
						ids.put( id );
					data.put( "recipients", ids );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				// If a put throws, the data filled in so far is still sent as a success.
				OnInviteRequest( FBResult.Succeeded, "", data );
			}
		
			@Override
			public void onCancel()
			{
				Log.d( "Facebook", "gameRequest cancel" );
				OnInviteRequest( FBResult.Cancelled, "", null );
			}
		
			@Override
			public void onError( FacebookException error )
			{
				Log.d( "Facebook", "gameRequest failed" );
				OnInviteRequest( FBResult.Failed, error.getMessage(), null );
				error.printStackTrace();
			}
		};
		
		// create the dialog for doing game requests
		_gameRequestDialog = new GameRequestDialog( _activity );
		_gameRequestDialog.registerCallback( _callbackManager, _gameRequestCallback );
		
		// create the callback and dialog for doing invites
		_appInviteCallback = new FacebookCallback<AppInviteDialog.Result>()
		{
			@Override
			public void onSuccess( AppInviteDialog.Result result )
			{
				Log.d( "Facebook", "appInvite success" );
				// The data is null when the result carries no bundle or when the conversion fails.
				OnInviteDialog( FBResult.Succeeded, "", BundleToJSON( result.getData() ) );
			}

			@Override
			public void onCancel()
			{
				Log.d( "Facebook", "appInvite cancel" );
				OnInviteDialog( FBResult.Cancelled, "", null );
			}

			@Override
			public void onError( FacebookException error )
			{
				Log.d( "Facebook", "appInvite error" );
				OnInviteDialog( FBResult.Failed, error.getMessage(), null ); 
				error.printStackTrace();
			}
		};
		
		_appInviteDialog = new AppInviteDialog( _activity );
		_appInviteDialog.registerCallback( _callbackManager, _appInviteCallback );
	}

	@Override
	public boolean ActivityBackPressed( DaoActivity activity )
	{
		return false;
	}

	@Override
	public void ActivityCreated( DaoActivity activity )
	{
		// Handle deep linking
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent( this._activity, this._activity.getIntent() );
		if (targetUrl != null) {
			Log.i("Activity", "App Link Target URL: " + targetUrl.toString() );
		}
	}

	/**
	 * Stopping both trackers ends token and profile callbacks to native code once the activity is
	 * gone.
	 */
	@Override
	public void ActivityDestroyed( DaoActivity activity )
	{
		// Stop tracking when the app is finished.
		_accessTokenTracker.stopTracking();
		_profileTracker.stopTracking();
	}

	@Override
	public void ActivityPaused( DaoActivity activity )
	{
	}

	@Override
	public void ActivityResult( DaoActivity activity, int requestCode, int resultCode, Intent data )
	{
		// Without this forwarding, none of the login, share, game request or invite callbacks
		// registered in the constructor would fire.
		_callbackManager.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void ActivityResumed( DaoActivity activity )
	{
	}

	@Override
	public void ActivityStarted( DaoActivity activity )
	{
	}

	@Override
	public void ActivityStopped( DaoActivity activity )
	{
	}
	
	public String GetAccessToken()
	{
		// Returns null until the token tracker has fired at least once, and an empty string after
		// logout.
		return _accessToken;
	}
	
	public FBProfile GetProfile()
	{
		return _profile;
	}
	
	public void Login()
	{
		// Asks for a fixed pair of read permissions. The outcome arrives through the login
		// callback.
		LoginManager.getInstance().logInWithReadPermissions( _activity, Arrays.asList( "public_profile", "user_friends" ) );
	}
	
	public void LoginWithReadPermissions( String[] permissions )
	{
		LoginManager.getInstance().logInWithReadPermissions( _activity, Arrays.asList( permissions ) );
	}
	
	public void LoginWithPublishPermissions( String[] permissions )
	{
		// The outcome arrives through the same login callback as a read-permission login.
		LoginManager.getInstance().logInWithPublishPermissions( _activity, Arrays.asList( permissions ) );
	}
	
	public void Logout()
	{
		// Clears the current token and profile, and the trackers then report those changes to
		// native code.
		LoginManager.getInstance().logOut();
	}
	
	public String[] GetPermissionList()
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		if( token != null )
		{
			// Copies the token's permission set into an array. With no token an empty array is
			// returned.
			return token.getPermissions().toArray( new String[0] );
		}
		return new String[0];
	}

	public void Share( int shareType, String link, String title, String text, String image )
	{
		FBShareInfo info = new FBShareInfo();
		info.type = shareType;
		info.link = link;
		info.title = title;
		info.text = text;
		info.image = image;
		
		ShareContent content = CreateSharingContent( info );
		// Content is null for an unknown share type, and then nothing is posted and no OnShared
		// call follows.
		if( content != null )
		{
			// Posts directly without any dialog. The result still comes back through
			// _shareCallback.
			ShareApi.share( content, _shareCallback );
		}
	}

	public void Dialog( int shareType, String link, String title, String text, String image )
	{
		FBShareInfo info = new FBShareInfo();
		info.type = shareType;
		info.link = link;
		info.title = title;
		info.text = text;
		info.image = image;

		ShareContent content = CreateSharingContent( info );
		if( content != null )
		{
			// When the dialog cannot show this content, nothing happens and no callback fires.
			if( _shareDialog.canShow( content ) )
			{
				_shareDialog.show( content );
			}
		}
	}

	public void InviteRequest( String[] playersIDs, String title, String message )
	{
		// Without a logged-in token the call returns without showing anything or calling
		// OnInviteRequest.
		if( AccessToken.getCurrentAccessToken() == null )
		{
			return;
		}
		
		// Joins the IDs with ", ", so {"a","b","c"} becomes "a, b, c". An empty array gives an
		// empty string.
		StringBuilder builder = new StringBuilder();
		for( int i = 0; i < playersIDs.length; i++ )
		{
			builder.append( playersIDs[i] );
			if( i < playersIDs.length - 1 )
			{
				builder.append(", ");
			}
		}
		
		GameRequestContent content = new GameRequestContent.Builder()
			.setTitle( title )
			.setMessage( message )
			.setTo( builder.toString() )
			.build();

		if( _gameRequestDialog.canShow( content ) ) {
			_gameRequestDialog.show( content );
		}
	}
	
	public void InviteDialog()
	{
		// The app link URL comes from a string resource.
		String appLinkUrl = _activity.getResources().getString( R.string.facebook_app_link );
		AppInviteContent content = new AppInviteContent.Builder()
    			.setApplinkUrl( appLinkUrl )
    			.build();
		_appInviteDialog.show( content );
	}
	
	public String GetSDKVersion()
	{
		return FacebookSdk.getSdkVersion();
	}
	
	public void Api( String path, int method, Bundle parameters, String tag )
	{
		// Without a token the request is never made, so OnAPI is not called for this tag.
		if( AccessToken.getCurrentAccessToken() == null )
		{
			return;
		}
		
		final GraphRequest request = new GraphRequest( 
				AccessToken.getCurrentAccessToken(), 
				path, 
				parameters, 
				HttpMethodToFB( method ), 
				new TaggedGraphResultCallback( this, tag ) );

		// The request is built on the calling thread, but executeAsync is started from the UI
		// thread.
		_activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				request.executeAsync();
			}
		});
	}
	
	public boolean CanPresentWithApp( FBShareInfo info )
	{
		// Builds the same content that Share and Dialog would build for this info.
		ShareContent sharingContent = CreateSharingContent( info );
		ShareApi api = new ShareApi( sharingContent );
		return api.canShare();
	}

	public void LogEvent( String eventName, JSONObject params )
	{
		// Null params give a null bundle, so the event is logged without parameters.
		_appEventsLogger.logEvent( eventName, JSONToBundle( params ) );
	}

	public void LogEvent( String eventName, double valueToSum, JSONObject params )
	{
		_appEventsLogger.logEvent( eventName, valueToSum, JSONToBundle( params ) );
	}

	/**
	 * An invalid or null currency code falls back to USD.
	 */
	public void LogPurchase( float purchaseAmount, String currencyCode, JSONObject params )
	{
		Currency currency = null;
		try
		{
			// Currency.getInstance throws for a null or unrecognised code, and the catch then
			// substitutes USD.
			currency = Currency.getInstance( currencyCode );
		}
		catch( Exception e )
		{
			currency = Currency.getInstance( "USD" );
		}
		// Going through Float.toString keeps the decimal form, so 0.99f becomes BigDecimal 0.99
		// instead of the longer binary expansion of the float.
		_appEventsLogger.logPurchase( new BigDecimal( Float.toString( purchaseAmount ) ), currency, JSONToBundle( params ) );
	}
	
	
	/**
	 * These codes are the int result passed to each native callback.
	 */
	public static class FBResult
	{
		public static final int Succeeded 	= 0;
		public static final int Failed 		= 1;
		public static final int Cancelled 	= 2;
	}
	
	/**
	 * Converted to the SDK's HttpMethod by HttpMethodToFB.
	 */
	public static class FBHttpMethod
	{
		public static final int Get = 0;
		public static final int Post = 1;
		public static final int Delete = 2;
	}
	
	/**
	 * Selects which content CreateSharingContent builds from an FBShareInfo.
	 */
	public static class FBShareType
	{
		public static final int Link = 0;
		public static final int Photo = 1;
	}
	
	/**
	 * image must be non-null for both share types, because Link calls isEmpty on it and Photo
	 * parses it.
	 */
	public static class FBShareInfo
	{
		public int type;
		public String link;
		public String title;
		public String text;
		public String image;
	}
	
	public static class FBProfile
	{
		public String userID;
		public String name;
		public String firstName;
		public String middleName;
		public String lastName;
		public String imageUrl;
	}
	
	/**
	 * Carries the caller's tag so each Graph response can be matched to the Api call that started
	 * it.
	 */
	private static class TaggedGraphResultCallback implements GraphRequest.Callback
	{
		Facebook _owner;
		String _tag;
		public TaggedGraphResultCallback( Facebook owner, String tag )
		{
			_owner = owner;
			_tag = tag;
		}

		@Override
		public void onCompleted( GraphResponse response )
		{
			_owner.HandleApiResponse( response, _tag );
		}
	}
	
	/**
	 * Implemented in native code through JNI. These are the only route by which results leave this
	 * class.
	 */
	private native void OnProfileChanged( Facebook.FBProfile profile );
	private native void OnAccessTokenChanged( String accessToken );
	private native void OnLogin( int result, String errorMessage );
	private native void OnInviteDialog( int result, String errorMessage, JSONObject data );
	private native void OnInviteRequest( int result, String errorMessage, JSONObject data );
	private native void OnShared( int result, String errorMessage, JSONObject data );
	private native void OnAPI( int result, String errorMessage, String tag, JSONObject data );
	
	private ShareContent CreateSharingContent( FBShareInfo info )
	{
		ShareContent content = null;
		switch( info.type )
		{
			case FBShareType.Link:
				// An empty image string leaves the link without an image. A null image string
				// would throw at isEmpty.
				content = new ShareLinkContent.Builder()
					.setContentUrl( Uri.parse(info.link) )
					.setContentTitle( info.title )
					.setContentDescription( info.text )
					.setImageUrl( info.image.isEmpty() ? null : Uri.parse( info.image ) )
					.build();
				break;
				
			case FBShareType.Photo:
				// The photo is given only as a remote URL, with no bitmap.
				SharePhoto photo = new SharePhoto.Builder()
						.setImageUrl( Uri.parse( info.image ) )
						.build();
				
				content = new SharePhotoContent.Builder()
						.setPhotos( Arrays.asList( photo ) )
						.build();
				break;
		}
		// Any type other than Link or Photo returns null.
		return content;
	}
	
	private void HandleApiResponse( GraphResponse response, String tag )
	{
		try
		{
			// A null error means success. The response's JSON object, which may be null, is passed
			// on in both cases.
			FacebookRequestError error = response.getError();
			JSONObject object = response.getJSONObject();
			
			if( error == null )
			{
				OnAPI( FBResult.Succeeded, "", tag, object );
			}
			else 
			{
				OnAPI( FBResult.Failed, error.getErrorMessage(), tag, object );
				if( error.getException() != null )
				{
					error.getException().printStackTrace();
				}
			}
		}
		catch( Exception e )
		{
			// An exception here is only printed, so no OnAPI call is made for that tag.
			e.printStackTrace();
		}
	}
	
	private HttpMethod HttpMethodToFB( int method )
	{
		// Any value other than the three known ones falls back to GET.
		HttpMethod realMethod = HttpMethod.GET;
		switch( method )
		{
			case FBHttpMethod.Get: 		realMethod = HttpMethod.GET; break;
			case FBHttpMethod.Post: 		realMethod = HttpMethod.POST; break;
			case FBHttpMethod.Delete: 	realMethod = HttpMethod.DELETE; break;
		}
		return realMethod;
	}
	
	private CallbackManager _callbackManager;
	private DaoActivity _activity;
	private FacebookCallback<Sharer.Result> _shareCallback;
	private ShareDialog _shareDialog;
	private FacebookCallback<GameRequestDialog.Result> _gameRequestCallback;
	private GameRequestDialog _gameRequestDialog;
	private AccessTokenTracker _accessTokenTracker;
	private ProfileTracker _profileTracker;
	private FacebookCallback<AppInviteDialog.Result> _appInviteCallback;
	private AppInviteDialog _appInviteDialog;
	private AppEventsLogger _appEventsLogger;
	/**
	 * Null until the token tracker first fires.
	 */
	private String _accessToken;
	/**
	 * Null before the first profile change and after logout.
	 */
	private FBProfile _profile;
	
	/**
	 * Returns null when the key is absent instead of throwing.
	 */
	private String GetStringFromJsonObj( JSONObject obj, String key ) throws JSONException
	{
		String out = null;
		if( obj.has( key ) )
		{
			out = obj.getString( key );
		}
		return out;
	}
	
	/**
	 * Returns null for a null bundle or when the conversion throws.
	 */
	private JSONObject BundleToJSON( Bundle b )
	{
		JSONObject json = null;
		if( b != null )
		{
			try
			{
				json = BundleJSONConverter.convertToJSON( b );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * Returns null for null JSON or when the conversion throws.
	 */
	private Bundle JSONToBundle( JSONObject json )
	{
		Bundle bundle = null;
		if( json != null )
		{
			try
			{
				bundle = BundleJSONConverter.convertToBundle( json );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		return bundle;
	}
}
