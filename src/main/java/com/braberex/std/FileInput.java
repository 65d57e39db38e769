/*
 * Empty class with no fields or methods. It only declares the FileInput type.
 */
package com.braberex.std;

public class FileInput 
{
}
