/*
 * Writes to an OutputStream through a DataOutputStream wrapper. The stream is either a file opened
 * in append or truncate mode or any stream the caller gives. IOExceptions, including failure to
 * open the file, are rethrown as Error.
 */
package com.braberex.std;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileOutput 
{
  OutputStream base;
  DataOutputStream data;
  
  public FileOutput(String path, boolean append) 
  {
    try
    {
      base = new FileOutputStream(path, append);
      data = new DataOutputStream(base);
    }
    catch(Exception e) 
    {
      throw new Error(e);
    }
  }
  
  public FileOutput(OutputStream base) 
  {
    this.base = base;
    this.data = new DataOutputStream(this.base);
  }
  
  public void writeString(String content) 
  {
    try 
    {
      // Writes raw UTF-8 bytes with no length prefix, unlike DataOutputStream.writeUTF.
      byte[] bytes = content.getBytes("utf-8");
      
      data.write(bytes);
    } 
    catch (IOException e) 
    {
      throw new Error(e);
    }
  }
  
  public void writeFullBytes(Bytes content, int offset, int length) 
  {
    try 
    {
      data.write(content.getData(), offset, length);
    } 
    catch (IOException e) 
    {
      throw new Error(e);
    }
  }
  
  public void flush() 
  {
    try 
    {
      // The wrapper is flushed first so its buffered bytes reach base before base itself is
      // flushed.
      data.flush();
      base.flush();
    } 
    catch (IOException e) 
    {
      throw new Error(e);
    }
  }
  
  public void close() 
  {
    try 
    {
      // Closes only base, so callers flush first, as File.saveContent does.
      base.close();
    } 
    catch (IOException e) 
    {
      throw new Error(e);
    }
  }
}
