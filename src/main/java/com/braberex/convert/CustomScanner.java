/*
 * Translates a javac source tree, one compilation unit at a time, into text for a target language
 * whose blocks close with end. The output goes through a ContextInterface that holds the output,
 * indentation, scope stack and translation flags. Each visit method writes the syntax for its node
 * and scans the children, passing on the context each scan returns; reduce keeps the latest
 * non-null result. The constructor fills kind-keyed tables for binary, unary and compound
 * operators, and the expression visitors throw an Error for kinds missing from them.
 * visitCompilationUnit must run first to choose the output file, and visitClass visits fields
 * before other members and writes a deferred static block last.
 */
package com.braberex.convert;

import com.sun.source.tree.ArrayAccessTree;
import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BinaryTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.BreakTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.CompoundAssignmentTree;
import com.sun.source.tree.ConditionalExpressionTree;
import com.sun.source.tree.ContinueTree;
import com.sun.source.tree.DoWhileLoopTree;
import com.sun.source.tree.EmptyStatementTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ForLoopTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.IfTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.InstanceOfTree;
import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.ParenthesizedTree;
import com.sun.source.tree.ReturnTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.SynchronizedTree;
import com.sun.source.tree.ThrowTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.Tree.Kind;
import com.sun.source.tree.TryTree;
import com.sun.source.tree.TypeCastTree;
import com.sun.source.tree.UnaryTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.tree.WhileLoopTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.Trees;
import com.sun.tools.javac.tree.JCTree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.lang.model.element.Modifier;

/**
 * The context is both the argument and the result of every visit, so a visitor keeps writing with
 * whatever context its child scans return.
 */
public class CustomScanner  extends TreePathScanner<ContextInterface, ContextInterface> {

  /**
   * Binary operator entry: value is written verbatim between the operands, spaces included.
   */
  class Operator{
  	String value;
  	int precedence;
  }

  /**
   * When prefix is true, value is written before the operand; when false, after it.
   */
  class Unary{
  	String value;
  	boolean prefix;
  }

  class Compound{
  	String value;
  }

  Trees trees;
  /**
   * Set by visitBlock when it meets a non-empty static block, and read and cleared by visitClass
   * after the members are written. It holds one block at a time.
   */
  BlockTree  static_block_node;

  Hashtable<Kind, Operator> ops = new Hashtable<Kind, Operator>();
  Hashtable<Kind, Unary> uns = new Hashtable<Kind, Unary>();
  Hashtable<Kind, Compound> comps = new Hashtable<Kind, Compound>();
  List<String> literals = new ArrayList<String>();

  public CustomScanner (Trees trees) {
	this.trees = trees;

	// Binary operator table. For example, a*b is written as "a*b" and a+b as "a + b", because the
	// stored text carries its own spacing.
	addOpp(Kind.MULTIPLY,                     "*",      6000);
	addOpp(Kind.PLUS,                         " + ",      5000);
	addOpp(Kind.MINUS,                        " - ",      5000);
	addOpp(Kind.DIVIDE,                       "/",      4000);
	addOpp(Kind.REMAINDER,                    "%",      4000);
	addOpp(Kind.AND,                          "&",      5000);
	addOpp(Kind.OR,                           "|",      5000);
	addOpp(Kind.RIGHT_SHIFT,                  " >> ",      5000);
	addOpp(Kind.LEFT_SHIFT,                   " << ",   5000);
	addOpp(Kind.LESS_THAN,                    " < ",      4000);
	addOpp(Kind.LESS_THAN_EQUAL,              " <= ",     4000);
	addOpp(Kind.GREATER_THAN,                 " > ",      4000);
	addOpp(Kind.GREATER_THAN_EQUAL,           " >= ",     4000);
	addOpp(Kind.NOT_EQUAL_TO,                 " != ",     4000);
	addOpp(Kind.EQUAL_TO,                     " == ",     4000);
	addOpp(Kind.CONDITIONAL_AND,              " && ",     3000);
	addOpp(Kind.CONDITIONAL_OR,               " || ",     3000);

	// Both increment forms become a suffix, so i++ and ++i are both written as "i+=1", and --i as
	// "i-=1".
	addUnary(Kind.POSTFIX_INCREMENT, "+=1", false);
	addUnary(Kind.POSTFIX_DECREMENT, "-=1", false);
	addUnary(Kind.PREFIX_DECREMENT,  "-=1", false);
	addUnary(Kind.PREFIX_INCREMENT,  "+=1", false);
	addUnary(Kind.LOGICAL_COMPLEMENT,"!",   true);
	addUnary(Kind.PLUS_ASSIGNMENT, "+=",   true);
	addUnary(Kind.UNARY_MINUS, "-",   true);

	// Compound assignment table used by visitCompoundAssignment. For example, x += 2 is written as
	// "x += 2".
	addCompound(Kind.MINUS_ASSIGNMENT,               " -= ");
	addCompound(Kind.PLUS_ASSIGNMENT,               " += ");
	addCompound(Kind.OR_ASSIGNMENT,                  " |= ");
	addCompound(Kind.LEFT_SHIFT_ASSIGNMENT,         " <<=");
	addCompound(Kind.MULTIPLY_ASSIGNMENT,           " *= ");
	addCompound(Kind.DIVIDE_ASSIGNMENT,             " /= ");
	addCompound(Kind.AND_ASSIGNMENT,                " &= ");
	addCompound(Kind.REMAINDER_ASSIGNMENT,          " %= ");
	addCompound(Kind.RIGHT_SHIFT_ASSIGNMENT,        " >>= ");
	// do not add assignment, handle as special case.

	this.addReserverdLiteral("end");
  }

