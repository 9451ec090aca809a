/*
 * Wraps the Facebook SDK session for one Activity so it can log in and share a status link or a
 * photo. init must run first, because it builds the UiLifecycleHelper that onActivityResult and
 * the lifecycle methods forward to. Each share first tries the native share dialog. If that is not
 * available but publish_actions is granted, it sends a direct request. Otherwise it records a
 * pending action with its parameter and asks for the permission. The session status callback then
 * runs that action through handlePendingAction, or shows a cancelled dialog if login or permission
 * was refused.
 */
package com.bridalio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.bridalio.player.R;

import java.util.Arrays;
import java.util.Collection;

public class FacebookUtils {
	/**
	 * Key whose value init reads back to restore the pending action; the stored value must be an
	 * exact PendingAction name, or valueOf throws IllegalArgumentException.
	 */
	private static final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

	private final static String PERMISSION = "publish_actions";

	public final static int LOGIN_TO_LOGIN = 0;
	public final static int LOGIN_TO_POST = 1;
	/**
	 * Static, so the chosen login purpose is shared by every instance; it starts as
	 * LOGIN_TO_LOGIN.
	 */
	public static int whatLoginFace = LOGIN_TO_LOGIN;

	public static String caption;
	public static String link;
	public static String linkImage;
	public static String name;
	public static String message;
	public static String des;

	Activity activity;
	public FacebookDelegate delegate = null;
	private UiLifecycleHelper uiHelper;

	/**
	 * What to run once the session opens or permission arrives; handlePendingAction resets it to
	 * NONE before running it.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;

	/**
	 * Argument for the pending action: a Bitmap for POST_PHOTO or a FACEBOOK_STATUS for
	 * POST_STATUS_UPDATE; any other type makes handlePendingAction skip the post.
	 */
	Object pendingParams;

	public FacebookUtils() {

	}

