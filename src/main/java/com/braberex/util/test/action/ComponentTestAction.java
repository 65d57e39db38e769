/*
 * One step of a component test, executed against the shared test suite.
 */
package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;

public interface ComponentTestAction
{
    void doAction(ComponentTestSuite suite) throws Exception;
}