    /**
     * Imports produce no output; visitCompilationUnit scans them, and this visitor just returns
     * the context.
     */
    @Override
  public ContextInterface visitImport( ImportTree tree, ContextInterface ci) {
    return ci;
  }

    @Override
  public ContextInterface visitArrayType( ArrayTypeTree tree, ContextInterface ci) {
		// A write failure is ignored here, as it is at every other write call in this class.
		try {
			// The element type is not written.
    		ci.write("Array");
		} catch (IOException e) {
		}
    
    return ci;
  }

    @Override
  public ContextInterface visitArrayAccess(ArrayAccessTree tree, ContextInterface ci) {
    // The index is scanned like any expression, so field names inside it get their scope prefix.
    scan(tree.getExpression(), ci);
    // The array expression is written first, then the index, which the context's array markers
    // enclose; the context from the first scan is not used.
    ci.writeArrayInit();
    scan(tree.getIndex(), ci);
    ci.writeArrayEnd();
     return ci;
  }

	/**
	 * A later call with the same kind replaces the earlier entry in ops.
	 */
	public void addOpp(Kind kind, String value, int precedence){
		Operator opp = new Operator();
		opp.value = value;
		opp.precedence = precedence;
		ops.put(kind, opp);
	}

	public void addUnary(Kind kind, String value, boolean prefix){
		Unary un = new Unary();
		un.value = value;
		un.prefix = prefix;
		uns.put(kind, un);
	}

	public void addCompound(Kind kind, String value){
		Compound comp = new Compound();
		comp.value = value;
		comps.put(kind, comp);
	}

	/**
	 * Duplicates are kept, but the list is only checked with contains, so they have no extra
	 * effect.
	 */
	public void addReserverdLiteral(String lit){
		literals.add(lit);
	}


  /**
   * Entry point with the arguments swapped; it delegates to TreePathScanner.scan(TreePath, P),
   * which records the path before visiting.
   */
  public void scan(ContextInterface ci, TreePath path) {
    this.scan(path, ci);
  }

    @Override
  public ContextInterface visitCompilationUnit(CompilationUnitTree tree, ContextInterface ci) {
    // The target file must be set before anything is written, since every later write goes to it.
    ci.setFileToWrite(tree.getPackageName().toString(), tree.getSourceFile().getName());
    scan(tree.getImports(), ci);
    // doList threads the context through each top-level type and writes a comma between
    // consecutive items.
    return this.doList(tree.getTypeDecls(), ci);
  }

    @Override
  public ContextInterface visitConditionalExpression(ConditionalExpressionTree tree, ContextInterface ci) {
	// The condition is written first; writeTernary receives this scanner so the context can scan
	// both branches itself.
	ContextInterface ci2 = scan(tree.getCondition(), ci);
  	return ci2.writeTernary(this, tree.getTrueExpression(), tree.getFalseExpression());
  }

