package com.braberex.convert;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePathScanner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class RubyContext implements ContextInterface {
	
	private boolean testingFlag;
	private String outputDirectory;
	private String moduleName;
    private String mainClassName;
    private String interfaces;
    private String className;
    private Hashtable<String, String> classPackages = new Hashtable<String, String>();
    private List<String> packages = new ArrayList<String>();
    private boolean includeRequiresRuby;
    private int indent;

    private boolean inLine;

    private List<String> excludedFiles = new ArrayList<String>();
    
    /* This is for the most common code transformations from java to ruby
     like for example the setUp function in UnitTestCase
    													*/
    private Hashtable<String,String> javaStringsToRuby = new Hashtable<String,String>();

    class Variable {
    	// TODO: Use a better decorator for fields 
    	public String name;
    	public boolean isField;
        public boolean isStatic;
        public boolean isFinal;

        Variable(String name, boolean isField, boolean isStatic, boolean isFinal) {
          this.name = name;
          this.isField = isField;
          this.isStatic = isStatic;
          this.isFinal = isFinal;
        }
    }

    private Hashtable<String,Variable> vars = new Hashtable<String,Variable>();
    private Stack<Hashtable<String,Variable>> vars_stack =
        new Stack<Hashtable<String,Variable>>();

    // This structure is intended to write all values needed to be initialized
    // in the class constructor. After writing this list we have to clear it.
    private List<String> vars_initialization = new ArrayList<String>();
    
    private Writer writer_boot;
    // This set stores the required packages not written at top yet. They have to be written later since is
    // at the top of the file where the package names can be found in a long way of the source code and it turns 
    // into 2 complete scans of each file. Reusing the data stored here makes the work more efficient.
    private Set<String> requires_packages = new HashSet<String>();
    private File out_file;
    private RandomAccessFile out_accessor;	
    private boolean out_accessor_open = false;
    private List<String> staticMethods = new ArrayList<String>();
    private String visitedMethod;
    private boolean currentMethodStatic; 
    private boolean fromMethod;
    private boolean forLoop;
    private boolean forCondition;
    private boolean equalsMethod;
    
    public boolean isStaticMethod(String method){
    	return this.staticMethods.contains(method);
    }
    
    public void setEqualsMethod(boolean val){
    	equalsMethod=val;
    }
    
    public boolean getEqualsMethod(){
    	return this.equalsMethod;
    }
    
    public void writeOpenSeparator(){
    	try {
			this.write("(");
		} catch (IOException e) {}
    }
    
    public void writeCloseSeparator(){
    	try {
			this.write(")");
		} catch (IOException e) {}
    }
    
    public void writeEqualsComparator() {
		try {
			this.write(" == ");
		} catch (IOException e) {}
    }

	public void setFromMethod(boolean val){
    	this.fromMethod=val;
    }
    
    public boolean getFromMethod(){
    	return this.fromMethod;
    }
    
    public boolean getForLoop(){
    	return this.forLoop;
    }
    
    public boolean getForCondition(){
    	return this.forCondition;
    }
    
    public boolean getCurrentMethodStatic(){
    	return this.currentMethodStatic;
    }
    
    public void setStaticMethods(List<String> st){
    	this.staticMethods=st;
    }
    
    public void addStaticMethods(String m){
    	this.staticMethods.add(m);
    }
    
    public void clearStaticMethods(){
    	this.staticMethods.clear();
    }
    
    public List<String> getStaticMethods(){
    	return this.staticMethods;
    }
    
    public void setExcludedFiles(List<String> excFiles){
    	this.excludedFiles = excFiles;
    }
    
    public void setClassPackages(Hashtable<String, String> table){
    	classPackages = table;
    }
    
    public void addClassPackages(String key, String value){
    	classPackages.put(key, value);
    }
    
    public Hashtable<String, String> getClassPackages(){
    	return classPackages;
    }
    
    public void setPackages(List<String> packages){
    	this.packages = packages;
    }
    
    public void addPackages(String packageName){
    	//Avoid duplicated
    	if (packages.indexOf(packageName) == -1)
    		packages.add(packageName);
    }
    
    public List<String> getPackages(){
    	return this.packages;
    }
    
    public void setForCondition(boolean val){
    	this.forCondition=val;
    }
    
    public void setForLoop(boolean val){
    	this.forLoop=val;
    }
    
    public void setInline(boolean val){
    	this.inLine=val;
    }
    
    public void setModuleName(String name){
    	this.moduleName = name;
    }
    
    public String getModuleName(){
    	return moduleName;
    }
    
    private int indentSpacesEquivalence(){
		return 4;
	}
    
    public RubyContext(String qualifiedName, String moduleName, String outputDir,boolean testingFlag,boolean includeRequires, List<String> excFiles) throws IOException{
    	this.mainClassName =qualifiedName;
        this.outputDirectory=outputDir;
        this.testingFlag = testingFlag;
        this.includeRequiresRuby = includeRequires;
        forCondition=false;
        forLoop=false;
        currentMethodStatic = false;
        inLine=false;
        fromMethod = false;
        visitedMethod = null;
        this.moduleName = moduleName;
        equalsMethod = false;
        
        /*Initialize the hashtable with the java to ruby strings*/
        
        javaStringsToRuby.put("setUp","setup");
        javaStringsToRuby.put("assertEquals", "assert_equal");
        javaStringsToRuby.put("assertTrue", "assert");
        javaStringsToRuby.put("assertFalse", "refute");
        javaStringsToRuby.put("def", "def_");
        javaStringsToRuby.put("end", "_end");
        javaStringsToRuby.put("this", "self");
        javaStringsToRuby.put("initialize", "initialize_");
        javaStringsToRuby.put("Long", "Bignum");

        //create boot.rb for requiring_all directories and 
        //execute tests if testing option is enabled
        FileOutputStream fos_boot = new FileOutputStream(outputDirectory+"/boot.rb");
        this.writer_boot = new BufferedWriter(new OutputStreamWriter(fos_boot, "utf-8"));
        
        writeLineToBoot("module "+moduleName);
        writeLineToBoot("require 'require_all'");
        if(this.testingFlag) writeLineToBoot("gem 'test-unit'");
        writeLineToBoot("require_all '../../src-std-rb/'");
        indent=0;
        
    }    

	public void closeContext() {
        try {
        	// Each package becomes a require_all of its directory path, for example "a.b" becomes
        	// 'a/b'. The packages list avoids duplicates through addPackages.
        	for(String name : packages)
				writeLineToBoot("require_all '"+name.replaceAll("\\.", "/")+"'");

			if(this.testingFlag){
				writeLineToBoot("require_all '../../src-test-ruby/'");
				// The test run is started from inside the module, after all sources are loaded.
				writeLineToBoot(this.mainClassName+".main(ARGV)");
			}

			writeLineToBoot("end");

			// The boot writer is buffered, so nothing reaches boot.rb until this close.
			writer_boot.close();
			flush_and_close_out_accessor();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

	private void writeLineToBoot(String s){
		try {
			writer_boot.write(s);
			writer_boot.write("\r\n");
		} catch (IOException e) {}
	}

    private void flush_and_close_out_accessor(){
    	if (out_accessor_isOpen()){
    		try {
    			out_accessor.close();
			} catch (IOException e) { }
    	}
    	out_accessor_open = false;
    }

    private boolean out_accessor_isOpen(){
    	return out_accessor_open;
    }

    private void open_out_accessor(File file){
    	try {
			out_accessor = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) { }
    	// The open flag is set even if opening failed, so later writes would hit a null accessor.
    	out_accessor_open = true;
    }

	public void setFileToWrite(String pkg, String filename){
		// Any previous file is closed first so only one output file is open at a time.
		flush_and_close_out_accessor();
		String x = pkg.replaceAll("\\.", "/");
		// Only the first ".java" is removed; "Foo.java" becomes "Foo.rb" under the package path.
		filename = new File(filename).getName().replaceFirst("\\.java", "");
		out_file = new File(outputDirectory+"/"+x,filename+".rb");
        out_file.setWritable(true);
        out_file.getParentFile().mkdirs();
        open_out_accessor(out_file);
	}

	private void writeToOutFile(String s){
		//We replace s if we don't have to write exactly that name
		if (javaStringsToRuby.get(s) != null) {
			s = javaStringsToRuby.get(s);
		}

		try {
			out_accessor.write(s.getBytes());
		} catch (IOException e) {}
	}

	private void ternaryConditionExpression() {
		writeToOutFile(" ? ");
    }
	
	private void ternaryOrExpression() {
		writeToOutFile(" : ");
	}
	
	public ContextInterface writeTernary(TreePathScanner tree, ExpressionTree expr1, ExpressionTree expr2) {
		ternaryConditionExpression();
		ContextInterface contextInterface = (ContextInterface)tree.scan(expr1, this);
		ternaryOrExpression();
        return (ContextInterface)tree.scan(expr2, contextInterface);
	}
	
	public void write(String line) throws IOException {
		writeToOutFile(line);
	}
	
	public void writeWithIndent(String line){
		try {
		    // While inLine is set, nothing is written at all, not just the indent. Callers that
		    // still need the text must write it separately.
		    if(!this.inLine){
		    	int spaceUnit = indentSpacesEquivalence();
		        // One indent level is 4 spaces; at indent 3 that is 12 spaces before the line.
		        for(int i=0;i<indent;i++){
		            for(int j=0; j<spaceUnit;j++){
		            	write(" ");
		            }
		        }
	
		        write(line);
		    }
		} catch (IOException e) {e.printStackTrace();}
	}
	
	public void writeIdentifier(String identifier){
		try {
			if (identifier.contains("$"))
				write(identifier.replace("$","_"));
			else	
				write(identifier);
		} catch (IOException e) {e.printStackTrace();}
	}
	
	public void writeEnd(){
	    try {
			for (int i=0; i<indent; i++) write("    ");
			// This writes straight to the accessor so that "end" is not turned into "_end" by the
			// Java-to-Ruby table.
			out_accessor.write("end".getBytes());
		} catch (IOException e) {e.printStackTrace();}
	}
	
	public void writeInterface(String name, String interfaces){
		writeWithIndent("module "+name+"Interface");
		this.newLine();
		plusIndent();
		
		// An empty string would split into one empty name, so it is skipped.
		if (interfaces.length()>0){
			String[] ifcs = interfaces.split(",");
			for(String i:ifcs){
				writeWithIndent("include "+i+"Interface");
				newLine();
			}
		}
	    writeWithIndent("def "+name);
	    newLine();
	    plusIndent();
	    writeWithIndent("return true");
        newLine();
        subtractIndent();
        writeEnd();
        newLine();
        subtractIndent();
        writeEnd();
	}

	public void newLine() {
        try {
        	write("\r\n");
		} catch (IOException e) {}
	}

	public String getClassName() {
		return className;
	}
	
	public void setClassName(String name) {
		className = name;
	}

	public String getClassInterfaces() {
		return interfaces;
	}
	
	public void setClassInterfaces(String ifcs) {
		interfaces = ifcs;
	}

	public boolean isUnitTest(String clase){
		return clase.contains("UnitTest");
	}

	public boolean isFinal(String variable) {
		Variable var = vars.get(variable);
		return (var != null && var.isField && var.isStatic && var.isFinal);
	}

	public boolean isStatic(String variable) {
		Variable var = vars.get(variable);
		return (var != null && var.isField && var.isStatic);
	}

	public boolean isField(String variable) {
		Variable var = vars.get(variable);
		return (var != null && var.isField);
	}

  	public boolean isVariable(String variable) {
		Variable var = vars.get(variable);
		return (var != null);
    }

	public boolean isField() {
		// An empty stack means no method or block scope is open, so any variable declared now is a
		// class field.
		return (vars_stack.size() == 0);
	}

	public void plusIndent() {
		indent =indent+1;
	}

	public void subtractIndent() {
		// The indent never goes below zero, so an extra subtract does not cause negative spacing.
		if (indent > 0 ) indent=indent-1;
	}

	/**
	 * Each scope pushes the current table and works on a shallow copy. Declarations in the inner
	 * scope vanish on pop, while outer names stay visible inside it.
	 */
	public void push() {
		vars_stack.push(vars);
		vars = (Hashtable<String,Variable>) vars.clone();
	}

	public void pop() {
		vars = vars_stack.pop();
	}

    public void declareVariable(String name,boolean isStatic,boolean isFinal){
    	vars.put(name, new Variable(name,this.isField(),isStatic,isFinal));
    }

    private void addVarInitialization(String assignment) {
    	vars_initialization.add(assignment);
    }

    /**
     * Queued assignments are kept until the next class starts, so each constructor receives all of
     * the class's field initializations.
     */
    public void writeVarInitialization(){
        //  now in vars_initialization String all initializations to 
        // persistent varaibles

        // Initialize all fields
        for (String a: vars_initialization) {
        	writeWithIndent(a.trim());
			newLine();
        }
    }

	public void writeMethodName(String exprName) {
		if(exprName.contains("$")){
			try {write(exprName.replace("$", "_"));} catch (IOException e) {}
		} else {
			try {write(exprName);} catch (IOException e) {}
		}
	}

	public void writeUnitTestClass(String name) {
		try {
			write("require \"test/unit\"");
			newLine();
    		
    		//class extention
    		writeWithIndent("class " + name);
    		write("< Test::Unit::TestCase");
			newLine();
			newLine();
		} catch (IOException e) {e.printStackTrace();}
	}
	
	public void writeInterfacesImplementations() {
	    // If interfaces is empty, the split yields one empty name and an "extend Interface" line
	    // is still written. Callers should only use this when interfaces are present.
	    String[] interfaces = this.interfaces.split(",");
	    for (String ifc : interfaces) {
			newLine();
	        writeWithIndent("extend " + ifc + "Interface");
	        requires_packages.add(ifc);
			this.newLine();
	    }
	}
	
	public void addRequiredPackage(String pkg) {
		// We skip the requires for all excluded files and the own file
		if (excludedFiles.contains(pkg + ".java")) return;
		// The last 3 characters are the ".rb" extension, so for "Foo.rb" this gives "Foo" and a
		// class never requires its own file. Requires setFileToWrite to have been called first.
		String classNameonly = out_file.getName();
		classNameonly = classNameonly.substring(0,classNameonly.length() - 3);
		if (!pkg.equals(classNameonly)) {
			requires_packages.add(pkg);
		}
	}
	
	// We write the package requires avoiding read all the generated output to find them (so
	// we avoid scanning two times all source files, we want it faster)
	public void writeRequiredPackages() {
		if (!includeRequiresRuby) return;
	    File tmpFile =
	        new File(out_file.getParentFile().getAbsolutePath() + "/tempConvFile.rb");
        try {
        	// The random access handle must be closed before the file is read back and deleted, or
        	// the delete can fail while the file is still held open.
        	flush_and_close_out_accessor();
    	    FileOutputStream fos = new FileOutputStream(tmpFile);
    	    Writer w = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
			int moduleLines=0;
    	    // Copy the generated file into the temp file, putting the
			// required files right after the module header
			BufferedReader br = new BufferedReader(new FileReader(out_file));
			String lineFromFile = br.readLine();
			// If we have a module init, we have to emit that first
			if(lineFromFile != null && lineFromFile.contains(this.moduleName)){
				w.write(lineFromFile);
				w.write("\r\n");
				moduleLines++;
				w.write(br.readLine());
				w.write("\r\n");
				moduleLines++;
				lineFromFile = br.readLine();
			}

			// Every require is indented one unit because it is placed inside the module block
			// copied above it. Names without an entry in classPackages are skipped silently, and
			// the set gives no fixed order.
			for (String req : requires_packages) {
				if(classPackages.containsKey(req)){
					String reqPath =  (classPackages.get(req).replace('.', '/')+'/'+req+".rb");
					//we use an indent because they are write inside the module <moduleName>
					int spaceUnit = indentSpacesEquivalence();
					for(int j=0; j<spaceUnit;j++){
				    	w.write(" ");
				    }
					w.write("require('" + reqPath + "')");
					w.write("\r\n");
				}
			}
			while (lineFromFile != null) {
				w.write(lineFromFile);
				w.write("\r\n");
				lineFromFile = br.readLine();
			}
			
			br.close();
    	    w.close(); fos.close();
    	    // On some platforms an unreleased handle blocks deletion; the collection is requested
    	    // before delete for that reason.
    	    System.gc(); // to drop access to the old file
    	    
    	    // If the delete fails, the IOException is swallowed below, so the temp file stays and
    	    // requires_packages is not cleared.
    	    if (!out_file.delete()) {
        	    String exist_str = out_file.exists() ? "is in use by another app" : "does not exist";
    			throw new IOException("Cannot delete file"+
    			", because file "+exist_str+".");
    		}
			tmpFile.renameTo(out_file);
			// Clearing here keeps requires from one output file leaking into the next; it only
			// happens after a successful rewrite.
			requires_packages.clear();
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	public String getVisitedMethod(){
		return this.visitedMethod;
	}
	
	public void setVisitedMethod(String newMethod) {
		this.visitedMethod=newMethod;
	}
	
	public void writeMethodDeclaration() {
		if (this.currentMethodStatic)
			writeWithIndent("def self.");
		else
			writeWithIndent("def ");
	}

	public void setCurrentMethodStatic(boolean b) {
		this.currentMethodStatic=b;
	}

	public void writeConstructor() {
		// This writes directly, bypassing the table that would turn "initialize" into
		// "initialize_".
		try {out_accessor.write("initialize".getBytes());} catch (IOException e) {throw new Error(e);}
	}

	public void writeVariableList(List<? extends VariableTree> parameters){

		try {
			write("(");
			boolean first = true;

	        for (VariableTree param : parameters) {
	            if (!first) write(", ");
	            first = false;
	            this.declareVariable(param.getName().toString(), false,false);
	            write(param.getName().toString());
	        }
	        write(")");
		} catch (IOException e) {e.printStackTrace();}
	}

	public void writeArrayElementSeparator() {
		try {
			write(", ");
		} catch (IOException e) {}
	}
	
	public void writeArrayInit() {
		try {write("[");} catch (IOException e) {}		
	}
	
	public void writeArrayEnd() {
		try {write("]");} catch (IOException e) {}		
	}
	
	public void resetTemporalFields() {
        this.interfaces="";
        vars.clear();
        vars_initialization.clear();
	}

	public void writeModuleInitIfRequired() {
        if (getModuleName() != null){
			writeWithIndent("module " + moduleName);
			newLine();
			// The base module is not included into itself.
			if (!"Braberex".equals(moduleName)){
				writeWithIndent("include  Braberex");			
			}
			newLine();
        }
	}
	
	public void writeModuleEndIfRequired() {
	    writeEnd();
	    newLine();
	}
	
	private void writeRequiredSuperclassOrInterface(String name) {
		if (!includeRequiresRuby) return;
	    if (classPackages.containsKey(name)) {
			String includeReq = (classPackages.get(name).replace('.', '/')+'/'+name+".rb");
			writeWithIndent("require('" + includeReq + "')");
			this.newLine();
		}
	}

	public void writeRequiredSuperclass(String name) {
	       writeRequiredSuperclassOrInterface(name);
	}
	public void writeRequiredInterface(String name) {
	       writeRequiredSuperclassOrInterface(name);
	}

	public void writeClass(String name) {
		writeWithIndent("class ");
        try {
			write(name);
		} catch (IOException e) {}		
	}
	
	public void writeExtendsSyntax() {
		try {
			write(" < ");
		} catch (IOException e) {}	
	}
	
	public void writeContinueStatement() {
		writeWithIndent("next");
	}
	
	public void writeThrowExceptionStatement() {
		writeWithIndent("raise Exception,");
	}
	
	public void writeInitDoWhileLoop() {
		writeWithIndent("loop do");
	}
	
	public void writeEndDoWhileLoop(){
		writeWithIndent("break if not ");
	}
	
	public void writeInitWhileLoop() {
		writeWithIndent("while ");
	}
	
	public void writeBreakStatement() {
		writeWithIndent("break");
	}
	
	public void writeTryStatement() {
		writeWithIndent("begin");
	}

	// Thrown values are raised as Exception (see writeThrowExceptionStatement), so every catch
	// rescues Exception.
	public void writeRescueStatement(String name) {
		writeWithIndent("rescue Exception => "+name);
	}

	public void writeEnsureStatement() {
		writeWithIndent("ensure");
	}

	public void writeIfConditional() {
		writeWithIndent("if ");
	}
	
	public void writeElseConditional() {
		writeWithIndent("else ");
	}
	
	public void writeInstanceOfStatement() {
		try {write(".instance_of?");} catch (IOException e) {throw new Error(e);}
	}
	
	public void writeChar(String varName) {
		if(varName.indexOf("\\") != -1) {
			try{
				write("\"");
				// Escaped chars are emitted in double quotes with the single quotes stripped, so
				// Ruby interprets the escape. For example '\n' becomes "\n". Plain chars are
				// written unchanged.
				out_accessor.write(varName.replace("'", "").getBytes());
				write("\"");
			}catch(IOException e){
				throw new Error(e);
			}
		}else{
			try{
				out_accessor.write(varName.getBytes());
			}catch(IOException e){
				throw new Error(e);
			}
		}
	}
	
	public void writeNull() {
		try {write("nil");} catch (IOException e) {}		
	}
	
	public void writeParenthesizedStart() {
		try {write("(");} catch (IOException e) {}		
	}
	
	public void writeParenthesizedEnd() {
		try {write(")");} catch (IOException e) {}	
	}
	
	public void writeReturn() {
		writeWithIndent("return ");
	}
	
	public void writeInitForLoop(){
		this.writeWithIndent("for ");
	}
	
	public void writeAssignment(){
		try{
			write(" = ");
		}catch(IOException e){}
	}
	
    // This function is intended to put the initialization of variable on the constructor method
    // or in a class field.
    private void putAssignmentToTheEndOfTheClass(long fp) {
	    // Add CODE introduced in some method, to initialization of vars
	    // (should goes to beginning of constuctor in file)

	    String code;
	    // Moves an already written assignment line out of the current output and queues it for the
	    // constructor. The line is overwritten with spaces of the same byte length rather than
	    // deleted, so the file keeps its size and the later offset arithmetic stays valid. Only
	    // the first line from fp is moved, so an initializer that spans several lines is split.
	    try {
			// Add a line break at the end
	    	out_accessor.write("\r\n".getBytes());

	    	// Move the pointer to the start of the assignment
	    	out_accessor.seek(fp);
	    	// Read this line
	    	code = out_accessor.readLine();
	    	byte[] raw = code.getBytes(StandardCharsets.ISO_8859_1);
	    	code = new String(raw);
	    	// Count size of it
	    	int lineLength = raw.length;
	    	// Restore pointer to normal
	    	out_accessor.seek(fp);
	    
	    	// Add the code to fields initialization
	    	addVarInitialization(code);

	    	// Remove the code that we moved to fields initialization
	    	out_accessor.seek(fp);
	    	// Blanking keeps byte count, not characters; since readLine decodes bytes one to one,
	    	// lineLength matches the bytes actually on disk. For example, a 12-byte line at fp=200
	    	// becomes 12 spaces at 200..211.
	    	for (int i=0; i<lineLength; i++) out_accessor.write(" ".getBytes());

	    	// Restore pointer to normal
	    	out_accessor.seek(fp);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getVariableType(boolean isField,boolean isStatic, boolean isFinal){
		String res="";
	  
		// Static final fields get no prefix, so they become Ruby constants. Other static fields
		// become class variables (@@), instance fields become @ and locals get none.
		if(isField) res = isStatic ? (isFinal ? "" : "@@") : "@";
 
		return res;
	}
	
	public void writeStaticOrInstancePrefix(String namevar_right){
		try {
			// Finals are excluded because isFinal only returns true for static final fields, which
			// carry no prefix when declared.
			if (isField(namevar_right) && !isFinal(namevar_right)){
					if (isStatic(namevar_right)) write("@@");
					else write("@");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeVariablePrefix(){
		try {write("@");} catch (IOException e) {}
	}
	
	public void writeStaticVariablePrefix(){
		try {write("@@");} catch (IOException e) {}
	}

	public ContextInterface writeVariableInitializationAtTheFinal(TreePathScanner tree,ExpressionTree initializer,boolean isStatic, boolean isFinal,String name) {
		ContextInterface contextInterface=null;
	  
		boolean isField = isField(name);
				  
		String varType = getVariableType(isField,isStatic,isFinal);
		// save current position on writing code to the code stream
		long fp=0;
		try {
			// fp must be taken before the indent is written, so the moved line includes its
			// leading spaces and the blanking covers them too.
			fp = out_accessor.getFilePointer();
			// In a for-loop header the line is inline (writeWithIndent writes nothing), so the loop
			// variable starts the range "i in a.." itself.
			if (forLoop) writeToOutFile(name+" in "); else {
			writeWithIndent(varType+name);
			writeAssignment();
			}
		} catch (IOException e) {}   	  
		contextInterface=(ContextInterface) tree.scan(initializer, this);
		if (forLoop) writeToOutFile("..");
	
		// Final and static fields and locals stay where written. Instance fields have their assignment
		// queued for the constructor, and the plain "@name;" left behind declares the field in place.
		if (isField && !isFinal && !isStatic) {
		  putAssignmentToTheEndOfTheClass(fp);
		  writeWithIndent(varType+name+';');
		}
		return contextInterface;
	}

	public void writeStaticVariableDeclaration(String field, boolean isField,
			boolean isStatic, boolean isFinal) {
		
		String varType = getVariableType(isField,isStatic,isFinal);
				
		String infs = isStatic ? "self." : "";
		
		// write p.ej getter
		writeWithIndent("def "+infs+field);
		this.newLine();
		plusIndent();
		writeWithIndent(varType+field);
		subtractIndent();
		newLine();
		
	    writeEnd();
	    newLine();
	    
	    // write p.ej setter
	    writeWithIndent("def "+infs+field+"=("+field+")");
		this.newLine();
		plusIndent();
		writeWithIndent(varType+field+" = "+field);
		subtractIndent();
		newLine();
		
		writeEnd();
	}
	
	public void writeInstanceVariableDeclaration(String field){
		//write attr for accessors
		writeWithIndent("attr_accessor :"+field);
	}

	public void writeClassFunctionCallNamespace() {
		try {write("::");} catch (IOException e) {}	
	}

	public void writeClassInstantiation(String name) {
		try {write(name+".new");} catch (IOException e) {}		
	}

	public void writeToStringCall() {
		try {write(".to_s");} catch (IOException e) {}		
	}

	/**
	 * This builds a Ruby range "x in a.."; the caller must write the upper bound after it.
	 */
	public ContextInterface writeLoopInterval(TreePathScanner tree,ExpressionTree expr1,ExpressionTree expr2) {
		ContextInterface contextInterface=null;
		
		contextInterface=(ContextInterface) tree.scan(expr1, this);
		try{
			write(" in ");

	        contextInterface=(ContextInterface) tree.scan(expr2, contextInterface);
	        
	        write("..");
		}catch(IOException e){}
		
		return contextInterface;
	}
	public void writeIncludeIfRequired(String include) {
		writeWithIndent("include "+include);
		this.newLine();
	}
	public void writeOwnIdentifierForStaticClassMethod() {
		try {write(className+".");} catch (IOException e) {}
	}
	public void writeSelf() {
		try {write("self.");} catch (IOException e) {}
	}

	
}
