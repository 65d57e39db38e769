package com.braberex.std;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//the field is declared after all the annotation transpiling steps
//with applicable annotations have been performed

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
public @interface CompileConst {

}
