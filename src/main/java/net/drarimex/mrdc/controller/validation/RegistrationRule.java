/*
 * One check on RegistrationData; failure is signalled by throwing.
 */
package net.drarimex.mrdc.controller.validation;

interface RegistrationRule {
    void validate(RegistrationData data);
}
