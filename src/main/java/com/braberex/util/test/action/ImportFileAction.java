/*
 * Feeds a file's bytes into an OpenFileDialog component in place of a user's choice. The path is
 * fixed when setFile runs, relative to Storage's current path, and doComponentAction reads the
 * file only when the action executes. An unset or missing file, or a target that is not a dialog,
 * stops the action with an exception rather than a recorded error.
 */
package com.braberex.util.test.action;

import com.braberex.std.Bytes;
import com.braberex.system.Storage;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.OpenFileDialog;

public class ImportFileAction extends BaseComponentAction
{
    private Storage file;
    private String filePath;

    public ImportFileAction()
    {
    }

    public void setFile(String filePath)
    {
        // Plain string concatenation, with no separator added between the current path and the
        // given one.
        this.filePath = Storage.getCurrentPath() + filePath;
        file = Storage.newStorage(this.filePath);
    }

    public void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        if(component instanceof OpenFileDialog)
        {
            OpenFileDialog dialog = (OpenFileDialog)component;
            if(file != null)
            {
                if(file.exists())
                {
                    dialog.setFileContent(Bytes.ofData(file.readBinary()));
                }
                else throw new Exception("File with path='" + filePath + "' does not exist.");
            }
            else throw new Exception("File not specified.");
        }
        else throw new Exception(getComponentString() + "' is not an OpenFileDialog and cannot accept a file import.");
    }
}
