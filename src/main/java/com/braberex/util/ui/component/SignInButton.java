/*
 * Account button that acts as a plain trigger until signed in. While signed out, activating it
 * fires an "openFirstDialog" action event. Once signed in, it opens its context menu, which holds
 * the log-out option. Signing in shows the profile picture if a URL was set, and signing out
 * restores the generic account icon.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.ImageIcon;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.interaction.GenericEvent;

public class SignInButton extends ContextMenuButton {

	public static final String CLASS_SIGNIN_BUTTON = "signInButton";

	private boolean isSignedIn;
	private String profilePictureURL;
	
	public SignInButton() {
		addClass(CLASS_SIGNIN_BUTTON);
		setTooltip("Sign in");
		setNormalIcon(new MaterialIcon("account_circle"));
		String strSignOut = "Loc out";
		addOptionWithTextAndIcon(strSignOut,"Log out", new MaterialIcon("power_settings_new"), new Action(null,"signOut"));
		isSignedIn = false;
		profilePictureURL = null;
	}
	
	public void setSignedIn(boolean isSignedIn) {
		this.isSignedIn = isSignedIn;
		if(this.isSignedIn) {
			// Without a URL, the icon stays as it is.
			if(profilePictureURL != null) {
				setNormalIcon(ImageIcon.newFromFile(profilePictureURL));
			}
		} else {
			setNormalIcon(new MaterialIcon("account_circle"));
		}
	}
	
	/**
	 * Only stores the URL; it is applied at the next setSignedIn(true).
	 */
	public void setProfilePictureURL(String url) {
		this.profilePictureURL = url;
		
	}
	
	@Override
	public void setNormalIcon(Icon normalIcon) {
		super.setNormalIcon(normalIcon);
		fireEvent(GenericEvent.createActionEvent(this, new Action(null, "profilePhotoChanged")));
	}
	
	@Override
	public void activate() {
		if(isSignedIn) {
			super.activate();	
		} else {
			fireEvent(GenericEvent.createActionEvent(this, new Action(null, "openFirstDialog")));
		}		
	}

}