  // Interface methods are not visited: visitClass returns before scanning interface members.
  @Override
  public ContextInterface visitMethod(MethodTree tree, ContextInterface ci) {
	// Ignore the constructor for unit test classes.
	if(ci.isUnitTest(ci.getClassName()) && tree.getName().toString().equals("<init>")) return ci;

	// The method name is recorded and the scope pushed before any parameter or body is written, so
	// declarations inside the method land in the new scope.
	ci.setVisitedMethod(tree.getName().toString());
	// Keep the symbols declared in class scope.
	ci.push();
	ci.plusIndent();

	// Set before the declaration and body are written, so context calls made while writing them
	// see the current method's static flag.
	ci.setCurrentMethodStatic(tree.getModifiers().getFlags().contains(Modifier.STATIC));

	ci.writeMethodDeclaration();
	if(tree.getName().toString().equals("<init>")){
		ci.writeConstructor();
	}else{
		ci.writeMethodName(tree.getName().toString());
	}
	ci.writeVariableList(tree.getParameters());
	ci.newLine();

	// Second indent level for the body; the first places the declaration inside the class.
	ci.plusIndent();
	// Field initial values start the constructor.
	if(tree.getName().toString().equals("<init>")) ci.writeVarInitialization();
	// visitBlock pushes a further scope for the body's own locals.
	ContextInterface ci2 = scan(tree.getBody(), ci);
	// One level is dropped before writeEnd so the closing end sits at the declaration's
	// indentation.
	ci2.subtractIndent();

	ci2.writeEnd();

	ci2.subtractIndent();
	ci2.newLine();

	// Go back on previous class/function scope.
	ci2.pop();
    return ci2;
  }

    @Override
    public ContextInterface visitBlock(BlockTree block, ContextInterface ci) {
        //Ignore empty blocks.
        if (block.getStatements().size() == 0) return ci;
        //Static blocks are kept and written at the end of the class.
        if (block.isStatic()) {
            static_block_node = block;
            return ci;
        }
        // Each non-static block gets its own scope, popped after its statements, so locals
        // declared inside are not seen after it.
        ci.push();
        ContextInterface ci2 = scan(block.getStatements(), ci);
        ci2.pop();
        return ci2;
    }

    @Override
  public ContextInterface visitEmptyStatement(EmptyStatementTree tree, ContextInterface ci) {
    return ci;
  }

  /**
   * Detects an interface by searching the lower-cased text of the class's modifiers for
   * "interface".
   */
  private static boolean isIntrf(ClassTree clazz) {
    if (clazz.getModifiers().  toString().toLowerCase().indexOf("interface") > -1) {
		return true;
	}

    return false;
  }

  @Override
  public ContextInterface visitClass(ClassTree tree, ContextInterface ci) {
  	// Per-class state in the context is reset first, because one context is reused for every class
  	// in the file.
  	ci.resetTemporalFields();

    String className = tree.getSimpleName().toString();
    // The class name is stored before the unit-test checks here and in visitMethod, which ask the
    // context by name.
    ci.setClassName(className);

	ci.writeModuleInitIfRequired();
	
	if(tree.getExtendsClause() != null && tree.getExtendsClause().toString() != ""){
		ci.plusIndent();
		ci.writeRequiredSuperclass(tree.getExtendsClause().toString());
		ci.subtractIndent();
	}
	if(tree.getImplementsClause() != null && tree.getImplementsClause().toString() != ""){
		ci.plusIndent();
		ci.writeRequiredInterface(tree.getImplementsClause().toString());
		ci.subtractIndent();
	}

    // An interface is written from its name and implements text alone and returns at once, so its
    // members are never scanned.
    if (isIntrf(tree)) {
      String interfaces = (tree.getImplementsClause()!=null)? tree.getImplementsClause().toString():"";
      ci.plusIndent();
      ci.writeInterface(className, interfaces);
      ci.subtractIndent();

      ci.newLine();
      ci.writeModuleEndIfRequired();

  	  return ci;
    }else if (ci.isUnitTest(className)) {
      ci.plusIndent();
      ci.writeUnitTestClass(className);
    }else{
    	ci.plusIndent();
	  	ci.writeClass(className);
	}

    //Extends
    if(tree.getExtendsClause() != null){
      ci.writeExtendsSyntax();
      // The superclass is scanned like any expression, so visitIdentifier registers a capitalised
      // simple name as a required package.
      scan(tree.getExtendsClause(),ci);
    }
    //Implements
    if(tree.getImplementsClause() != null && tree.getImplementsClause().toString().length() > 0){
      ci.setClassInterfaces(tree.getImplementsClause().toString());
      ci.writeInterfacesImplementations();
    }
    ci.newLine();
    ci.writeIncludeIfRequired("Braberex");
    ci.newLine();

    // Fields are visited first, so their queued initial values are known to every constructor.
    List<Tree> members = new ArrayList<Tree>(tree.getMembers());
    // Stable sort that moves fields ahead of the rest while keeping each group's order. For
    // example, [m1, f1, C(), f2] becomes [f1, f2, m1, C()], because Boolean.compare puts false (a
    // field) before true.
    members.sort((a, b) -> Boolean.compare(!(a instanceof VariableTree), !(b instanceof VariableTree)));
    ContextInterface ci2 = scan(members, ci);
    // Write the deferred static block after the members.
    if(static_block_node!=null){
		ci2.push();
		// The base visitBlock is called directly because this class's override would just store
		// the block again and return; the base version scans its statements.
		ci2 = super.visitBlock(static_block_node, ci2); 
		static_block_node=null;
		ci2.pop();
	}

	// This end closes the class.
	ci2.writeEnd();
    ci2.subtractIndent();
    
    // When a module was opened, a second end closes it.
    if(ci2.getModuleName() != null){
    	ci2.newLine();
    	ci2.writeEnd();
	}
    return ci2;
  }

