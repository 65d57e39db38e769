/*
 * Command-line entry that converts a tree of Java sources into output files under one directory,
 * driving a RubyContext. It reads options, clears or creates the output directory, gathers .java
 * files recursively, then has javac parse and analyze them. A first pass over the compilation
 * units records each class's package and static methods in the shared context. A second pass runs
 * CustomScanner once per source file and writes that file's required packages, and the context is
 * closed only after every file is done.
 */
package com.braberex.convert;

import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.Tree.Kind;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TaskEvent;
import com.sun.source.util.TaskListener;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class Main implements TaskListener{

	public static void main(String[] args) {
		String outputRuby = "output/src-rb";
		List<String> sourceDirs = new ArrayList<String>();
		List<String> excludedFiles = new ArrayList<String>();
		boolean test=false;
		String moduleName="Braberex";
		boolean excludeRequires=true;
		
		// Every option except --output is matched by substring. An option that takes a value
		// consumes the next argument through ++n, and the checks after it in the same pass then
		// test that value, not the option. A value-taking option given last throws
		// ArrayIndexOutOfBoundsException.
		for (int n = 0; args.length > n; n++) {
			if (args[n].equals("--output")) {
				outputRuby= args[++n];
			}
			if (args[n].indexOf("--list") != -1) {
				sourceDirs.add(args[++n]);
			}
			if (args[n].indexOf("--excluded") != -1) {
				excludedFiles.add(args[++n]);
			}
			if (args[n].indexOf("--moduleBraberex") != -1) {
				moduleName= args[++n];
			}
			if (args[n].indexOf("--test") != -1) {
				test=true;
			}
			// Passing --excludeRequires sets the flag to false; it is true otherwise.
			if (args[n].indexOf("--excludeRequires") != -1) {
				excludeRequires=false;
			}
		}
		
		File dir = new File(outputRuby);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent directories.
			dir.mkdirs();
		} else {
			// An existing output path, whether file or directory, is removed entirely and
			// recreated empty, so no earlier output survives into this run.
			deleteDir(dir);
			dir.mkdir();
		}
		
		// Only an IOException from the RubyContext constructor can reach this catch, because run
		// wraps its own failures in Error; it is dropped without a message.
		try {
			
			RubyContext ruby = new RubyContext("MainTest",moduleName, outputRuby, test,excludeRequires,excludedFiles);
			Main main = new Main();
			main.run(ruby, sourceDirs, excludedFiles);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Deletes depth first, removing contents before the directory itself, because File.delete
	 * fails on a non-empty directory. The result reports only whether dir itself was removed;
	 * failures inside are ignored.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDir(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (dir.delete());
	}

	public void run(RubyContext rubyCt,List<String> sourceDirs,List<String> excludedFiles) {

		try {

			// Returns null when no JDK compiler is available; the resulting NullPointerException
			// surfaces as the Error below.
			JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
			StandardJavaFileManager fm = compiler.getStandardFileManager(new DiagnosticCollector<JavaFileObject>(), null,
					Charset.forName("utf-8"));
			
			List<File> files=new ArrayList<File>();
			Iterator i=sourceDirs.iterator();
			while(i.hasNext()){
				files.addAll(listf((String) i.next(),excludedFiles));
			}
			Iterable<? extends JavaFileObject> units = fm.getJavaFileObjectsFromFiles(files);

			JavacTask task = (JavacTask) compiler.getTask(null, fm, null, null, null, units);
			task.setTaskListener(this);
			// parse builds the trees and analyze attributes them, so the scanners can resolve
			// symbols and types through Trees.
			Iterable<? extends CompilationUnitTree> cus = task.parse();
			task.analyze();
			
			Trees trees = Trees.instance(task);
			CustomScanner scanner = new CustomScanner(trees);
			ClassScanner classScanner = new ClassScanner();
			// First pass: register packages and static methods of every class
			for(CompilationUnitTree t:cus){
				String packageName = t.getPackageName().toString();
				String fileName = t.getSourceFile().getName();
				// The key is the bare class name (file name without ".java"), as the require
				// lookups use it.
				rubyCt.addClassPackages(new File(fileName).getName().replaceFirst("\\.java$", ""), packageName);
				rubyCt.addPackages(packageName);
				classScanner.scan(rubyCt, new TreePath(t));
			}
			// Second pass: convert each source file once
			List<String> scannedFiles = new ArrayList<String>();
			for(CompilationUnitTree t:cus){
				String fileName = t.getSourceFile().getName();
				if(scannedFiles.indexOf(fileName) == -1){
					scanner.scan(rubyCt, new TreePath(t));
					// Written per file, right after that file's scan.
					rubyCt.writeRequiredPackages();
				}
				scannedFiles.add(fileName);
			}
			rubyCt.closeContext();
			fm.close();
			
		} catch (Exception e) {
			// Every checked or runtime failure becomes an Error, which main's IOException catch
			// does not intercept.
			throw new Error(e);
		}
	}

	/**
	 * No-op; javac task events are ignored.
	 */
	@Override
	public void started(TaskEvent arg0) {

	}

	@Override
	public void finished(TaskEvent arg0) {

	}

	public void traverse(List list) {

		Iterator i = list.iterator();
		while (i.hasNext()) {
			Tree t = (Tree) i.next();
			traverse(t);
		}
	}

	/**
	 * Descends from a compilation unit to its type declarations, from a class to its members, from
	 * a method to its body, from a block to its statements, from an expression statement to its
	 * expression, from an assignment to its variable, and from a variable to its type; any other
	 * kind ends the walk, and nothing is recorded.
	 */
	public void traverse(Tree t) {

		if (t.getKind() == Kind.COMPILATION_UNIT) {
			CompilationUnitTree cu = (CompilationUnitTree) t;
			traverse(cu.getTypeDecls());
		}
		if (t.getKind() == Kind.CLASS) {
			// Traverse class members
			traverse(((ClassTree) t).getMembers());
		}
		if (t.getKind() == Kind.VARIABLE) {

			VariableTree mt = (VariableTree) t;

		}
		if (t.getKind() == Kind.METHOD) {

			MethodTree mt = (MethodTree) t;

			// Traverse statements in method
			traverse(mt.getBody());
		}
		if (t.getKind() == Kind.BLOCK) {

			BlockTree mt = (BlockTree) t;

			// Traverse a statement list
			traverse(mt.getStatements());
		}

		if (t.getKind() == Kind.EXPRESSION_STATEMENT) {

			ExpressionStatementTree expstat = (ExpressionStatementTree) t;

			// Traverse expressions
			traverse(expstat.getExpression());
		}
		if (t.getKind() == Kind.ASSIGNMENT) {
			AssignmentTree expstat = (AssignmentTree) t;
			// Traverse the assigned variable
			traverse(expstat.getVariable());
		}

		if (t.getKind() == Kind.VARIABLE) {
			VariableTree expstat = (VariableTree) t;
			traverse(expstat.getType());
		}

		if (t.getKind() == Kind.IDENTIFIER) {
			IdentifierTree it = (IdentifierTree) t;

		}

	}

	/**
	 * Recursively gathers .java files below directoryName; exclusion compares the bare file name,
	 * so one entry excludes that name in every directory. If directoryName is not a readable
	 * directory, listFiles returns null and the loop throws NullPointerException.
	 */
	public static List<File> listf(String directoryName, List<String> excludedFiles) {
        File directory = new File(directoryName);

        // get all the files from a directory
        List<File> allfiles= new ArrayList<File>();
        List<File> fList = new ArrayList<File>();
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Names with no dot after the first character pass, which admits directories such
                // as src and dot-names such as .git; a name with any other extension, including a
                // directory like lib.old, is dropped and never searched.
                if(name.lastIndexOf('.')>0)
                {
                    // get last index for '.' char
                    int lastIndex = name.lastIndexOf('.');

                    // get extension
                    String str = name.substring(lastIndex);

                    // match path name extension
                    if(str.equals(".java"))
                    {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
        for (File file : files) {
            // The filter also admits dotless plain files, so this tests again for .java and
            // applies the exclusions.
            if (file.isFile() && file.getName().contains(".java") && !excludedFiles.contains(file.getName())) {
                if(!allfiles.contains(file)){
                	allfiles.add(file);
                }
                
            } else if (file.isDirectory()) {
            	allfiles.addAll(listf(file.getAbsolutePath(),excludedFiles));
            }
        }
        return allfiles;
    }
}
