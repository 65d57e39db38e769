/*
 * Builds a modal form by appending, in call order, separator labels, rows that pair a title and
 * subtitle with a component, and warning labels. Rows and warnings are kept by id so they can be
 * changed later: warnings can be shown or hidden, and row titles and subtitles rewritten. The edit
 * methods rely on the layout built by addComponentWithInfo, where the row's first child is the
 * labels panel holding the title at index 0 and the subtitle at index 1.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Hash;

public class DialogForm extends Window 
{
	public static final String CLASS_DIALOG_FORM = "dialogForm";
	private Hash<Component> componentsWithInformation;
	private Hash<Label>warnings;

	public DialogForm() 
	{
		super();
		
		addClass(CLASS_DIALOG_FORM);

		setModal(true);

		warnings = new Hash<Label>();
		componentsWithInformation = new Hash<Component>();
	}

	public void addLineSeparator(String title)
	{
		Label separator = new Label();
		separator.setText(title);
		separator.addClass("dialogForm_separator");
		// A null title adds an extra class marking the separator as untitled.
		if (title == null)
		{
			separator.addClass("dialogForm_separator_withoutTitle");
		}
		addComponent(separator);
	}

	public void addComponentWithInfo(String id, String title, String subtitle, Component component)
	{
		FlowPanel labelsPanel = new FlowPanel(2);
		labelsPanel.addClass("dialogForm_titleSubtitlePanel");

		Label titleLabel = new Label();
		titleLabel.addClass("dialogForm_titleLabel");
		titleLabel.setText(title);

		Label subtitleLabel = new Label();
		subtitleLabel.addClass("dialogForm_subtitleLabel");
		subtitleLabel.setText(subtitle);

		labelsPanel.addComponent(titleLabel);
		labelsPanel.addComponent(subtitleLabel);

		FlowPanel panel = new FlowPanel(0);
		panel.addClass("dialogForm_panel_with_info");

		panel.addComponent(labelsPanel);
		panel.addComponent(component);

		// The whole row panel is stored rather than the passed component, so edits can reach its
		// labels.
		componentsWithInformation.set(id, panel);
		
		addComponent(panel);
	}

	public void addWarningWithId(String id, String warning, boolean isVisible)
	{
		Label warningLabel = new Label();
		warningLabel.addClass("dialogForm_warning");
		warningLabel.setText(warning);
		if (!isVisible)
		{
			warningLabel.setVisible(false);
		}
		warnings.set(id, warningLabel);
		addComponent(warningLabel);
	}

	public void hideWarningWithId(String id)
	{
		// The id must be one that was given to addWarningWithId.
		warnings.get(id).setVisible(false);
	}

	public void showWarningWithId(String id)
	{
		warnings.get(id).setVisible(true);
	}

	public void editComponentTitleWithId(String id, String titleElement)
	{
		FlowPanel panel = (FlowPanel)componentsWithInformation.get(id);
		FlowPanel innerPanel = (FlowPanel)panel.getComponents().$(0);
		Label label = (Label)innerPanel.getComponents().$(0);
		label.setText(titleElement);
	}

	public void editComponentSubtitleWithId(String id, String subtitle)
	{
		FlowPanel panel = (FlowPanel)componentsWithInformation.get(id);
		FlowPanel innerPanel = (FlowPanel)panel.getComponents().$(0);
		Label label = (Label)innerPanel.getComponents().$(1);
		label.setText(subtitle);
	}


}
