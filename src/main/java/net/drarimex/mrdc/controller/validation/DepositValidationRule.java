/*
 * Requires a deposit with a non-empty amount and barcode, checked in that order; the first failure
 * is logged and thrown as IllegalArgumentException.
 */
package net.drarimex.mrdc.controller.validation;

import io.swagger.client.model.Deposit;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

class DepositValidationRule implements RegistrationRule {
    /**
     * Tag rebuilt on every call from the current SDK version.
     */
    private static String TAG(){ return "SDKmRDC|" + SDKVersion.getVersion() + "|" + DepositValidationRule.class.getName(); }

    @Override
    public void validate(RegistrationData data) {

        Deposit deposit = data.getDeposit();
        if( deposit == null ){
            ServerHandler.Log_e(TAG(), "Deposito invalido");
            throw new IllegalArgumentException("Depósito inválido!");
        }

        // Null and zero-length values both fail; the content itself, such as whether the amount is
        // numeric, is not examined.
        if(deposit.getAmount() == null || (deposit.getAmount() != null && deposit.getAmount().length() == 0)) {
            ServerHandler.Log_e(TAG(), "Valor do deposito invalido");
            throw new IllegalArgumentException("Valor do depósito não pode estar vazio!");
        }

        if(deposit.getBarcode() == null || (deposit.getBarcode() != null && deposit.getBarcode().length() == 0)){
            ServerHandler.Log_e(TAG(), "Codigo de barras invalido");
            throw new IllegalArgumentException("Valor do código de barras não pode estar vazio!");
        }

    }
}
