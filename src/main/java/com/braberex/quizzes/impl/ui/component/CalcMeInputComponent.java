/*
 * Wraps a CalcModel that is attached later, through setCalcMe or calcModelRebuilt. Until the model
 * arrives, actionWithParams queues commands and setAlgorithm only records the algorithm string.
 * When the model arrives, executePendingActions replays the queue and either writes the stored
 * algorithm or adopts the model's XML as the baseline. The updating flag is raised around
 * programmatic reset and setXml calls, so contentChanged ignores changes reported while they run
 * and fires changeAction only outside them. Of the listener callbacks, only contentChanged and
 * calcModelRebuilt do anything.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.calc.CalcModel;
import com.braberex.calc.CalcModelListener;
import com.braberex.calc.dialog.DialogModel;
import com.braberex.graph.GraphModel;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.component.Window;

public class CalcMeInputComponent extends InputComponent implements CalcModelListener
{

    private static String CLASS_CALC_ME_COMPONENT = "calcMeComponent";
    
    private String lang;
    private String algorithm;
    private Hash<String> parameters;
    private CalcModel calcMe;
    private Action changeAction;
    /**
     * True only while this class is itself changing the model's content; read by contentChanged
     * through isUpdating.
     */
    private boolean updating;
    /**
     * Commands issued before a model exists, such as hideSideMenu from the constructor, wait here
     * until setCalcMe drains them.
     */
    private Array<Action> pendingActions;

    public CalcMeInputComponent(Hash<String> parameters)
    {
        super();
        this.addClass(CLASS_CALC_ME_COMPONENT);
        this.lang = null;
        // A non-null hash is stored and written into, so the caller's hash also gains the lang and
        // disableUnsavedChangesWarning keys.
        this.parameters = parameters == null ? new Hash<String>() : parameters;
        // Without a lang entry the default "en" is stored. Otherwise setLang records it; no model
        // exists yet, so no changeState follows.
        if (this.parameters.get("lang") == null)
            this.parameters.set("lang", this.getLang());
        else
            this.setLang(this.parameters.get("lang"));
        this.parameters.set("disableUnsavedChangesWarning", "true");
        this.algorithm = null;
        this.updating = false;
        this.pendingActions = new Array<Action>();

        // Remove the Calc Me! side panel.
        this.actionWithParams("hideSideMenu", new Hash<Object>());
    }

    public Hash<String> getParameters()
    {
        return this.parameters;
    }

    /**
     * Merges keys into the stored parameters without removing any. changeState runs only when a
     * model is attached.
     */
    public void setParameters(Hash<String> parameters)
    {
        Iterator<String> keys = parameters.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            this.parameters.set(key, parameters.get(key));
        }
        if(this.calcMe != null)
            this.changeState();
    }

    private String getLang()
    {
        // Lazily defaults the language to "en" on first read.
        this.lang = this.lang == null ? "en" : this.lang;
        return this.lang;
    }

    private void setLang(String lang)
    {
        this.lang = lang;
        Hash<String> params = new Hash<String>();
        params.set("lang", lang);
        this.setParameters(params);
    }
    
    /**
     * Before a model is attached, the value is a fixed empty root element.
     */
    public String getValue()
    {
        if(this.calcMe != null)
            return this.calcMe.getXml();
        return "<wiriscalc/>";
    }

    public Component getComponent()
    {
        return this;
    }
    
    public void setCalcMe(CalcModel calcMe)
    {
        // first is true only when no model was attached before. executePendingActions uses it to
        // push a stored algorithm into the first model only.
        boolean first = this.calcMe == null;
        this.calcMe = calcMe;
        if(this.calcMe != null)
        {
            this.calcMe.addCalcModelListener(this);
            this.executePendingActions(first);
        }
        this.componentSet();
    }

    /**
     * Drains the queue. The current XML then becomes the baseline algorithm if none has been set,
     * so a later setAlgorithm with the same string does not reload the model. An algorithm set
     * before the first model arrived is written into it; a rebuilt model keeps its own content.
     */
    private synchronized void executePendingActions(boolean first)
    {
        while (this.pendingActions.length() > 0)
        {
            Action action = this.pendingActions.pop();
            this.actionWithParams(action.getCommand(), action.getParameters());
        }
        if (this.algorithm == null)
            this.algorithm = this.calcMe.getXml();
        else if (first)
        {
            // Raising updating around setXml keeps this initial load from firing the change
            // action.
            this.updating = true;
            this.calcMe.setXml(this.algorithm);
            this.updating = false;
        }
    }

    public CalcModel getCalcMe()
    {
        return this.calcMe;
    }
    
    public void setChangeAction(Action changeAction)
    {
        this.changeAction = changeAction;
    }

    public Action getChangeAction()
    {
        return this.changeAction;
    }

    public Array<String> getVariableNames()
    {
        // Returns a new empty array before a model is attached, never null.
        return this.calcMe != null ? this.calcMe.getVariableNames(0) : new Array<String>();
    }
    
    public Array<String> getFunctionNames()
    {
        return this.calcMe != null ? this.calcMe.getFunctionNames(0) : new Array<String>();
    }
    
    public boolean isUpdating() 
    {
        return this.updating;
    }

    @Override
    public void newFileRequested(CalcModel calcModel)
    {
        // Nothing.
    }
    
    @Override
    public void saveFileRequested(CalcModel calcModel, String fileName, String content, boolean replace)
    {
        // Nothing.
    }
    
    @Override
    public void openFileRequested(CalcModel calcModel)
    {
        // Nothing.
    }
    
    @Override
    public void removeFileRequested(CalcModel calcModel)
    {
        // Nothing.
    }
    
    @Override
    public void uploadFileRequested(CalcModel calcModel)
    {
        // Nothing.
    }
    
    @Override
    public void openLinkRequested(CalcModel calcModel, String link)
    {
        // Nothing.
    }
    
    @Override
    public void openDialogRequested(CalcModel calcModel, DialogModel dialog)
    {
        // Nothing.
    }
    
    @Override
    public void openToolkitDialogRequested(CalcModel calcModel, Window dialog)
    {
        // Nothing.
    }
    
    @Override
    public void closeDialogRequested(CalcModel calcModel, DialogModel dialog)
    {
        // Nothing.
    }
    
    @Override
    public void downloadRequested(CalcModel calcModel, String url, String mimeType, String content, String fileName)
    {
        // Nothing.
    }
    
    @Override
    public void plotterDownloadRequested(GraphModel plotter, String filename, String format)
    {
        // Nothing.
    }
    
    @Override
    public void authorizationRequested(CalcModel calcModel)
    {
        // Nothing.
    }
    
    @Override
    public void interfaceLanguageChanged(CalcModel calcModel, String language)
    {
        // Nothing.
    }
    
    @Override
    public void saveCookie(String cookie, String value)
    {
        // Nothing.
    }
    
    @Override
    public void removeCookie(String cookie)
    {
        // Nothing.
    }
    
    @Override
    public void contentChanged(CalcModel calcModel)
    {
        // Changes applied by setAlgorithm or the first load are ignored; other changes fire
        // changeAction when one is set.
        if(this.isUpdating())
            return;
        if (this.changeAction != null)
            this.performAction(this.changeAction);
    }

    /**
     * Null resets an attached model and takes the reset XML as the new baseline; with no model,
     * null changes nothing. A string equal to the stored one is ignored, so repeated calls do not
     * reload the model. A new string is stored, and it is written now if a model exists or on the
     * first setCalcMe otherwise.
     */
    public void setAlgorithm(String algorithm)
    {
        if (algorithm == null)
        {
            if (this.calcMe != null)
            {
                this.updating = true;
                this.calcMe.reset();
                this.updating = false;
                this.algorithm = this.calcMe.getXml();
            }
        }
        else if (!algorithm.equals(this.algorithm))
        {
            this.algorithm = algorithm;
            if (this.calcMe != null)
            {
                this.updating = true;
                this.calcMe.setXml(algorithm);
                this.updating = false;
            }
        }
    }

    public String getAlgorithm()
    {
        return this.algorithm;
    }

    /**
     * With no model, the command is stored as an Action whose parameters are copied key by key.
     * executePendingActions later replays it through this same method using getCommand and
     * getParameters.
     */
    public void actionWithParams(String command, Hash<Object> parameters)
    {
        if (this.calcMe != null)
            this.calcMe.actionWithParams(command, parameters);
        else
        {
            Action action = new Action(command, command);
            Iterator<String> keys = parameters.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                action.setParameter(key, parameters.get(key));
            }
            this.pendingActions.push(action);
        }
    }

    @Override
    public void calcModelRebuilt(CalcModel calcModel)
    {
        // A rebuilt model goes through setCalcMe with first false: the listener is re-added and
        // the queue drained, but its content is not overwritten by the stored algorithm.
        this.setCalcMe(calcModel);
    }

}
