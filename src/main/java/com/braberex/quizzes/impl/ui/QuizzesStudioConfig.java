/*
 * Holds a nested map of feature switches and reads and writes them through slash-separated paths
 * such as "inputOptions/inputSyntax". Reads walk the path one segment at a time into nested
 * hashes. A plain value met on the way decides the result for everything below it, a nested hash
 * counts as enabled, and anything not found reads as true. Writes build missing nested hashes
 * along the path but drop the write when a parent on the path holds false. Each set and is method
 * ties one named option to one fixed path.
 */
package com.braberex.quizzes.impl.ui;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.system.TypeTools;
import com.braberex.util.json.JSon;

public class QuizzesStudioConfig {
    /**
     * May be null, in which case every getKey call returns true; setKey first replaces a null with
     * an empty hash.
     */
    private Hash<Object> configJson;

    public QuizzesStudioConfig (Hash<Object> configuration) {
        setConfiguration(configuration);
    }

    /**
     * Absent options default to true, so an empty or null configuration shows every option.
     */
    public boolean getKey(String key) {
        return getKeyWithDefaultValue(key, true);
    }

    private boolean getKeyWithDefaultValue(String key, boolean defaultValue) {
        if (configJson == null) {
            return defaultValue;
        } else {
            return getKeyImpl(key, configJson, defaultValue);
        }
    }

    /**
     * The full key is tried as a literal entry before it is split, so an entry whose own name
     * contains a slash wins over the nested lookup.
     */
    private boolean getKeyImpl(String key, Hash<Object> value, boolean defaultValue) {
        if (value.exists(key)) {
            Object object = value.get(key);
            // A nested section counts as enabled
            if (TypeTools.isHash(object)) {
                return true;
            }
            return JSon.getBoolean(object);
        } else {
            // Example: with {"answerType": {"graphicSyntax": false}}, "answerType/graphicSyntax"
            // is not a literal entry, so it splits into two segments, finds a hash under
            // "answerType" and recurses with "graphicSyntax", which returns false.
            Array<String> array = Array.fromSystemArray$(key.split("/"));
            if (array.length() > 1 && value.exists(array.$(0))) {
                Object object = value.get(array.$(0));
                if (TypeTools.isHash(object)) {
                    array.remove(array.$(0));
                    return getKeyImpl(array.join("/"), JSon.getHash(object), defaultValue);
                }
                // A plain value above the target decides for its whole subtree, so
                // {"inputOptions": false} makes "inputOptions/inputSyntax" read false.
                return JSon.getBoolean(object);
            } else {
                // A missing single-segment key, or a path whose first segment is missing, falls
                // back to the default.
                return defaultValue;
            }
        }
    }

    public void setKey(String key, boolean value) {
        if (configJson == null) {
            configJson = new Hash<Object>();
        }
        setKeyImpl(key, value, configJson);
    }

    /**
     * Follows the same path rules as getKeyImpl: a literal key is overwritten if present,
     * otherwise the path is descended and nested hashes are created as needed.
     */
    private void setKeyImpl(String key, boolean value, Hash<Object> valueJson) {
        if (valueJson.exists(key)) {
            valueJson.set(key, value);
        } else {
            Array<String> array = Array.fromSystemArray$(key.split("/"));
            if (array.length() > 1) {
                Object object = valueJson.get(array.$(0));
                if (object == null || !TypeTools.isHash(object)) {
                    // A false parent is left as it is and the write is dropped, so switching on a
                    // child cannot re-enable a section that is switched off.
                    if (object != null && !JSon.getBoolean(object))
                        return;
                    // A missing or true plain parent becomes an empty hash, which still reads as
                    // enabled. Example: {"answerType": true} after setOptGraphicSyntax(false)
                    // becomes {"answerType": {"graphicSyntax": false}}.
                    object = new Hash<Object>();
                    valueJson.set(array.$(0), object);
                }
                array.remove(array.$(0));
                setKeyImpl(array.join("/"), value, JSon.getHash(object));
            } else {
                // A single-segment write replaces whatever was stored there, including a whole
                // nested section.
                valueJson.set(key, value);
            }
        }
    }

