package com.braberex.std;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// The annotated method shall not be transpiled.

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface AvoidTranspiling {

}
