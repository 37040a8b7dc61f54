/*
 * Rejects registration data whose check list is missing or empty, logging the reason before
 * throwing IllegalArgumentException.
 */
package net.drarimex.mrdc.controller.validation;

import io.swagger.client.model.Check;

import java.util.List;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

class CheckValidationRule implements RegistrationRule {
    private static final String TAG = "SDKmRDC|" + SDKVersion.getVersion() + "|" + CheckValidationRule.class.getName();

    @Override
    public void validate(RegistrationData data) {

        List<Check> checks = data.getChecks();
        if( checks == null){
            ServerHandler.Log_e(TAG, "Cheques invalidos");
            throw new IllegalArgumentException("Cheques inválidos!");
        }

        // Only the list's presence and size are checked; the individual checks are never
        // inspected.
        if(checks.size() == 0) {
            ServerHandler.Log_e(TAG, "Nao ha cheques para este deposito");
            throw new IllegalArgumentException("Não há cheques para este depósito.");
        }

    }
}