	// this method allows us to find whether user has already granted us the
	// permission to post to facebook.
	public static boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// An empty subset returns true; e.g. subset [publish_actions] against superset [email]
		// returns false at the first missing item.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE, LOGIN
	}

	public static class FACEBOOK_STATUS {
		/**
		 * Package-visible so the share dialog builder can read them; any null field is left off
		 * the dialog.
		 */
		String name, description, link, imageUrl;

		public FACEBOOK_STATUS(String name, String description, String link,
				String imageUrl) {
			super();
			this.name = name;
			this.description = description;
			this.link = link;
			this.imageUrl = imageUrl;
		}

	}

	public interface FacebookDelegate {
		void onLoginFacebookCallback();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets the helper finish a login or share dialog; the session's callback then runs any action
		// still waiting, once.
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	public void init(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		// The helper gets the status callback, so session changes reach onSessionStateChange; it
		// must exist before onActivityResult or the lifecycle methods are called.
		uiHelper = new UiLifecycleHelper(activity, callback);
		uiHelper.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			if (name != null) {
				// Restores an action left pending before the activity was recreated; pendingParams
				// is not restored, so a restored post is skipped by handlePendingAction.
				pendingAction = PendingAction.valueOf(name);
			}
		}

		// Check for the existence of the Facebook app. If not present, the
		// SDK will use a dialog to prompt the user.
		canPresentShareDialog = FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

		// Checked once here; postPhoto reads this flag, and both share paths pass it to
		// performPublish.
		canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(
				activity, FacebookDialog.ShareDialogFeature.PHOTOS);
	}

	public void setFacebookDelegate(FacebookDelegate delegate) {
		this.delegate = delegate;
	}

	/* react to facebook session changes */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// A cancel or authorization error matters only while something is waiting; the user is
		// told, and the action is dropped so it never runs later.
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(activity).setTitle(R.string.cancelled).setMessage(R.string.permission_not_granted).setPositiveButton(R.string.ok, null).show();
			pendingAction = PendingAction.NONE;
		} else if (session.isOpened()) {
			// Any change to an open session runs the waiting action; with NONE pending, this does
			// nothing.
			handlePendingAction();
		}
	}

	/*
	 * Provides callbacks for the dialog that is presented for one-tap sharing
	 * using the Facebook native app.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			android.util.Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			android.util.Log.d("HelloFacebook", "Success!");
		}
	};

	/* run the action that was waiting for the session or permission. */
	private void handlePendingAction() {

		// Snapshot and clear before dispatching, so each action runs at most once and a post that
		// sets a new pending action, as postStatus does without permission, is not wiped
		// afterwards.
		PendingAction previouslyPendingAction = pendingAction;
		Object previousParams = pendingParams;
		pendingAction = PendingAction.NONE;
		pendingParams = null;

		switch (previouslyPendingAction) {
		case POST_PHOTO:
			if (previousParams instanceof Bitmap) {
				postPhoto((Bitmap) previousParams);
			}
			break;
		case POST_STATUS_UPDATE:
			if (previousParams instanceof FacebookUtils.FACEBOOK_STATUS) {
				FacebookUtils.FACEBOOK_STATUS sttus = (FacebookUtils.FACEBOOK_STATUS) previousParams;
				postStatus(sttus);
			}
			break;
		// Login carries no parameter; it only notifies the delegate, if one is set.
		case LOGIN:
			if (delegate != null) {
				delegate.onLoginFacebookCallback();
			}
		case NONE:
		default:
			break;
		}
	}

	private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForStatusUpdate(FACEBOOK_STATUS status) {
		FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(activity);
		if (status.name != null) {
			builder.setName(status.name);
		}
		if (status.link != null) {
			builder.setLink(status.link);
		}
		if (status.description != null) {
			builder.setDescription(status.description);
		}
		if (status.imageUrl != null) {
			builder.setPicture(status.imageUrl);
		}
		return builder;
	}

	/* update status facebook */
	public void postStatus(FACEBOOK_STATUS status) {
		// Paths in order: native share dialog, then a direct request if publish_actions is
		// granted, otherwise save the status and ask for permission.
		if (canPresentShareDialog) {
			FacebookDialog shareDialog = createShareDialogBuilderForStatusUpdate(status).build();
			// Tracking the call lets uiHelper route the dialog's result in onActivityResult to
			// dialogCallback.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else if (hasPublishPermission()) {
			// Posts the status's link as the message.
			Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), status.link, null, null, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// Runs when the async request finishes; the toast shows success or the
					// server's error text.
					FacebookRequestError error = response.getError();
					if (error == null) {
						Toast.show(activity, "Successful", 0);
					} else {
						Toast.show(activity, error.getErrorMessage(), 0);
					}
				}
			});
			request.executeAsync();
		} else {
			// Saved so handlePendingAction can post this status again once permission is granted.
			pendingAction = PendingAction.POST_STATUS_UPDATE;
			pendingParams = status;
			performPublish(pendingAction, canPresentShareDialogWithPhotos);
		}
	}

	/* log in to facebook, opening the session if needed */
	public void loginFacebook() {
		// Set before opening so the session callback ends in delegate.onLoginFacebookCallback.
		pendingAction = PendingAction.LOGIN;
		Session session = Session.getActiveSession();

		// A session that is neither opened nor closed is opened for read in place; otherwise a new
		// active session is opened with the login UI allowed.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(activity).setCallback(callback));
		} else {
			Session.openActiveSession(activity, true, callback);
		}
	}

	/* callback facebook after got some information from user. */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/* send photo to facebook. Take over nearly the same as updated status */
	public void postPhoto(Bitmap image) {
		// Stored before any path is chosen so that, if permission must be requested,
		// handlePendingAction finds this Bitmap.
		pendingParams = image;

		if (canPresentShareDialogWithPhotos) {
			FacebookDialog shareDialog = createShareDialogBuilderForPhoto(image).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else if (hasPublishPermission()) {
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error == null) {
						Toast.show(activity, "Successful", 0);
					} else {
						Toast.show(activity, error.getErrorMessage(), 0);
					}
				}
			});
			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_PHOTO;
			performPublish(pendingAction, canPresentShareDialogWithPhotos);
		}
	}

	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos) {
		// The varargs become a list, so one or more bitmaps go into one dialog.
		return new FacebookDialog.PhotoShareDialogBuilder(activity).addPhotos(Arrays.asList(photos));
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// False when there is no active session, so callers fall through to asking for permission.
		return session != null && session.getPermissions().contains(PERMISSION);
	}

	private void performPublish(PendingAction action,
			boolean allowNoSession) {
		Session session = Session.getActiveSession();
		// With a session, run the action now if permitted, request publish permission if the
		// session is open (the callback runs the action later), or else open the session and fall
		// through.
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
				return;
			} else if (session.isOpened()) {
				// We need to get new permissions, then complete the action
				// when we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						activity, PERMISSION));
				return;
			} else {
				Session.openActiveSession(activity, true, callback);
			}
		}

		// Reached with no session, or after opening one; when allowed, the action runs at once
		// without waiting.
		if (allowNoSession) {
			pendingAction = action;
			handlePendingAction();
		}
	}

	public void onResume() {
		// Forward the activity lifecycle to uiHelper; each of these needs init to have run.
		uiHelper.onResume();
	}

	public void onPause() {
		uiHelper.onPause();
	}

	public void onDestroy() {
		uiHelper.onDestroy();
	}
}