  @Override
  public ContextInterface visitAssignment(AssignmentTree tree, ContextInterface ci) {

  	if(ci.getForLoop()){
  		// Inside a for-loop header, the assignment is handed to the context with this scanner,
  		// which writes the loop variable and its start value instead of a plain assignment.
  		return ci.writeLoopInterval(this, tree.getVariable(), tree.getExpression());
  	}

    ContextInterface ci2 = this.scan(tree.getVariable(), ci);
    ci2.writeAssignment();
    return this.scan(tree.getExpression(), ci2);
  }

  @Override
  public  ContextInterface visitCompoundAssignment(CompoundAssignmentTree tree, ContextInterface ci) {
  	Compound co = comps.get(tree.getKind());
  	if(co==null){
  		// Kinds with no entry, such as XOR_ASSIGNMENT, stop the translation with an Error.
  		throw new Error("Undefined Compund operator: "+tree.getKind().toString());
  	}


  	ContextInterface ci2 = this.scan(tree.getVariable(), ci);
  	try {
  		ci2.write(co.value);
	} catch (IOException e) {
	}
  	return this.scan(tree.getExpression(), ci2);
  }

  @Override
  public ContextInterface visitVariable(VariableTree tree, ContextInterface ci) {
	ExpressionTree VarInit = tree.getInitializer();
	String     name = tree.getName().toString();
	boolean static_f = tree.getModifiers().getFlags().contains(Modifier.STATIC);
	boolean final_f = tree.getModifiers().getFlags().contains(Modifier.FINAL);

	// The name is declared in the current scope before isField is asked about it.
	ci.declareVariable(name, static_f, final_f);

	if(name==name.toUpperCase()){
		name.toLowerCase();
	}
	boolean isField = ci.isField(name);
	// Field, static and final gives ""; field and static gives "@@"; any other field gives "@"; a
	// local gives "". The prefix only chooses the declaration branch below.
	String prefix = (isField)?(static_f)?((final_f)?"":"@@"):"@":"";
	if (VarInit != null) {
		// The context writes the initializer and gets this scanner to write the expression; the
		// returned context replaces ci.
		ci = ci.writeVariableInitializationAtTheFinal(this, VarInit, static_f, final_f, name);
		// Inside a for-loop header the newline is left out so the header stays on one line.
		if(!ci.getForLoop()) ci.newLine();
	}

	// Declare the non-final class fields.
	if(isField && !final_f){
		if(prefix.equals("@@")){//static but no final
			ci.plusIndent();
			ci.writeStaticVariableDeclaration(name, isField, static_f, final_f);
			ci.subtractIndent();
			ci.newLine();
		}else{
			ci.plusIndent();
			ci.writeInstanceVariableDeclaration(name);
			ci.subtractIndent();
			ci.newLine();
		}
	}

    return ci;
  }

