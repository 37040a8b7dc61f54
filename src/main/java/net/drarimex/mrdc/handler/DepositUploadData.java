/*
 * Bundles the internal and external Deposit, the token and the base URL for one upload, replacing
 * each null argument with a new empty object so the getters never return null. The constructor
 * also resets the shared DepositUploader.depositCache from the external deposit. Creating an
 * instance therefore overwrites the cached account, deposit, barcode and part counts of any
 * earlier upload.
 */
package net.drarimex.mrdc.handler;

import io.swagger.client.model.Deposit;

import net.drarimex.mrdc.SDKVersion;

public final class DepositUploadData {
    private static final String TAG = "SDKmRDC|" + SDKVersion.getVersion() + "|" + DepositUploadData.class.getName();
    private Deposit _internDeposit;
    private Deposit _externDeposit;
    private String _token;
    private String _baseUrl;

    public DepositUploadData(Deposit internDeposit, Deposit externDeposit, String token, String baseUrl) {
        _internDeposit = internDeposit;
        _externDeposit = externDeposit;
        _token = token;
        _baseUrl = baseUrl;

        if (internDeposit == null) {
            _internDeposit = new Deposit();
        }
        if (_externDeposit == null) {
            _externDeposit = new Deposit();
        }
        if (_token == null) {
            _token = new String();
        }
        if (_baseUrl == null) {
            _baseUrl = new String();
        }

        // This runs after the null check, so a null external deposit fills the cache from a new
        // Deposit's fields. sentParts goes back to 0 while totalParts is copied.
        DepositUploader.depositCache.accountId = _externDeposit.getAccountId();
        DepositUploader.depositCache.depositId = _externDeposit.getDepositId();
        DepositUploader.depositCache.barcode = _externDeposit.getBarcode();
        DepositUploader.depositCache.totalParts = _externDeposit.getTotalParts();
        DepositUploader.depositCache.sentParts = 0;
    }

    public String getBaseUrl() {
        return _baseUrl;
    }

    public Deposit getExternDeposit() {
        return _externDeposit;
    }

    public Deposit getInternDeposit() {
        return _internDeposit;
    }

    public String getToken() {
        return _token;
    }
}
