package com.braberex.util.ui.component;

/**
 * A label showing a hyperlink.
 */
public class HyperlinkLabel extends Label {
	/**
	 * Sets the hyperlink label.
	 */
	public static final String CLASS_HYPERLINK_LABEL = "hyperlinkLabel";
	/**
	 * Sets the hyperlink to open a new tab.
	 */
	public static final String CLASS_HYPERLINK_LABEL_EXTERNAL = "hyperlinkLabelExternal";

	private String url;
	private boolean newWindowLink;

	public HyperlinkLabel() {
		super();
		addClass(CLASS_HYPERLINK_LABEL);
		// Starts as null; setUrl compares values in a way that handles null on either side.
		url = null;
		// The field starts as false, so this call passes the equality guard and adds the external
		// class.
		setNewWindowLink(true);
	}

	/**
	 * A quick-access method to create a hyperlink labelled
	 * <code>hyperlinkLabel</code>.
	 */
	public static HyperlinkLabel newWithText(String text, String url) {
		HyperlinkLabel hl = new HyperlinkLabel();
		hl.setText(text);
		hl.setUrl(url);
		return hl;
	}

	/**
	 * Sets the URL to which the hyperlink label directs to.
	 */
	public void setUrl(String url) {
		// Null-aware comparison; an unchanged URL skips changeState.
		if (this.url == null ? url == null : this.url.equals(url)) {
			return;
		}
		this.url = url;
		changeState();
	}

	/**
	 * Returns the URL to which the hyperlink label directs to.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * If set, links to external sources will open in new web windows.
	 */
	public void setNewWindowLink(boolean newWindowLink) {
		if (this.newWindowLink == newWindowLink) {
			return;
		}
		this.newWindowLink = newWindowLink;
		// The external class is kept in step with the flag, so styling reflects whether links open
		// in a new window.
		if (this.newWindowLink) {
			addClass(CLASS_HYPERLINK_LABEL_EXTERNAL);
		} else {
			removeClass(CLASS_HYPERLINK_LABEL_EXTERNAL);
		}
		changeState();
	}

	/**
	 * Returns whether external links open in new tabs.
	 */
	public boolean isNewWindowLink() {
		return newWindowLink;
	}

}
