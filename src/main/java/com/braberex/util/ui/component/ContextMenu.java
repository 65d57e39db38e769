/*
 * Context panel whose content is a list of option buttons registered by id, plus dividers that
 * have no id. addOption chooses a plain or hyperlink button factory from which of href, text and
 * icon are given. It adds the button to the panel content and records it in the buttons hash.
 * removeOption removes a button through its child index in the content, so dividers need no id.
 * Option actions arrive at actionPerformed and are passed on through performAction.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class ContextMenu extends ContextPanel implements ActionListener {

    public static String CLASS_CONTEXT_MENU = "contextMenu";
    protected Hash<Button> buttons;

    public ContextMenu() {
        super();
        addClass(CLASS_CONTEXT_MENU);
        this.buttons = new Hash();
    }

    // ----------------------------------------------------------
    // Children components management
    // ----------------------------------------------------------

    public Button addOption(String id, String text, String iconClass,
                            Icon icon, String href, Action action) {
        Button option = null;
        // href decides between hyperlink and plain buttons. In either case a null text gives an
        // icon-only button built from iconClass; otherwise icon decides whether an icon appears
        // beside the text.
        if(href != null){
            if(text != null){
                if(icon != null){
                    option = HyperlinkButton.newWithTextAndIcon(text, icon,
                                                                href, action,
                                                                this);
                }else{
                    option = HyperlinkButton.newWithText(text, href, action,
                                                         this);
                }
            }else{
                option = HyperlinkButton.newWithIcon(iconClass, icon,
                                                     href, action,
                                                     this);
            }

        }else if(text != null){
            if(icon != null){
                option = Button.newWithTextAndIcon(text, icon, action,
                                                   this);
            }else{
                option = Button.newWithText(text, action, this);
            }
        }else{
            option = Button.newWithIcon(iconClass, icon, action, this);
        }

        buttons.set(id, option);
        content.addComponentImpl(option);
        updateNestedImpl(option, true);

        return option;
    }

    public Button addOptionFromButton(String id, Button button){
        content.addComponentImpl(button);
        buttons.set(id, button);

        // Unlike addOption, this method itself registers the menu as the button's action listener,
        // so the button's actions reach actionPerformed.
        button.addActionListener(this);
        updateNestedImpl(button, true);
        return button;
    }

    public void removeOption(String id){
        // The id must be registered, because its button supplies the child index to remove from
        // the content.
        content.removeComponent(buttons.get(id).getChildIndex());
        buttons.remove(id);
    }

    public void removeAllOptions(){
        removeAllComponents();
    }

    public void addDivider(){
        // Dividers are not entered in buttons, so no id refers to them.
        content.addComponentImpl(new Divider(false));
    }

    // ----------------------------------------------------------
    // Event listeners
    // ----------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        performAction(e.getAction());
    }
}