	@Override
  	public ContextInterface visitNewArray(NewArrayTree tree, ContextInterface ci){
		// Ignored dims symbol.
		ci.writeArrayInit();

		if (tree.getInitializers() != null) {
			// A separator goes between elements only. For example, {1, 2, 3} gives 1, separator,
			// 2, separator, 3, because i stops below array_length after the third element.
			int array_length = tree.getInitializers().size(); int i = 0;
			for (ExpressionTree expr : tree.getInitializers()) {
				i++;
				this.scan(expr, ci);
				if(i < array_length){
					ci.writeArrayElementSeparator();
				}
			}
	    }

		ci.writeArrayEnd();

		return ci;
	}

  @Override
  public ContextInterface visitExpressionStatement(ExpressionStatementTree tree, ContextInterface ci) {
  	// Writes only the current indentation, so the expression begins at the right column.
  	ci.writeWithIndent("");
    ContextInterface ci2 = scan(tree.getExpression(), ci);
    // An assignment used as a for-loop initializer reaches this point with the loop flag on, and
    // no newline is written.
    if(!ci2.getForLoop()) ci2.newLine();
	return ci2;
  }

    @Override
  public ContextInterface visitForLoop(ForLoopTree tree, ContextInterface ci) {
    // The flags set here are read by visitVariable, visitAssignment, visitExpressionStatement and
    // visitBinary while the header is written; the condition and header flags are cleared before
    // the body is scanned.
    ci.setForLoop(true);
    ci.writeInitForLoop();

    ci.setInline(true);

    ContextInterface ci2 = this.scan(tree.getInitializer(), ci);
    ci2.setForCondition(true);
    // For for (int i = 0; i < n; i++), visitBinary writes the bound as "n - 1".
    ci2 = this.scan(tree.getCondition(), ci2);
    ci2.setForCondition(false);
    ci2.setInline(false);
    ci2.setForLoop(false);
    ci2.newLine();
	ci2.plusIndent();

    ci2 = this.scan(tree.getStatement(), ci2); // This goes into the block

    // The update is written after the body and before end, so i++ becomes the last statement of
    // the loop body as "i+=1".
    ci2 = this.scan(tree.getUpdate(), ci2);

	ci2.subtractIndent();
    ci2.writeEnd();
    ci2.newLine();

    return ci2;
  }


  @Override
  public ContextInterface visitIdentifier( IdentifierTree tree, ContextInterface ci) {
    String name = tree.getName().toString();

	// The context is asked for a field prefix before the name is written, whether or not the name
	// is a variable.
	ci.writeStaticOrInstancePrefix(name);

	if(ci.isVariable(name)){
		ci.writeIdentifier(name);
		return ci;
	}


	// A name that is not a known variable and starts with an upper-case letter, such as Math, is
	// recorded as a required package.
	if (Character.isUpperCase(name.charAt(0))) {
		ci.addRequiredPackage(name);
	}

	ci.writeIdentifier(name);

    return ci;
  }

    @Override
  public ContextInterface visitMemberSelect( MemberSelectTree tree, ContextInterface ci) {
    ContextInterface ci2;
    // Foo.class is written as the expression text "Foo", with nothing after it.
    if (tree.getIdentifier().toString().equals("class")) {
    	try {
			ci.write(tree.getExpression().toString());
		} catch (IOException e) {
		}

    	return ci;
	}else if (tree.getIdentifier().toString().equals("equals")) {
    	// For a.equals(b), this writes the open separator, then a, then the comparator. The equals
    	// flag makes visitMethodInvocation skip its own opening separator, so the output is "(",
    	// a, comparator, b, then the closing separator.
    	ci.writeOpenSeparator();

    	ci2 = scan(tree.getExpression(), ci);
    	ci2.writeEqualsComparator();

    	ci2.setEqualsMethod(true);

	}else if (tree.getExpression().toString().equals("super")) {
		// For super.x, only super is scanned; the selected member name is not written.
		ci2 = scan(tree.getExpression(), ci);
    }else if (tree.getExpression().toString().equals("this")) {
		// this.x is written as the self reference followed by x.
		ci.writeSelf();
    	ci.writeIdentifier(tree.getIdentifier().toString());
    	return ci;
    } else{
		ci2 = scan(tree.getExpression(), ci);
    	ci2.writeClassFunctionCallNamespace();

    	// Http.PROXY is written with the identifier "proxy"; every other selection keeps its
    	// identifier.
    	if(tree.getExpression().toString().equals("Http") && tree.getIdentifier().toString().equals("PROXY")){
    		ci2.writeIdentifier("proxy");
    	}else{
			ci2.writeIdentifier(tree.getIdentifier().toString());
		}

    	return ci2;
    }

    return ci2;
  }

