/*
 * Checks which ILoginFrame methods LoginScreenStateController calls, and in what order, for each
 * PMStatusCode. callsFor builds a proxy frame that records every method name, and answers int
 * methods with the given control code and boolean methods with false. After
 * switchPanelBaseOnPMStatusCode it flushes the event queue, so calls the controller queues there
 * are recorded too. The first two LoginState flags decide whether a wrong password returns to the
 * login panel or ends input.
 */
package com.aldavio.clientstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldavio.clientstartup.PMStatusMessage.PMStatusCode;

import java.awt.EventQueue;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Which screen a server status leads to.
 */
public class LoginScreenStateControllerTest {

    /** The frame calls that the status leads to, with the frame on the given control code. */
    static List<String> callsFor(PMStatusCode code, LoginState state, int controlCode) throws Exception {
        List<String> calls = new ArrayList<String>();
        ILoginFrame frame = (ILoginFrame) Proxy.newProxyInstance(ILoginFrame.class.getClassLoader(),
                new Class[] { ILoginFrame.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Void and all other return types get null, so the recorded list holds each
                    // call whatever its type.
                    return method.getReturnType() == int.class ? controlCode : method.getReturnType() == boolean.class ? false : null;
                });
        LoginScreenStateController controller = new LoginScreenStateController(frame, state);
        controller.switchPanelBaseOnPMStatusCode(code);
        // Sending an empty task through invokeAndWait returns only after work the controller
        // queued on the event dispatch thread has run.
        EventQueue.invokeAndWait(() -> { });
        return calls;
    }

    static LoginState state(boolean disabled, boolean hidden) {
        // The third LoginState flag is always false in these tests.
        return new LoginState(disabled, hidden, false);
    }

    @Test
    void wrongPasswordReturnsToLoginUnlessFieldsCannotBeUsed() throws Exception {
        // With fields usable the user is sent back to retype; if the fields are disabled or
        // hidden, no retry is possible and input ends.
        assertEquals(Arrays.asList("stayAndEnableAll", "goToRegularScreen", "reset"),
                callsFor(PMStatusCode.INVALID_USER_PASSWORD, state(false, false), 0));
        assertEquals(Arrays.asList("goToForceExitState"), callsFor(PMStatusCode.INVALID_USER_PASSWORD, state(true, false), 0));
        assertEquals(Arrays.asList("goToForceExitState"), callsFor(PMStatusCode.INVALID_USER_PASSWORD, state(false, true), 0));
    }

    @Test
    void pendingChangeGoesToForcedPanelAndRuleFailureStays() throws Exception {
        assertEquals(Arrays.asList("stayAndEnableAll", "goToForceScreen"),
                callsFor(PMStatusCode.PASSWORD_EXPIRED, state(false, false), 0));
        assertEquals(Arrays.asList("stayAndEnableAll", "goToForceScreen"),
                callsFor(PMStatusCode.ADMIN_PASSWORD_CHANGE_PASSWORD_REQUIRED, state(false, false), 0));
        // Rule failures keep the current panel and only re-enable it.
        assertEquals(Arrays.asList("stayAndEnableAll"), callsFor(PMStatusCode.INVALID_PASSWORD_FORMAT, state(false, false), 1));
        assertEquals(Arrays.asList("stayAndEnableAll"), callsFor(PMStatusCode.SAME_OLD_NEW_PASSWORD, state(false, false), 1));
    }

    @Test
    void successfulChangeFromForcedPanelEndsInput() throws Exception {
        // The controller reads getControlCode and ends input when it is 1; with 0 nothing follows
        // the read. LICENSE_EXPIRED ends input without reading it.
        assertEquals(Arrays.asList("getControlCode", "goToForceExitState"),
                callsFor(PMStatusCode.CHANGE_PASSWORD_SUCCESSFUL, state(false, false), 1));
        assertEquals(Arrays.asList("getControlCode"), callsFor(PMStatusCode.CHANGE_PASSWORD_SUCCESSFUL, state(false, false), 0));
        assertEquals(Arrays.asList("goToForceExitState"), callsFor(PMStatusCode.LICENSE_EXPIRED, state(false, false), 0));
    }
}
