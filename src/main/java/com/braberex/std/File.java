/*
 * Static helpers that read or write whole files. Writes open a FileOutput in append or truncate
 * mode, then write, flush and close it. Text is written as UTF-8 and read back as UTF-8 in
 * 4096-character chunks. append and write refuse text mode and throw unless binary is true.
 */
package com.braberex.std;

import com.braberex.system.Storage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class File 
{
  /**
   * Opens in truncate mode, so the file ends up holding only content's UTF-8 bytes.
   */
  public static void saveContent(String path, String content)
  {
    FileOutput output = write(path, true);
    
    output.writeString(content);
    output.flush();
    output.close();
  }
  
  public static void saveBytes(String path, Bytes bytes)
  {
    FileOutput output = write(path, true);
    
    output.writeFullBytes(bytes, 0, bytes.length());
    output.flush();
    output.close();
  }
  
  /**
   * Opens in append mode, so writes go after the existing content.
   */
  public static FileOutput append(String path, boolean binary)
  {
    if (!binary)
      throw new Error("Only binary files allowed!");
    
    return new FileOutput(path, true);
  }
  
  public static FileOutput write(String path, boolean binary)
  {
    if (!binary)
      throw new Error("Only binary files allowed!");
    
    return new FileOutput(path, false);
  }
  
  /**
   * Any IOException, including a missing file, becomes an Error.
   */
  public static String getContent(String path)
  {
    try
    {
      FileInputStream stream = new FileInputStream(path);
      String value = readInputStream(stream);
      
      stream.close();
      return value;
    }
    catch (IOException exception)
    {
      throw new Error(exception);
    }
  }
  
  public static Bytes getBytes(String path)
  {
    
    return Bytes.ofData(Storage.newStorage(path).readBinary());
  }

  /**
   * Reads until -1, appending only the characters returned on each pass, and closes the given
   * stream itself.
   */
  private static String readInputStream(InputStream in) throws IOException
  {      
      Reader     reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
      char[]      buffer = new char[4096];
      StringBuffer  content = new StringBuffer();
      int         chars;
     
      while ((chars = reader.read(buffer)) != -1)
          content.append(buffer, 0, chars);
      
      in.close();
      return content.toString();
   }

}
