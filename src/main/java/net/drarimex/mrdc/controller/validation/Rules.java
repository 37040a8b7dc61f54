/*
 * Keeps one static list of registration rules and runs them in insertion order against
 * RegistrationData. init registers the deposit, check and image rules, and the first rule that
 * throws stops validation.
 */
package net.drarimex.mrdc.controller.validation;

import java.util.ArrayList;
import java.util.List;

public final class Rules {
    /**
     * Shared by all callers and never cleared, so calling init twice registers each rule twice;
     * before init the list is empty and validateRules accepts anything.
     */
    private static List<RegistrationRule> registrationRules = new ArrayList<>();

    private Rules() {
        throw new AssertionError("Can't be instantied!");
    }

    public static void add(RegistrationRule rule) {
        registrationRules.add(rule);
    }

    public static void init(){
        add(new DepositValidationRule());
        add(new CheckValidationRule());
        add(new ImageValidationRule());
    }

    /**
     * Returns the live list itself, so changes made through it affect later validation.
     */
    public static List<RegistrationRule> rules() {
        return registrationRules;
    }

    public static void validateRules(RegistrationData data){
        for (RegistrationRule rule : registrationRules) {
            rule.validate(data);
        }
    }

}
