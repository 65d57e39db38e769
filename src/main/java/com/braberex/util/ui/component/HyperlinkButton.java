package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * A hyperlink button: a normal button which shows a URL or opens a link in a
 * new tab when clicked.
 */
public class HyperlinkButton extends Button {

	private String url;
	private boolean newWindowLink;

	public HyperlinkButton() {
		super();
		// Starts empty rather than null because setUrl calls equals on the current value.
		url = "";
		// Defaults to opening links in a new window.
		newWindowLink = true;
	}

	/**
	 * @see #newWithText(String) Button.newWithText
	 */
	public static HyperlinkButton newWithText(String text, String url,
			Action activationAction, ActionListener listener) {
		HyperlinkButton hlb = new HyperlinkButton();
		hlb.setText(text);
		hlb.setUrl(url);
		hlb.setActivationAction(activationAction);
		hlb.addActionListener(listener);
		return hlb;
	}

	/**
	 * @see #newWithIcon(String, Icon) Button.newWithIcon
	 */
	public static HyperlinkButton newWithIcon(String tooltip, Icon icon,
			String url, Action activationAction, ActionListener listener) {
		HyperlinkButton hlb = new HyperlinkButton();
		hlb.setTooltip(tooltip);
		hlb.setNormalIcon(icon);
		hlb.setUrl(url);
		hlb.setActivationAction(activationAction);
		hlb.addActionListener(listener);
		return hlb;
	}

	/**
	 * @see #newWithTextAndIcon(String, Icon) Button.newWithTextAndIcon
	 */
	public static HyperlinkButton newWithTextAndIcon(String text, Icon icon,
			String url, Action activationAction, ActionListener listener) {
		HyperlinkButton hlb = new HyperlinkButton();
		hlb.setText(text);
		hlb.setNormalIcon(icon);
		hlb.setUrl(url);
		hlb.setActivationAction(activationAction);
		hlb.addActionListener(listener);
		return hlb;
	}

	/**
	 * Sets the URL to which the hyperlink button is directed.
	 */
	public void setUrl(String url) {
		// Setting the same URL again skips changeState.
		if (this.url == null ? url == null : this.url.equals(url)) {
			return;
		}
		this.url = url;
		changeState();
	}

	/**
	 * Returns the URL to which the hyperlink button is directed.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * If set, buttons will open links to external sources in new web windows.
	 */
	public void setNewWindowLink(boolean newWindowLink) {
		// Skips changeState when the flag is unchanged.
		if (this.newWindowLink == newWindowLink) {
			return;
		}
		this.newWindowLink = newWindowLink;
		changeState();
	}

	/**
	 * Returns whether to open external links in new tabs.
	 */
	public boolean isNewWindowLink() {
		return newWindowLink;
	}

}
