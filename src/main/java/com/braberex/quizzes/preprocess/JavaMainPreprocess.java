/*
 * Command-line tool that runs one of two build-time operations, chosen by the first argument. main
 * parses the arguments into fields, then run loads an optional configuration file into the shared
 * QuizzesBuilder configuration and dispatches. configurejs writes the Quizzes JavaScript that
 * ServiceRouter builds from an input file to an output file. setresourcesurl walks a file or
 * directory tree and rewrites ${resource name} tags in .css and .html files into versioned URLs.
 * An Exception thrown while parsing or running is traced and followed by the usage text.
 */
package com.braberex.quizzes.preprocess;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.api.QuizzesBuilder;
import com.braberex.quizzes.impl.ConfigurationImpl;
import com.braberex.quizzes.service.ServiceRouter;
import com.braberex.std.EReg;
import com.braberex.std.FileSystem;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.system.Storage;
import com.braberex.util.sys.Store;

/**
* Java main class that provides an entry point to the preprocess
* operations defined in this package.
*/
public class JavaMainPreprocess {
    
	/**
	 * Operation codes kept in operation, which stays -1 until a valid name is parsed.
	 */
	private static int CONFIGURE_JS = 0;
	private static int SET_RESOURCES_URL = 1;
	
	/**
     * Operation to execute
     */
    private int operation = -1;
    
    /**
     * Arguments
     */
    private String input;
    private String output;
    private String configFile;
    
    /**
     * Runs the preprocess operation
     */
    public static void main(String[] args)
    {
        JavaMainPreprocess preprocess = new JavaMainPreprocess();
        try {
            // setArguments must come first, because run depends on operation and the paths it
            // fills in.
            preprocess.setArguments(args);
            preprocess.run();
        } catch (Exception e) {
            Std.trace(e);
            preprocess.printUsage();
        }
    }
    
    /**
     * Set arguments and operation
     */
    private void setArguments(String[] args) throws Exception {
        // Too few arguments throw, and main prints the usage once.
        if (args.length == 0)
            throw new Exception("Missing arguments");
        
        // Throws on an unknown name, so the checks below only ever see a valid operation.
        setOperation(args[0]);
        
        // For example, configurejs followed by an input path and an output path sets input and
        // output; a fourth argument becomes configFile.
        if (operation == CONFIGURE_JS) {
            if (args.length < 3)
                throw new Exception("Missing arguments");
            input = args[1];
            output = args[2];
            if (args.length >= 4)
                configFile = args[3];
        }
        
        // No length check here: with only the operation name, args[1] throws
        // ArrayIndexOutOfBoundsException, which main catches before printing the usage text.
        if (operation == SET_RESOURCES_URL) {
            input = args[1];
            if (args.length >= 3)
                configFile = args[2];   
        }
    }
    
    /**
     * Set operation to execute
     */
    private void setOperation(String operationName) throws Exception {
        if ("configurejs".equals(operationName)) {
            operation = CONFIGURE_JS;
        } else if ("setresourcesurl".equals(operationName)) {
            operation = SET_RESOURCES_URL;
        } else {
            throw new Exception("Invalid operation");
        }
    }
    
    /**
     * Both branches load the configuration before doing any work, because getResourceUrl reads the
     * version and static settings from it.
     */
    private void run() {
        if (operation == CONFIGURE_JS) {
            loadConfig();
            configureJs();
        } else if (operation == SET_RESOURCES_URL) {
            loadConfig();
            setResourcesUrl();
        }
    }
    
    /**
     * Show how to use this main java class
     */
    private void printUsage() {
        Std.trace("java JavaMainPreprocess configurejs <input> <output> [config]");
        Std.trace("java JavaMainPreprocess setresourcesurl <dir> [config]");
    }
    
    /**
     * Load configuration if a config file has been defined.
     */
    private void loadConfig() {
        // Without a config file, the builder's configuration is used as it is.
        if (configFile != null) {
            ConfigurationImpl config = (ConfigurationImpl)QuizzesBuilder.getInstance().getConfiguration();
            config.loadFile(configFile);
        }
    }
    
    /**
     * Write the Quizzes JavaScript generated from the input file to the output file.
     */
    private void configureJs() {
        // Reads the input through Storage, lets ServiceRouter build the JavaScript from it, and
        // writes the result to the output.
        Storage storage = Storage.newStorage(input);
        String code = new ServiceRouter().getQuizzesJS(storage);
        Storage.newStorage(output).write(code);
    }
    
    /**
     * Inject resource URLs into CSS and HTML files.
     */
    private void setResourcesUrl() {
        setResourcesUrlRec(Store.newStore(input));
    }
    
    /**
     * Recurses into every directory entry; a plain file is rewritten only when its name ends in
     * .css or .html.
     */
    private void setResourcesUrlRec(Store file) {
        if (FileSystem.isDirectory(file.getFile())) {
            String[] files = file.list();
            for (int i = 0; i < files.length; i++) {
                setResourcesUrlRec(Store.newStoreWithParent(file, files[i]));
            }
        } else if (matchFileExtension(file.getFile())) {
            setResourcesUrlFile(file.getFile());
        }
    }
    
    private boolean matchFileExtension(String filename) {
        String[] extensions = {"css", "html"};
        for (int i = 0; i < extensions.length; i++) {
            // The dot is included, so a name like page.xhtml does not match html.
            if (filename.endsWith("." + extensions[i])) {
                return true;
            }
        }
        return false;
    }
    
    private void setResourcesUrlFile(String filename) {
       Storage storage = Storage.newStorage(filename);
       String code = storage.read();
       StringBuf buf = new StringBuf();
       // pos marks the start of the text not yet copied into buf.
       int pos = 0;
       int i;
       // For the text a${resource x.png}b: i is 1 and end is 17, so a is copied, tag is ${resource
       // x.png}, pos becomes 18, and b is appended after the loop.
       while ((i = code.indexOf("${resource ", pos)) != -1) {
           int end = code.indexOf("}", i);
           // Unterminated tag: leave the rest of the file unchanged
           if (end == -1) {
               break;
           }
           // Copies the text between the previous tag and this one before pos moves past the
           // closing brace.
           buf.add(Std.substr(code, pos, i - pos));
           pos = end + 1;
           String tag = Std.substr(code, i, pos - i);
           String url = getResourceUrl(tag);
           if (url != null) {
               buf.add(url);
           } else {
               buf.add(tag);
           }
       }
       // Appends the tail after the last tag, or the whole file when no tag was found; after a
       // break, the tail includes the unterminated tag.
       buf.add(Std.substr(code, pos));
       // The file is written back even when nothing changed.
       storage.write(buf.toString());
    }
    
    private String getResourceUrl(String tag) {
        int offset = "${resource ".length();
        // Strips the ${resource prefix and the closing brace, so ${resource x.png} gives x.png.
        String resource = Std.substr(tag, offset, tag.length() - offset - 1);
        
        EReg reg = new EReg("[a-zA-Z0-9\\.\\-\\_]+", "g");
        
        // A name that does not match gives null, and the caller then keeps the tag unchanged.
        if (reg.match(resource)) {
            Configuration configuration = QuizzesBuilder.getInstance().getConfiguration();
            String version = configuration.get("quizzes.version");
            // When quizzes.resources.static is true, x.png becomes x.png?v= plus the version;
            // otherwise it becomes ?service=resource&name=x.png&v= plus the version.
            if ("true".equals(configuration.get("quizzes.resources.static"))) {
                return resource + "?v=" + version;
            } else {
                return "?service=resource&name=" + resource + "&v=" + version;
            }    
        } else {
            return null;
        }
    }

}
