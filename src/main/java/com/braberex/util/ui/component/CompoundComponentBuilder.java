/*
 * Chains component builders, trying each in the order added and returning the first non-null
 * result. Adding this compound to another builder makes setMainComponentBuilder record that outer
 * builder and pass it to every child. After that, a failed build returns null so the outer chain
 * can go on. A compound that is its own main builder throws an Error instead.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;

public class CompoundComponentBuilder implements ComponentBuilder {

    private Array<ComponentBuilder> builders;
    private ComponentBuilder mainBuilder;

    public CompoundComponentBuilder(){
        builders = new Array<ComponentBuilder>();
        mainBuilder = this;
    }
    
    public void addComponentBuilder(ComponentBuilder builder) {
        builders.push(builder);
        builder.setMainComponentBuilder(mainBuilder);
    }

    public Object buildComponent(Component component, Object parent){
        for(int i = 0; i < builders.length(); i++){
            Object result = builders.$(i).buildComponent(component, parent);
            if(result != null){
                return result;
            }
        }

        if(mainBuilder == this){
            throw new Error("Cannot build component " + component);
        }

        return null;
    }

    public void setMainComponentBuilder(ComponentBuilder builder){
        mainBuilder = builder;
        for(int i = 0; i < builders.length(); i++){
            builders.$(i).setMainComponentBuilder(mainBuilder);
        }
    }
}