  @Override
  public ContextInterface visitNewClass(NewClassTree tree, ContextInterface ci) {
    String s = tree.getIdentifier().toString();
    // Type arguments are cut off only when both angle brackets are present, so ArrayList<String>
    // becomes ArrayList.
    if ((s.indexOf(">") != -1) && (s.indexOf("<") != -1)) {
        s = s.substring(0,s.indexOf("<"));
    }
	ci.addRequiredPackage(s);

	ci.writeClassInstantiation(s);

    ContextInterface ci2 = ci;
    List<? extends Tree> ts = tree.getArguments();
    if (ts != null) {
	  // The arguments go between separators even when the list is empty, giving an empty pair.
	  ci.writeOpenSeparator();
	  ci2 = this.doList(ts, ci);
	  ci2.writeCloseSeparator();
    }

    return ci2;
  }

  private ContextInterface doList(List<? extends Tree> ts, ContextInterface ci) {
    boolean f = true;
    for (Tree t : ts) {
      // A comma is written before each item except the first, so [a, b, c] gives "a,b,c".
      if(!f) try {
		ci.write(",");
	} catch (IOException e) {
	}
      f = false;
      ci = scan(t, ci);
    }
    return ci;
  }

  @Override
  public ContextInterface visitReturn(ReturnTree tree, ContextInterface ci) {

	ci.writeReturn();

	// A bare return writes only the return keyword and a newline.
	if(tree.getExpression() != null) ci = scan(tree.getExpression(), ci);
	ci.newLine();

    return ci;
  }

    @Override
  public ContextInterface visitBinary(BinaryTree tree, ContextInterface ci) {
  try{
  	boolean str_concat = false;
  	// A plus is string concatenation only when the whole expression's attributed type is String.
  	if(tree.getKind().equals(Kind.PLUS)){
  		if(isString(tree)) str_concat = true;
  	}

  	Operator op = ops.get(tree.getKind());
  	if(op==null){
  		throw new Error("Undefined operator:"+tree.getKind());
  	}

  	// The first binary in a for-loop condition clears the flag at once, so its operands are
  	// written normally. Only < is accepted, and anything else, such as <=, throws an Error.
  	if(ci.getForLoop() && ci.getForCondition()){
  		ci.setForCondition(false);
  		if(tree.getKind().equals(Kind.LESS_THAN)){
  			// The loop bound k<n is written as n - 1.
  	  	ci = this.scan(tree.getRightOperand(), ci);
		ci.write(" - 1"); 
  	    return ci;
  		}else{
  			throw new Error("Invalid condition operator in for loop");
  		}
  	}


  	 // A child that is itself an operator in ops is wrapped in separators. For example, a + b*c is
  	 // written as a + (b*c).
  	 boolean needsParenthesis = needsParenthesis(tree.getLeftOperand(), op);
     if (needsParenthesis) ci.writeOpenSeparator(); //  Write '(' conditionally.
     ci = scan(tree.getLeftOperand(), ci);
     if (needsParenthesis) ci.writeCloseSeparator(); // Write ')' conditionally.

     // In "n=" + count, where count is an int, the to-string call is written after count.
     if(str_concat && !isString(tree.getLeftOperand())) ci.writeToStringCall();

     ci.write(op.value); // Write the operator.

     needsParenthesis = needsParenthesis(tree.getRightOperand(), op);
     if (needsParenthesis) ci.writeOpenSeparator();
     ci = scan(tree.getRightOperand(), ci);
     if (needsParenthesis) ci.writeCloseSeparator();

     if(str_concat && !isString(tree.getRightOperand())) ci.writeToStringCall();

  } catch (IOException ex) { }
    return ci;
  }

  public boolean isString(Tree tree){
  	// The cast relies on javac's own tree class; type is null on an unattributed tree, and the
  	// method then answers false.
  	JCTree jctree = (JCTree) tree;
  	if(jctree.type!=null){
		return jctree.type.toString().equals("java.lang.String");
  	}
  	return false;
  }