    public void setConfiguration(Hash<Object> configuration) {
        // The hash is kept by reference, so later setKey calls also change the caller's hash.
        configJson = configuration;
    }

    /**
     * Passing false sets "answerType" to a plain false first, which replaces any nested section
     * there, so isOptGraphicSyntax then reads false as well. If "inputOptions" already holds
     * false, the two inputOptions writes are dropped.
     */
    public void setShowGradingCriteria(boolean value) {
        setKey("answerType", value);
        setKey("inputOptions/answerInputMethod/answerInputField", value);
        setKey("inputOptions/inputSyntax", value);
        setKey("validationOptions", value);
    }

    public void setShowVariablesDefinition(boolean value) {
        setKey("variablesFunctions", value);
    }

    public void setShowTestQuestion(boolean value) {
        setKey("testQuestion", value);
    }

    public void setOptOpenAnswer(boolean value) {
        setKey("questionAnswer", value);
    }

    public void setOptAuxiliaryCas(boolean value) {
        setKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryInputDisplay", value);
    }

    public void setOptAuxiliaryCasReplaceEditor(boolean value) {
        setKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryInputReplace", value);
    }

    public void setOptAuxiliaryTextInput(boolean value) {
        setKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryTextInput", value);
    }

    public void setOptGradingFunction(boolean value) {
        setKey("validationOptions/studentAnswerComparison/customGradingFunction", value);
    }

    public void setOptAnswerFieldInlineEditor(boolean value) {
        setKey("inputOptions/answerInputMethod/answerInputField/answerInputFieldInlineEditor", value);
    }

    public void setOptAnswerFieldPopupEditor(boolean value) {
        setKey("inputOptions/answerInputMethod/answerInputField/answerInputFieldPopupEditor", value);
    }

    public void setOptAnswerFieldPlainText(boolean value) {
        setKey("inputOptions/answerInputMethod/answerInputField/answerInputFieldPlainText", value);
    }

    public void setOptGraphicSyntax(boolean show) {
        setKey("answerType/graphicSyntax", show);
    }

    public boolean isOptOpenAnswer() {
        return getKey("questionAnswer");
    }

    public boolean isOptAuxiliaryCas() {
        return getKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryInputDisplay");
    }

    public boolean isOptAuxiliaryCasReplaceEditor() {
        return getKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryInputReplace");
    }

    public boolean isOptAuxiliaryTextInput() {
        return getKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryTextInput");
    }

    public boolean isOptGradingFunction() {
        return getKey("validationOptions/studentAnswerComparison/customGradingFunction");
    }

    /**
     * No method in this class writes this path, so it reads true unless the supplied configuration
     * sets it.
     */
    public boolean isOptCompoundAnswer() {
        return getKey("inputOptions/compoundAnswer");
    }

    public boolean isOptAnswerFieldInlineEditor() {
        return getKey("inputOptions/answerInputMethod/answerInputField/answerInputFieldInlineEditor");
    }

    public boolean isOptAnswerFieldPopupEditor() {
        return getKey("inputOptions/answerInputMethod/answerInputField/answerInputFieldPopupEditor");
    }

    public boolean isOptAnswerFieldPlainText() {
        return getKey("inputOptions/answerInputMethod/answerInputField/answerInputFieldPlainText");
    }

    public boolean isOptGraphicSyntax() {
        return getKey("answerType/graphicSyntax");
    }

    public boolean isOptShowVariablesDefinition() {
        return getKey("variablesFunctions");
    }

    /**
     * These read true whenever the entry holds a nested section, whatever values that section
     * contains.
     */
    public boolean isOptAnswerType() {
        return getKey("answerType");
    }

    public boolean isOptValidationOptions() {
        return getKey("validationOptions");
    }

    public boolean isOptInputType() {
        return getKey("inputOptions/answerInputMethod/answerInputField");
    }

    public boolean isOptInputSyntax() {
        return getKey("inputOptions/inputSyntax");
    }
}
