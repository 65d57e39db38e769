/*
 * Walks a Java syntax tree and adds the name of each static method it finds to the RubyContext
 * passed along the scan.
 */
package com.braberex.convert;

import com.sun.source.tree.MethodTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;

import javax.lang.model.element.Modifier;

public class ClassScanner extends TreePathScanner<RubyContext,RubyContext> {
	
	@Override
    public RubyContext visitMethod(MethodTree mt, RubyContext ct){
		// visitMethod does not call super, so method bodies are never scanned and methods of
		// classes declared inside them are not recorded.
		if(mt.getModifiers().getFlags().contains(Modifier.STATIC)){
			ct.addStaticMethods(mt.getName().toString());
		}
        return ct;
    }
	/**
	 * Takes the context first and forwards to TreePathScanner.scan(path, param).
	 */
	public void scan(RubyContext ct, TreePath tp){
        scan(tp, ct);
    }
}