  @Override
  public ContextInterface visitLiteral( LiteralTree tree, ContextInterface ci) {
  	if(tree.getKind() == Kind.STRING_LITERAL){
  		try {
			// A string literal is written as the tree's printed form rather than its value.
			ci.write(tree.toString());
		} catch (IOException e) {
		}

  	}else if (tree.getKind() == Kind.NULL_LITERAL){
  		ci.writeNull();

  	}else if (tree.getKind() == Kind.CHAR_LITERAL){
  		ci.writeChar(tree.toString());

  	}else{
  		// For numbers and booleans, the value's toString is written. For example, a long 10L gives
  		// "10".
  		String tree_val = tree.getValue().toString();
		if(literals.contains(tree_val)){ //reserved words.
			try{
				ci.write("lit"+tree_val);
			}catch (IOException ex){
			}
		}else{
			try{
				ci.write(tree_val);
			}catch (IOException ex){
			}
		}
  	}

    return ci;
  }


  // Any operand that is itself a known binary operation gets parenthesis; precedence is not checked.
  private boolean needsParenthesis(ExpressionTree o, Operator op) {
	Operator currOp = ops.get(o.getKind());
	if ( currOp == null){
		return false;
	}

	return true;
  }

    @Override
  public ContextInterface visitMethodInvocation( MethodInvocationTree tree, ContextInterface ci) {
    // The from-method flag is on only while the method select is scanned.
    ci.setFromMethod(true);

	// The test uses the full select text. For example, foo() is checked as "foo" and a.foo() as
	// "a.foo".
	if(ci.isStaticMethod(tree.getMethodSelect().toString())){
		ci.writeOwnIdentifierForStaticClassMethod();
	}
	ContextInterface ci2 = scan(tree.getMethodSelect(), ci);

    ci2.setFromMethod(false);
    // The equals flag is cleared here after use, so it never leaks into the next call.
    if(!ci2.getEqualsMethod()) ci2.writeOpenSeparator();
    ci2.setEqualsMethod(false);
    List<? extends Tree> ts = tree.getArguments();
    if (ts != null) {
      ci2=doList(ts, ci2);
    }
    ci2.writeCloseSeparator();
    return ci2;
  }

  @Override
  public ContextInterface visitParenthesized(ParenthesizedTree tree, ContextInterface ci) {
  	ci.writeParenthesizedStart();
    ContextInterface ci2 = scan(tree.getExpression(), ci);
    ci2.writeParenthesizedEnd();
    return ci2;
  }


  // if, else if
  @Override
  public ContextInterface visitIf(IfTree tree, ContextInterface ci) {
    ci.writeIfConditional();

    ContextInterface ci2 = scan(tree.getCondition(), ci);

    ci2.newLine();
    ci2.plusIndent();

    // An else-if arrives as a nested IfTree in the else branch and writes its own end.
    ci2 = scan(tree.getThenStatement(), ci2);

    ci2.subtractIndent();

    StatementTree sts = tree.getElseStatement();
    if (sts != null) {

      ci2.writeElseConditional();
      ci2.newLine();

      ci2.plusIndent();
      ci2 = scan(sts, ci2);
      ci2.subtractIndent();

    }

    ci2.writeEnd();

	ci2.newLine();

    return ci2;
  }

  // returns boolean op
  @Override
  public ContextInterface visitInstanceOf(InstanceOfTree tree, ContextInterface ci) {
    // Expression first, then the context's instanceof syntax, then the type through
    // visitIdentifier or visitMemberSelect.
    ContextInterface ci2 = scan(tree.getExpression(), ci);
    ci2.writeInstanceOfStatement();
    ci2 = scan(tree.getType(), ci2);
    return ci2;
  }


  @Override
  public ContextInterface visitWhileLoop(WhileLoopTree tree, ContextInterface ci) {
    ci.writeInitWhileLoop();

    ContextInterface ci2 = scan(tree.getCondition(), ci);

    ci2.newLine();
    ci2.plusIndent();

    ci2 = scan(tree.getStatement(), ci2);

    ci2.subtractIndent();
    ci2.writeEnd();
    ci2.newLine();
    return ci2;
  }


  @Override
  public ContextInterface visitBreak(BreakTree tree, ContextInterface ci) {
    ci.writeBreakStatement();
    ci.newLine();
    return ci;
  }

