/*
 * Groups several Label children into one label whose text is their concatenation in order and
 * cannot be set directly. Child labels live in the labels array. Each add, insert, move or remove
 * updates the parent and child index of every affected label, then fires a componentTree event
 * through fireEvent. fireEvent delivers that event to the registered tree listeners and afterwards
 * to the default listeners. Hover, id, child and class-name lookups descend into the child labels
 * as well as using the inherited lookup.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.StringBuf;
import com.braberex.util.ui.interaction.ComponentTreeEvent;
import com.braberex.util.ui.interaction.ComponentTreeListener;
import com.braberex.util.ui.interaction.Event;
import com.braberex.util.ui.interaction.GenericEvent;

import java.util.Iterator;

public class CompositeLabel extends Label {

    public static final String CLASS_COMPOSITE_LABEL = "compositeLabel";

    /**
     * Child labels in display order; a label's position here is the child index stored on it.
     */
    private Array<Label> labels;
    /**
     * Listeners that receive componentTree events for as long as the event keeps propagating.
     */
    private Array<ComponentTreeListener> componentTreeListeners;
    /**
     * Called after componentTreeListeners, and skipped once any listener has prevented the
     * default.
     */
    private Array<ComponentTreeListener> defaultComponentTreeListeners;

    public CompositeLabel() {
        super();
        addClass(CLASS_COMPOSITE_LABEL);
        this.labels = new Array();
        this.componentTreeListeners = new Array();
        this.defaultComponentTreeListeners = new Array();
    }

    // ----------------------------------------------------------
    // Factories
    // ----------------------------------------------------------

    public static CompositeLabel newFromLabelArray(Array<Label> labels) {
        CompositeLabel l = new CompositeLabel();
        for(Iterator<Label> it=labels.iterator(); it.hasNext();){
            Label label = it.next();
            // Each addLabel fires a childAdded event, but the new label has no tree listeners yet,
            // so nobody is notified of these.
            l.addLabel(label);
        }
        return l;
    }

    public static CompositeLabel newImportantFromLabelArray(Array<Label> labels) {
        // Builds the same children as newFromLabelArray and adds a style class; the header and
        // tiny variants below differ only in the class name.
        CompositeLabel l = newFromLabelArray(labels);
        l.addClass("labelImportant");
        return l;
    }

    public static CompositeLabel newHeaderFromLabelArray(Array<Label> labels) {
        CompositeLabel l = newFromLabelArray(labels);
        l.addClass("labelHeader");
        return l;
    }

    public static CompositeLabel newTinyFromLabelArray(Array<Label> labels) {
        CompositeLabel l = newFromLabelArray(labels);
        l.addClass("labelTiny");
        return l;
    }

    // ----------------------------------------------------------
    // Getters and Setters for properties
    // ----------------------------------------------------------

    /**
     * Returns the concatenated plain text of all child labels
     */
    public String getText(){
        StringBuf plain = new StringBuf();
        // getText is called on each child, so nested composite labels contribute their own
        // concatenated text.
        for(Iterator<Label> i=labels.iterator(); i.hasNext();){
            Label label = i.next();
            plain.add(label.getText());
        }
        return plain.toString();
    }

    /**
     * CompositeLabel cannot have its text changed
     */
    public void setText(String text){}

    // ----------------------------------------------------------
    // Getters and Setters for children Labels
    // ----------------------------------------------------------

    public Array<Label> getLabels(){
        // Returns the field itself, so changing it directly skips the parent, child index and
        // event updates done by the methods below.
        return labels;
    }

    // ----------------------------------------------------------
    // Children components: the child labels
    // ----------------------------------------------------------

    public Array<Component> getChildren(){
        // A new array is built on each call, so callers may change it without touching labels.
        Array<Component> a = new Array();
        for(Iterator<Label> i=labels.iterator(); i.hasNext();){
            Label label = i.next();
            a.push(label);
        }
        return a;
    }

    // ----------------------------------------------------------
    // Utility methods, redefined in order to correctly account for labels
    // ----------------------------------------------------------

    public Component getHoveredComponent(){
        // Children are asked first, in order, so a hovered child label wins over this label; the
        // inherited check runs only when no child reports one.
        for(Iterator<Label> i=labels.iterator(); i.hasNext();){
            Label label = i.next();
            Component hovered = label.getHoveredComponent();
            if(hovered != null){
                return hovered;
            }
        }

        return super.getHoveredComponent();
    }

    public Component getComponentById(String id){
        // The first match in child order wins; the inherited lookup on this label runs only when
        // no child subtree has the id.
        for(Iterator<Label> i=labels.iterator(); i.hasNext();){
            Label label = i.next();
            Component component = label.getComponentById(id);
            if(component != null){
                return component;
            }
        }

        return super.getComponentById(id);
    }

    public boolean isChild(Component c){
        // Only Label instances can be children here, so any other component returns false without
        // a search.
        if(!(c instanceof Label)){
            return false;
        }
        Label l = (Label)c;
        if(labels.contains$(l)){
            return true;
        }

        // Otherwise the search recurses into each child, so grandchildren inside nested composite
        // labels also count.
        for(Iterator<Label> i=labels.iterator(); i.hasNext();){
            Label label = i.next();
            if(label.isChild(c)){
                return true;
            }
        }

        return false;
    }

    public Array<Component> getComponentsByClassName(String className){
        // Starts from the inherited matches and appends every match from each child's subtree, in
        // child order.
        Array<Component> components = super.getComponentsByClassName(className);
        for(Iterator<Label> i=labels.iterator(); i.hasNext();){
            Label child = i.next();
            for(Iterator<Component> j=child.getComponentsByClassName(className).iterator(); j.hasNext();){
                Component c = j.next();
                components.push(c);
            }
        }

        return components;
    }

    // ----------------------------------------------------------
    // Event managers
    // ----------------------------------------------------------

    public CompositeLabel addComponentTreeListener(ComponentTreeListener listener){
        componentTreeListeners.push(listener);
        return this;
    }

    public CompositeLabel removeComponentTreeListener(ComponentTreeListener listener){
        componentTreeListeners.remove(listener);
        return this;
    }

    public CompositeLabel addDefaultComponentTreeListener(ComponentTreeListener listener){
        defaultComponentTreeListeners.push(listener);
        return this;
    }

    public void fireEvent(Event event) {
        // Tree events are handled entirely here and never reach the superclass; every other event
        // type is passed up.
        if ("componentTree".equals(event.getEventType())) {
            ComponentTreeEvent cte = (ComponentTreeEvent) event;
            String type = cte.getComponentTreeEventType();

            // The loop stops as soon as a listener stops propagation, and the listeners after it
            // are skipped.
            for (Iterator it = this.componentTreeListeners.iterator(); it.hasNext() && event.isPropagating();) {
                ComponentTreeListener listener = (ComponentTreeListener)it.next();
                fireComponentTreeEvent(listener, cte, type);

            }
            // Default listeners still run when propagation was stopped, unless the default has
            // been prevented.
            for (Iterator it = this.defaultComponentTreeListeners.iterator(); it.hasNext() && !event.defaultIsPrevented();) {
                ComponentTreeListener listener = (ComponentTreeListener)it.next();
                fireComponentTreeEvent(listener, cte, type);

            }
        } else {
            super.fireEvent(event);
        }
    }

    private void fireComponentTreeEvent(ComponentTreeListener listener, ComponentTreeEvent cte, String type) {
        // Null entries are skipped, and an event type other than the three names below reaches no
        // listener method.
        if (listener == null) {
            return;
        }

        if ("childAdded".equals(type)) {
            listener.childAdded(cte);
        } else if ("childMoved".equals(type)) {
            listener.childMoved(cte);
        } else if ("childRemoved".equals(type)) {
            listener.childRemoved(cte);
        }
    }

    // ----------------------------------------------------------
    // Children management
    // ----------------------------------------------------------

    public void addLabel(Label label){
        this.addLabelImpl(label);
    }

    /**
     * Appends at the end, so the child index is the new last position; the fourth label gets 3.
     * The event carries that index and -1 as its second index.
     */
    protected void addLabelImpl(Label label){
        labels.push(label);
        label.setParent(this);
        label.setChildIndex(labels.length()-1);
        fireEvent(GenericEvent.createComponentTreeEvent(this, "childAdded", label, labels.length()-1, -1));
    }

    public void insertLabelAt(Label label, int referenceIndex){
        insertLabelAtImpl(label, referenceIndex);
    }

    protected void insertLabelAtImpl(Label label, int referenceIndex){
        // Renumbers from the end down to referenceIndex before inserting, so each label at or
        // after the insertion point ends one higher. Inserting X at 1 into [A,B,C] sets C to 3 and
        // B to 2, giving [A,X,B,C].
        for(int i=labels.length()-1; i>=referenceIndex; i--){
            Label probe = labels.$(i);
            probe.setChildIndex(i+1);
        }
        labels.insert(referenceIndex, label);
        label.setParent(this);
        label.setChildIndex(referenceIndex);
        fireEvent(GenericEvent.createComponentTreeEvent(this, "childAdded", label, referenceIndex, -1));
    }

    public void moveLabel(int oldIndex, int newIndex){
        if(oldIndex != newIndex){
            // newIndex counts positions before the label is taken out. Moving from 0 to 3 in
            // [A,B,C,D] removes A, inserts it at 2 and gives [B,C,A,D].
            Label label = labels.splice(oldIndex, 1).$(0);
            int insertIndex = (oldIndex < newIndex)?newIndex-1:newIndex;
            labels.insert(insertIndex, label);

            // Only positions between the two indices change, so only they are renumbered. The
            // length bound keeps the loop inside the array when newIndex equals the length.
            int first = Math.min(oldIndex, newIndex);
            int last = Math.max(oldIndex, newIndex);
            for(; first <= last && first < labels.length(); first++){
                labels.$(first).setChildIndex(first);
            }

            // The event reports the requested indices, not insertIndex.
            fireEvent(GenericEvent.createComponentTreeEvent(this, "childMoved", label, oldIndex, newIndex));
        }
    }

    public void removeLabel(int index) {
        // The removed label is detached and given index -1; labels after it shift down by one.
        Label removed = labels.splice(index, 1).$(0);
        for(int i=index; i<labels.length(); i++){
            labels.$(i).setChildIndex(i);
        }
        removed.setParent(null);
        removed.setChildIndex(-1);
        // Listeners receive the label already detached, together with the index it had.
        fireEvent(GenericEvent.createComponentTreeEvent(this, "childRemoved", removed, index, -1));
    }

    public void removeAllLabels(){
        // Always removes position 0, once for each label counted at the start, so every child
        // fires its own childRemoved event.
        for(int i = labels.length(); i > 0; i--){
            removeLabel(0);
        }
    }
}
