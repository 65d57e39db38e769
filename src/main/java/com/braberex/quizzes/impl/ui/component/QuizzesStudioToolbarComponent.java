/*
 * Builds the Quizzes Studio toolbar: a left section with a back button, the Quizzes icon and a
 * header title, and a right section with feedback and help link buttons and a "more options"
 * context menu. The given controller translates every label key through t and receives the actions
 * of the toolbar, its buttons and the menu. After construction, updateToolbarVisibility switches
 * between two states: a back-navigation view with the back button shown, or the default view with
 * the icon and the menu shown.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.ImageIcon;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.ContextMenuButton;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.HyperlinkButton;
import com.braberex.util.ui.component.IconBox;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.ToolBar;

/**
 * Package-private, so only components in this package can build or update the toolbar.
 */
class QuizzesStudioToolbarComponent extends ToolBar {
	
	/**
	 * Constants
	 */
	private static final String ID_QUIZZES_STUDIO_TOOLBAR = "quizzesStudioToolBar";
	/**
	 * The same string serves as both the element id and a CSS class, so lookup and styling share
	 * one name.
	 */
	private static final String CLASS_QUIZZES_STUDIO_TOOLBAR = "quizzesStudioToolBar";
	private static final String QUIZZES_STUDIO_TOOLBAR_BACK_BUTTON_TOOLTIP = "quizzes_studio_toolbar_back_button_tooltip";
	private static final String QUIZZES_STUDIO_TOOLBAR_HELP_BUTTON_TOOLTIP = "quizzes_studio_toolbar_help_button_tooltip";
	private static final String QUIZZES_STUDIO_TOOLBAR_SEND_FEEDBACK_BUTTON_TOOLTIP = "quizzes_studio_toolbar_send_feedback_button_tooltip";
	
	/**
	 * Material icon name for the menu button, passed to MaterialIcon like the literal icon names
	 * used below.
	 */
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_ICON = "more_vert";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_TOOLTIP = "quizzes_studio_toolbar_more_options_dropdown_tooltip";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_IMPORT_LABEL = "quizzes_studio_toolbar_more_options_dropdown_import_label";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_EXPORT_LABEL = "quizzes_studio_toolbar_more_options_dropdown_export_label";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_VIEW_SOURCE_LABEL = "quizzes_studio_toolbar_more_options_dropdown_view_source_label";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_SEND_FEEDBACK_LABEL = "quizzes_studio_toolbar_more_options_dropdown_send_feedback_label";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_HELP_LABEL = "quizzes_studio_toolbar_more_options_dropdown_help_label";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_ABOUT_LABEL = "quizzes_studio_toolbar_more_options_dropdown_about_label";

	/**
	 * Option ids given as the first argument of addOption and addHyperlinkOption; they are
	 * separate from the ids of the Actions attached to each option, even where the strings match.
	 */
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_IMPORT_ID = "import";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_EXPORT_ID = "export";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_VIEW_SOURCE_ID = "viewSource";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_HELP_ID = "help";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_SEND_FEEDBACK_ID = "sendFeedback";
	private static final String QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_ABOUT_ID = "about";

	/**
	 * URLs
	 */
	private static final String QUIZZES_STUDIO_TOOLBAR_DROPDOWN_HELP_URL = "https://docs.quizzes.example/";
	private static final String QUIZZES_STUDIO_TOOLBAR_DROPDOWN_ABOUT_URL = "https://www.quizzes.example/";
	private static final String QUIZZES_STUDIO_TOOLBAR_SEND_FEEDBACK_URL = "https://www.quizzes.example/feedback/";

	// Toolbar
	private IconBox quizzesIconBox;
	// Back button
	private Button backButton;
	// Title
	private Label titleLabel;
	// Menu
	// Button 1
	private HyperlinkButton feedbackButton;
	// Button 2
	private HyperlinkButton helpButton;
	// Option
	private ContextMenuButton contextMenu;
	
