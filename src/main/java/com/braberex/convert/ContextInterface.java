/*
 * Declares the context a converter writes through. It holds conversion state: the current class
 * name and interfaces, the visited method and whether it is static, flags for for-loops,
 * for-conditions and equals methods, the static method names, package lists and excluded files. It
 * also emits output fragments for classes, modules, methods, variables, loops, conditionals,
 * exception blocks and requires, with indentation raised and lowered through plusIndent and
 * subtractIndent.
 */
package com.braberex.convert;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePathScanner;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public interface ContextInterface {

	boolean isStaticMethod(String lastWrittenString);
	/**
	 * setEqualsMethod, setFromMethod, setForLoop and setForCondition each have a matching getter,
	 * giving paired flags read while writing.
	 */
	public void setEqualsMethod(boolean b);
	public boolean getEqualsMethod();
	void writeOpenSeparator();
	void writeCloseSeparator();
	void writeEqualsComparator();
	public void setFromMethod(boolean b);
	public boolean getFromMethod();
	public boolean getForLoop();
	public boolean getForCondition();
	public boolean getCurrentMethodStatic();
	/**
	 * The static method names can be replaced whole, extended one at a time, cleared, or read back
	 * as a List.
	 */
	void setStaticMethods(List<String> staticMethods);
	void addStaticMethods(String string);
	void clearStaticMethods();
	public List<String> getStaticMethods();
	void setExcludedFiles(List<String> excludedFiles);
	/**
	 * Class packages are a Hashtable from string keys to string values, kept apart from the plain
	 * package list below.
	 */
	void setClassPackages(Hashtable<String, String> packages);
	void addClassPackages(String key, String value);
	Hashtable<String, String> getClassPackages();
	void setPackages(List<String> packages);
	void addPackages(String pack);
	List<String> getPackages();
	void setForCondition(boolean b);
	public void setForLoop(boolean b);
	void setInline(boolean inline);
	void setModuleName(String name);
	String getModuleName();
	void closeContext() ;
	void setFileToWrite(String module, String fileName);	
	/**
	 * Receives the scanner with the two expression trees so it can write their converted text
	 * itself; like the other scanner-taking writers, it returns a context for the caller to
	 * continue with.
	 */
	ContextInterface writeTernary(TreePathScanner scanner, ExpressionTree varInit, ExpressionTree varValue);
	/**
	 * The only writer that declares IOException; callers of the other writers get no checked I/O
	 * failure.
	 */
	void write(String string) throws IOException;
	void writeWithIndent(String string);
	void writeIdentifier(String string);
	void writeEnd();
	void writeInterface(String className, String classInterfaces);
	void newLine();
	String getClassName();
	void setClassName(String name);
	String getClassInterfaces();
	void setClassInterfaces(String string);
	boolean isUnitTest(String expressionString);
	boolean isFinal(String expressionString);
	boolean isStatic(String expressionString);
	boolean isField(String expressionString);
	boolean isVariable(String expressionString);
	boolean isField();
	void push();
	void pop();
	void declareVariable(String expressionString, boolean stat, boolean finalVal);
	void writeVarInitialization();
	void writeMethodName(String string);
	void writeUnitTestClass(String string);
	void plusIndent();
	void subtractIndent();
	void writeInterfacesImplementations();
	void addRequiredPackage(String var);
	void writeRequiredPackages();
	public String getVisitedMethod();
	public void setVisitedMethod(String visitedMethod);
	void writeMethodDeclaration();
	void setCurrentMethodStatic(boolean b);
	void writeConstructor();
	void writeVariableList(List<? extends VariableTree> variableList);
	void writeArrayElementSeparator();
	void writeArrayInit();
	void writeArrayEnd();
	void resetTemporalFields();
	void writeModuleInitIfRequired();
	void writeModuleEndIfRequired();
	void writeRequiredSuperclass(String superClass);
	void writeRequiredInterface(String string);
	void writeClass(String string);
	void writeExtendsSyntax();
	void writeContinueStatement();
	void writeThrowExceptionStatement();
	void writeInitDoWhileLoop();
	void writeEndDoWhileLoop();
	void writeInitWhileLoop();
	void writeBreakStatement();
	void writeTryStatement();
	void writeRescueStatement(String name);
	void writeEnsureStatement();
	void writeIfConditional();
	void writeElseConditional();
	void writeInstanceOfStatement();
	void writeChar(String expressionString);
	void writeNull();
	void writeParenthesizedStart();
	void writeParenthesizedEnd();
	void writeReturn();
	void writeInitForLoop();
	void writeAssignment();
	void writeStaticOrInstancePrefix(String expressionString);
	void writeVariablePrefix();
	void writeStaticVariablePrefix();
	/**
	 * Takes flags for a final and a regex variable plus the variable name, and returns a context
	 * as writeTernary does.
	 */
	ContextInterface writeVariableInitializationAtTheFinal(TreePathScanner scanner, ExpressionTree v, boolean finalVar, boolean regexVar, String varName);
	void writeStaticVariableDeclaration(String varName, boolean isRegexVariableInitialization, boolean stat, boolean finalVal);
	void writeInstanceVariableDeclaration(String varName);
	void writeClassFunctionCallNamespace();
	void writeClassInstantiation(String careString);
	void writeToStringCall();
	/**
	 * Takes the start and end expressions of a loop range together with the scanner that converts
	 * them.
	 */
	ContextInterface writeLoopInterval(TreePathScanner scanner, ExpressionTree initExp, ExpressionTree endExp);
	void writeIncludeIfRequired(String string);
	void writeOwnIdentifierForStaticClassMethod();
	void writeSelf();
}