  @Override
  public  ContextInterface visitDoWhileLoop(DoWhileLoopTree node, ContextInterface ci) {
    ci.writeInitDoWhileLoop();
    ci.newLine();
    ci.plusIndent();

    ContextInterface ci2 = scan(node.getStatement(), ci);
    ci2.subtractIndent();
    // The body comes before the loop test, and the condition is written after the end-of-loop
    // marker.
    ci2.writeEndDoWhileLoop();
    ci2 = scan(node.getCondition(), ci2);
    ci2.newLine();
	ci2.writeEnd();
    ci2.newLine();
    return ci2;
  }

  @Override
  public  ContextInterface visitTry(TryTree node, ContextInterface ci) {
  	// Starting try statement.
   	ci.writeTryStatement();
    ci.newLine();

    ContextInterface ci2 = scan(node.getBlock(), ci);

	// Each catch becomes a rescue whose parameter is a local of its block, and finally becomes ensure.
	for (CatchTree c : node.getCatches()) {
		// Only the parameter name is used; the caught exception type is not written.
		String name = c.getParameter().getName().toString();
		ci2.push();
		// Declaring the name in a scope pushed just for this catch lets identifiers in the block
		// treat it as a local, and pop removes it afterwards.
		ci2.declareVariable(name, false, false);
		ci2.writeRescueStatement(name);
		ci2.newLine();
		ci2 = scan(c.getBlock(), ci2);
		ci2.pop();
	}
	if (node.getFinallyBlock() != null) {
		ci2.writeEnsureStatement();
		ci2.newLine();
		ci2 = scan(node.getFinallyBlock(), ci2);
	}

    // One end closes the whole try, its rescues and its ensure.
    ci2.writeEnd();
   	ci2.newLine();

    return ci2;
  }

  @Override
  public  ContextInterface visitThrow(ThrowTree node, ContextInterface ci) {

  	ci.writeThrowExceptionStatement();

    // For a "new" expression with arguments, only the first argument is written; any other thrown
    // expression is written whole.
    ExpressionTree thrown = node.getExpression();
    ContextInterface ci2;
    // For example, throw new IllegalStateException("bad") writes only "bad", while throw e writes
    // e.
    if (thrown instanceof NewClassTree && !((NewClassTree) thrown).getArguments().isEmpty()) {
      ci2 = scan(((NewClassTree) thrown).getArguments().get(0), ci);
    } else {
      ci2 = scan(thrown, ci);
    }
    ci2.newLine();
    return ci2;
  }

    @Override
  public ContextInterface visitUnary(UnaryTree tree, ContextInterface ci) {
  	Unary un = uns.get(tree.getKind());
  	if (un==null) {
  		// Kinds with no entry, such as BITWISE_COMPLEMENT or UNARY_PLUS, stop the translation with
  		// an Error.
  		throw new Error("Undefined Unary operator"+tree.getKind().toString());
  	}

   	// For example, !done is written as "!done", and i-- as "i-=1".
   	if(un.prefix){
   		try {
   			ci.write(un.value);
   		} catch (IOException e) {
   		}
   		return scan(tree.getExpression(), ci);
   	}else{
   		ContextInterface ci2 = scan(tree.getExpression(), ci);
   		try {
   			ci2.write(un.value);
   		} catch (IOException e) {
   		}
   		return ci2;
 	}

  }

    @Override
  public ContextInterface reduce(ContextInterface r1, ContextInterface r2) {
		// TreeScanner folds list results through this method, so a null from an empty or absent
		// child does not replace a context already returned.
		if(r1 == null) {
			return r2;
		}
		if(r2 == null) {
			return r1;
		}

		// Keep the latest context.
    return r2;
  }


    @Override
  public ContextInterface visitTypeCast(TypeCastTree tree, ContextInterface ci) {
    // The cast type is dropped, so (int) x is written as x.
    scan(tree.getExpression(), ci);
     return ci;
  }

  @Override
  public ContextInterface visitContinue(ContinueTree tree, ContextInterface ci) {
      // The continue line is written one level deeper than the current indentation.
      ci.plusIndent();
      ci.writeContinueStatement();
      ci.newLine();
      ci.subtractIndent();
      return ci;
  }

  
  @Override
  public  ContextInterface visitSynchronized(SynchronizedTree node, ContextInterface ci) {
	// Only the block is translated; the lock is dropped.
    scan(node.getBlock(), ci);
    return ci;
  }
}
