/*
 * Checks the sentences that PMProperty builds from its policy fields, and how PMStatusMessage
 * fills its placeholders. getPasswordRules gives the length, upper case and history sentences,
 * while getPasswordFormatRules gives the character-class sentences. In those, the
 * special-character count is appended as a clause to a count sentence or stands alone when there
 * is none.
 */
package com.aldavio.clientstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldavio.clientstartup.PMStatusMessage.PMStatusCode;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The password rules that the server sends and the "?" balloon shows, and the status texts.
 */
public class PasswordRulesTest {

    @Test
    void lengthRulesCombineOrStandAlone() {
        PMProperty policy = new PMProperty();
        // A fresh policy yields no sentences at all.
        assertEquals(Collections.emptyList(), policy.getPasswordRules());
        policy.setMaxPasswordLength(12);
        // A maximum alone gives the "must not exceed" form; with both bounds set, as below, one
        // "from 8 to 12" sentence replaces it.
        assertEquals(Arrays.asList("The password must not exceed 12 characters."), policy.getPasswordRules());
        policy.setMinPasswordLength(8);
        policy.setMaxPastPasswords(5);
        policy.setMinUppercaseLength(1);
        // Here the sentences come in the order length, upper case, history.
        assertEquals(Arrays.asList("The password must contain from 8 to 12 characters.",
                "The password must contain at least 1 upper case character.",
                "The password cannot be one of the previous 5 passwords."), policy.getPasswordRules());
        policy = new PMProperty();
        policy.setMinPasswordLength(6);
        // A minimum alone gives the "or more" form.
        assertEquals(Arrays.asList("The password must contain 6 or more characters."), policy.getPasswordRules());
    }

    @Test
    void specialCharactersJoinTheSentenceThatTheCountsCall() {
        PMProperty specialOnly = policy(0, 0, 0, 0, 2, null);
        assertEquals(Arrays.asList("The password contain at least 2 special characters."), specialOnly.getPasswordFormatRules());

        PMProperty alphaNumeric = policy(2, 1, 0, 0, 1, "Or");
        // Alpha and numeric share one sentence, and the special clause joins it with "and" even
        // though the option is "Or".
        assertEquals(Arrays.asList("The password must contain at least 2 alpha and 1 numeric character and 1 special character."),
                alphaNumeric.getPasswordFormatRules());

        // The alpha count keeps its own sentence, upper and lower case share a second, and with
        // "Or" the special clause is joined to that second sentence by "or". The numeric count of
        // -1 adds nothing.
        PMProperty upperLower = policy(1, -1, 1, 2, 3, "Or");
        assertEquals(Arrays.asList("The password must contain at least 1 alpha character.",
                "The password must contain at least 1 upper case and 2 lower case characters or 3 special characters."),
                upperLower.getPasswordFormatRules());

        // Case counts left disabled at -1, with or without an option: the clause joins the alpha
        // sentence or stands alone; with no option, "and" joins it to the case sentence.
        assertEquals(Arrays.asList("The password must contain at least 1 alpha character and 2 special characters."),
                policy(1, -1, -1, -1, 2, null).getPasswordFormatRules());
        assertEquals(Arrays.asList("The password contain at least 2 special characters."),
                policy(-1, -1, -1, -1, 2, "Or").getPasswordFormatRules());
        assertEquals(Arrays.asList("The password must contain at least 1 upper case character and 2 special characters."),
                policy(-1, -1, 1, -1, 2, null).getPasswordFormatRules());
    }

    /**
     * Builds a policy with all six format fields set, letting each check vary one field at a time.
     */
    static PMProperty policy(int alpha, int numeric, int upper, int lower, int special, String option) {
        PMProperty policy = new PMProperty();
        policy.setMinAlphaLength(alpha);
        policy.setMinNumericLength(numeric);
        policy.setMinUppercaseLength(upper);
        policy.setMinLowercaseLength(lower);
        policy.setMinSpecialCharacterLength(special);
        policy.setSpecialCharacterOption(option);
        return policy;
    }

    @Test
    void statusTextsFillTheirPlaceholders() {
        // The one argument fills {0}; with no arguments, as in the third check, the placeholder
        // text stays as written.
        assertEquals("Password changed successfully for user jdoe",
                new PMStatusMessage(PMStatusCode.CHANGE_PASSWORD_SUCCESSFUL, "jdoe").getMessage());
        // Only {0} is filled here, so {1} is left in the text.
        assertEquals("Password change for user jdoe unsuccessful.Reason - {1}",
                new PMStatusMessage(PMStatusCode.CHANGE_PASSWORD_ERROR, "jdoe").getMessage());
        assertEquals("Password changed successfully for user {0}",
                new PMStatusMessage(PMStatusCode.CHANGE_PASSWORD_SUCCESSFUL).getMessage());
        // Two arguments fill the length sentence, the same text that awaitRules waits for in the
        // balloon.
        assertEquals("The password must contain from 8 to 20 characters.",
                new PMStatusMessage(PMStatusCode.INVALID_PASSWORD_LENGTH, "8", "20").getMessage());
    }
}
