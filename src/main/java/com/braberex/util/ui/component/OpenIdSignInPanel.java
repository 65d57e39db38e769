/*
 * Holds the sign-in settings for two OpenID providers, an enable flag and a client id for each,
 * and turns each step of a provider sign-in flow into an action event fired from this panel. The
 * flow methods make no decisions themselves. Each one builds an Action with fixed names and fires
 * it through the inherited event path, so any listener registered on the panel sees it. Events
 * that reach the panel through actionPerformed are passed on as they are.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.SVGIcon;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.GenericEvent;

public class OpenIdSignInPanel  extends FlowPanel  implements ActionListener {
    public static final String CLASS_SIGN_IN_PANEL = "signInPanel";
    private boolean signInGoogle;
    private boolean signInMicrosoft;

    private String googleClientId;
    private String microsoftClientId;

    public OpenIdSignInPanel() {
        super(2);
        addClass(CLASS_SIGN_IN_PANEL);
        // Both providers start disabled, and each stays off until a caller turns it on with its
        // setter.
        setSignInGoogle(false);
        setSignInMicrosoft(false);
    }
    public void setSignInGoogle(boolean m) {
        signInGoogle = m;
    }
    public void setSignInMicrosoft(boolean m) {
        signInMicrosoft = m;
    }
    
    public boolean getSignInGoogle() {
        return signInGoogle;
    }
    public boolean getSignInMicrosoft() {
        return signInMicrosoft;
    }
    public Icon getMicrosoftIcon() {
        // A new SVGIcon is built on every call, from the fixed prefix joined to the icon name.
        return new SVGIcon("-license/" + "signin_microsoft");
    }
    public void setGoogleClientId(String str) {
        googleClientId = str;
    }
    public String getGoogleClientId() {
        return googleClientId;
    }
    public void setMicrosoftClientId(String str) {
        microsoftClientId = str;
    }
    public String getMicrosoftClientId() {
        return microsoftClientId;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The same event object is fired again from this panel without being wrapped, so its
        // action and parameters reach this panel's listeners unchanged.
        fireEvent(event);
    }

    public void providerSignInFlowCompleted(String jwt, String userPhotoURL) {
        Action action = new Action("providerSingInFlowCompleted", "providerSignInFlowCompleted");
        // Listeners read the token and the photo URL as the named parameters "jwt" and
        // "userPhotoURL" of this action.
        action.setParameter("jwt", jwt);
        action.setParameter("userPhotoURL", userPhotoURL);
        fireEvent(GenericEvent.createActionEvent(this, action));
    }

    public void providerSignInFlowStarted() {
        fireEvent(GenericEvent.createActionEvent(this, new Action("providerSignInFlowStarted", "providerSignInFlowStarted")));
    }

    public void renderGoogleSignInButton() {
        // Unlike the other flow events, this action gets null as its first argument.
        fireEvent(GenericEvent.createActionEvent(this, new Action(null, "renderGoogleSignInButton")));
    }

    public void providerSignInFlowCancelled() {
        fireEvent(GenericEvent.createActionEvent(this, new Action("providerSignInFlowCancelled", "providerSignInFlowCancelled")));
    }

    public void signOut() {
        fireEvent(GenericEvent.createActionEvent(this, new Action("haxeSignOut", "haxeSignOut")));
    }

}