	/**
	 * All components are created first and only then placed into the sections, so the layout code
	 * at the end sees fully configured buttons.
	 */
	public QuizzesStudioToolbarComponent(String title, String helpUrl, QuizzesStudioController quizzesController) {
		super(0);
		setId(ID_QUIZZES_STUDIO_TOOLBAR).addClass("toolBarFlat").addClass(CLASS_QUIZZES_STUDIO_TOOLBAR);
		getStyle().setHorizontalAlignment(5);
		
		// Events
		addActionListener(quizzesController);
		
		// Icons and labels
		titleLabel = Label.newHeaderWithText(title);
		
		// Clicking the back button fires a "goBack" action to the controller.
		backButton = Button.newWithIcon(quizzesController.t(QUIZZES_STUDIO_TOOLBAR_BACK_BUTTON_TOOLTIP), new MaterialIcon("keyboard_backspace"), new Action("goBack", null), quizzesController);
		backButton.addClass("quizzesButton").setId("quizzesStudioBackButton");
		backButton.setVisible(false); // Hidden until updateToolbarVisibility shows it

		// The toolbar icon is loaded from an image file, so it does not depend on the Material
		// icon font.
		quizzesIconBox = IconBox.newIconBox(ImageIcon.newFromFile("quizzes24.png"));
		
		// The feedback button always links to the fixed feedback URL, whereas the help button uses
		// the URL passed in.
		feedbackButton = HyperlinkButton.newWithIcon(
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_SEND_FEEDBACK_BUTTON_TOOLTIP), 
				new MaterialIcon("message"), 
				QUIZZES_STUDIO_TOOLBAR_SEND_FEEDBACK_URL, 
				new Action("sendFeedback", null), 
				quizzesController);
		feedbackButton.addClass("quizzesButton").setId("quizzesStudioSendFeedbackButton");
		
		// The constructor's helpUrl is set here unchecked; a later updateToolbarVisibility call
		// can replace it or hide the button.
		helpButton = HyperlinkButton.newWithIcon(
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_HELP_BUTTON_TOOLTIP), 
				new MaterialIcon("help"),
				helpUrl, 
				new Action("help", null), 
				quizzesController);
		helpButton.addClass("quizzesButton").setId("quizzesStudioHelpButton");

		// The menu is a single icon button whose tooltip is the translated "more options" text.
		contextMenu = ContextMenuButton.newWithIcon(new MaterialIcon(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_ICON), quizzesController.t(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_TOOLTIP));
		contextMenu.addClass("quizzesButton").setId("quizzesStudioContextMenu");
		// These three plain options fire import, export and viewSource actions, which the
		// controller registered at the end of this menu setup handles.
		contextMenu.addOption(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_IMPORT_ID, 
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_IMPORT_LABEL), 
				new Action("import", null));
		contextMenu.addOption(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_EXPORT_ID, 
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_EXPORT_LABEL), 
				new Action("export", null));
		contextMenu.addOption(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_VIEW_SOURCE_ID, 
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_VIEW_SOURCE_LABEL), 
				new Action("viewSource", null));
		// A divider separates the action-only options above from the link options below.
		contextMenu.addDivider();
		// Hyperlink options carry both a URL and an Action, so choosing one can open a page and
		// notify the controller.
		contextMenu.addHyperlinkOption(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_HELP_ID, 
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_SEND_FEEDBACK_LABEL), 
				QUIZZES_STUDIO_TOOLBAR_SEND_FEEDBACK_URL, 
				new Action("sendFeedback", null));
		contextMenu.addHyperlinkOption(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_SEND_FEEDBACK_ID, 
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_HELP_LABEL), 
				QUIZZES_STUDIO_TOOLBAR_DROPDOWN_HELP_URL, 
				new Action("help", null));
		contextMenu.addHyperlinkOption(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_ABOUT_ID, 
				quizzesController.t(QUIZZES_STUDIO_TOOLBAR_MORE_OPTIONS_DROPDOWN_ABOUT_LABEL), 
				QUIZZES_STUDIO_TOOLBAR_DROPDOWN_ABOUT_URL, 
				new Action("about", null));
		contextMenu.addActionListener(quizzesController); // Listens to import/export actions

		// Layout
		FlowPanel leftSection = createSection();
		// Insertion order sets the left-to-right order: back, icon, title. When the back button
		// shows, the icon hides, so the title follows the back button directly.
		leftSection.addComponent(backButton);
		leftSection.addComponent(quizzesIconBox);
		leftSection.addComponent(titleLabel);

		// The right section is built with createSectionAtEnd, so these buttons sit at the
		// toolbar's far end.
		FlowPanel rightSection = createSectionAtEnd();
		rightSection.addComponent(feedbackButton);
		rightSection.addComponent(helpButton);
		rightSection.addComponent(contextMenu);
		
	}
	
	/**
	 * Example: ("Settings", true, null) shows the back button and the title "Settings" and hides
	 * the icon, help button and menu, leaving the feedback button visible. That button is never
	 * changed here.
	 */
	public void updateToolbarVisibility(String title, boolean backBtn, String helpUrl) {
		// With the back button shown, the icon and the context menu are hidden.
		// The help button is shown only when a help URL is given.
		quizzesIconBox.setVisible(!backBtn);
		backButton.setVisible(backBtn);
		titleLabel.setText(title);
		// A null helpUrl keeps the previous URL on the button, which is hidden in that case
		// anyway.
		if (helpUrl != null)
			helpButton.setUrl(helpUrl);
		helpButton.setVisible(helpUrl != null);
		contextMenu.setVisible(!backBtn);
	}

}
